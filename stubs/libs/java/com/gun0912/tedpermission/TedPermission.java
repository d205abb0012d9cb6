// Stand-in for TedPermission's TedPermission.with(Context) builder: asks Android for the permissions
// not yet granted (through the activity's result registry) and reports to the served
// PermissionListener; a denial first shows the denied message, if one was set.
package com.gun0912.tedpermission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class TedPermission {

    private static final AtomicInteger REQUESTS = new AtomicInteger();

    private TedPermission() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context context;
        private PermissionListener listener;
        private CharSequence deniedMessage;
        private String[] permissions = new String[0];

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDeniedMessage(CharSequence deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /** Without an activity to ask from, the permissions not granted are reported denied. */
        public void check() {
            List<String> notGranted = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    notGranted.add(permission);
                }
            }
            if (notGranted.isEmpty()) {
                listener.onPermissionGranted();
            } else if (context instanceof ComponentActivity) {
                request((ComponentActivity) context, notGranted);
            } else {
                // A context that is not a ComponentActivity gets the missing permissions reported
                // denied, with no prompt; TedPermission itself asks from its own activity, so any
                // Context can prompt there.
                listener.onPermissionDenied(notGranted);
            }
        }

        private void request(ComponentActivity activity, List<String> notGranted) {
            List<ActivityResultLauncher<String[]>> launcher = new ArrayList<>();
            launcher.add(activity.getActivityResultRegistry().register("TedPermission" + REQUESTS.incrementAndGet(),
                    new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                        launcher.get(0).unregister();
                        List<String> denied = new ArrayList<>();
                        for (String permission : notGranted) {
                            if (!Boolean.TRUE.equals(result.get(permission))) {
                                denied.add(permission);
                            }
                        }
                        if (denied.isEmpty()) {
                            listener.onPermissionGranted();
                        } else if (deniedMessage == null || activity.isFinishing()) {
                            listener.onPermissionDenied(denied);
                        } else {
                            new AlertDialog.Builder(activity)
                                    .setMessage(deniedMessage)
                                    .setPositiveButton(android.R.string.ok, null)
                                    .setOnDismissListener(dialog -> listener.onPermissionDenied(denied))
                                    .show();
                        }
                    }));
            launcher.get(0).launch(notGranted.toArray(new String[0]));
        }
    }
}
