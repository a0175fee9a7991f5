/*
 * Holds the current announcement for a conversation and publishes new ones, each call running in
 * viewModelScope. A successful publish triggers a reload, so the flow shows the repository's copy.
 * Failures are ignored and leave the previous value in place.
 */
package com.obrevia.app.ui.groups

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.model.GroupAnnouncement
import com.obrevia.app.data.repository.GroupRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 群公告 ViewModel。
 */
@HiltViewModel
class GroupAnnouncementViewModel @Inject constructor(
    private val repo: GroupRepository
) : ViewModel() {

    /**
     * Null until the first successful load.
     */
    private val _announcement = MutableStateFlow<GroupAnnouncement?>(null)
    val announcement: StateFlow<GroupAnnouncement?> = _announcement

    fun load(convId: Int) {
        viewModelScope.launch {
            repo.getAnnouncement(convId).onSuccess { _announcement.value = it }
        }
    }

    fun publish(convId: Int, content: String) {
        viewModelScope.launch {
            repo.publishAnnouncement(convId, content).onSuccess { load(convId) }
        }
    }
}
