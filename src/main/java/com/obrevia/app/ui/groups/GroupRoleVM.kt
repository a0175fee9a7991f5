/*
 * Backs a screen for promoting and demoting members of one group conversation, whose id is read
 * from saved state and falls back to 0. Members load at construction with busy true during the
 * fetch. A successful role change reloads the list, while a failed one writes text to error, which
 * reportError can also set or clear.
 */
package com.obrevia.app.ui.groups

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.model.GroupMember
import com.obrevia.app.data.repository.GroupRepository
import com.obrevia.app.util.userMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class GroupRoleVM @Inject constructor(
    private val repo: GroupRepository,
    savedState: SavedStateHandle,
) : ViewModel() {

    val conversationId: Int = savedState["conversationId"] ?: 0

    private val _members = MutableStateFlow<List<GroupMember>>(emptyList())
    val members: StateFlow<List<GroupMember>> = _members.asStateFlow()

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    init { load() }

    fun load() {
        viewModelScope.launch {
            _busy.value = true
            // A failed fetch is not reported to error and leaves the previous member list.
            repo.members(conversationId).onSuccess { _members.value = it }
            _busy.value = false
        }
    }

    fun toggleAdmin(userId: Int, makeAdmin: Boolean) {
        viewModelScope.launch {
            // makeAdmin true sends the role admin and false sends member, so demotion always lands
            // on plain member.
            val role = if (makeAdmin) "admin" else "member"
            val result = repo.setRole(conversationId, userId, role)
            result.onSuccess { load() }
            result.onFailure { _error.value = it.userMessage("修改群成员角色失败") }
        }
    }

    fun reportError(msg: String?) { _error.value = msg }
}
