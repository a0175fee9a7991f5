/*
 * Draws the voice button icon, choosing glyph and colour from a recording flag fixed when the
 * object is built.
 */
package com.obrevia.app.ui.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

private class MessageInputRecordingIcon(
    private val isRecording: Boolean
) {
    @Composable
    operator fun invoke() {
        val icon = if (isRecording) Icons.Default.Stop else Icons.Default.Mic
        // The error colour marks an active recording; otherwise the icon takes the surrounding
        // content colour, as an untinted icon would.
        val tint = if (isRecording) {
            MaterialTheme.colorScheme.error
        } else {
            LocalContentColor.current
        }
        Icon(icon, "语音", tint = tint)
    }
}
