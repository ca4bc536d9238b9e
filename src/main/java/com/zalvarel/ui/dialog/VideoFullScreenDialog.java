package com.zalvarel.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.zalvarel.R;

/**
 * Shows one video view over the whole screen. A tap or the back key closes it, and the listener
 * then puts the view back where it came from.
 */
public class VideoFullScreenDialog extends Dialog {

    private FrameLayout fl_container;
    private Listenr listenr;

    public VideoFullScreenDialog(@NonNull Context context) {
        super(context, R.style.Theme_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_video_full_screen);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        fl_container = findViewById(R.id.fl_container);
        fl_container.setOnClickListener(v -> dismiss());
        setOnDismissListener(dialog -> {
            if (listenr != null) {
                listenr.onDismiss();
            }
        });
    }

    /**
     * Moves the view out of its current parent into the full-screen container. Call after
     * show().
     */
    public void addView(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        fl_container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setListenr(Listenr listenr) {
        this.listenr = listenr;
    }

    public interface Listenr {
        void onDismiss();
    }
}
