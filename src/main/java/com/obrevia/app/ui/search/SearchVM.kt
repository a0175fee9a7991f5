/*
 * Runs one keyword search over contacts and messages and publishes each result list in its own
 * StateFlow. Both lists start empty.
 */
package com.obrevia.app.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.model.Message
import com.obrevia.app.data.model.User
import com.obrevia.app.data.repository.ChatRepository
import com.obrevia.app.data.repository.ContactRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class SearchVM @Inject constructor(
    private val contactRepo: ContactRepository,
    private val chatRepo: ChatRepository
) : ViewModel() {
    private val _users = MutableStateFlow<List<User>>(emptyList())
    val users: StateFlow<List<User>> = _users
    private val _msgs = MutableStateFlow<List<Message>>(emptyList())
    val messages: StateFlow<List<Message>> = _msgs

    fun search(kw: String) {
        viewModelScope.launch {
            // The two searches run one after the other in one coroutine, so the message list
            // updates only after the contact search is done. A failed search keeps that list's
            // earlier results instead of clearing it.
            contactRepo.search(kw).onSuccess { _users.value = it }
            chatRepo.searchMessages(kw).onSuccess { _msgs.value = it }
        }
    }
}
