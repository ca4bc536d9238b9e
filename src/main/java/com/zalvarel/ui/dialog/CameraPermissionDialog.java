/*
 * A two-button dialog: cancel calls onCancle and open calls onOpenPermission, and both close it
 * first. Outside taps do not close it, so the user has to pick a button. The back key still
 * cancels it without calling either method.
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
 * Explains that the camera permission is missing and offers the settings page.
 */
public class CameraPermissionDialog extends Dialog implements View.OnClickListener {

    private final Lisenter lisenter;

    public CameraPermissionDialog(@NonNull Context context, Lisenter lisenter) {
        super(context, R.style.Theme_Dialog);
        this.lisenter = lisenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_camera_permission);
        // With outside taps ignored, only a button press or the back key closes this dialog.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_open).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Only tv_cancel and tv_open get this listener, so no other id arrives here.
        switch (v.getId()) {
            case R.id.tv_cancel:
                lisenter.onCancle();
                break;
            case R.id.tv_open:
                lisenter.onOpenPermission();
                break;
        }
    }

    public interface Lisenter {
        void onCancle();

        void onOpenPermission();
    }
}
