// Stand-in for the WebRTC library (io.github.webrtc-sdk:android), whose native engine cannot load here.
// At test/start time it replaces the real class; only what WebRTCService (and CallViewModel) call, same signatures.
// Two cameras, "0" at the back and "1" at the front; the capturer only records which one is in use.
package org.webrtc;

import android.content.Context;

public class Camera2Enumerator {
    public Camera2Enumerator(Context context) {}

    public String[] getDeviceNames() {
        return new String[] {"0", "1"};
    }

    public boolean isFrontFacing(String deviceName) {
        return "1".equals(deviceName);
    }

    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new CameraVideoCapturer() {
            private boolean front = isFrontFacing(deviceName);

            @Override public void switchCamera(CameraSwitchHandler handler) {
                front = !front;
                if (handler != null) handler.onCameraSwitchDone(front);
            }
            @Override public void switchCamera(CameraSwitchHandler handler, String cameraName) { switchCamera(handler); }
            @Override public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer) {}
            @Override public void startCapture(int width, int height, int framerate) {}
            @Override public void stopCapture() {}
            @Override public void changeCaptureFormat(int width, int height, int framerate) {}
            @Override public void dispose() {}
            @Override public boolean isScreencast() { return false; }
        };
    }
}
