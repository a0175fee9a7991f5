package com.obrevia.app.ui.settings

/**
 * Kicks every other device at once; nothing here asks for confirmation.
 */
private class KickAllOthersAction(private val vm: DeviceManagementVM) : () -> Unit {
    override fun invoke() {
        vm.kickAllOthers()
    }
}
