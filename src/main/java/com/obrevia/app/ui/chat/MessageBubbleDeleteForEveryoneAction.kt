/*
 * Closes the menu by setting the shared flag to false, then runs the delete-for-everyone callback.
 */
package com.obrevia.app.ui.chat

import androidx.compose.runtime.MutableState

internal class MessageBubbleDeleteForEveryoneAction(
    private val onDeleteForEveryone: () -> Unit,
    private val showMenu: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showMenu.value = false
        onDeleteForEveryone()
    }
}
