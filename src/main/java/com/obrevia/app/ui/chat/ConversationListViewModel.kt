/*
 * Keeps the sorted conversation list for the list screen and reloads it from the repository on
 * demand and on each new socket message. At construction it also opens the socket, but only when a
 * cached user exists and it is not already connected.
 */
package com.obrevia.app.ui.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.local.PreferencesManager
import com.obrevia.app.data.model.Conversation
import com.obrevia.app.data.repository.ConversationRepository
import com.obrevia.app.service.WebSocketService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ConversationListViewModel @Inject constructor(
    private val convRepo: ConversationRepository,
    private val wsService: WebSocketService,
    private val prefs: PreferencesManager
) : ViewModel() {

    // 置顶的在前，其余按最近消息时间，新的在前
    private val _conversations = MutableStateFlow<List<Conversation>>(emptyList())
    val conversations: StateFlow<List<Conversation>> = _conversations

    init {
        // 登录后进入会话列表时连接 WebSocket，消息、输入状态、撤回、好友申请、通话信令由此实时到达
        prefs.getCachedUser()?.id?.let { if (!wsService.isConnected.value) wsService.connect(it) }
        // 新消息到达 → 重新拉取列表（最新消息、未读数、顺序）
        viewModelScope.launch { wsService.newMessage.collect { refresh() } }
    }

    /**
     * Each call launches its own request, and a failed one leaves the list as it was. Descending
     * order puts pinned rows (true) first. A missing lastMessageAt counts as an empty string,
     * which puts that row last within its group.
     */
    fun refresh() {
        viewModelScope.launch {
            convRepo.list().onSuccess { list ->
                _conversations.value = list.sortedWith(
                    compareByDescending<Conversation> { it.isPinned }.thenByDescending { it.lastMessageAt ?: "" }
                )
            }
        }
    }
}
