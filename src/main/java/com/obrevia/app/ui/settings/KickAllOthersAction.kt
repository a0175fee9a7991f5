/*
 * Exposes vm.kickAllOthers as a plain no-argument function for callbacks.
 */
package com.obrevia.app.ui.settings

internal class KickAllOthersAction(private val vm: DeviceManagementVM) : () -> Unit {
    override fun invoke() {
        vm.kickAllOthers()
    }
}
