/*
 * Gathers the permissions needed, drops those already granted and requests the rest in one system
 * dialog. The answer comes back to the activity's permission result callback under
 * MY_PERMISSIONS_REQUEST.
 */
package com.ralsanor.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Utility {
    /**
     * Request code that the activity's result callback receives for this request.
     */
    private static final int MY_PERMISSIONS_REQUEST = 123;

    // true when the camera and, before Android 13, storage may be used; otherwise asks for them
    public static boolean checkPermission(final Context context) {
        List<String> missing = new ArrayList<>();
        missing.add(Manifest.permission.CAMERA);
        if (Build.VERSION.SDK_INT < 33) {
            missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // Walks backwards so that removing an entry doesn't shift the entries still to be checked.
        for (int i = missing.size() - 1; i >= 0; i--) {
            if (ContextCompat.checkSelfPermission(context, missing.get(i)) == PackageManager.PERMISSION_GRANTED) {
                missing.remove(i);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // context must be an Activity here, or the cast throws ClassCastException. A false return
        // means the caller has to wait for the result callback.
        ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), MY_PERMISSIONS_REQUEST);
        return false;
    }
}
