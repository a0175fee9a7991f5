/*
 * An immutable snapshot of a call's state with its mute, video and speaker toggles.
 */
package com.obrevia.app.ui.calls

import com.obrevia.app.service.CallState

data class CallUiState(
    val callState: CallState = CallState.IDLE,
    val isMuted: Boolean = false,
    val isVideoEnabled: Boolean = true,
    val isSpeakerOn: Boolean = false,
)
