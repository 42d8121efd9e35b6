package com.fenretix.ocr.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * The back camera's preview for the card camera page. The camera opens on restart and previews
 * into this view's surface once it exists; stop and release give it up.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private boolean surfaceReady;
    private boolean surfaceDestroyed;
    private boolean useSensorPortrait = true;
    /** 0 off, 1 auto, 2 on. */
    private int flashType;

    public CameraPreview(Context context) {
        super(context);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUseSensorPortrait(boolean useSensorPortrait) {
        this.useSensorPortrait = useSensorPortrait;
    }

    public boolean isSurfaceDestroyed() {
        return surfaceDestroyed;
    }

    public void addCallback() {
        getHolder().addCallback(this);
    }

    public void removeCallback() {
        getHolder().removeCallback(this);
    }

    /** Opens the camera, turned to the page's orientation. */
    public void onRestart() {
        Camera camera = CameraUtils.openCamera();
        if (camera == null) return;
        int degrees = getCameraRotationDegrees();
        camera.setDisplayOrientation(useSensorPortrait ? degrees : (degrees + 270) % 360);
    }

    public void startPreview() {
        Camera camera = CameraUtils.getCamera();
        if (camera == null) return;
        try {
            if (surfaceReady) camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // the preview shows nothing; taking a photo finds no frame
        }
    }

    public void onStop() {
        Camera camera = CameraUtils.getCamera();
        if (camera != null) camera.stopPreview();
    }

    public void release() {
        CameraUtils.releaseCamera();
    }

    public void focus() {
        Camera camera = CameraUtils.getCamera();
        if (camera == null) return;
        try {
            camera.autoFocus(null);
        } catch (RuntimeException e) {
            // the camera has no focus to set
        }
    }

    /** The next flash mode (off, auto, on, off, ...), set on the camera; answers it. */
    public int switchFlashLight2() {
        flashType = (flashType + 1) % 3;
        Camera camera = CameraUtils.getCamera();
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            String mode = flashType == 1 ? Camera.Parameters.FLASH_MODE_AUTO
                    : flashType == 2 ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            List<String> modes = params.getSupportedFlashModes();
            if (modes == null || modes.contains(mode)) {
                params.setFlashMode(mode);
                camera.setParameters(params);
            }
        }
        return flashType;
    }

    /** How far the back camera's picture is turned against the screen (90 on most phones). */
    public int getCameraRotationDegrees() {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) return info.orientation;
            }
        } catch (RuntimeException e) {
            // no camera information
        }
        return 90;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        surfaceDestroyed = false;
        if (isEnabled()) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        surfaceDestroyed = true;
        onStop();
    }
}
