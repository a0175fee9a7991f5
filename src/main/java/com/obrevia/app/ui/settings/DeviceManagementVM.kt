/*
 * Fetches the account's device list through the repository and lets the UI log out one device or
 * all other devices. Each action runs in viewModelScope. A successful logout calls load again, so
 * items follows the server's state. A failure only sets error, and a later successful load leaves
 * that message in place.
 */
package com.obrevia.app.ui.settings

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

@HiltViewModel
class DeviceManagementVM @Inject constructor(
    private val repo: AuthRepository,
) : ViewModel() {
    /**
     * Each device is an untyped key-value map as listDevices returns it; a failed refresh keeps
     * the previous list.
     */
    private val _items = MutableStateFlow<List<Map<String, Any?>>>(emptyList())
    val items: StateFlow<List<Map<String, Any?>>> = _items.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    init { load() }

    fun getCurrentDeviceId(): String? = repo.currentDeviceId()

    fun load() {
        viewModelScope.launch {
            _loading.value = true
            repo.listDevices().onSuccess { _items.value = it }
                .onFailure { _error.value = userMessage(it, "获取设备列表失败") }
            _loading.value = false
        }
    }

    fun kick(deviceId: String) {
        viewModelScope.launch {
            // On success the list is refetched rather than edited locally, so loading briefly
            // turns true again.
            repo.logoutDevice(deviceId).onSuccess { load() }
                .onFailure { _error.value = userMessage(it, "设备下线失败") }
        }
    }

    fun kickAllOthers() {
        viewModelScope.launch {
            repo.logoutAllOtherDevices().onSuccess { load() }
                .onFailure { _error.value = userMessage(it, "登出其他设备失败") }
        }
    }

    fun reportError(msg: String) { _error.value = msg }
}
