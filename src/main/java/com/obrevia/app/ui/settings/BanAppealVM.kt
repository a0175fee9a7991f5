/*
 * Sends a ban appeal reason to the settings API. The request's progress is shown as a State flow
 * that moves from Idle to Submitting and then to Submitted or Error.
 */
package com.obrevia.app.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.api.SettingsApi
import com.obrevia.app.util.userMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 账户封禁申诉 ViewModel：提交申诉理由。
 */
@HiltViewModel
class BanAppealVM @Inject constructor(
    private val api: SettingsApi
) : ViewModel() {

    sealed class State {
        object Idle : State()
        object Submitting : State()
        object Submitted : State()
        data class Error(val msg: String) : State()
    }

    private val _state = MutableStateFlow<State>(State.Idle)
    val state: StateFlow<State> = _state.asStateFlow()

    /** 提交申诉理由。理由为空白时忽略。 */
    fun submit(reason: String) {
        // Trimming first drops reasons made only of spaces and sends the text without outer
        // whitespace, e.g. "  wrong ban " is sent as "wrong ban".
        val text = reason.trim()
        if (text.isBlank()) return
        viewModelScope.launch {
            // Submitting is set inside the coroutine, so it appears only once the launched block
            // runs.
            _state.value = State.Submitting
            try {
                api.banAppeal(com.obrevia.app.data.api.TrpcInput(mapOf("reason" to text)))
                _state.value = State.Submitted
            } catch (t: Throwable) {
                _state.value = State.Error(t.userMessage("申诉提交失败"))
            }
        }
    }
}
