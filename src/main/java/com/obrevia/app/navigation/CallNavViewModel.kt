package com.obrevia.app.navigation

import androidx.lifecycle.ViewModel
import com.obrevia.app.service.WebSocketService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharedFlow
import org.json.JSONObject

// ---- Call nav VM ----

// Exposes the WebSocket call signal flow to navigation.
@HiltViewModel
class CallNavViewModel @Inject constructor(
    wsService: WebSocketService
) : ViewModel() {

    // Forward raw call signal events
    val callSignal: SharedFlow<Pair<String, JSONObject>> = wsService.callSignal
}
