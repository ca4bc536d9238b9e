/*
 * A confirm dialog, full width and centred. The ensure button closes it and calls onEnd; the
 * cancel button or a tap outside only closes it, and the listener is not called.
 */
package com.zalvarel.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.zalvarel.R;

/**
 * Asks the anchor to confirm ending the live; the listener runs only on confirm.
 */
public class EndLiveDialog extends Dialog implements View.OnClickListener {

    private final OnEndLisenter lisenter;

    public EndLiveDialog(@NonNull Context context, OnEndLisenter lisenter) {
        super(context, R.style.Theme_Dialog);
        this.lisenter = lisenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_end_live);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ensure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every button closes the dialog first; after that, only tv_ensure goes on to call onEnd.
        dismiss();
        if (v.getId() == R.id.tv_ensure) {
            lisenter.onEnd();
        }
    }

    public interface OnEndLisenter {
        void onEnd();
    }
}
