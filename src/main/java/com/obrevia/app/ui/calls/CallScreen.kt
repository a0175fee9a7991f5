/*
 * Shows a full-screen voice or video call driven by the view model's state flow. On entry it
 * checks for the microphone permission, plus the camera for video calls, and asks for any that are
 * missing. An outgoing call starts only once all of them are granted, while an incoming call waits
 * for the user to accept. The status text and the set of buttons follow the current CallState, and
 * reaching ENDED calls onNavigateBack. ControlButton draws each round button with a caption and
 * picks its colours from a highlight flag unless colours are passed in.
 */
package com.obrevia.app.ui.calls

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.FlipCameraAndroid
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material.icons.filled.VolumeDown
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrevia.app.service.CallState

/**
 * callType is compared only against "video", so every other value gives the voice layout.
 */
@Composable
fun CallScreen(
    conversationId: Int,
    callId: Int,
    callType: String,
    isIncoming: Boolean,
    onNavigateBack: () -> Unit,
    vm: CallViewModel = hiltViewModel()
) {
    // Each new state from the view model triggers recomposition, and every label and button below
    // reads from this value.
    val state by vm.state.collectAsState()
    // The match is exact and case-sensitive: "Video" or "audio" both count as voice calls.
    val isVideo = callType == "video"

    val context = LocalContext.current

    // Keyed on isVideo, so the array is rebuilt only when the call type changes. The same array is
    // passed to launch and checked in the result callback.
    val permissions = remember(isVideo) {
        if (isVideo) arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        else arrayOf(Manifest.permission.RECORD_AUDIO)
    }
    // Asks the system afresh on each call and returns true only when every listed permission is
    // granted.
    fun hasCallPermissions() = permissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }
    // The initial value is computed once, on first composition. After that, only the launcher's
    // result callback changes it.
    var permissionsReady by remember { mutableStateOf(hasCallPermissions()) }
    // A permission counts as granted if the dialog reports it as granted or if the system already
    // holds it. This covers a permission that is absent from the result map.
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        permissionsReady = permissions.all { permission ->
            result[permission] == true || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }
    }

    // Restarts whenever any key changes. For an outgoing voice call without the mic permission,
    // the first run opens the dialog. A grant flips permissionsReady to true, which restarts the
    // effect and starts the call. A denial writes false again, so no key changes, the dialog is
    // not shown again and no call starts.
    LaunchedEffect(permissionsReady, conversationId, callId, callType, isIncoming) {
        if (!permissionsReady) {
            permissionLauncher.launch(permissions)
        } else if (!isIncoming) {
            // Incoming calls are never started here. They go forward only through the accept
            // button's view model call.
            vm.startOutgoingCall(conversationId, callType, callId)
        }
    }

    // Keyed on callState, so navigation runs once when the state enters ENDED rather than on every
    // recomposition.
    LaunchedEffect(state.callState) {
        if (state.callState == CallState.ENDED) {
            onNavigateBack()
        }
    }

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.inverseSurface
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(32.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Top area: call type icon and status
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Spacer(modifier = Modifier.height(48.dp))

                Icon(
                    if (isVideo) Icons.Filled.Videocam else Icons.Filled.Call,
                    contentDescription = null,
                    modifier = Modifier.size(64.dp),
                    tint = MaterialTheme.colorScheme.inverseOnSurface
                )

                Spacer(modifier = Modifier.height(8.dp))

                // The when has no else branch, so it must cover every CallState value, and a new
                // value needs a label here.
                val statusText = when (state.callState) {
                    // IDLE serves two cases: a ringing incoming call not yet answered, and an
                    // outgoing call not yet under way.
                    CallState.IDLE -> if (isIncoming) "来电" else "正在呼叫..."
                    CallState.RINGING -> "响铃中..."
                    CallState.CONNECTING -> "连接中..."
                    CallState.CONNECTED -> "通话中"
                    CallState.ENDED -> "已结束"
                }

                Text(
                    statusText,
                    color = MaterialTheme.colorScheme.inverseOnSurface,
                    style = MaterialTheme.typography.headlineMedium
                )
            }

            // Bottom area: controls
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Accept and decline appear only while an incoming call is still IDLE. Once the
                // state moves on, for example to CONNECTING after accepting, the in-call controls
                // take their place.
                if (isIncoming && state.callState == CallState.IDLE) {
                    // Incoming call - show accept/decline
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Decline passes only callId, while accept also passes callType so the
                        // view model knows which kind of call to set up.
                        ControlButton("拒绝", Icons.Filled.CallEnd,
                            onClick = { vm.declineIncomingCall(callId) },
                            containerColor = MaterialTheme.colorScheme.error,
                            contentColor = MaterialTheme.colorScheme.onError
                        )
                        ControlButton("接听", Icons.Filled.Call,
                            onClick = { vm.acceptIncomingCall(callId, callType) },
                            containerColor = MaterialTheme.colorScheme.primary,
                            contentColor = MaterialTheme.colorScheme.onPrimary
                        )
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                } else {
                    // In-call controls
                    if (isVideo) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceEvenly,
                            verticalAlignment = Alignment.Top
                        ) {
                            ControlButton(
                                if (state.isMuted) "已静音" else "静音",
                                if (state.isMuted) Icons.Filled.MicOff else Icons.Filled.Mic,
                                onClick = { vm.toggleMute() },
                                highlight = state.isMuted
                            )
                            // highlight is the inverse of isVideoEnabled, so the button lights up
                            // when video is off. Likewise, mute lights up when muted, so highlight
                            // marks a state that differs from normal.
                            ControlButton(
                                if (state.isVideoEnabled) "关视频" else "开视频",
                                if (state.isVideoEnabled) Icons.Filled.Videocam else Icons.Filled.VideocamOff,
                                onClick = { vm.toggleVideo() },
                                highlight = !state.isVideoEnabled
                            )
                            ControlButton(
                                "翻转",
                                Icons.Filled.FlipCameraAndroid,
                                onClick = { vm.switchCamera() },
                                highlight = false
                            )
                        }
                        Spacer(modifier = Modifier.height(16.dp))
                    }

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.Top
                    ) {
                        if (!isVideo) {
                            ControlButton(
                                if (state.isMuted) "已静音" else "静音",
                                if (state.isMuted) Icons.Filled.MicOff else Icons.Filled.Mic,
                                onClick = { vm.toggleMute() },
                                highlight = state.isMuted
                            )
                        }
                        // The label names the current audio route, speaker or earpiece, not the
                        // action a tap will take.
                        ControlButton(
                            if (state.isSpeakerOn) "扬声器" else "听筒",
                            if (state.isSpeakerOn) Icons.Filled.VolumeUp else Icons.Filled.VolumeDown,
                            onClick = { vm.toggleSpeaker() },
                            highlight = state.isSpeakerOn
                        )
                        // The screen does not close here. It leaves only when the state reaches
                        // ENDED and the effect above calls onNavigateBack.
                        ControlButton("挂断", Icons.Filled.CallEnd,
                            onClick = { vm.endCall() },
                            containerColor = MaterialTheme.colorScheme.error,
                            contentColor = MaterialTheme.colorScheme.onError
                        )
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                }
            }
        }
    }
}

/**
 * The default colours follow highlight. Passing containerColor or contentColor explicitly
 * overrides them and ignores highlight, as the hang-up, decline and accept buttons do.
 */
@Composable
private fun ControlButton(
    label: String,
    icon: ImageVector,
    onClick: () -> Unit,
    highlight: Boolean = false,
    containerColor: androidx.compose.ui.graphics.Color = if (highlight) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
    contentColor: androidx.compose.ui.graphics.Color = if (highlight) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        FloatingActionButton(
            onClick = onClick,
            containerColor = containerColor,
            contentColor = contentColor
        ) {
            // The label doubles as the content description, so screen readers hear the same text
            // as the caption.
            Icon(icon, contentDescription = label)
        }
        Spacer(modifier = Modifier.height(4.dp))
        // The caption uses inverseOnSurface to contrast with the call screen's inverseSurface
        // background, whatever colour the button itself has.
        Text(
            label,
            color = MaterialTheme.colorScheme.inverseOnSurface,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
