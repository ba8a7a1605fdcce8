/*
 * Shows a camera preview on a SurfaceView and passes frames to a preview callback. The view
 * registers itself as its own surface callback, so surface creation, change and destruction start,
 * restart and stop the preview. After releaseCamera the camera field is null, so later surface
 * events and setPreviewCallback leave the camera alone.
 */
package com.gallelor.sanitap.support;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows a camera's preview. The preview starts once the view's surface exists and restarts when
 * the surface changes; the preview callback set here receives every preview frame.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String LOG_TAG = CameraPreview.class.getSimpleName();

    private Camera camera;
    private Camera.PreviewCallback previewCallback;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    /**
     * The callback is stored as well as applied, so a preview that a surface event starts later
     * uses it too.
     */
    public void setPreviewCallback(Camera.PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
        if (camera != null) {
            camera.setPreviewCallback(previewCallback);
        }
    }

    /** Stops delivering frames and releases the camera. */
    public void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(LOG_TAG, "Starting the camera preview", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A change can arrive with no surface or after release, and then there is nothing to
        // restart.
        if (camera == null || holder.getSurface() == null) {
            return;
        }
        try {
            camera.stopPreview();
        } catch (RuntimeException e) {
            // not previewing yet
        }
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
