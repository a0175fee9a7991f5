/*
 * Closes the menu by clearing the shared flag, then invokes the revoke callback.
 */
package com.obrevia.app.ui.chat

import androidx.compose.runtime.MutableState

internal class MessageBubbleRevokeAction(
    private val onRevoke: () -> Unit,
    private val showMenu: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showMenu.value = false
        onRevoke()
    }
}
