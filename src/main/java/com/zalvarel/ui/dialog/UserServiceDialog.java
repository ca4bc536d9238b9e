/*
 * Centered, full-width notice whose single OK button only dismisses it; outside taps close it too.
 */
package com.zalvarel.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.zalvarel.R;

/**
 * Tells the user to read and tick the service agreement and privacy policy before logging in.
 */
public class UserServiceDialog extends Dialog {

    public UserServiceDialog(@NonNull Context context) {
        super(context, R.style.Theme_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_user_service);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
        // Nothing is reported back, so the caller cannot tell OK from an outside tap or the back
        // key.
        findViewById(R.id.tv_ok).setOnClickListener(v -> dismiss());
    }
}
