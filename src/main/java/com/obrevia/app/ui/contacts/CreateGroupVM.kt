/*
 * Loads contacts once at construction, keeps the chosen user ids as a set, and asks the group
 * repository to create the group. busy covers the create request, and error receives any failure
 * text for the screen.
 */
package com.obrevia.app.ui.contacts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.model.Contact
import com.obrevia.app.data.repository.ContactRepository
import com.obrevia.app.data.repository.GroupRepository
import com.obrevia.app.util.userMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class CreateGroupVM @Inject constructor(
    private val contactRepo: ContactRepository,
    private val groupRepo: GroupRepository,
) : ViewModel() {

    private val _contacts = MutableStateFlow<List<Contact>>(emptyList())
    val contacts: StateFlow<List<Contact>> = _contacts

    // 选中的联系人（用户 id）
    private val _selected = MutableStateFlow<Set<Int>>(emptySet())
    val selected: StateFlow<Set<Int>> = _selected

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    init {
        viewModelScope.launch {
            // Sorted by displayName in plain string order; on failure the list stays empty.
            contactRepo.list().onSuccess { _contacts.value = it.sortedBy { c -> c.displayName } }
        }
    }

    fun toggle(uid: Int) {
        // Set semantics make repeated toggles alternate, so toggling 7 twice leaves the set as it
        // was.
        _selected.value = if (uid in _selected.value) _selected.value - uid else _selected.value + uid
    }

    /** Creates the group from the selected users; onCreated gets the new group's conversation id. */
    fun create(name: String, onCreated: (conversationId: Int) -> Unit) {
        viewModelScope.launch {
            _busy.value = true
            // The name is trimmed here, and the id set is sent as a list.
            groupRepo.create(name.trim(), _selected.value.toList())
                .onSuccess { r ->
                    val convId = r?.conversationId
                    // A success with a null result or a non-positive id is also reported as an
                    // error, and onCreated is not called.
                    if (convId != null && convId > 0) onCreated(convId) else _error.value = "创建群聊失败"
                }
                .onFailure { _error.value = it.userMessage("创建群聊失败") }
            _busy.value = false
        }
    }
}
