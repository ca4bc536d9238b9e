/*
 * A confirm dialog, full width and centred. The ensure button closes it and calls end; the cancel
 * button or a tap outside only closes it.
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
 * Asks to confirm deleting a label; end() runs only on confirm.
 */
public class DetectedLebelDialog extends Dialog implements View.OnClickListener {

    private final Lisenter lisenter;

    public DetectedLebelDialog(@NonNull Context context, Lisenter lisenter) {
        super(context, R.style.Theme_Dialog);
        this.lisenter = lisenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_detected_label);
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
        // Every button closes the dialog first; after that, only tv_ensure goes on to call the
        // listener.
        dismiss();
        if (v.getId() == R.id.tv_ensure) {
            lisenter.end();
        }
    }

    public interface Lisenter {
        void end();
    }
}
