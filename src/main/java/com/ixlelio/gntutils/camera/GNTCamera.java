package com.ixlelio.gntutils.camera;

import android.hardware.Camera;

public class GNTCamera {

    /**
     * Opens the camera, or gives null when it is missing or held by someone else.
     */
    public static Camera getCameraInstance(int cameraId) {
        try {
            return Camera.open(cameraId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
