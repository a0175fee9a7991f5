// Stand-in for the WebRTC library (io.github.webrtc-sdk:android), whose native engine cannot load here.
// At test/start time it replaces the real class; only what WebRTCService (and CallViewModel) call, same signatures.
package org.webrtc;

public class IceCandidate {
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }
}
