/*
 * Exports the conversation named by the saved-state argument conversationId and publishes the
 * outcome as a Result of exported data and its MIME type. result starts as null and becomes a
 * success or a failure after export. reset returns it to null.
 */
package com.obrevia.app.ui.settings

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.api.ChatApi
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ExportChatViewModel @Inject constructor(
    private val chatApi: ChatApi,
    savedState: SavedStateHandle,
) : ViewModel() {

    /**
     * A missing argument becomes 0, which export rejects at once without a network call.
     */
    val conversationId: Int = savedState.get<Int>("conversationId") ?: 0

    private val _result = MutableStateFlow<Result<Pair<String, String>>?>(null) // data, mimeType
    val result: StateFlow<Result<Pair<String, String>>?> = _result.asStateFlow()

    private val _running = MutableStateFlow(false)
    val running: StateFlow<Boolean> = _running.asStateFlow()

    fun export(format: String) {
        if (conversationId <= 0) {
            _result.value = Result.failure(IllegalStateException("invalid conversation"))
            return
        }
        viewModelScope.launch {
            _running.value = true
            try {
                val input = """{"json":{"conversationId":$conversationId,"format":"$format"}}"""
                val resp = chatApi.exportChat(input)
                val data = resp.result?.data?.json
                // A missing field falls back to an empty string or text/plain, so a reply without
                // data still counts as success.
                val dataStr = data?.get("data") ?: ""
                val mime = data?.get("mimeType") ?: "text/plain"
                _result.value = Result.success(dataStr to mime)
            } catch (e: Throwable) {
                _result.value = Result.failure(e)
            }
            _running.value = false
        }
    }

    fun reset() { _result.value = null }
}
