// Stand-in for the WebRTC library (io.github.webrtc-sdk:android), whose native engine cannot load here.
// At test/start time it replaces the real class; only what WebRTCService (and CallViewModel) call, same signatures.
package org.webrtc;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {}

    @Override public VideoEncoder createEncoder(VideoCodecInfo info) { return null; }

    @Override public VideoCodecInfo[] getSupportedCodecs() { return new VideoCodecInfo[0]; }
}
