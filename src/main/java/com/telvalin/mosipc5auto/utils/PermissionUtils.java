/*
 * Checks and requests Android runtime permissions: hasPermissions is the single check behind the
 * camera and location shortcuts, and requestPermission asks for a set with one shared request
 * code.
 */
package com.telvalin.mosipc5auto.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions of the app. PERMISSIONS are the ones asked for when Home opens.
 */
public class PermissionUtils {
    /**
     * The grant result comes back to the activity's onRequestPermissionsResult under this code, so
     * callers match on it there.
     */
    public static final int PERMISSION_REQUEST_CODE = 100;

    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE};

    /**
     * True only when every given permission is granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // A null context or array, or an empty list, counts as granted.
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void requestPermission(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
    }

    public static boolean checkCameraPermission(Activity activity) {
        return hasPermissions(activity, Manifest.permission.CAMERA);
    }

    public static boolean checkLocationPermission(Activity activity) {
        // Both location permissions must be granted; a coarse grant alone gives false.
        return hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
