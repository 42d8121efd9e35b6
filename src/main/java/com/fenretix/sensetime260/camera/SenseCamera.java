/*
 * Wraps the legacy Camera API for the liveness preview. The Builder fixes the facing (front by
 * default) and the requested size (640x480 by default). start takes the first camera with that
 * facing, picks the supported preview size closest to the request, sets the display orientation
 * from the screen rotation and streams frames to whatever callback is set at that moment. stop
 * undoes start, and both are synchronized and do nothing when repeated. getPreviewSize falls back
 * to the requested size until a start succeeds.
 */
package com.fenretix.sensetime260.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;

/**
 * The device camera the liveness check reads: the camera facing the wanted way, previewing NV21
 * frames of about the requested size to the frame callback.
 */
public class SenseCamera {
    private final Context context;
    private final int facing;
    private final int requestedWidth;
    private final int requestedHeight;
    /**
     * Non-null only between a successful start and a stop; it guards both against repeats.
     */
    private Camera camera;
    private Size previewSize;
    private int rotationDegrees;
    /**
     * Read on every frame, so it can be swapped or cleared while previewing without a restart.
     */
    private Camera.PreviewCallback frameCallback;

    private SenseCamera(Builder builder) {
        this.context = builder.context;
        this.facing = builder.facing;
        this.requestedWidth = builder.width;
        this.requestedHeight = builder.height;
    }

    public static class Builder {
        private final Context context;
        private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        private int width = 640;
        private int height = 480;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setFacing(int facing) {
            this.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public SenseCamera build() {
            return new SenseCamera(this);
        }
    }

    /** Opens the camera and previews into holder; throws when the device has no such camera. */
    synchronized void start(SurfaceHolder holder) throws IOException {
        // Already started: returns without reopening, so a new holder is ignored until stop.
        if (camera != null) return;
        int id = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        if (id < 0) throw new IOException("no camera facing " + facing);
        Camera c = Camera.open(id);
        if (c == null) throw new IOException("the camera could not be opened");
        try {
        Camera.Parameters parameters = c.getParameters();
        Camera.Size best = null;
        for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
            // Closeness is the sum of the width and height differences, and ties keep the earlier
            // size. For a request of 640x480, 720x480 (distance 80) beats 640x360 (distance 120).
            if (best == null || Math.abs(s.width - requestedWidth) + Math.abs(s.height - requestedHeight)
                    < Math.abs(best.width - requestedWidth) + Math.abs(best.height - requestedHeight)) {
                best = s;
            }
        }
        if (best != null) parameters.setPreviewSize(best.width, best.height);
        c.setParameters(parameters);
        // Reads back the size actually applied, which is the camera's own default when no size was
        // listed.
        Camera.Size size = c.getParameters().getPreviewSize();
        previewSize = new Size(size.width, size.height);
        rotationDegrees = rotation(info);
        c.setDisplayOrientation(rotationDegrees);
        c.setPreviewDisplay(holder);
        c.setPreviewCallback((data, cam) -> {
            Camera.PreviewCallback cb = frameCallback;
            if (cb != null) cb.onPreviewFrame(data, cam);
        });
        c.startPreview();
        camera = c;
        } catch (IOException | RuntimeException e) {
            c.release();
            throw e;
        }
    }

    synchronized void stop() {
        if (camera == null) return;
        // The callback is cleared before release, so no frame arrives after stop.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    public void setOnPreviewFrameCallback(Camera.PreviewCallback callback) {
        this.frameCallback = callback;
    }

    public Size getPreviewSize() {
        return previewSize != null ? previewSize : new Size(requestedWidth, requestedHeight);
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }

    private int rotation(Camera.CameraInfo info) {
        int degrees;
        switch (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        // Front cameras are mirrored, so the angle is inverted. Front sensor at 270 with the
        // screen at 0 gives (360 - 270) % 360 = 90; a back sensor at 90 with the screen at 0 gives
        // 90.
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360;
    }
}
