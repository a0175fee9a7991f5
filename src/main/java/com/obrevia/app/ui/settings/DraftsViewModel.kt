/*
 * Fetches the first page of up to 50 drafts from the settings API once, when the view model is
 * created, and publishes them as untyped maps.
 */
package com.obrevia.app.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.api.SettingsApi
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class DraftsViewModel @Inject constructor(
    private val api: SettingsApi,
) : ViewModel() {

    private val _items = MutableStateFlow<List<Map<String, Any?>>>(emptyList())
    val items: StateFlow<List<Map<String, Any?>>> = _items.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    init { load() }

    fun load() {
        viewModelScope.launch {
            _loading.value = true
            try {
                val resp = api.drafts("""{"json":{"page":1,"limit":50}}""")
                val data = resp.result?.data?.json
                @Suppress("UNCHECKED_CAST")
                val list = data?.get("drafts") as? List<Map<String, Any?>>
                _items.value = list ?: emptyList()
            } catch (_: Throwable) {
                _items.value = emptyList()
            }
            _loading.value = false
        }
    }
}
