/*
 * Static helpers over android.hardware.Camera: checking for flash and whether it is on, turning
 * the preview to match the screen rotation, and picking a camera that faces the other way.
 */
package com.ixlelio.gntutils.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.Surface;

public class GNTCameraSettings {

    public static boolean isFlashLightAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public static boolean isFlashLightOn(Camera camera) {
        String mode = camera.getParameters().getFlashMode();
        // Auto flash counts as off; only the on and torch modes count.
        return Camera.Parameters.FLASH_MODE_ON.equals(mode) || Camera.Parameters.FLASH_MODE_TORCH.equals(mode);
    }

    /**
     * Turns the preview so it appears upright for the current display rotation, mirrored for a
     * front camera.
     */
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        if (camera == null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees;
        // Maps the Surface rotation constants to degrees; any other value is treated as 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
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
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For a front camera the rotation is added to the sensor orientation and the result
            // negated to undo the mirroring: orientation 270 and rotation 0 give (360 − 270) % 360
            // = 90.
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            // For a back camera the rotation is subtracted: orientation 90 and rotation 90 give 0,
            // and rotation 0 gives 90.
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /**
     * The id of a camera facing the other way, or the same id when there is none.
     */
    public static int changeCamera(int currentCameraId) {
        int count = Camera.getNumberOfCameras();
        if (currentCameraId < 0 || currentCameraId >= count) {
            // An out-of-range id falls back to camera 0 when any camera exists; with no cameras
            // the id comes back unchanged.
            return count > 0 ? 0 : currentCameraId;
        }
        Camera.CameraInfo current = new Camera.CameraInfo();
        Camera.getCameraInfo(currentCameraId, current);
        // One CameraInfo is reused through the loop, since getCameraInfo overwrites its fields.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < count; id++) {
            Camera.getCameraInfo(id, info);
            // The lowest id whose facing differs wins.
            if (info.facing != current.facing) {
                return id;
            }
        }
        return currentCameraId;
    }
}
