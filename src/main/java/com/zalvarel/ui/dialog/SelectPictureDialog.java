/*
 * Bottom action sheet that reports camera, album or cancel to its listener. Picks close it with
 * dismiss(), which does not fire the cancel listener. The cancel button, back key and outside tap
 * go through cancel(), which does, so a pick never also reports a cancel.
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
 * Bottom sheet: take a photo, pick one from the album, or cancel. Cancelling (button, back key or
 * outside tap) calls onCancle, so a waiting file chooser can be released.
 */
public class SelectPictureDialog extends Dialog implements View.OnClickListener {

    /**
     * Must be non-null: the buttons and the cancel listener call it unchecked.
     */
    private final onItemClickLisenter lisenter;

    public SelectPictureDialog(@NonNull Context context, onItemClickLisenter lisenter) {
        super(context, R.style.Theme_Dialog);
        this.lisenter = lisenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_picture);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
        // Registered in onCreate; Dialog fires it for cancel() and for back-key and outside-tap
        // cancels alike, but not for dismiss().
        setOnCancelListener(dialog -> lisenter.onCancle());
        findViewById(R.id.tv_camera).setOnClickListener(this);
        findViewById(R.id.tv_album).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Example: tapping tv_album dismisses the sheet and then calls album(); onCancle is not
        // called.
        switch (v.getId()) {
            case R.id.tv_camera:
                dismiss();
                lisenter.camera();
                break;
            case R.id.tv_album:
                dismiss();
                lisenter.album();
                break;
            case R.id.tv_cancel:
                // cancel() rather than dismiss(), so the listener set in onCreate reports
                // onCancle.
                cancel();
                break;
        }
    }

    public interface onItemClickLisenter {
        void camera();

        void album();

        void onCancle();
    }
}
