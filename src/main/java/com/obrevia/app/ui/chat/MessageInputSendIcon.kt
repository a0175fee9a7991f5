/*
 * Draws the send icon, tinted from the shared text state, so reading text.value here lets the tint
 * follow the user's typing.
 */
package com.obrevia.app.ui.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class MessageInputSendIcon(
    private val text: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        val icon = Icons.AutoMirrored.Filled.Send
        // Primary tint only when the text has a non-whitespace character; empty or all-blank text
        // such as "  " gets the muted onSurfaceVariant tint.
        val tint = if (text.value.isNotBlank()) {
            MaterialTheme.colorScheme.primary
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        }
        Icon(icon, "发送", tint = tint)
    }
}
