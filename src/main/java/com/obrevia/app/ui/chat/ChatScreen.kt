/*
 * Renders one conversation: it turns the ChatViewModel's flows into Compose state, shows them in a
 * top bar, a reversed message list and an input bar, and sends each user action to a view-model
 * call or a navigation callback. Attachments pass from the system picker, camera or microphone
 * through activity-result launchers to sendAttachment or sendVoiceFile. Before the TakePicture
 * launcher runs, its target Uri must already be stored in pendingCameraUri. Voice recording keeps
 * its recorder and output file in remembered state, which the start, stop and disposal code all
 * share. Editing and forwarding each open a dialog while their nullable message state is set.
 */
package com.obrevia.app.ui.chat

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrevia.app.data.model.Conversation
import com.obrevia.app.data.model.Message
import java.io.File

/**
 * A private chat falls back to onGroupSettings unless the caller supplies onPrivateSettings. The
 * view model comes from hiltViewModel when none is passed in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatScreen(
    conversationId: Int,
    onBack: () -> Unit,
    onGroupSettings: () -> Unit,
    onCallClick: (type: String) -> Unit,
    onExport: (conversationId: Int) -> Unit = {},
    onPrivateSettings: (peerUserId: Int) -> Unit = { onGroupSettings() },
    viewModel: ChatViewModel = hiltViewModel()
) {
    // Each collectAsState turns a view-model flow into Compose state, so every new emission
    // recomposes the parts of this screen that read it.
    val messages by viewModel.messages.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val conversationName by viewModel.conversationName.collectAsState()
    val typingUser by viewModel.typingUser.collectAsState()
    val members by viewModel.groupMembers.collectAsState()
    val replyTo by viewModel.replyingTo.collectAsState()
    val isUploading by viewModel.isUploading.collectAsState()
    val uploadError by viewModel.uploadError.collectAsState()
    val isGroup by viewModel.isGroup.collectAsState()
    val peerUserId by viewModel.peerUserId.collectAsState()
    val opMessage by viewModel.opMessage.collectAsState()
    val listState = rememberLazyListState()
    val context = LocalContext.current
    var showMenu by remember { mutableStateOf(false) }
    // isRecording, mediaRecorder and voiceFile are set together once recording starts and cleared
    // together on stop. Plain remember keeps them across recompositions but not across
    // configuration changes.
    var isRecording by remember { mutableStateOf(false) }
    var mediaRecorder by remember { mutableStateOf<MediaRecorder?>(null) }
    var voiceFile by remember { mutableStateOf<File?>(null) }
    // TakePicture reports only a Boolean, so the Uri it wrote to must be kept here until its
    // result arrives.
    var pendingCameraUri by remember { mutableStateOf<Uri?>(null) }
    // While either of these is non-null, its dialog is shown below the Scaffold; the dialog's
    // callbacks set it back to null.
    var editingMessage by remember { mutableStateOf<Message?>(null) }
    var forwardingMessage by remember { mutableStateOf<Message?>(null) }

    // GetContent yields null when the user cancels, so only a picked Uri is sent; the third
    // argument tells sendAttachment what kind of attachment it is.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { viewModel.sendAttachment(context.contentResolver, it, "image") }
    }
    val pickVideo = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { viewModel.sendAttachment(context.contentResolver, it, "video") }
    }
    val pickFile = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { viewModel.sendAttachment(context.contentResolver, it, "file") }
    }
    // The pending Uri is read and cleared before anything else, so a later result cannot reuse it;
    // a failed or cancelled capture sends nothing.
    val takePicture = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        val uri = pendingCameraUri
        pendingCameraUri = null
        if (success && uri != null) viewModel.sendAttachment(context.contentResolver, uri, "image")
    }
    // This launcher runs only when camera permission is missing: after a grant it repeats
    // launchCamera's Uri setup and opens the camera, and a denial does nothing.
    val requestCamera = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            // Photos go in a photos subfolder of the cache; mkdirs creates the folder when it is
            // missing, and the millisecond timestamp gives each shot a distinct file name.
            val photoFile = File(context.cacheDir, "photos").apply { mkdirs() }
                .let { File(it, "camera_${System.currentTimeMillis()}.jpg") }
            // getUriForFile throws IllegalArgumentException unless a FileProvider with this
            // authority is configured to share this directory.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", photoFile)
            pendingCameraUri = uri
            takePicture.launch(uri)
        }
    }
    val requestAudio = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            val file = File(context.cacheDir, "voice_${System.currentTimeMillis()}.m4a")
            // The MediaRecorder(Context) constructor exists from API 31 (S); older devices use the
            // no-argument constructor, which is deprecated from then on.
            val recorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                MediaRecorder(context)
            } else {
                @Suppress("DEPRECATION") MediaRecorder()
            }
            // MediaRecorder requires this order: source, format, encoder, output file, prepare,
            // start. If any step throws, the recorder is released, the partial file deleted and
            // the failure reported through reportUploadError.
            try {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                recorder.setOutputFile(file.absolutePath); recorder.prepare(); recorder.start()
                // The state is set only after start succeeds, so isRecording is true only while a
                // recorder is actually running.
                mediaRecorder = recorder; voiceFile = file; isRecording = true
            } catch (_: Exception) { recorder.release(); file.delete(); viewModel.reportUploadError("录音失败") }
        }
    }

    // Both branches launch the request. If the permission is already granted, the contract returns
    // true without a dialog, so recording always starts in the requestAudio callback.
    fun startVoiceRecording() {
        // 录音在权限回调中开始
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            requestAudio.launch(Manifest.permission.RECORD_AUDIO)
        } else {
            requestAudio.launch(Manifest.permission.RECORD_AUDIO)
        }
    }

    // The state is cleared before stop() is called, so the UI returns to idle and the dispose
    // handler cannot touch this recorder a second time, even if stop fails.
    fun stopVoiceRecording() {
        val recorder = mediaRecorder
        val file = voiceFile
        mediaRecorder = null
        voiceFile = null
        isRecording = false
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for
            // example after a very short tap; then the file is deleted and nothing is sent.
            recorder?.stop()
        } catch (_: Exception) {
            file?.delete()
            recorder?.release()
            return
        }
        recorder?.release()
        // Only a non-empty file is sent; this function does not delete the file after handing it
        // to sendVoiceFile.
        if (file != null && file.length() > 0) viewModel.sendVoiceFile(file)
    }

    // Leaving the screen during a recording stops it, frees the microphone and drops the unsent file.
    DisposableEffect(Unit) {
        onDispose {
            // stop may throw here for the same reason, so it is caught and release still runs;
            // after stopVoiceRecording both values are null and nothing happens.
            mediaRecorder?.let { recorder -> try { recorder.stop() } catch (_: Exception) {}; recorder.release() }
            voiceFile?.delete()
        }
    }

    // Keyed on conversationId, so loadConversation runs again only when a different conversation
    // is opened, not on every recomposition.
    LaunchedEffect(conversationId) { viewModel.loadConversation(conversationId) }
    // Keyed on the list size: with reverseLayout, item 0 is drawn at the bottom, so a new message
    // scrolls to it, while an edit that keeps the size does not.
    LaunchedEffect(messages.size) { if (messages.isNotEmpty()) listState.animateScrollToItem(0) }

    // imePadding lifts the whole Scaffold, input bar included, above the on-screen keyboard.
    Scaffold(
        modifier = Modifier.imePadding(),
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        // A null name falls back to a generic title, shortened with an ellipsis to
                        // one line.
                        Text(
                            text = conversationName ?: "聊天",
                            style = MaterialTheme.typography.titleMedium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        // The typing line appears only while typingUser is non-null.
                        if (typingUser != null) {
                            Text(
                                text = "${typingUser} 正在输入...",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.primary,
                                maxLines = 1
                            )
                        }
                    }
                },
                navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") } },
                actions = {
                    IconButton({ onCallClick("audio") }) { Icon(Icons.Default.Phone, contentDescription = "语音通话") }
                    IconButton({ onCallClick("video") }) { Icon(Icons.Default.Videocam, contentDescription = "视频通话") }
                    Box {
                        // Each menu item closes the menu before it acts, so the dropdown never
                        // stays open over a new screen.
                        IconButton({ showMenu = true }) { Icon(Icons.Default.MoreVert, contentDescription = "更多") }
                        DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
                            // In a private chat this item does nothing while peerUserId is still
                            // null.
                            DropdownMenuItem(
                                text = { Text(if (isGroup) "群聊设置" else "聊天设置") },
                                leadingIcon = { Icon(if (isGroup) Icons.Default.Group else Icons.Default.Person, contentDescription = null) },
                                onClick = {
                                    showMenu = false
                                    if (isGroup) onGroupSettings()
                                    else peerUserId?.let { onPrivateSettings(it) }
                                }
                            )
                            // Export uses the conversationId parameter of this screen, not a value
                            // read back from the view model.
                            DropdownMenuItem(
                                text = { Text("导出聊天记录") },
                                leadingIcon = { Icon(Icons.Default.FileDownload, contentDescription = null) },
                                onClick = { showMenu = false; onExport(conversationId) }
                            )
                        }
                    }
                }
            )
        },
        bottomBar = {
            MessageInput(
                onSend = viewModel::sendMessage,
                onTyping = { viewModel.sendTyping() },
                onPickImage = { pickImage.launch("image/*") },
                onTakePhoto = { launchCamera(context, takePicture, requestCamera, { pendingCameraUri = it }) },
                onPickVideo = { pickVideo.launch("video/*") },
                onPickFile = { pickFile.launch("*/*") },
                onVoiceClick = {
                    if (isRecording) stopVoiceRecording() else startVoiceRecording()
                },
                isRecording = isRecording, isUploading = isUploading,
                mentionMembers = members, replyTarget = replyTo,
                onCancelReply = { viewModel.cancelReply() }
            )
        },
        content = { padding ->
            Box(
                Modifier.fillMaxSize().padding(padding),
                contentAlignment = Alignment.TopStart
            ) {
                // 上传/发送错误
                uploadError?.let {
                    // Pressing OK calls clearUploadError; the snackbar goes away once the view
                    // model emits null.
                    Snackbar(
                        modifier = Modifier.align(Alignment.TopCenter).padding(8.dp),
                        action = { TextButton({ viewModel.clearUploadError() }) { Text("OK") } }
                    ) { Text(it) }
                }
                // 操作提示
                opMessage?.let {
                    // Both snackbars align to TopCenter; this one is composed after the
                    // upload-error one.
                    Snackbar(
                        modifier = Modifier.align(Alignment.TopCenter).padding(8.dp),
                        action = { TextButton({ viewModel.clearOpMessage() }) { Text("OK") } }
                    ) { Text(it) }
                }
                // The spinner shows only while loading with nothing to show yet; a reload keeps
                // the existing messages visible.
                if (isLoading && messages.isEmpty()) {
                    CircularProgressIndicator(Modifier.align(Alignment.Center))
                } else {
                    // reverseLayout anchors the list at the bottom and fills upward, as a chat
                    // needs.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                        contentPadding = PaddingValues(8.dp),
                        reverseLayout = true
                    ) {
                        // Keying by id keeps each bubble's item state tied to its message as items
                        // are inserted; duplicate ids make LazyColumn throw. isMine compares the
                        // sender with the current user.
                        items(messages, key = { it.id }) { msg ->
                            MessageBubble(
                                message = msg,
                                isMine = msg.senderId == viewModel.currentUserId,
                                onReply = { viewModel.setReplyTo(msg) },
                                onReaction = { emoji -> viewModel.reactToMessage(msg.id, emoji) },
                                onForward = { forwardingMessage = msg },
                                onEdit = { editingMessage = msg },
                                onRevoke = { viewModel.recallMessage(msg.id) },
                                onDeleteForEveryone = { viewModel.deleteMessage(msg.id) },
                                onFavorite = { viewModel.favoriteMessage(msg.id) }
                            )
                        }
                    }
                }
            }
        }
    )
    // 编辑消息对话框
    editingMessage?.let { msg ->
        EditMessageDialog(
            initialContent = msg.content ?: "",
            onDismiss = { editingMessage = null },
            onConfirm = { newContent ->
                viewModel.editMessage(msg.id, newContent)
                editingMessage = null
            }
        )
    }
    // 转发会话选择
    forwardingMessage?.let { msg ->
        ForwardPicker(
            onDismiss = { forwardingMessage = null },
            onPick = { targetId ->
                viewModel.forwardMessage(msg.id, targetId)
                forwardingMessage = null
            },
            loadConversations = { viewModel.loadConversationsForForward() }
        )
    }
}

@Composable
private fun EditMessageDialog(
    initialContent: String,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit
) {
    // Keyed on initialContent, so opening another message resets the field instead of keeping
    // stale text.
    var editText by remember(initialContent) { mutableStateOf(initialContent) }
    // Confirm is enabled only for non-blank, changed text; onClick repeats the check. Dismissing
    // never calls onConfirm.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                { if (editText.isNotBlank() && editText != initialContent) onConfirm(editText) },
                enabled = editText.isNotBlank() && editText != initialContent
            ) { Text("发送") }
        },
        dismissButton = { TextButton(onDismiss) { Text("取消") } },
        title = { Text("编辑消息") },
        text = {
            OutlinedTextField(
                value = editText,
                onValueChange = { editText = it },
                modifier = Modifier.fillMaxWidth().heightIn(min = 80.dp),
                placeholder = { Text("输入新内容") }
            )
        }
    )
}

@Composable
private fun ForwardPicker(
    onDismiss: () -> Unit,
    onPick: (Int) -> Unit,
    loadConversations: suspend () -> List<Conversation>
) {
    var conversations by remember { mutableStateOf<List<Conversation>>(emptyList()) }
    // Loads once when the dialog first composes. Until loadConversations returns, the list is
    // empty and the empty-state text shows.
    LaunchedEffect(Unit) { conversations = loadConversations() }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onDismiss) { Text("取消") } },
        title = { Text("转发到") },
        text = {
            if (conversations.isEmpty()) {
                Text("暂无会话")
            } else {
                // The height cap makes long conversation lists scroll inside the dialog.
                LazyColumn(Modifier.heightIn(max = 360.dp)) {
                    // A conversation without a name is labelled by its id; a tap passes that id to
                    // onPick, which forwards the message and closes the dialog in ChatScreen.
                    items(conversations) { conv ->
                        ListItem(
                            headlineContent = { Text(conv.name ?: "会话#${conv.id}") },
                            modifier = Modifier.clickable { onPick(conv.id) }
                        )
                    }
                }
            }
        }
    )
}

/** 启动摄像头 */
private fun launchCamera(
    context: Context,
    takePicture: ManagedActivityResultLauncher<Uri, Boolean>,
    requestPermission: ManagedActivityResultLauncher<String, Boolean>,
    setUri: (Uri?) -> Unit
) {
    // With permission granted, the Uri is stored through setUri before the launch so the
    // TakePicture callback can find it.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
        val photoFile = File(context.cacheDir, "photos").apply { mkdirs() }
            .let { File(it, "camera_${System.currentTimeMillis()}.jpg") }
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", photoFile)
        setUri(uri)
        takePicture.launch(uri)
    } else {
        // Without permission, only the request is launched; the requestCamera callback in
        // ChatScreen creates the file and opens the camera after a grant.
        requestPermission.launch(Manifest.permission.CAMERA)
    }
}
