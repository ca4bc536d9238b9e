/*
 * The constructor builds a styled TextView, then show() attaches it to an Activity's decor view
 * and schedules its removal on a main-looper Handler. For any other Context, show() puts the text
 * in a system Toast instead. cancel() undoes whichever path ran and drops any pending removal, and
 * setText updates the view and any system Toast. One instance reuses the same view on every
 * show().
 */
package com.zalvarel.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast drawn inside the activity's own window, for when the app may not post notifications
 * (the system Toast then stays hidden). Outside an Activity it falls back to the system Toast.
 */
public class EToast2 {

    /**
     * Display times in milliseconds that the constructor maps Toast.LENGTH_SHORT and LENGTH_LONG
     * to.
     */
    private static final int SHORT = 2000;
    private static final int LONG = 3500;

    private final Context mContext;
    private final TextView mView;
    private final int mDuration;
    /**
     * Bound to the main looper, so the hide runs on the UI thread that owns the decor view.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Toast mToast;
    /**
     * Kept in a field so the same Runnable can be removed again in show() and cancel().
     */
    private final Runnable mHide = this::cancel;

    private EToast2(Context context, CharSequence text, int duration) {
        mContext = context;
        // Toast.LENGTH_SHORT / LENGTH_LONG, or a time in milliseconds.
        mDuration = duration == Toast.LENGTH_SHORT ? SHORT : duration == Toast.LENGTH_LONG ? LONG : duration;
        float density = context.getResources().getDisplayMetrics().density;
        mView = new TextView(context);
        mView.setText(text);
        mView.setTextColor(Color.WHITE);
        mView.setTextSize(14);
        // Sizes are dp times density, e.g. at density 3 the horizontal padding is 48 px and the
        // corner radius 24 px.
        int padH = (int) (16 * density), padV = (int) (10 * density);
        mView.setPadding(padH, padV, padH, padV);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC333333);
        bg.setCornerRadius(8 * density);
        mView.setBackground(bg);
    }

    public static EToast2 makeText(Context context, String text, int duration) {
        return new EToast2(context, text, duration);
    }

    public static EToast2 makeText(Context context, int resId, int duration) {
        return new EToast2(context, context.getText(resId), duration);
    }

    public void show() {
        if (mContext instanceof Activity) {
            ViewGroup decor = (ViewGroup) ((Activity) mContext).getWindow().getDecorView();
            // A second show() while visible does not add the view again, since a View can have
            // only one parent; it just restarts the timer below.
            if (mView.getParent() == null) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                // 64 dp above the bottom edge, e.g. 128 px at density 2.
                lp.bottomMargin = (int) (64 * mContext.getResources().getDisplayMetrics().density);
                decor.addView(mView, lp);
            }
            // Removing the old callback first keeps the toast up for the full duration from the
            // latest show().
            mHandler.removeCallbacks(mHide);
            mHandler.postDelayed(mHide, mDuration);
        } else {
            // The system Toast takes only its two lengths: any duration above SHORT, such as 3500
            // or a custom 5000, becomes LENGTH_LONG.
            mToast = Toast.makeText(mContext, mView.getText(), mDuration > SHORT ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    public void cancel() {
        mHandler.removeCallbacks(mHide);
        // Only the in-window path gives the view a parent, so this step does nothing for the
        // system Toast or for a toast already hidden.
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        if (mToast != null) {
            mToast.cancel();
        }
    }

    /**
     * Updates a visible in-window toast at once; the system Toast exists only after show() on a
     * non-Activity context.
     */
    public void setText(CharSequence s) {
        mView.setText(s);
        if (mToast != null) {
            mToast.setText(s);
        }
    }
}
