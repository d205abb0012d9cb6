package com.ralsanor.Utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

public class AlertHelper {
    private static final AlertHelper ourInstance = new AlertHelper();
    private ProgressDialog progressDialog;

    public static AlertHelper getInstance() {
        return ourInstance;
    }

    private AlertHelper() {
    }

    public void showModelAlert(Context context, String title, String message, String positiveText, String negativeText,
                               DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(positiveText, positiveListener);
        // an empty text means the alert has one button only
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        builder.show();
    }

    public void showSingleModelAlert(Context context, String title, String message) {
        showModelAlert(context, title, message, context.getString(android.R.string.ok), "", null, null);
    }

    public void showLoader(Context context, String title, String message) {
        dismissLoader();
        progressDialog = new ProgressDialog(context);
        if (!TextUtils.isEmpty(title)) {
            progressDialog.setTitle(title);
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissLoader() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                Log.d("AlertHelper", "dismissLoader " + e.getMessage());
            }
            progressDialog = null;
        }
    }
}
