/*
 * Centered, full-width progress dialog that back and outside taps cannot close. onCreate looks up
 * the bar and the percentage text, and setProgreess writes each new value to both.
 */
package com.zalvarel.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalvarel.R;

/**
 * Shows the APK download's progress; it stays up until the caller dismisses it.
 */
public class UpdateDialog extends Dialog {

    /**
     * Both views stay null until onCreate runs, which Dialog does on the first show().
     */
    private ProgressBar pb_progress;
    private TextView tv_progress;

    public UpdateDialog(@NonNull Context context) {
        super(context, R.style.Theme_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);
        setCancelable(false);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
        pb_progress = findViewById(R.id.pb_progress);
        tv_progress = findViewById(R.id.tv_progress);
    }

    /**
     * Progress in percent (0-100). Call on the main thread after show().
     */
    public void setProgreess(int progress) {
        pb_progress.setProgress(progress);
        // The text is the raw number plus a percent sign, e.g. 42 gives "42%"; the bar clamps to
        // its own range but the text does not, so 120 shows a full bar and "120%".
        tv_progress.setText(progress + "%");
    }
}
