/*
 * Holds a group's member list for the screen, fetched on demand for whichever conversation id load
 * is given rather than one read from saved state.
 */
package com.obrevia.app.ui.groups

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.model.GroupMember
import com.obrevia.app.data.repository.GroupRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class GroupMembersViewModel @Inject constructor(
    private val repo: GroupRepository
) : ViewModel() {
    private val _members = MutableStateFlow<List<GroupMember>>(emptyList())
    val members: StateFlow<List<GroupMember>> = _members
    fun load(convId: Int) {
        viewModelScope.launch {
            // Only a success writes members, so a failed fetch leaves the previous list in place.
            repo.members(convId).onSuccess { _members.value = it }
        }
    }
}
