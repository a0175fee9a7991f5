/*
 * Backs a contact-adding screen. Search, scan lookup and friend requests each launch a coroutine
 * on viewModelScope, call the repository and write the result into state flows the UI observes.
 * Search and lookup both replace results, and every action overwrites the one shared message, so
 * the call that finishes last decides what is shown.
 */
package com.obrevia.app.ui.contacts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.model.User
import com.obrevia.app.data.repository.ContactRepository
import com.obrevia.app.util.userMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AddContactViewModel @Inject constructor(
    private val repo: ContactRepository,
) : ViewModel() {

    private val _results = MutableStateFlow<List<User>>(emptyList())
    val results: StateFlow<List<User>> = _results
    /**
     * User ids whose friend request succeeded; as a set, a repeated success for the same id adds
     * nothing.
     */
    private val _sent = MutableStateFlow<Set<Int>>(emptySet())
    val sent: StateFlow<Set<Int>> = _sent
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message

    fun search(keyword: String) {
        viewModelScope.launch {
            repo.search(keyword).onSuccess { list ->
                _results.value = list
                // An empty result still replaces the old list and sets a not-found notice, while a
                // non-empty one clears any earlier message.
                _message.value = if (list.isEmpty()) "未找到用户" else null
            }.onFailure { _message.value = it.userMessage("搜索失败") }
        }
    }

    fun sendRequest(userId: Int, message: String? = null) {
        viewModelScope.launch {
            repo.sendFriendRequest(userId, message).onSuccess {
                _sent.value = _sent.value + userId
                _message.value = "好友请求已发送"
            }.onFailure { _message.value = it.userMessage("好友请求发送失败") }
        }
    }

    /**
     * Lets the UI set the message directly; passing null clears it.
     */
    fun reportMessage(msg: String?) { _message.value = msg }

    /** 扫码添加：通过 openId 在公开名片接口查询对应用户 */
    fun lookupUser(openId: String) {
        viewModelScope.launch {
            repo.getPublicCardByOpenId(openId).onSuccess { user ->
                if (user == null) {
                    _message.value = "未找到该用户"
                } else {
                    // A scanned user replaces all search results with a one-item list.
                    _results.value = listOf(user)
                    _message.value = null
                }
            }.onFailure { _message.value = it.userMessage("扫码查询失败") }
        }
    }
}
