/*
 * Reports whether camera, external storage write and audio recording permissions are all granted,
 * and requests the three together when any of them is missing.
 */
package com.calnelix.core;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class RequestPermission {
    /**
     * Request code sent with the request; the activity's onRequestPermissionsResult ignores it.
     */
    private final static int REQUEST_PERMISSIONS = 0;

    public static boolean check(Activity activity) {
        // Below API 23 permissions are granted at install time, so the check passes without
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermissionCheck = activity.checkSelfPermission(Manifest.permission.CAMERA);
            int externalStoragePermissionCheck = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int recordAudioPermissionCheck = activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO);

            if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED ||
                    externalStoragePermissionCheck != PackageManager.PERMISSION_GRANTED ||
                    recordAudioPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO
                };

                // The request is answered asynchronously, so returning false leaves callers to
                // check again later, as the activity does on each onResume.
                activity.requestPermissions(
                    permissions,
                    REQUEST_PERMISSIONS
                );

                return false;
            }
        }
        return true;
    }
}
