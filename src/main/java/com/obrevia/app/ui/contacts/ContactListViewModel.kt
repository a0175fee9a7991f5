/*
 * Holds the contact list, the pending friend-request count and a toast message as state flows for
 * the contacts screen. Init loads contacts and the count from the repository, then collects two
 * WebSocket streams for as long as the view model lives. A friend request bumps the count locally,
 * and an acceptance reloads the list. A delete goes to the repository first and only on success
 * removes the local entry.
 */
package com.obrevia.app.ui.contacts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.model.Contact
import com.obrevia.app.data.repository.ContactRepository
import com.obrevia.app.service.WebSocketService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ContactListViewModel @Inject constructor(
    private val repo: ContactRepository,
    wsService: WebSocketService
) : ViewModel() {

    private val _contacts = MutableStateFlow<List<Contact>>(emptyList())
    val contacts: StateFlow<List<Contact>> = _contacts

    // 未处理的好友申请数
    private val _pendingCount = MutableStateFlow(0)
    val pendingCount: StateFlow<Int> = _pendingCount.asStateFlow()

    // 操作提示（删除成功/失败）
    private val _toast = MutableStateFlow<String?>(null)
    val toast: StateFlow<String?> = _toast.asStateFlow()

    init {
        load()
        refreshPendingCount()

        // WS 收到新好友申请 → 未处理数+1
        viewModelScope.launch {
            wsService.friendRequest.collect {
                // Counted locally with no server call; refreshPendingCount replaces it with the
                // repository's figure.
                _pendingCount.value = _pendingCount.value + 1
            }
        }
        // WS 收到对方同意 → 刷新联系人列表
        viewModelScope.launch {
            wsService.friendAccepted.collect {
                load()
            }
        }
    }

    fun load() {
        viewModelScope.launch {
            // On failure the previous list is kept unchanged.
            repo.list()
                .onSuccess { _contacts.value = it.sortedBy { c -> c.displayName } }
        }
    }

    fun refreshPendingCount() {
        viewModelScope.launch {
            repo.getPendingCount().onSuccess { _pendingCount.value = it }
        }
    }

    // 进入申请列表后清零（本地乐观清零）
    fun onFriendRequestsOpened() { _pendingCount.value = 0 }

    fun deleteContact(contactUserId: Int) {
        viewModelScope.launch {
            // Entries match on user id, falling back to contactId, then the entry's own id.
            repo.delete(contactUserId)
                .onSuccess {
                    // 从本地列表移除
                    _contacts.value = _contacts.value.filter { c ->
                        (c.user?.id ?: c.contactId ?: c.id) != contactUserId
                    }
                    _toast.value = "已删除"
                }
                .onFailure { _toast.value = "删除失败：${it.message ?: ""}" }
        }
    }

    fun clearToast() { _toast.value = null }
}
