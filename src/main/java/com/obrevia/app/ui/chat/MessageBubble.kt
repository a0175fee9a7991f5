/*
 * Renders one chat message as a Compose row. A revoked message collapses to a single grey notice;
 * any other message gets an avatar and sender name when it comes from someone else, a colored
 * bubble whose body depends on the message type, a timestamp and an edited marker. Tapping the
 * bubble sets a remembered flag that opens a dropdown of actions, and each action calls the
 * matching callback and then clears the flag. The function keeps no message state of its own, so
 * every change goes through the callbacks, and the screen must pass in a new Message for the
 * change to show.
 */
package com.obrevia.app.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Poll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.obrevia.app.data.model.Message
import com.obrevia.app.data.model.MessageType
import com.obrevia.app.ui.theme.chatBubbleOther
import com.obrevia.app.ui.theme.chatBubbleSelf
import com.obrevia.app.util.toDisplayTime
import com.obrevia.app.util.toFileSizeString

/**
 * isMine drives the alignment, the avatar, the bubble color and which menu entries appear. onEdit,
 * onDeleteForEveryone and onFavorite default to no-ops, so a caller that omits them still shows
 * those entries, but tapping them only closes the menu.
 */
@Composable
fun MessageBubble(
    message: Message,
    isMine: Boolean,
    onReaction: (String) -> Unit,
    onRevoke: () -> Unit,
    onForward: () -> Unit,
    onReply: () -> Unit,
    onEdit: (Message) -> Unit = {},
    onDeleteForEveryone: () -> Unit = {},
    onFavorite: () -> Unit = {}
) {
    // The early return comes before the remember call below. If a message becomes revoked while
    // its menu is open, that state leaves the composition and is dropped.
    if (message.isRevoked) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(4.dp),
            horizontalArrangement = if (isMine) Arrangement.End else Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Only the notice is drawn here: no avatar, timestamp or menu, so a revoked message
            // offers no actions at all.
            Text(
                text = "消息已撤回",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        return
    }

    // There is one flag per bubble. remember keeps it across recompositions but not across
    // configuration changes or after the item leaves composition.
    val showMenu = remember { mutableStateOf(false) }

    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 2.dp),
        horizontalArrangement = if (isMine) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Only messages from others get the 36dp avatar; your own messages start at the End edge
        // with no leading space.
        if (!isMine) {
            AsyncImage(
                model = message.senderAvatar,
                contentDescription = null,
                modifier = Modifier.size(36.dp).clip(CircleShape),
                contentScale = ContentScale.Crop
            )
            Spacer(Modifier.width(8.dp))
        }

        // Aligning the column to End for your own messages keeps the timestamp and edited marker
        // under the bubble's right edge.
        Column(
            horizontalAlignment = if (isMine) Alignment.End else Alignment.Start
        ) {
            if (!isMine) {
                Text(
                    text = message.senderName ?: "",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )
            }

            // The bubble is capped at 280dp wide. The whole Surface is the click target, so a tap
            // anywhere on it, even on an image or file, opens the menu rather than the content.
            Surface(
                modifier = Modifier.widthIn(max = 280.dp).clickable { showMenu.value = true },
                shape = androidx.compose.foundation.shape.RoundedCornerShape(12.dp),
                color = if (isMine) chatBubbleSelf else chatBubbleOther
            ) {
                Box(modifier = Modifier.padding(10.dp)) {
                // The else branch draws nothing. Any other type shows an empty bubble whose only
                // size comes from the 10dp padding on each side.
                when (message.messageType) {
                    MessageType.TEXT -> {
                        Text(
                            text = message.content ?: "",
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                    // The image is bounded to 200 by 200 and uses Fit, so the aspect ratio is
                    // kept: a 400x100 image scales to 200x50.
                    MessageType.IMAGE -> {
                        AsyncImage(
                            model = message.fileUrl,
                            contentDescription = null,
                            modifier = Modifier.widthIn(max = 200.dp).heightIn(max = 200.dp)
                                .clip(androidx.compose.foundation.shape.RoundedCornerShape(8.dp)),
                            contentScale = ContentScale.Fit
                        )
                    }
                    // The file name falls back to a generic label, and the size line only appears
                    // when fileSize is non-null.
                    MessageType.FILE -> {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.InsertDriveFile, null, modifier = Modifier.size(32.dp))
                            Spacer(Modifier.width(8.dp))
                            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                                Text(text = message.fileName ?: "文件", style = MaterialTheme.typography.bodySmall)
                                message.fileSize?.let {
                                    Text(text = it.toFileSizeString(), style = MaterialTheme.typography.labelSmall)
                                }
                            }
                        }
                    }
                    // Only the text in content, or a fallback label, is shown; there is no
                    // playback control in the bubble.
                    MessageType.VOICE -> {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.Mic, null)
                            Spacer(Modifier.width(4.dp))
                            Text(text = message.content ?: "语音消息")
                        }
                    }
                    // fileUrl is loaded as a still image into a fixed 160dp square. The play icon
                    // overrides the Box's TopStart with its own Center alignment.
                    MessageType.VIDEO -> {
                        Box(contentAlignment = Alignment.TopStart) {
                            AsyncImage(
                                model = message.fileUrl,
                                contentDescription = null,
                                modifier = Modifier.size(160.dp).clip(androidx.compose.foundation.shape.RoundedCornerShape(8.dp))
                            )
                            Icon(Icons.Default.PlayCircle, null, modifier = Modifier.align(Alignment.Center).size(48.dp), tint = androidx.compose.ui.graphics.Color.White)
                        }
                    }
                    MessageType.LOCATION -> {
                        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                            Icon(Icons.Default.LocationOn, null, tint = MaterialTheme.colorScheme.primary)
                            Spacer(Modifier.width(4.dp))
                            Text(text = message.content ?: "位置")
                        }
                    }
                    // When fileUrl is null the sticker image is loaded from content instead, so
                    // content may carry the image address.
                    MessageType.STICKER -> {
                        AsyncImage(
                            model = message.fileUrl ?: message.content,
                            contentDescription = null,
                            modifier = Modifier.size(120.dp)
                        )
                    }
                    MessageType.POLL -> {
                        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                            Icon(Icons.Default.Poll, null)
                            Spacer(Modifier.width(4.dp))
                            Text(text = message.content ?: "投票")
                        }
                    }
                    MessageType.CONTACT_CARD -> {
                        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                            Icon(Icons.Default.Person, null)
                            Spacer(Modifier.width(4.dp))
                            Text(text = message.content ?: "名片")
                        }
                    }
                    // System messages still sit inside the same tappable bubble, so they get the
                    // same menu.
                    MessageType.SYSTEM -> {
                        Text(
                            text = message.content ?: "",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    else -> {}
                }
                }
            }

            // The timestamp is always shown under the bubble, and toDisplayTime handles its
            // formatting.
            Text(
                text = message.createdAt.toDisplayTime(),
                modifier = Modifier.padding(top = 2.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall
            )
            // The edited marker depends only on editedAt being non-null, whatever the message
            // type.
            if (message.editedAt != null) {
                Text("已编辑", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }

            // The menu opens on a bubble tap. onDismissRequest clears the flag when the user taps
            // outside it.
            DropdownMenu(
                expanded = showMenu.value,
                onDismissRequest = { showMenu.value = false }
            ) {
                // Each item runs its callback first and then clears the flag. If the callback
                // throws, the menu stays open.
                DropdownMenuItem(
                    text = { Text("回复") },
                    onClick = {
                        onReply()
                        showMenu.value = false
                    }
                )
                DropdownMenuItem(
                    text = { Text("转发") },
                    onClick = {
                        onForward()
                        showMenu.value = false
                    }
                )
                DropdownMenuItem(
                    text = { Text("收藏") },
                    onClick = {
                        onFavorite()
                        showMenu.value = false
                    }
                )
                // The reaction is a fixed thumbs-up string; this menu offers no other reaction.
                DropdownMenuItem(
                    text = { Text("表情") },
                    onClick = {
                        onReaction("👍")
                        showMenu.value = false
                    }
                )
                // Editing is offered only for your own TEXT messages. The whole Message is passed
                // so the caller can prefill the current content.
                if (isMine && message.messageType == MessageType.TEXT) {
                    DropdownMenuItem(
                        text = { Text("编辑") },
                        onClick = {
                            onEdit(message)
                            showMenu.value = false
                        }
                    )
                }
                // Revoke and delete appear only on your own messages. Neither asks for
                // confirmation here; the callback fires at once.
                if (isMine) {
                    DropdownMenuItem(
                        text = { Text("撤回") },
                        onClick = {
                            onRevoke()
                            showMenu.value = false
                        }
                    )
                    // Without an onDeleteForEveryone from the caller, this entry only closes the
                    // menu.
                    DropdownMenuItem(
                        text = { Text("删除") },
                        onClick = {
                            onDeleteForEveryone()
                            showMenu.value = false
                        }
                    )
                }
            }
        }
    }
}
