/*
 * Turns a send-button click into a send by passing the send callback and the shared text and
 * mention-query states to sendText, just as the keyboard path does.
 */
package com.obrevia.app.ui.chat

import androidx.compose.runtime.MutableState

private class MessageInputSendClick(
    private val onSend: (text: String, filePath: String, imagePath: String, imageType: String, duration: Int, mentionedMembersJson: String) -> Unit,
    private val text: MutableState<String>,
    private val mentionQuery: MutableState<String>
) {
    operator fun invoke() {
        sendText(onSend, text, mentionQuery)
    }
}
