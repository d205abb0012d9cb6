/*
 * Shows a non-cancelable, untitled dialog that holds a spinning ProgressBar on a transparent
 * background. The dialog is kept in a static field so any screen can close it later. Showing first
 * dismisses the dialog already tracked, so only one is held at a time. ShowPrograss and
 * ClosePrograss pass straight through to the show and hide methods.
 */
package com.ralsanor.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;

public class Prograssbar {
    public static Dialog progressDialog;

    public static void showCustomProgress(Context context) {
        hideCustomProgress();
        progressDialog = new Dialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(new ProgressBar(context));
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();
    }

    public static void hideCustomProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // Any error from dismiss is only logged, and the field is cleared either way, so
                // the next show starts fresh.
                Log.d("Prograssbar", "hideCustomProgress " + e.getMessage());
            }
            progressDialog = null;
        }
    }

    public static void ShowPrograss(Activity activity) {
        showCustomProgress(activity);
    }

    public static void ClosePrograss() {
        hideCustomProgress();
    }
}
