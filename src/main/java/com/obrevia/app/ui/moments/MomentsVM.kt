/*
 * Holds the moments list as observable state and fills it from the repository on creation. Each
 * like, unlike or comment call sends its change, then reloads the whole list, so the list shows
 * what the repository returns rather than a local edit.
 */
package com.obrevia.app.ui.moments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.model.Moment
import com.obrevia.app.data.repository.MomentRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class MomentsVM @Inject constructor(
    private val repo: MomentRepository
) : ViewModel() {
    private val _moments = MutableStateFlow<List<Moment>>(emptyList())
    val moments: StateFlow<List<Moment>> = _moments
    init { load() }
    fun load() { viewModelScope.launch {
        // A failed list call keeps the previous value, which is empty at first.
        repo.list().onSuccess { _moments.value = it }
    } }
    fun like(id: Int) { viewModelScope.launch { repo.like(id); load() } }
    fun unlike(id: Int) { viewModelScope.launch { repo.unlike(id); load() } }
    fun comment(id: Int, content: String) { viewModelScope.launch { repo.comment(id, content); load() } }
}
