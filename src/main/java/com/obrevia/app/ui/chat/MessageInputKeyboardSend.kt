/*
 * Turns a keyboard action into a send by passing the send callback and the shared text and
 * mention-query states to sendText.
 */
package com.obrevia.app.ui.chat

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState

private class MessageInputKeyboardSend(
    private val onSend: (text: String, filePath: String, imagePath: String, imageType: String, duration: Int, mentionedMembersJson: String) -> Unit,
    private val text: MutableState<String>,
    private val mentionQuery: MutableState<String>
) {
    operator fun invoke(keyboardActionScope: KeyboardActionScope) {
        sendText(onSend, text, mentionQuery)
    }
}
