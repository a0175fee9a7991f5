/*
 * Loads pending friend requests once when created, and removes a request from the list after the
 * repository accepts or rejects it.
 */
package com.obrevia.app.ui.contacts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.model.FriendRequest
import com.obrevia.app.data.repository.ContactRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class FriendRequestsViewModel @Inject constructor(
    private val repo: ContactRepository,
) : ViewModel() {

    private val _requests = MutableStateFlow<List<FriendRequest>>(emptyList())
    val requests: StateFlow<List<FriendRequest>> = _requests

    init {
        viewModelScope.launch { repo.getFriendRequests().onSuccess { _requests.value = it } }
    }

    fun accept(requestId: Int) {
        // Only success removes the row; on failure the request stays and nothing is reported.
        viewModelScope.launch { repo.acceptRequest(requestId).onSuccess { drop(requestId) } }
    }

    fun reject(requestId: Int) {
        viewModelScope.launch { repo.rejectRequest(requestId).onSuccess { drop(requestId) } }
    }

    // 已处理的申请从列表移除
    private fun drop(requestId: Int) {
        // Filtering removes every entry with that id. The list is replaced rather than mutated, so
        // the StateFlow emits.
        _requests.value = _requests.value.filter { it.id != requestId }
    }
}
