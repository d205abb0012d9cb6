// Stand-in for the Sneaker library: a banner with a title and a message, added on top of the
// activity's window (or at the top of the given ViewGroup), removed after the duration.
package com.irozon.sneaker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.irozon.sneaker.interfaces.OnSneakerDismissListener;

public class Sneaker {

    private static final int ERROR_COLOR = Color.rgb(0xD3, 0x2F, 0x2F);

    private final Context context;
    private final ViewGroup parent;
    private final boolean overWindow;
    private String title = "";
    private String message = "";
    private int messageColor = Color.WHITE;
    private int duration = 3000;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int cornerRadiusDp;
    private int marginDp;
    private OnSneakerDismissListener dismissListener;

    private Sneaker(Context context, ViewGroup parent, boolean overWindow) {
        this.context = context;
        this.parent = parent;
        this.overWindow = overWindow;
    }

    /** Shows over the whole activity, at the top of its window. */
    public static Sneaker with(Activity activity) {
        return new Sneaker(activity, (ViewGroup) activity.getWindow().getDecorView(), true);
    }

    /** Shows as the first child of the given group. */
    public static Sneaker with(ViewGroup viewGroup) {
        return new Sneaker(viewGroup.getContext(), viewGroup, false);
    }

    public Sneaker setTitle(String title) {
        this.title = title;
        return this;
    }

    public Sneaker setMessage(String message) {
        this.message = message;
        return this;
    }

    /** @param colorRes colour resource of the message text */
    public Sneaker setMessage(String message, int colorRes) {
        this.message = message;
        this.messageColor = ContextCompat.getColor(context, colorRes);
        return this;
    }

    /** @param duration milliseconds the banner stays */
    public Sneaker setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    /** @param height pixels, or a LayoutParams constant such as WRAP_CONTENT */
    public Sneaker setHeight(int height) {
        this.height = height;
        return this;
    }

    /** @param cornerRadius corner radius in dp, @param margin margin around the banner in dp */
    public Sneaker setCornerRadius(int cornerRadius, int margin) {
        this.cornerRadiusDp = cornerRadius;
        this.marginDp = margin;
        return this;
    }

    public Sneaker setOnSneakerDismissListener(OnSneakerDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    /** @param backgroundColorRes colour resource of the banner */
    public void sneak(int backgroundColorRes) {
        show(ContextCompat.getColor(context, backgroundColorRes));
    }

    public void sneakError() {
        show(ERROR_COLOR);
    }

    private void show(int backgroundColor) {
        LinearLayout banner = new LinearLayout(context);
        banner.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(12);
        banner.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(dp(cornerRadiusDp));
        banner.setBackground(background);
        banner.addView(text(title, Color.WHITE, Typeface.BOLD));
        banner.addView(text(message, messageColor, Typeface.NORMAL));

        ViewGroup.MarginLayoutParams params = overWindow
                ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP)
                : new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        int margin = dp(marginDp);
        params.setMargins(margin, margin + (overWindow ? statusBarHeight() : 0), margin, margin);
        parent.addView(banner, overWindow ? -1 : 0, params);

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            parent.removeView(banner);
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }, duration);
    }

    private TextView text(String value, int color, int style) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextColor(color);
        view.setTypeface(null, style);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return view;
    }

    private int statusBarHeight() {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
