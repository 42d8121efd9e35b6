/*
 * Hosts a full-size SurfaceView and starts the given camera on its holder only after two things
 * have happened: a start was asked for and the surface exists. start records the request and
 * surfaceCreated marks the surface ready, and both then call startIfReady, so either may come
 * first. If the camera fails to open, the listener gets the exception and nothing is thrown.
 */
package com.fenretix.sensetime260.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/** Shows a SenseCamera's preview; the camera opens once the surface is there. */
public class SenseCameraPreview extends FrameLayout implements SurfaceHolder.Callback {
    public interface CameraListener {
        void onOpenFailure(Exception e);
    }

    private final SurfaceView surfaceView;
    private SenseCamera camera;
    private CameraListener listener;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; a requested start waits while this is
     * false.
     */
    private boolean surfaceAvailable;
    private boolean startRequested;

    public SenseCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void start(SenseCamera camera, CameraListener listener) {
        this.camera = camera;
        this.listener = listener;
        if (camera != null) {
            startRequested = true;
            startIfReady();
        }
    }

    public void stop() {
        if (camera != null) camera.stop();
    }

    public void release() {
        stop();
        camera = null;
        // Clearing the request keeps a surface created later from starting a camera that was
        // already let go.
        startRequested = false;
    }

    private void startIfReady() {
        if (!startRequested || !surfaceAvailable) return;
        // The request is cleared before the attempt, so a later surfaceCreated never starts the
        // same camera a second time, even after a failure.
        startRequested = false;
        try {
            camera.start(surfaceView.getHolder());
        } catch (IOException | RuntimeException e) {
            if (listener != null) listener.onOpenFailure(e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceAvailable = true;
        startIfReady();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // A later surface does not restart the camera by itself; start has to be called again.
        surfaceAvailable = false;
    }
}
