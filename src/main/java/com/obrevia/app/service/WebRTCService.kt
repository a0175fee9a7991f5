package com.obrevia.app.service

import android.content.Context
import android.media.AudioManager
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.DataChannel
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoSource
import org.webrtc.VideoTrack

/**
 * Media of one call over org.webrtc. Not a singleton: each call screen's view model gets its own
 * instance, so [callState] starts at IDLE for every call.
 *
 * Signalling goes through [WebSocketService]: the caller sends `call_offer`, the callee answers
 * with `call_answer`, both send `call_ice` for each local candidate ({callId, sdp | candidate,
 * sdpMid, sdpMLineIndex}); the server relays them to the other party. Hanging up sends
 * `call_end`, which the other party receives as `call_ended`.
 */
class WebRTCService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val wsService: WebSocketService
) {
    private val _callState = MutableStateFlow(CallState.IDLE)
    val callState: StateFlow<CallState> = _callState

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private var callId = 0
    private var eglBase: EglBase? = null
    private var factory: PeerConnectionFactory? = null
    private var pc: PeerConnection? = null
    private var audioSource: AudioSource? = null
    private var audioTrack: AudioTrack? = null
    private var videoSource: VideoSource? = null
    private var videoTrack: VideoTrack? = null
    private var capturer: CameraVideoCapturer? = null
    private var textureHelper: SurfaceTextureHelper? = null
    /** Candidates that arrive before the remote description are added once it is set. */
    private val pendingCandidates = mutableListOf<IceCandidate>()
    private var remoteDescriptionSet = false
    // Kept apart from the tracks so a toggle made before the call is set up still applies.
    private var micOn = true
    private var videoOn = true
    private var speakerOn = false

    /** Caller side, once the callee has accepted: sets up the peer and sends the offer. */
    fun startCall(callId: Int, remoteUserId: Int, isVideo: Boolean, iceServers: List<PeerConnection.IceServer>) {
        val peer = setUp(callId, isVideo, iceServers) ?: return
        peer.createOffer(sdpObserver { offer ->
            peer.setLocalDescription(sdpObserver(), offer)
            send("call_offer") { put("sdp", offer.description) }
        }, MediaConstraints())
    }

    /** Callee side: sets up the peer before the caller is told to start; the answer follows its offer. */
    fun acceptCall(callId: Int, remoteUserId: Int, isVideo: Boolean, iceServers: List<PeerConnection.IceServer>) {
        setUp(callId, isVideo, iceServers)
    }

    private fun setUp(callId: Int, isVideo: Boolean, iceServers: List<PeerConnection.IceServer>): PeerConnection? = synchronized(this) {
        this.callId = callId
        _callState.value = CallState.CONNECTING
        // Subscribed before returning, so no signal sent after this call can be missed.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            wsService.callSignal.collect { (type, payload) -> onSignal(type, payload) }
        }
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions())
        val egl = EglBase.create().also { eglBase = it }
        val f = PeerConnectionFactory.builder()
            .setVideoEncoderFactory(DefaultVideoEncoderFactory(egl.eglBaseContext, true, true))
            .setVideoDecoderFactory(DefaultVideoDecoderFactory(egl.eglBaseContext))
            .createPeerConnectionFactory().also { factory = it }
        val peer = f.createPeerConnection(PeerConnection.RTCConfiguration(iceServers), observer)
        if (peer == null) { endCall(); return null }
        pc = peer
        val aSource = f.createAudioSource(MediaConstraints()).also { audioSource = it }
        audioTrack = f.createAudioTrack("audio0", aSource).also { it.setEnabled(micOn); peer.addTrack(it, listOf(STREAM_ID)) }
        if (isVideo) {
            val vSource = f.createVideoSource(false).also { videoSource = it }
            val cameras = Camera2Enumerator(context)
            val name = cameras.deviceNames.firstOrNull { cameras.isFrontFacing(it) } ?: cameras.deviceNames.firstOrNull()
            if (name != null) {
                val helper = SurfaceTextureHelper.create("CaptureThread", egl.eglBaseContext).also { textureHelper = it }
                capturer = cameras.createCapturer(name, null).also {
                    it.initialize(helper, context, vSource.capturerObserver)
                    it.startCapture(1280, 720, 30)
                }
            }
            videoTrack = f.createVideoTrack("video0", vSource).also { it.setEnabled(videoOn); peer.addTrack(it, listOf(STREAM_ID)) }
        }
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager.isSpeakerphoneOn = speakerOn
        peer
    }

    private fun onSignal(type: String, payload: JSONObject): Unit = synchronized(this) {
        val peer = pc ?: return
        if (payload.optInt("callId") != callId) return
        when (type) {
            "call_offer" -> {
                setRemote(peer, SessionDescription(SessionDescription.Type.OFFER, payload.optString("sdp")))
                peer.createAnswer(sdpObserver { answer ->
                    peer.setLocalDescription(sdpObserver(), answer)
                    send("call_answer") { put("sdp", answer.description) }
                }, MediaConstraints())
            }
            "call_answer" -> setRemote(peer, SessionDescription(SessionDescription.Type.ANSWER, payload.optString("sdp")))
            "call_ice" -> {
                val candidate = IceCandidate(payload.optString("sdpMid"), payload.optInt("sdpMLineIndex"), payload.optString("candidate"))
                if (remoteDescriptionSet) peer.addIceCandidate(candidate) else pendingCandidates.add(candidate)
            }
            // The other party hung up.
            "call_ended" -> release()
        }
    }

    private fun setRemote(peer: PeerConnection, sdp: SessionDescription) {
        peer.setRemoteDescription(sdpObserver(), sdp)
        remoteDescriptionSet = true
        pendingCandidates.forEach { peer.addIceCandidate(it) }
        pendingCandidates.clear()
    }

    /** Hangs up: tells the other party when a call was set up, frees the media and ends. */
    fun endCall() {
        if (pc != null) send("call_end") {}
        release()
    }

    /** Returns whether the microphone is on. */
    fun toggleMute(): Boolean {
        micOn = !micOn
        audioTrack?.setEnabled(micOn)
        return micOn
    }

    /** Returns whether the camera track is on. */
    fun toggleVideo(): Boolean {
        videoOn = !videoOn
        videoTrack?.setEnabled(videoOn)
        return videoOn
    }

    fun switchCamera() {
        capturer?.switchCamera(null)
    }

    /** Returns whether the speaker (rather than the earpiece) is on. */
    fun toggleSpeaker(): Boolean {
        speakerOn = !speakerOn
        audioManager.isSpeakerphoneOn = speakerOn
        return speakerOn
    }

    private fun release(): Unit = synchronized(this) {
        scope.cancel()
        pc?.dispose()
        audioSource?.dispose()
        capturer?.let { runCatching { it.stopCapture() }; it.dispose() }
        videoSource?.dispose()
        textureHelper?.dispose()
        factory?.dispose()
        eglBase?.release()
        pc = null; audioSource = null; audioTrack = null; capturer = null; videoSource = null
        videoTrack = null; textureHelper = null; factory = null; eglBase = null
        if (audioManager.mode == AudioManager.MODE_IN_COMMUNICATION) {
            audioManager.isSpeakerphoneOn = false
            audioManager.mode = AudioManager.MODE_NORMAL
        }
        _callState.value = CallState.ENDED
    }

    private fun send(type: String, fill: JSONObject.() -> Unit) =
        wsService.sendCallSignal(type, JSONObject().put("callId", callId).apply(fill))

    private fun sdpObserver(onCreated: (SessionDescription) -> Unit = {}) = object : SdpObserver {
        override fun onCreateSuccess(sdp: SessionDescription) = onCreated(sdp)
        override fun onSetSuccess() {}
        override fun onCreateFailure(error: String?) { Log.w(TAG, "create sdp: $error") }
        override fun onSetFailure(error: String?) { Log.w(TAG, "set sdp: $error") }
    }

    private val observer = object : PeerConnection.Observer {
        override fun onIceCandidate(candidate: IceCandidate) = send("call_ice") {
            put("candidate", candidate.sdp); put("sdpMid", candidate.sdpMid); put("sdpMLineIndex", candidate.sdpMLineIndex)
        }
        override fun onConnectionChange(newState: PeerConnection.PeerConnectionState) {
            when (newState) {
                PeerConnection.PeerConnectionState.CONNECTED -> _callState.value = CallState.CONNECTED
                // Not from this callback's thread: ending disposes the peer that is calling back.
                PeerConnection.PeerConnectionState.FAILED -> scope.launch { endCall() }
                else -> {}
            }
        }
        override fun onSignalingChange(state: PeerConnection.SignalingState?) {}
        override fun onIceConnectionChange(state: PeerConnection.IceConnectionState?) {}
        override fun onIceConnectionReceivingChange(receiving: Boolean) {}
        override fun onIceGatheringChange(state: PeerConnection.IceGatheringState?) {}
        override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) {}
        override fun onAddStream(stream: MediaStream?) {}
        override fun onRemoveStream(stream: MediaStream?) {}
        override fun onDataChannel(channel: DataChannel?) {}
        override fun onRenegotiationNeeded() {}
    }

    private companion object {
        const val TAG = "WebRTCService"
        const val STREAM_ID = "stream0"
    }
}
