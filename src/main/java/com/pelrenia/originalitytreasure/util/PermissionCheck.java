/*
 * Reports whether the audio-recording and camera permissions are granted, through
 * PackageManager.checkPermission. Each check is made against a fixed package name literal rather
 * than the passed context's own package.
 */
package com.pelrenia.originalitytreasure.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionCheck {

    public static boolean canRecordAudio(Context context) {
        PackageManager pm = context.getPackageManager();
        // The answer is for the package named in the literal, not context.getPackageName(), so it
        // reflects that package whichever app's context is passed.
        if (pm.checkPermission(Manifest.permission.RECORD_AUDIO, "com.jalneto.enterprise") == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            // can prompt user this App need RECORD_AUDIO permission
            return false;
        }
    }

    public static boolean canUseCamera(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm.checkPermission(Manifest.permission.CAMERA, "com.jalneto.enterprise") == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
}
