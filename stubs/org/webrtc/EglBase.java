// Stand-in for the WebRTC library (io.github.webrtc-sdk:android), whose native engine cannot load here.
// At test/start time it replaces the real class; only what WebRTCService (and CallViewModel) call, same signatures.
package org.webrtc;

public interface EglBase {
    interface Context {
        long getNativeEglContext();
    }

    static EglBase create() {
        return new EglBase() {
            @Override public Context getEglBaseContext() { return () -> 0L; }
            @Override public void release() {}
        };
    }

    Context getEglBaseContext();

    void release();
}
