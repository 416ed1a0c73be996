/*
 * The view registers itself as its holder's callback: surfaceCreated starts the preview,
 * surfaceChanged stops it and starts it again for the new surface, and surfaceDestroyed stops it.
 * Each step returns early when mCamera is null, and camera exceptions are printed and swallowed,
 * so a failing camera leaves the view blank instead of crashing.
 */
package com.ixlelio.gntutils.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the preview of mCamera. Set mCamera to null once the camera is released.
 */
public class GNTCameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    //region Variables
    public Camera mCamera;
    //endregion

    //region Constructors
    public GNTCameraPreview(Context context, Camera camera, int cameraId) {
        super(context);
        mCamera = camera;
        getHolder().addCallback(this);
    }
    //endregion

    //region Public Methods
    public void startCameraPreview() {
        if (mCamera == null) {
            return;
        }
        try {
            // The preview display must be set before startPreview.
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region SurfaceHolder.Callback
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startCameraPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A null surface means there is nothing to draw into yet.
        if (mCamera == null || holder.getSurface() == null) {
            return;
        }
        try {
            // Stopping a preview that is not running may throw; the error is swallowed so the
            // restart still happens.
            mCamera.stopPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
        startCameraPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera == null) {
            return;
        }
        try {
            // Only the preview is stopped; the camera is not released here.
            mCamera.stopPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion
}
