/*
 * Shows an animated loading indicator in a window with no background and no dimming, which the
 * user cannot dismiss. The indicator animation is started and stopped in step with the dialog's
 * show, hide and dismiss.
 */
package com.zalvarel.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.zalvarel.R;
import com.wang.avi.AVLoadingIndicatorView;

public class LoadingDialog extends Dialog {

    private AVLoadingIndicatorView avi;

    public LoadingDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading_layout);
        avi = (AVLoadingIndicatorView) this.findViewById(R.id.avi);
        //设置窗口背景透明度
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // A dim amount of 0 leaves the screen behind at full brightness.
        lp.dimAmount=0f;
        getWindow().setAttributes(lp);
        // Neither the back key nor a touch outside closes the dialog, so the caller has to call
        // dismiss or hide.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * 显示时开启动画
     */
    @Override
    public void show() {
        // Dialog.show runs onCreate on first display, which assigns avi, so super.show must come
        // before the null check for the animation to start.
        super.show();
        if (avi != null) {
            avi.show();
        }
    }

    /**
     * 消失时结束动画
     */
    @Override
    public void hide() {
        super.hide();
        if (avi != null) {
            avi.hide();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (avi != null) {
            avi.hide();
        }
    }
}
