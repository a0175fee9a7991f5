/*
 * Backs a screen that lists and decides join requests for one group conversation, whose id is read
 * from saved state. Loading starts at construction and publishes the requests through items while
 * busy is true. A successful review reloads the full list, and any failure becomes text in error,
 * which reportError can also set or clear.
 */
package com.obrevia.app.ui.groups

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.repository.GroupRepository
import com.obrevia.app.util.userMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class GroupJoinRequestsVM @Inject constructor(
    private val repo: GroupRepository,
    savedState: SavedStateHandle,
) : ViewModel() {

    /**
     * Is 0 when saved state holds no conversationId entry, and requests are then fetched for that
     * id.
     */
    val conversationId: Int = savedState["conversationId"] ?: 0

    private val _items = MutableStateFlow<List<Map<String, Any>>>(emptyList())
    val items: StateFlow<List<Map<String, Any>>> = _items.asStateFlow()

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    init { load() }

    fun load() {
        viewModelScope.launch {
            _busy.value = true
            val result = repo.getJoinRequests(conversationId)
            // On failure items keeps its last list; on success error is not cleared.
            result.onSuccess { _items.value = it }
            result.onFailure { _error.value = it.userMessage("加载入群申请失败") }
            _busy.value = false
        }
    }

    fun review(requestId: Int, approved: Boolean) {
        viewModelScope.launch {
            val result = repo.reviewJoinRequest(requestId, approved)
            result.onSuccess { load() }
            result.onFailure { _error.value = it.userMessage("审批操作失败") }
        }
    }

    fun reportError(msg: String?) {
        _error.value = msg
    }
}
