/*
 * Loads favourite messages into a state flow on creation and reloads the whole list after each
 * successful removal.
 */
package com.obrevia.app.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.repository.ChatRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 我的收藏 ViewModel：列出收藏的消息，取消收藏后重新加载。
 */
@HiltViewModel
class FavoritesViewModel @Inject constructor(
    private val repo: ChatRepository,
) : ViewModel() {

    private val _items = MutableStateFlow<List<Map<String, Any?>>>(emptyList())
    val items: StateFlow<List<Map<String, Any?>>> = _items.asStateFlow()

    init { load() }

    fun load() {
        viewModelScope.launch {
            // On failure the list keeps its previous value, empty before any success.
            repo.listFavorites().onSuccess { _items.value = it }
        }
    }

    fun remove(messageId: Int) {
        viewModelScope.launch {
            // A failed removal changes nothing on screen; a successful one refetches rather than
            // dropping the row locally.
            repo.removeFavorite(messageId).onSuccess { load() }
        }
    }
}
