/*
 * Hides the menu through the shared flag, then invokes the reply callback with no arguments.
 */
package com.obrevia.app.ui.chat

import androidx.compose.runtime.MutableState

internal class MessageBubbleReplyAction(
    private val onReply: () -> Unit,
    private val showMenu: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showMenu.value = false
        onReply()
    }
}
