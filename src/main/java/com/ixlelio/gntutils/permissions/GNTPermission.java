/*
 * Wraps Android runtime permission requests behind small integer types that double as the request
 * codes passed to requestPermissions, so onRequestPermissionsResult receives the same number that
 * was asked for. Every request method does nothing below API 23. For location, requestPermission
 * first checks isPermissionGranted and asks only when fine location is missing, while the other
 * types ask every time.
 */
package com.ixlelio.gntutils.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class GNTPermission {

    //region Variables
    public static final int CAMERA_PERMISSION = 1;
    /**
     * Each value is both a type for requestPermission and a request code in the result, so the
     * values must stay distinct to tell results apart.
     */
    public static final int STORAGE_WRITE_PERMISSION = 2;
    public static final int LOCATION_PERMISSION = 3;
    public static final int CALL_PHONE_PERMISSION = 4;
    public static final int CAMERA_AND_STORAGE_WRITE_PERMISSION_GRANTED = 5;
    //endregion

    //region Public Methods

    GNTPermission(){}

    /**
     * Asks for camera and storage write in one dialog; the result arrives with code 5, not with
     * the single codes 1 or 2.
     */
    public static void requestMultipleCameraPermission(final Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CAMERA_AND_STORAGE_WRITE_PERMISSION_GRANTED);
        }
    }

    /**
     * Unlike requestPermission with LOCATION_PERMISSION, this asks for fine location alone and
     * does not check whether it is already granted.
     */
    public static void requestLocationPermission(final Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION);
        }
    }

    /**Request the permission matching the given type
     * @param activity The Current Active Activity
     * @param theRequestedType Permission Type
     */
    public static void requestPermission(final Activity activity, int theRequestedType){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (theRequestedType){
                case CAMERA_PERMISSION:
                    activity.requestPermissions(new String[]{Manifest.permission.CAMERA},
                            CAMERA_PERMISSION);
                    break;
                case STORAGE_WRITE_PERMISSION:
                    activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            STORAGE_WRITE_PERMISSION);
                    break;
                case LOCATION_PERMISSION:
                    handleLocationPermissionRequest(activity);
                    break;
                case CALL_PHONE_PERMISSION:
                    activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                            CALL_PHONE_PERMISSION);
                    break;
                // Any other value, such as 5 or 9, requests nothing; the combined code is
                // reachable only through requestMultipleCameraPermission.
                default:
                    break;
            }
        }
    }

    //region Private Methods

    /**Handle Location Permission Request
     * @param activity The Current Active Activity
     */
    private static void handleLocationPermissionRequest(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only ACCESS_FINE_LOCATION decides whether to skip the dialog, although
            // LOCATION_HARDWARE is requested alongside it.
            if (!isPermissionGranted(activity,LOCATION_PERMISSION)) {
                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.LOCATION_HARDWARE},LOCATION_PERMISSION);
            }
        }
    }

    /**Check whether the permission of the given type is granted
     * @param activity The Current Active Activity
     * @param theRequestedType Permission Type
     * @return true if granted, false otherwise or for unsupported types
     */
    public static boolean isPermissionGranted(final Activity activity, int theRequestedType) {
        // Only LOCATION_PERMISSION is checked; every other type returns false whatever its grant
        // state.
        boolean granted = false;
        switch (theRequestedType){
            case LOCATION_PERMISSION:
                granted = (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED);
                break;
            default:
                break;
        }
        return granted;
    }

    //endregion

    //endregion
}
