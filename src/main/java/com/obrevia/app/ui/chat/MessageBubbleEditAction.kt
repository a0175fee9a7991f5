/*
 * Closes the menu held in the shared flag, then passes the captured message to the edit callback.
 */
package com.obrevia.app.ui.chat

import androidx.compose.runtime.MutableState
import com.obrevia.app.data.model.Message

internal class MessageBubbleEditAction(
    private val onEdit: (Message) -> Unit,
    private val message: Message,
    private val showMenu: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showMenu.value = false
        onEdit(message)
    }
}
