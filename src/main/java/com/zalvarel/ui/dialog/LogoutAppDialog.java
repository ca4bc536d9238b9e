/*
 * Centered, full-width dialog with one confirm button and no other way out; confirming clears the
 * session through MySpUtils and then starts the login screen as the root of a fresh task.
 */
package com.zalvarel.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.zalvarel.R;
import com.zalvarel.ui.activities.PwdLoginActivity;
import com.zalvarel.util.MySpUtils;

/**
 * The account was signed in on another device. The only way on is to log in again: the stored
 * tokens are cleared and the login screen replaces every open screen.
 */
public class LogoutAppDialog extends Dialog {

    public LogoutAppDialog(@NonNull Context context) {
        super(context, R.style.Theme_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android throws
        // because the window already has content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_logout_app);
        // Not cancelable, so neither the back key nor an outside tap can close it and leave the
        // user on the current screen without logging in again.
        setCancelable(false);
        Window window = getWindow();
        // The window's attributes are edited and written back so the dialog spans the screen
        // width, sits centered and is as tall as its layout.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
        findViewById(R.id.tv_ensure).setOnClickListener(v -> {
            dismiss();
            Context context = getContext();
            // Both token keys are set to empty strings, which MySpUtils also returns for keys
            // never stored, so later reads look like no login ever happened.
            MySpUtils.setToken(context, "");
            MySpUtils.setUserToken(context, "");
            Intent intent = new Intent(context, PwdLoginActivity.class);
            // NEW_TASK lets this start from a non-Activity context; CLEAR_TASK finishes every
            // activity already in the task, so back cannot return to them.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        });
    }
}
