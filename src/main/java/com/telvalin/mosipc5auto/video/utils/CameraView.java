/*
 * Shows a live camera preview in a SurfaceView, turned 90 degrees. The preview follows the surface
 * lifecycle. It starts when the surface is created and restarts on each size or format change.
 * When the surface is destroyed the preview stops and the Camera is released, so the view owns the
 * Camera it is given and the camera cannot be used after that.
 */
package com.telvalin.mosipc5auto.video.utils;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    public Camera camera;
    public SurfaceHolder holder;

    public CameraView(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        this.camera.setDisplayOrientation(90);
        this.holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        camera.stopPreview();
        camera.release();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Nothing can be attached until a surface exists.
        if (this.holder.getSurface() == null) {
            return;
        }
        // stopPreview can throw when no preview is running, so the error is ignored and the
        // restart below still goes ahead.
        try {
            camera.stopPreview();
        } catch (Exception e) {

        }
        try {
            camera.setPreviewDisplay(this.holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
