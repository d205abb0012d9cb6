package com.ralsanor.Utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsanor.net.R;

// The "pay to watch" choice: a plan (pay now), this course alone, or close.
public class PaymentAlertModel {
    private final Dialog dialog;
    private final Button btnClose, btnPayNow, btnBuyCourse;

    public PaymentAlertModel(Context context) {
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(context);
        title.setText(R.string.payment_notice);
        title.setTextSize(18);
        layout.addView(title);
        TextView message = new TextView(context);
        message.setText(R.string.you_need_to_topup);
        message.setPadding(0, padding, 0, padding);
        layout.addView(message);

        btnPayNow = new Button(context);
        btnPayNow.setText(R.string.pay_now);
        layout.addView(btnPayNow);
        btnBuyCourse = new Button(context);
        btnBuyCourse.setText(R.string.buy_course);
        layout.addView(btnBuyCourse);
        btnClose = new Button(context);
        btnClose.setText(R.string.close);
        layout.addView(btnClose);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
    }

    public void setButtonListener(View.OnClickListener closeListener, View.OnClickListener payNowListener, View.OnClickListener buyCourseListener) {
        btnClose.setOnClickListener(closeListener);
        btnPayNow.setOnClickListener(payNowListener);
        btnBuyCourse.setOnClickListener(buyCourseListener);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
