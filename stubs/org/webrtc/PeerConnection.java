// Stand-in for the WebRTC library (io.github.webrtc-sdk:android), whose native engine cannot load here.
// At test/start time it replaces the real class; only what WebRTCService (and CallViewModel) call, same signatures.
// Two peers that exchange offer, answer and ICE candidates report CONNECTED.
package org.webrtc;

import java.util.List;
import java.util.Random;

public class PeerConnection {
    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public interface Observer {
        void onIceConnectionChange(IceConnectionState newState);

        default void onConnectionChange(PeerConnectionState newState) {}

        void onIceCandidate(IceCandidate candidate);
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(List<String> urls) {
            return new Builder(urls);
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            Builder(List<String> urls) {
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private static final Random RANDOM = new Random();
    private final Observer observer;
    private SessionDescription local;
    private SessionDescription remote;
    private boolean remoteCandidate;
    private boolean connected;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp()));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remote == null) sdpObserver.onCreateFailure("no remote offer");
        else sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp()));
    }

    /** Setting the local description "gathers" one host candidate. */
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        local = sdp;
        sdpObserver.onSetSuccess();
        // The library gathers candidates from the real network interfaces later, on its own
        // thread, while this stub reports one loopback host candidate at once.
        observer.onIceCandidate(new IceCandidate("0", 0,
                "candidate:1 1 udp 2122260223 127.0.0.1 " + (40000 + RANDOM.nextInt(20000)) + " typ host"));
        check();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        remote = sdp;
        sdpObserver.onSetSuccess();
        check();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        if (remote == null) return false;
        remoteCandidate = true;
        check();
        return true;
    }

    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        // Returns null, where the library returns the RtpSender for the added track.
        return null;
    }

    public void dispose() {}

    private void check() {
        // Unlike the library, no connectivity check runs here: CONNECTED is reported as soon as
        // both descriptions and one remote candidate exist, with no CHECKING or CONNECTING state
        // first.
        if (connected || local == null || remote == null || !remoteCandidate) return;
        connected = true;
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        observer.onConnectionChange(PeerConnectionState.CONNECTED);
    }

    private static String sdp() {
        return "v=0\r\no=- " + Math.abs(RANDOM.nextLong()) + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:0\r\n";
    }
}
