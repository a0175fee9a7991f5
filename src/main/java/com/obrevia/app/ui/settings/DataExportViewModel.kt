/*
 * Exports the current user's data through the auth repository. Progress is shown as a State flow
 * that goes from Idle to Exporting and then to Done with a Uri or to Error with a message. The
 * Context given to export is passed on to the repository.
 */
package com.obrevia.app.ui.settings

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.repository.AuthRepository
import com.obrevia.app.util.userMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 我的数据导出 ViewModel：通过 AuthRepository 导出当前用户数据，成功时得到结果 Uri。
 */
@HiltViewModel
class DataExportViewModel @Inject constructor(
    private val authRepo: AuthRepository
) : ViewModel() {

    sealed class State {
        object Idle : State()
        object Exporting : State()
        /** 导出成功，结果为 [uri] */
        data class Done(val uri: Uri) : State()
        data class Error(val msg: String) : State()
    }

    private val _state = MutableStateFlow<State>(State.Idle)
    val state: StateFlow<State> = _state.asStateFlow()

    /** 触发导出（导出中时忽略）；结果以 Done/Error 写入 [state]。 */
    fun export(context: android.content.Context) {
        // Exporting is set before the launch, so a second call made before the coroutine starts
        // already sees it and returns. Nothing sets Idle again, so after Done or Error a new call
        // starts another export.
        if (_state.value is State.Exporting) return
        _state.value = State.Exporting
        viewModelScope.launch {
            authRepo.exportMyData(context)
                .onSuccess { _state.value = State.Done(it) }
                .onFailure { _state.value = State.Error(it.userMessage("导出失败")) }
        }
    }
}
