package com.obrevia.app.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.api.SettingsApi
import com.obrevia.app.data.api.TrpcInput
import com.obrevia.app.data.model.ScheduledMessage
import com.obrevia.app.util.userMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 提醒管理 ViewModel：列出自己的定时消息，可取消其中一条。
 */
@HiltViewModel
class RemindersViewModel @Inject constructor(
    private val api: SettingsApi,
) : ViewModel() {

    private val _items = MutableStateFlow<List<ScheduledMessage>>(emptyList())
    val items: StateFlow<List<ScheduledMessage>> = _items.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    init { load() }

    fun load() {
        viewModelScope.launch {
            runCatching { api.reminders().result?.data?.json ?: emptyList() }
                .onSuccess { _items.value = it }
                .onFailure { _error.value = it.userMessage("获取提醒失败") }
        }
    }

    fun cancel(id: Int) {
        viewModelScope.launch {
            runCatching { api.cancelReminder(TrpcInput(mapOf("id" to id))) }
                .onSuccess { load() }
                .onFailure { _error.value = it.userMessage("取消提醒失败") }
        }
    }
}
