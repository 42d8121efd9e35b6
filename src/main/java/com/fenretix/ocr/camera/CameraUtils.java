package com.fenretix.ocr.camera;

import android.hardware.Camera;

/** The device's back camera, opened once for the card camera page. */
public final class CameraUtils {
    private static Camera camera;

    private CameraUtils() {
    }

    /** The open camera, or null when none is open. */
    public static synchronized Camera getCamera() {
        return camera;
    }

    /** Opens the back camera (null when the device has none or it is busy). */
    static synchronized Camera openCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                camera = null;
            }
        }
        return camera;
    }

    static synchronized void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
