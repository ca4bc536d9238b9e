/*
 * A dialog with a single OK button that shows the title, text and sample picture given to setInfo.
 * Its views exist only after onCreate, which Dialog runs on the first show(), so setInfo can fill
 * them only after that.
 */
package com.zalvarel.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalvarel.R;

/**
 * Shows what a portrait or landscape live looks like: a title, a line of text and a sample
 * picture.
 */
public class LiveSampleDialog extends Dialog {

    /**
     * These three views stay null until onCreate runs on the first show().
     */
    private TextView tv_title;
    private TextView tv_desc;
    private ImageView iv_sample;

    public LiveSampleDialog(@NonNull Context context) {
        super(context, R.style.Theme_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_live_sample);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
        tv_title = findViewById(R.id.tv_title);
        tv_desc = findViewById(R.id.tv_desc);
        iv_sample = findViewById(R.id.iv_sample);
        // OK only closes the dialog; no caller is notified.
        findViewById(R.id.tv_ok).setOnClickListener(v -> dismiss());
    }

    /**
     * Call after show(), which builds the views.
     */
    public void setInfo(String title, String desc, int res) {
        tv_title.setText(title);
        tv_desc.setText(desc);
        // res is a drawable resource id, applied as the image content.
        iv_sample.setImageResource(res);
    }
}
