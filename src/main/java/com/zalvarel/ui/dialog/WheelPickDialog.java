/*
 * Shows a bottom-anchored dialog with a wheel picker of strings. The owner shows the dialog, then
 * calls setData to fill the wheel. Confirming closes it and passes the string at the wheel's
 * current position to the listener.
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
import com.itheima.wheelpicker.WheelPicker;

import java.util.List;

/**
 * 选取问题弹框
 */
public class WheelPickDialog extends Dialog implements View.OnClickListener {

    WheelPicker wp;
    public onOperationQuestion lisenter;
    List<String> data;

    public WheelPickDialog(@NonNull Context context, onOperationQuestion lisenter) {
        super(context, R.style.Theme_Dialog);
        this.lisenter = lisenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_wheel_pick);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Bottom gravity with full width places the picker along the bottom edge, like a sheet.
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
        wp = findViewById(R.id.wheel_picker);
        // With no listener, confirm neither closes the dialog nor reports. The position is read
        // after dismiss, which does not change the wheel's selected item.
        findViewById(R.id.tv_ok).setOnClickListener(v->{
            if (lisenter!=null){
                dismiss();
                int currentItemPosition = wp.getCurrentItemPosition();
                // The position comes from the wheel, and the string is looked up in the same list
                // given to the wheel in setData, so the two must stay in step; for example,
                // position 2 of ["A","B","C"] passes "C".
                lisenter.selected(  data.get(currentItemPosition));
            }
        });
    }

    /**
     * wp is assigned in onCreate, so this must come after the dialog is first shown, and before
     * confirm is tapped.
     */
    public void setData(List<String> data){
        this.data = data;
        wp.setData(data);
    }
    @Override
    public void onClick(View v) {

    }

    public interface onOperationQuestion{
        void selected(String text);
    }
}
