/*
 * Wraps the support library in static calls. One reports whether a permission is already held, and
 * the other starts the system request, whose outcome arrives later.
 */
package com.norribex.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks and requests.
 */
public class PermissionUtil {

    public static boolean selfPermissionGranted(Context context, String permission) {
        // Any result other than PERMISSION_GRANTED gives false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The answer comes to the activity's onRequestPermissionsResult with requestCode. */
    public static void requestActivityPermission(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
