/*
 * A Compose chat input bar that stacks, from top to bottom, an optional mention picker, an
 * optional reply banner, an optional attachment row and the main row with voice, text field,
 * extras toggle and send button. The typed text, the extras toggle and the mention query live only
 * in local remembered state. The text field's change handler derives the mention query from the
 * text, and the picker rewrites that text when a member is chosen. Typed text leaves only through
 * onSend as a "text" call with trimmed content and the other four arguments null. Media, voice and
 * reply cancelling are handed to the caller's callbacks, and isUploading disables the voice and
 * extras controls and swaps the send button for a spinner.
 */
package com.obrevia.app.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.obrevia.app.data.model.GroupMember
import com.obrevia.app.data.model.Message

@Composable
fun MessageInput(
    onSend: (String, String, String?, String?, Int?, String?) -> Unit,
    onTyping: () -> Unit,
    onPickImage: () -> Unit = {},
    onTakePhoto: () -> Unit = {},
    onPickVideo: () -> Unit = {},
    onPickFile: () -> Unit = {},
    onVoiceClick: () -> Unit = {},
    isRecording: Boolean = false,
    isUploading: Boolean = false,
    mentionMembers: List<GroupMember> = emptyList(),
    replyTarget: Message? = null,
    onCancelReply: () -> Unit = {},
) {
    // Held with remember, so the draft survives recomposition but is lost if this composable
    // leaves composition; the caller never sees it before a send.
    var text by remember { mutableStateOf("") }
    var showExtra by remember { mutableStateOf(false) }
    // Null keeps the picker hidden; an empty string means an '@' was just typed with nothing after
    // it, which the filter below treats as matching every member.
    var mentionQuery by remember { mutableStateOf<String?>(null) }
    // The picker also needs members; with an empty list the change handler never sets a query, so
    // this check only matters if members disappear while a query is open.
    val showMentions = mentionQuery != null && mentionMembers.isNotEmpty()
    Column {
        if (showMentions) {
            // The non-null assertion holds because showMentions already checked mentionQuery.
            val q = mentionQuery!!.lowercase()
            // Case-insensitive substring match on nickname, then display name, then an empty
            // string that matches only an empty query, capped at 20 results; for example query
            // "li" matches nickname "Alice".
            val candidates = mentionMembers.filter { member ->
                q.isEmpty() || (member.nickname ?: member.user?.displayName ?: "").lowercase().contains(q)
            }.take(20)
            Surface(tonalElevation = 4.dp, modifier = Modifier.fillMaxWidth()) {
                LazyColumn(modifier = Modifier.heightIn(max = 200.dp)) {
                    // Lazy list keys must be unique, so mentionMembers must not repeat a userId.
                    items(candidates, key = { it.userId }) { member ->
                        Text(text = member.nickname ?: member.user?.displayName ?: "用户${member.userId}",
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // Everything from the last '@' onward is replaced by the
                                    // member's name plus a space, and the '@' itself is dropped:
                                    // "hi @al" becomes "hi Alice ".
                                    val at = text.lastIndexOf('@')
                                    if (at >= 0) {
                                        text = text.substring(0, at) + (member.nickname ?: member.user?.displayName ?: "用户${member.userId}") + " "
                                    }
                                    // Assigning text directly does not run the field's
                                    // onValueChange, so the query has to be cleared by hand here.
                                    mentionQuery = null
                                }
                                .padding(horizontal = 12.dp, vertical = 8.dp),
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }
        }
        // Shown whenever the caller passes a reply target; only the caller can clear it, through
        // onCancelReply, and sending here does not touch it.
        if (replyTarget != null) {
            Surface(color = MaterialTheme.colorScheme.surfaceVariant, tonalElevation = 2.dp) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(Icons.AutoMirrored.Filled.Reply, contentDescription = null, modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary)
                    Spacer(Modifier.width(8.dp))
                    Column(Modifier.weight(1f)) {
                        Text(text = "回复 ${replyTarget.senderName ?: "用户${replyTarget.senderId}"}", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
                        // Preview priority: non-blank content, then the file name, then the
                        // message type in brackets when only a URL exists, then a generic
                        // placeholder.
                        val preview = when {
                            !replyTarget.content.isNullOrBlank() -> replyTarget.content
                            !replyTarget.fileName.isNullOrBlank() -> "[文件] ${replyTarget.fileName}"
                            replyTarget.fileUrl != null -> "[${replyTarget.type}]"
                            else -> "[消息]"
                        }
                        Text(text = preview, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, maxLines = 1)
                    }
                    IconButton(onClick = onCancelReply) { Icon(Icons.Default.Close, contentDescription = "取消回复", modifier = Modifier.size(20.dp)) }
                }
            }
        }
        if (showExtra) {
            Surface(tonalElevation = 2.dp) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top
                ) {
                    // Each action runs its callback and then closes the panel; all four are
                    // disabled while an upload is in progress.
                    ExtraAction(Icons.Filled.Image, "图片", !isUploading, onClick = { onPickImage(); showExtra = false })
                    ExtraAction(Icons.Filled.CameraAlt, "拍照", !isUploading, onClick = { onTakePhoto(); showExtra = false })
                    ExtraAction(Icons.Filled.Videocam, "视频", !isUploading, onClick = { onPickVideo(); showExtra = false })
                    ExtraAction(Icons.Filled.AttachFile, "文件", !isUploading, onClick = { onPickFile(); showExtra = false })
                }
            }
        }
        Surface(tonalElevation = 1.dp) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Only the icon reflects isRecording; starting and stopping are decided by the
                // caller's onVoiceClick.
                IconButton(onClick = onVoiceClick, enabled = !isUploading) {
                    Icon(
                        imageVector = if (isRecording) Icons.Default.Stop else Icons.Default.Mic,
                        contentDescription = if (isRecording) "停止录音" else "语音"
                    )
                }
                // The query is recomputed from the whole text on every edit, so "hi @al" yields
                // "al", adding a space closes the picker, and deleting back past the '@' clears
                // it; onTyping fires on every edit, deletions included.
                OutlinedTextField(
                    value = text,
                    // The text after the last '@' (without spaces or line breaks) becomes the mention query
                    onValueChange = { newText -> text = newText; val at = newText.lastIndexOf('@'); if (at >= 0 && mentionMembers.isNotEmpty()) { val after = newText.substring(at + 1); if (!after.contains(' ') && !after.contains('\n')) mentionQuery = after else mentionQuery = null } else mentionQuery = null; onTyping() },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("输入消息...") },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                    keyboardActions = KeyboardActions(onSend = {
                        if (text.isNotBlank()) { onSend("text", text.trim(), null, null, null, null); text = ""; mentionQuery = null }
                    }),
                    maxLines = 4
                )
                // Toggles the attachment row; the row also closes itself after any of its actions
                // runs.
                IconButton(onClick = { showExtra = !showExtra }, enabled = !isUploading) {
                    Icon(Icons.Default.Add, contentDescription = "更多")
                }
                // While uploading, the spinner takes the send button's place.
                if (isUploading) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
                } else {
                    // Same steps as the keyboard Send action: blank input is ignored, content is
                    // trimmed, then the draft and any open mention query are cleared.
                    IconButton(
                        onClick = {
                            if (text.isNotBlank()) {
                                onSend("text", text.trim(), null, null, null, null)
                                text = ""
                                mentionQuery = null
                            }
                        },
                        enabled = text.isNotBlank()
                    ) {
                        // The icon is dimmed to 0.58 alpha when the text is blank, matching the
                        // disabled state set above.
                        Icon(Icons.Default.Send, contentDescription = "发送", tint = if (text.isNotBlank()) LocalContentColor.current else LocalContentColor.current.copy(alpha = 0.58f))
                    }
                }
            }
        }
    }
}

/**
 * A clickable icon-over-label column; when disabled, clicks are ignored and both icon and label
 * switch to the onSurfaceVariant color.
 */
@Composable
private fun ExtraAction(
    icon: ImageVector,
    label: String,
    enabled: Boolean,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier.clickable(enabled = enabled, onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            icon,
            contentDescription = label,
            tint = if (enabled) LocalContentColor.current else MaterialTheme.colorScheme.onSurfaceVariant
        )
        Text(
            label,
            style = MaterialTheme.typography.labelSmall,
            color = if (enabled) LocalContentColor.current else MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
