/*
 * Loads a group, its members and the current user's role into state flows, and leaves the group,
 * calling back only on success.
 */
package com.obrevia.app.ui.groups

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.local.PreferencesManager
import com.obrevia.app.data.model.Group
import com.obrevia.app.data.model.GroupMember
import com.obrevia.app.data.repository.GroupRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class GroupSettingsViewModel @Inject constructor(
    private val repo: GroupRepository,
    private val prefs: PreferencesManager,
) : ViewModel() {

    private val _group = MutableStateFlow<Group?>(null)
    val group: StateFlow<Group?> = _group

    private val _members = MutableStateFlow<List<GroupMember>>(emptyList())
    val members: StateFlow<List<GroupMember>> = _members

    /**
     * Stays "member" until load finds the current user among the members.
     */
    private val _myRole = MutableStateFlow("member")
    val myRole: StateFlow<String> = _myRole

    fun load(convId: Int) {
        viewModelScope.launch {
            // The group fetch finishes before the members are requested, and a failure in either
            // leaves that flow unchanged.
            repo.getById(convId).onSuccess { _group.value = it }
            repo.members(convId).onSuccess { memberList ->
                _members.value = memberList
                // Without a cached user the id falls back to 0, so only a member whose userId is 0
                // can match.
                val myUserId = prefs.getCachedUser()?.id ?: 0
                // A user missing from the list gets "member", which replaces any role set by an
                // earlier load.
                _myRole.value = memberList.find { it.userId == myUserId }?.role ?: "member"
            }
        }
    }

    fun leave(convId: Int, onDone: () -> Unit) {
        viewModelScope.launch {
            repo.leave(convId).onSuccess { onDone() }
        }
    }
}
