/*
 * Event with one flag telling receivers whether to show a dialog, false by default.
 */
package com.zalvarel.event;

/**
 * 退出登录
 */
public class LogoutEvent {
    boolean isShowDialog;

    public boolean isShowDialog() {
        return isShowDialog;
    }

    public void setShowDialog(boolean showDialog) {
        isShowDialog = showDialog;
    }
}
