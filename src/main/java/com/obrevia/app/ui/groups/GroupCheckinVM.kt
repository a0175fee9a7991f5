/*
 * Backs a group daily check-in screen. It reads the group and conversation ids from saved state
 * and loads the ranking on creation. A check-in reports its result through the toast flow, then
 * reloads the ranking. Call clearToast after showing a message: StateFlow skips equal values, so
 * an identical later message would not be emitted otherwise.
 */
package com.obrevia.app.ui.groups

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.repository.GroupRepository
import com.obrevia.app.util.userMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 群每日签到—查看排名与执行签到。
 */
@HiltViewModel
class GroupCheckinVM @Inject constructor(
  private val repo: GroupRepository,
  savedState: SavedStateHandle
) : ViewModel() {
  val groupId: Int = (savedState.get<Int?>("groupId") ?: 0)
  /**
   * Falls back to groupId, so with only groupId=7 saved, both ids are 7.
   */
  val conversationId: Int = (savedState.get<Int?>("conversationId") ?: groupId)

  private val _ranking = MutableStateFlow<List<Map<String, Any?>>>(emptyList())
  val ranking: StateFlow<List<Map<String, Any?>>> = _ranking.asStateFlow()

  private val _busy = MutableStateFlow(false)
  val busy: StateFlow<Boolean> = _busy.asStateFlow()

  private val _toast = MutableStateFlow<String?>(null)
  val toast: StateFlow<String?> = _toast.asStateFlow()

  private val _alreadyChecked = MutableStateFlow(false)
  val alreadyChecked: StateFlow<Boolean> = _alreadyChecked.asStateFlow()

  init { loadRanking() }

  fun loadRanking() {
    viewModelScope.launch {
      repo.checkinRanking(groupId).onSuccess { _ranking.value = it }
    }
  }

  fun checkin() {
    // This guard is local only; it turns true after any successful check-in.
    if (_alreadyChecked.value) return
    viewModelScope.launch {
      _busy.value = true
      repo.checkin(groupId, conversationId)
        .onSuccess { r ->
          val already = r["alreadyCheckedIn"] == true
          _alreadyChecked.value = true
          _toast.value = if (already) "今日已签到" else "签到成功"
        }
        .onFailure { e -> _toast.value = e.userMessage("签到失败") }
      // loadRanking only launches a new coroutine, so busy clears without waiting for the ranking
      // to arrive.
      loadRanking()
      _busy.value = false
    }
  }

  fun clearToast() { _toast.value = null }
}
