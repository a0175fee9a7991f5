/*
 * Holds the state of one open chat as StateFlows for the screen: messages newest first, header
 * details, reply target, and upload and operation feedback. loadConversation sets the current
 * conversation id, and every later send, upload and local edit uses it. Socket streams are handed
 * to collector objects built around this instance; _messages, _typingUser, chatRepo, wsService and
 * conversationId are internal, so those classes in the module can reach them. Sends, uploads and
 * per-message actions each run in their own viewModelScope coroutine and report failures through
 * uploadError or opMessage.
 */
package com.obrevia.app.ui.chat

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.local.PreferencesManager
import com.obrevia.app.data.model.Conversation
import com.obrevia.app.data.model.GroupMember
import com.obrevia.app.data.model.Message
import com.obrevia.app.data.repository.ChatRepository
import com.obrevia.app.data.repository.ContactRepository
import com.obrevia.app.data.repository.ConversationRepository
import com.obrevia.app.data.repository.GroupRepository
import com.obrevia.app.service.FileUploadService
import com.obrevia.app.service.WebSocketService
import com.obrevia.app.util.userMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ChatViewModel @Inject constructor(
    internal val chatRepo: ChatRepository,
    private val convRepo: ConversationRepository,
    private val groupRepo: GroupRepository,
    private val contactRepo: ContactRepository,
    private val uploader: FileUploadService,
    internal val wsService: WebSocketService,
    private val prefs: PreferencesManager
) : ViewModel() {

    // 最新的在前（ChatScreen 使用 reverseLayout）
    internal val _messages = MutableStateFlow<List<Message>>(emptyList())
    val messages: StateFlow<List<Message>> = _messages
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading
    private val _conversationName = MutableStateFlow<String?>(null)
    val conversationName: StateFlow<String?> = _conversationName
    // 正在输入的用户名，null 表示无人输入
    internal val _typingUser = MutableStateFlow<String?>(null)
    val typingUser: StateFlow<String?> = _typingUser
    private val _groupMembers = MutableStateFlow<List<GroupMember>>(emptyList())
    val groupMembers: StateFlow<List<GroupMember>> = _groupMembers
    private val _replyingTo = MutableStateFlow<Message?>(null)
    val replyingTo: StateFlow<Message?> = _replyingTo
    private val _isUploading = MutableStateFlow(false)
    val isUploading: StateFlow<Boolean> = _isUploading
    private val _uploadError = MutableStateFlow<String?>(null)
    val uploadError: StateFlow<String?> = _uploadError
    private val _isGroup = MutableStateFlow(false)
    val isGroup: StateFlow<Boolean> = _isGroup
    private val _peerUserId = MutableStateFlow<Int?>(null)
    val peerUserId: StateFlow<Int?> = _peerUserId
    private val _opMessage = MutableStateFlow<String?>(null)
    val opMessage: StateFlow<String?> = _opMessage

    /**
     * Read once at construction; with no cached user it is 0.
     */
    val currentUserId: Int = prefs.getCachedUser()?.id ?: 0
    /**
     * Zero until loadConversation runs; sends, typing, uploads and the message actions use
     * whatever value it holds when they start.
     */
    internal var conversationId = 0
    // 已见到的最大 seq，断线重连后从这里同步
    internal val latestSeq: Int get() = _messages.value.maxOfOrNull { it.seq ?: 0 } ?: 0

    init {
        // Each stream is collected in its own viewModelScope coroutine, so all six stop when the
        // view model is cleared.
        viewModelScope.launch { wsService.newMessage.collect(WebSocketMessageCollector(this@ChatViewModel)) }
        viewModelScope.launch { wsService.typing.collect(TypingIndicatorCollector(this@ChatViewModel)) }
        viewModelScope.launch { wsService.revoke.collect(RevokeMessageCollector(this@ChatViewModel)) }
        viewModelScope.launch { wsService.deleted.collect(DeleteMessageCollector(this@ChatViewModel)) }
        viewModelScope.launch { wsService.edit.collect(EditMessageCollector(this@ChatViewModel)) }
        viewModelScope.launch { TrueOnlyFlow(wsService.isConnected).collect(SyncOnReconnectCollector(this@ChatViewModel)) }
    }

    fun loadConversation(conversationId: Int) {
        this.conversationId = conversationId
        // Cleared before the coroutine starts, so mergeIncoming cannot mix the previous
        // conversation's messages into the new one.
        _messages.value = emptyList()
        viewModelScope.launch {
            // Steps run in order: details, members (groups only), messages, loading off, mark
            // read; a failed details call skips members but not the message load.
            _isLoading.value = true
            convRepo.getById(conversationId).onSuccess { conv ->
                _conversationName.value = conv.title
                _isGroup.value = conv.isGroup
                _peerUserId.value = conv.peerUserId
                if (conv.isGroup) groupRepo.members(conversationId).onSuccess { _groupMembers.value = it }
            }
            chatRepo.loadMessages(conversationId, 50, 0).onSuccess { mergeIncoming(it) }
            _isLoading.value = false
            convRepo.markRead(conversationId)
        }
    }

    // 按 id 去重（新的覆盖旧的），按 seq、时间、id 排序，最新的在前
    internal fun mergeIncoming(list: List<Message>) {
        // Current messages are put first and incoming ones after, so the incoming copy wins on a
        // shared id: current [5 v1] plus incoming [5 v2, 6] keeps 5 v2 and 6.
        val byId = LinkedHashMap<Int, Message>()
        (_messages.value + list).forEach { byId[it.id] = it }
        // Compares nullable values, with compareBy placing nulls before any non-null value.
        val order = compareBy<Any?> { it as Comparable<*>? }
        // The chain sorts ascending and reversed() flips it all, so with equal seq and time the
        // higher id shows first.
        _messages.value = byId.values.sortedWith(
            MessageSeqComparator(order).thenComparing(MessageCreatedAtComparator(order)).thenBy { it.id }
        ).reversed()
    }

    fun sendMessage(type: String, content: String?, fileUrl: String?, fileName: String?, fileSize: Int?, fileMimeType: String?) {
        viewModelScope.launch { post(type, content, fileUrl, fileName, fileSize, fileMimeType) }
    }

    private suspend fun post(type: String, content: String?, fileUrl: String?, fileName: String?, fileSize: Int?, fileMimeType: String?) {
        // The reply target is read when the send starts and is cleared only on success, so a
        // failed send keeps it for a retry.
        val replyToId = _replyingTo.value?.id
        chatRepo.sendMessage(
            conversationId, type, content, fileUrl, fileName, fileSize, fileMimeType, replyToId = replyToId
        ).onSuccess {
            _replyingTo.value = null
            // 发送接口只返回 id，从服务器取回新消息
            chatRepo.syncMessages(conversationId, latestSeq).onSuccess { mergeIncoming(it) }
        }.onFailure { _uploadError.value = it.userMessage("发送失败") }
    }

    fun sendTyping() = wsService.sendTyping(conversationId)

    fun sendAttachment(resolver: ContentResolver, uri: Uri, type: String) {
        // The name falls back to the URI's last path segment, then to the message type; a
        // DISPLAY_NAME from the provider overrides both.
        var name = uri.lastPathSegment ?: type
        var size: Int? = null
        resolver.query(uri, null, null, null, null)?.use { c ->
            if (c.moveToFirst()) {
                c.getColumnIndex(OpenableColumns.DISPLAY_NAME).takeIf { it >= 0 }?.let { c.getString(it) }?.let { name = it }
                // Size stays null when the provider has no SIZE column or the value is null;
                // otherwise the Long is converted to Int.
                c.getColumnIndex(OpenableColumns.SIZE).takeIf { it >= 0 && !c.isNull(it) }?.let { size = c.getLong(it).toInt() }
            }
        }
        upload(uri, name, resolver.getType(uri), size, type)
    }

    /**
     * Voice notes always go out as type voice, with mime audio/mp4 and the file length as size.
     */
    fun sendVoiceFile(file: File) = upload(Uri.fromFile(file), file.name, "audio/mp4", file.length().toInt(), "voice")

    private fun upload(uri: Uri, name: String, mime: String?, size: Int?, type: String) {
        viewModelScope.launch {
            // The flag stays true through both the upload and the post that follows, because post
            // is awaited inside onSuccess.
            _isUploading.value = true
            uploader.upload(uri, name, mime, conversationId)
                .onSuccess { url -> post(type, null, url, name, size, mime) }
                .onFailure { _uploadError.value = it.userMessage("上传失败") }
            _isUploading.value = false
        }
    }

    fun reportUploadError(msg: String) { _uploadError.value = msg }
    fun clearUploadError() { _uploadError.value = null }
    fun clearOpMessage() { _opMessage.value = null }
    fun setReplyTo(message: Message) { _replyingTo.value = message }
    fun cancelReply() { _replyingTo.value = null }

    /**
     * On success onDone runs before the done text is set; on failure opMessage gets the error's
     * user message with a generic fallback.
     */
    private fun op(done: String, action: suspend () -> Result<*>, onDone: suspend () -> Unit = {}) {
        viewModelScope.launch {
            action().onSuccess { onDone(); _opMessage.value = done }
                .onFailure { _opMessage.value = it.userMessage("操作失败") }
        }
    }

    /**
     * Reaction, forward and favorite change nothing locally; only opMessage reports the outcome.
     */
    fun reactToMessage(messageId: Int, emoji: String) = op("已回应 $emoji", { chatRepo.addReaction(messageId, emoji) })
    fun forwardMessage(messageId: Int, targetConversationId: Int) =
        op("已转发", { chatRepo.forwardMessage(messageId, targetConversationId) })
    fun favoriteMessage(messageId: Int) = op("已收藏", { chatRepo.addFavorite(messageId, conversationId) })
    /**
     * Edit, recall and delete feed the same collector types the socket streams use, with the
     * current conversationId.
     */
    fun editMessage(messageId: Int, newContent: String) = op("已编辑", { chatRepo.editMessage(messageId, newContent) }) {
        EditMessageCollector(this).emit(Triple(messageId, conversationId, newContent))
    }
    fun recallMessage(messageId: Int) = op("已撤回", { chatRepo.revokeMessage(messageId) }) {
        RevokeMessageCollector(this).emit(messageId to conversationId)
    }
    fun deleteMessage(messageId: Int) = op("已删除", { chatRepo.deleteForEveryone(messageId) }) {
        DeleteMessageCollector(this).emit(messageId to conversationId)
    }

    /**
     * A failed list call yields an empty list, not an error.
     */
    suspend fun loadConversationsForForward(): List<Conversation> = convRepo.list().getOrDefault(emptyList())
}
