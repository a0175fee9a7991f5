/*
 * Sets the shared menu flag to false and only then runs the forward callback.
 */
package com.obrevia.app.ui.chat

import androidx.compose.runtime.MutableState

internal class MessageBubbleForwardAction(
    private val onForward: () -> Unit,
    private val showMenu: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showMenu.value = false
        onForward()
    }
}
