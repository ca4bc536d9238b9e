/*
 * A one-button notice dialog, full width and centred. Tapping outside closes it without calling
 * the listener; the button closes it and then calls onEnsure.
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
 * Says the new password is shorter than 6 characters. The listener, if any, runs after the
 * button closes the dialog.
 */
public class AlterPwdDialog extends Dialog {

    private final OnEnsureLisenter lisenter;

    public AlterPwdDialog(@NonNull Context context, OnEnsureLisenter lisenter) {
        // The Theme_Dialog style is used, but the window attributes set in onCreate replace its
        // size and position.
        super(context, R.style.Theme_Dialog);
        this.lisenter = lisenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alter_pwd);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
        findViewById(R.id.tv_ensure).setOnClickListener(v -> {
            // The dialog is closed before onEnsure runs, so whatever the listener shows appears
            // without this dialog behind it.
            dismiss();
            if (lisenter != null) {
                lisenter.onEnsure();
            }
        });
    }

    public interface OnEnsureLisenter {
        void onEnsure();
    }
}
