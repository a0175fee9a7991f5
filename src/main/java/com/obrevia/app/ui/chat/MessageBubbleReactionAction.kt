/*
 * Closes the menu, then always sends the same fixed thumbs-up emoji to the reaction callback.
 */
package com.obrevia.app.ui.chat

import androidx.compose.runtime.MutableState

internal class MessageBubbleReactionAction(
    private val onReaction: (String) -> Unit,
    private val showMenu: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showMenu.value = false
        onReaction("👍")
    }
}
