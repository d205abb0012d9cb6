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
    public static Dialog alertDialogBuilder;

    public static void showCustomProgress(Context context) {
        hideCustomProgress();
        alertDialogBuilder = new Dialog(context);
        alertDialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialogBuilder.setContentView(new ProgressBar(context));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialogBuilder.show();
    }

    public static void hideCustomProgress() {
        if (alertDialogBuilder != null) {
            try {
                alertDialogBuilder.dismiss();
            } catch (Exception e) {
                Log.d("Prograssbar", "hideCustomProgress " + e.getMessage());
            }
            alertDialogBuilder = null;
        }
    }

    public static void ShowPrograss(Activity activity) {
        showCustomProgress(activity);
    }

    public static void ClosePrograss() {
        hideCustomProgress();
    }
}
