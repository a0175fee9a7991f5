package com.obrevia.app.ui.groups

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.repository.GroupRepository
import com.obrevia.app.util.userMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class GroupInviteLinkVM @Inject constructor(
    private val repo: GroupRepository,
    savedState: SavedStateHandle
) : ViewModel() {

    /**
     * Defaults to 0 when the argument is absent.
     */
    val conversationId: Int = savedState["conversationId"] ?: 0

    private val _code = MutableStateFlow<String?>(null)
    val code: StateFlow<String?> = _code.asStateFlow()

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    init { load() }

    fun load() {
        viewModelScope.launch {
            _busy.value = true
            try {
                val got = repo.getInviteLink(conversationId).getOrNull()
                val c = got?.get("code") as? String
                if (!c.isNullOrBlank()) {
                    _code.value = c
                } else {
                    // getOrNull turns a failed lookup into null, so a fetch error also leads to
                    // creating a new link; a failed creation is shown.
                    _code.value = createCode()
                }
            } catch (e: Throwable) {
                _error.value = e.userMessage("加载邀请链接失败")
            } finally {
                _busy.value = false
            }
        }
    }

    fun regenerate() {
        viewModelScope.launch {
            _busy.value = true
            // A failed revoke leaves the old link valid and shown, so no new one is made; a failed
            // creation after the revoke leaves code null. Either failure is shown.
            val revoked = repo.revokeInviteLink(conversationId)
                .onFailure { _error.value = it.userMessage("撤销邀请链接失败") }.isSuccess
            if (revoked) _code.value = createCode()
            _busy.value = false
        }
    }

    /** Creates a new link and gives its code; a failure is shown and gives null. */
    private suspend fun createCode(): String? = repo.createInviteLink(conversationId)
        .onFailure { _error.value = it.userMessage("生成邀请链接失败") }.getOrNull()?.get("code") as? String

    fun reportError(msg: String?) { _error.value = msg }
}
