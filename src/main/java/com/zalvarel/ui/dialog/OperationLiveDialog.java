/*
 * Bottom-anchored, full-width action sheet whose buttons all go through one onClick: the sheet
 * closes first, then the matching callback runs on the listener given at construction. The cancel
 * button and outside taps only close it.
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
 * Bottom sheet of a live room's actions: edit it or share it.
 */
public class OperationLiveDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives the edit and share choices; it is called without a null check when either of those
     * buttons is pressed.
     */
    private final onOperationQuestion lisenter;

    public OperationLiveDialog(@NonNull Context context, onOperationQuestion lisenter) {
        super(context, R.style.Theme_Dialog);
        this.lisenter = lisenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_operation_live);
        // An outside tap cancels the sheet without calling the listener.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
        findViewById(R.id.tv_edit).setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the switch closes the sheet before the callback opens anything;
        // tv_cancel has no case, so it stops here.
        dismiss();
        switch (v.getId()) {
            case R.id.tv_edit:
                lisenter.onEdit();
                break;
            case R.id.tv_share:
                lisenter.shared();
                break;
        }
    }

    /**
     * Callbacks run from the click handler on the main thread, after the sheet is dismissed.
     */
    public interface onOperationQuestion {
        void onEdit();

        void shared();
    }
}
