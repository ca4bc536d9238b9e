/*
 * Offers an app update with the release notes and the new version number. The owner creates and
 * shows the dialog, then calls setData with a VersionResp to fill in the text; setLisenter
 * registers the update callback. "Not now" and a touch outside close it without a callback, and
 * "update" closes it and then notifies the listener.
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
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalvarel.R;
import com.zalvarel.net.entity.VersionResp;

/**
 * 新版本app
 */
public class NewVersionAppDialog extends Dialog implements View.OnClickListener {

    OnClickLisenter lisenter;
    TextView tv_desc;
    TextView tv_version_name;

    /**
     * Can be set at any time before the update button is tapped; a null listener makes update only
     * close the dialog.
     */
    public void setLisenter(OnClickLisenter lisenter) {
        this.lisenter = lisenter;
    }

    public NewVersionAppDialog(@NonNull Context context) {
        super(context, R.style.Theme_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_new_version_app);
        // Unlike the update button, closing by an outside touch sends no callback.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
        initView();
        findViewById(R.id.tv_not_updata).setOnClickListener(this);
        findViewById(R.id.tv_update).setOnClickListener(this);
    }

    /**
     * The views are looked up in onCreate, so this must be called after the dialog has been shown
     * at least once. The version number is appended straight after the prefix text, so a versionNo
     * of 2.1 displays as that prefix followed by V2.1.
     */
    public void setData(VersionResp resp) {
        tv_desc.setText(resp.getData().getReleaseNotesIn());
        tv_version_name.setText("检测到新版本V" + resp.getData().getVersionNo());
    }

    private void initView() {
        tv_version_name = findViewById(R.id.tv_version_name);
        tv_desc = findViewById(R.id.tv_desc);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_not_updata:
                dismiss();
                break;
            // The dialog closes before the listener runs, so anything the listener opens appears
            // over the screen beneath, not over this dialog.
            case R.id.tv_update:
                dismiss();
                if (lisenter != null) {
                    lisenter.onUpdataClick();
                }
                break;
        }
    }

    public interface OnClickLisenter {
        void onUpdataClick();
    }
}
