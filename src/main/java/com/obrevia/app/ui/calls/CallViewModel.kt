/*
 * Runs one call screen for either side of a call, copying the media service's call state into a UI
 * state flow and reacting to call signals that arrive over the socket. The caller starts with
 * startOutgoingCall, which creates the call and then waits for a "call_accepted" signal before
 * startCallerRtc sets up media. The callee uses acceptIncomingCall, which sets up media and then
 * sends "call_accept". Both paths look up the other participant and the ICE servers before calling
 * the media service, and they share the active call id and type and the two guard flags.
 */
package com.obrevia.app.ui.calls

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.local.PreferencesManager
import com.obrevia.app.data.repository.CallRepository
import com.obrevia.app.service.CallState
import com.obrevia.app.service.WebRTCService
import com.obrevia.app.service.WebSocketService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.webrtc.PeerConnection

@HiltViewModel
class CallViewModel @Inject constructor(
    private val repo: CallRepository,
    private val rtc: WebRTCService,
    private val wsService: WebSocketService,
    private val prefs: PreferencesManager,
) : ViewModel() {

    /**
     * Both the media service flow and the signal handlers write callState here, so whichever
     * update comes last is what the screen shows.
     */
    private val _state = MutableStateFlow(CallUiState())
    val state: StateFlow<CallUiState> = _state

    /**
     * Set once and never reset, so a view model handles at most one outgoing start and one
     * incoming accept. outgoingStarted also gates startCallerRtc, so the callee side ignores
     * "call_accepted".
     */
    private var outgoingStarted = false
    private var incomingAccepted = false
    /**
     * Stays null until a call id is known, and while it is null startCallerRtc accepts any
     * non-zero id.
     */
    private var activeCallId: Int? = null
    private var activeConversationId: Int? = null
    private var activeCallType: String = "audio"

    init {
        // A call opened from its push notification comes here past the conversation list, so the socket
        // that carries the call signals is connected here too.
        prefs.getCachedUser()?.id?.let { if (!wsService.isConnected.value) wsService.connect(it) }
        viewModelScope.launch {
            rtc.callState.collect { callState ->
                _state.update { it.copy(callState = callState) }
            }
        }

        viewModelScope.launch {
            // Signal types not listed here are ignored, and any of the four ending types ends the
            // screen state directly.
            wsService.callSignal.collect { (type, payload) ->
                when (type) {
                    "call_accepted" -> startCallerRtc(payload)
                    "call_cancelled", "call_missed", "call_declined", "call_ended" -> {
                        _state.update { it.copy(callState = CallState.ENDED) }
                    }
                }
            }
        }
    }

    /**
     * A callId of 0, the default, creates a new call, while a positive id adopts a call that
     * already exists.
     */
    fun startOutgoingCall(conversationId: Int, callType: String, callId: Int = 0) {
        if (outgoingStarted) return
        outgoingStarted = true
        activeConversationId = conversationId
        activeCallType = callType
        _state.update { it.copy(callState = CallState.RINGING) }
        // A call already created by the page that opened this screen (contact detail) is not created again.
        if (callId > 0) { activeCallId = callId; return }

        viewModelScope.launch {
            // A null or non-positive id counts as a failure, so a returned 0 ends the state just
            // as a network failure does.
            repo.create(conversationId, callType)
                .onSuccess { callId ->
                    if (callId != null && callId > 0) activeCallId = callId else _state.update { it.copy(callState = CallState.ENDED) }
                }
                .onFailure { _state.update { it.copy(callState = CallState.ENDED) } }
        }
    }

    fun acceptIncomingCall(callId: Int, callType: String) {
        if (incomingAccepted) return
        incomingAccepted = true
        activeCallId = callId
        activeCallType = callType
        _state.update { it.copy(callState = CallState.CONNECTING) }

        viewModelScope.launch {
            // Without the caller the call cannot be set up, so it is declined: the caller is told
            // and this screen ends.
            val remoteUserId = findPeerUserId(callId) ?: return@launch declineIncomingCall(callId)
            // If the ICE server fetch fails, the list falls back to empty and setup goes ahead
            // with no configured servers.
            val iceServers = repo.iceServers().getOrElse { emptyList() }.toRtcIceServers()

            rtc.acceptCall(
                callId,
                remoteUserId,
                callType == "video",
                iceServers
            )

            // Sent only after acceptCall, so this side has begun its media setup before the caller
            // is told.
            wsService.sendCallSignal(
                "call_accept",
                org.json.JSONObject().apply { put("callId", callId) }
            )
        }
    }

    /**
     * Marks the state ended locally without waiting for any reply.
     */
    fun declineIncomingCall(callId: Int) {
        wsService.sendCallSignal(
            "call_decline",
            org.json.JSONObject().apply { put("callId", callId) }
        )
        _state.update { it.copy(callState = CallState.ENDED) }
    }

    private fun startCallerRtc(payload: org.json.JSONObject) {
        if (!outgoingStarted) return
        // The callId in the payload falls back to activeCallId. With 42 active, a payload without
        // a callId gives 42, a payload with 43 is ignored, and an id of 0 is always ignored.
        val callId = payload.optInt("callId", activeCallId ?: 0)
        if (callId == 0 || activeCallId?.let { it != callId } == true) return
        activeCallId = callId

        viewModelScope.launch {
            // A missing or non-positive acceptedBy falls back to the participant lookup, and if
            // that fails too the method returns without ending the state.
            val remoteUserId = payload.optInt("acceptedBy", 0).takeIf { it > 0 }
                ?: findPeerUserId(callId)
                ?: return@launch
            val iceServers = repo.iceServers().getOrElse { emptyList() }.toRtcIceServers()

            rtc.startCall(
                callId,
                remoteUserId,
                activeCallType == "video",
                iceServers
            )
        }
    }

    private suspend fun findPeerUserId(callId: Int): Int? {
        val myUserId = prefs.getCachedUser()?.id
        val participants = repo.participants(callId).getOrElse { emptyList() }
        // If no user is cached, the first participant is taken, and an empty list or failed fetch
        // gives null.
        return participants.firstOrNull { myUserId == null || it.userId != myUserId }?.userId
    }

    private fun List<com.obrevia.app.data.model.IceServer>.toRtcIceServers(): List<PeerConnection.IceServer> =
        mapNotNull { server ->
            if (server.urls.isEmpty()) return@mapNotNull null
            PeerConnection.IceServer.builder(server.urls)
                .setUsername(server.username ?: "")
                .setPassword(server.credential ?: "")
                .createIceServer()
        }

    // Before the media is set up (still ringing) only this view model knows the call, so it tells the other party.
    fun endCall() { if (_state.value.callState < CallState.CONNECTING) activeCallId?.let { wsService.sendCallSignal("call_end", org.json.JSONObject().put("callId", it)) }; rtc.endCall() }
    /**
     * The returned flag is inverted for isMuted, while the video and speaker toggles store it as
     * it is.
     */
    fun toggleMute() { val isOn = rtc.toggleMute(); _state.update { it.copy(isMuted = !isOn) } }
    fun toggleVideo() { val isOn = rtc.toggleVideo(); _state.update { it.copy(isVideoEnabled = isOn) } }
    fun switchCamera() = rtc.switchCamera()
    fun toggleSpeaker() { val isOn = rtc.toggleSpeaker(); _state.update { it.copy(isSpeakerOn = isOn) } }
}
