/*
 * Shows a centered login dialog with username and password fields and two buttons; its style,
 * fixed at construction, comes from R.style.Theme_Dialog. On confirm, the text typed into both
 * fields is handed to the listener passed to the constructor, and the dialog closes. Cancel just
 * closes it and sends no callback.
 */
package com.zalvarel.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.zalvarel.R;

/**
 * ca登陆dialog
 */
public class CaLoginDialog extends Dialog {
    Lisenter lisenter;
    public CaLoginDialog(@NonNull Context context, Lisenter lisenter) {
        super(context, R.style.Theme_Dialog);
        this.lisenter = lisenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android only accepts window features that are requested before content is added, so this
        // call has to stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ca_login);
        setCanceledOnTouchOutside(false);

        // The window is widened to the full screen width and kept as tall as its content, so the
        // layout controls the dialog's visible size.
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
        initView();
    }

    private void initView() {
        EditText edt_username = findViewById(R.id.edt_username);
        EditText edt_password = findViewById(R.id.edt_password);
        findViewById(R.id.tv_cancel).setOnClickListener(v->{
            dismiss();
        });
        // Both fields are read when the button is tapped, not when the view is built, so the
        // callback gets the latest input. With no listener set, confirm does nothing and the
        // dialog stays open.
        findViewById(R.id.tv_ensure).setOnClickListener(v->{
            if (lisenter!=null){
                lisenter.onEnsureClick(edt_username.getText().toString(),edt_password.getText().toString());
                dismiss();
            }
        });
    }

    public interface Lisenter{
        void onEnsureClick(String userName,String userPassword);
    }
}
