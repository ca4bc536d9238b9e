/*
 * Shows short text messages through the shared static mToast, which holds either a platform Toast
 * or an EToast2, and cancels the previous message before creating the next. Each tip call resolves
 * a Context (the view's, the application's, or BaseApplication when null), cancels whatever mToast
 * holds, builds a ToastUtil whose constructor replaces mToast, then shows it. The constructor
 * picks the platform Toast for an Application context or when notifications are allowed, and
 * EToast2 otherwise. show, cancel and setText dispatch on mToast's runtime type, so they act on
 * the most recent message.
 */
package com.zalvarel.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.zalvarel.BaseApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Toast工具：保证同一时间只有一个Toast（Toast或EToast2），显示新的之前会先隐藏旧的。
 * 没有通知权限时使用EToast2代替系统Toast。
 */
public class ToastUtil {

    private static final int SHORT_TIME = 1500;
    private static final int LONG_TIME = 3000;

    private static int checkNotification = 0;

    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    private static Object mToast;

    /**
     * 显示Toast/EToast2（Toast:有通知权限或Application上下文，EToast2:没有通知权限）
     */
    public static void showLongTip(View view, String text) {
        createToast(view, text, LONG_TIME);
    }

    public static void showShortTip(String text) {
        createToast(text, SHORT_TIME);
    }

    public static void showShortTip(View view, String text) {
        createToast(view, text, SHORT_TIME);
    }

    public static void showTip(View view, String text, int duration) {
        createToast(view, text, duration);
    }

    private static void createToast(View view, String text, int duration) {
        // A null view shows nothing and leaves any current message on screen.
        if (view == null) return;
        createToast(view.getContext(), text, duration);
    }

    private static void createToast(String text, int duration) {
        createToast(BaseApplication.getINSTANCE().getApplicationContext(), text, duration);
    }

    private static void createToast(Context context, String text, int duration) {
        if (context == null) {
            context = BaseApplication.getINSTANCE();
        }
        // Cancel first: makeText overwrites mToast, after which the old message could no longer be
        // reached.
        hideAllToast();
        makeText(context, text, duration);
        show();
    }

    public static void hideAllToast() {
        if (mToast != null) {
            cancel();
        }
    }

    public static ToastUtil makeText(Context context, String text, int duration) {
        return new ToastUtil(context, text, duration);
    }

    public static ToastUtil makeText(Context context, int resId, int duration) {
        return new ToastUtil(context, resId, duration);
    }

    public static void show() {
        if (mToast instanceof EToast2) {
            ((EToast2) mToast).show();
        } else if (mToast instanceof Toast) {
            ((Toast) mToast).show();
        }
    }

    public static void cancel() {
        if (mToast instanceof EToast2) {
            ((EToast2) mToast).cancel();
        } else if (mToast instanceof Toast) {
            ((Toast) mToast).cancel();
        }
    }

    private ToastUtil(Context context, String text, int duration) {
        if (context instanceof Application) {
            checkNotification = 0;
        } else {
            checkNotification = isNotificationEnabled(context) ? 0 : 1;
        }
        if (checkNotification == 1) {//没通知权限用EToast2
            mToast = EToast2.makeText(context, text, duration);
        } else {//有通知权限用Toast
            // Example: 3000 exceeds 1500 and becomes Toast.LENGTH_LONG, while 1500 or less is
            // passed through unchanged as the duration argument.
            mToast = Toast.makeText(context, text, duration > SHORT_TIME ? Toast.LENGTH_LONG : duration);
        }
    }

    private ToastUtil(Context context, int resId, int duration) {
        if (context instanceof Application) {
            checkNotification = 0;
        } else {
            checkNotification = isNotificationEnabled(context) ? 0 : 1;
        }
        // Unlike the text constructor, EToast2 is used here only for an Activity; any other
        // non-Application context falls back to the platform Toast even without notification
        // permission.
        if ((checkNotification == 1) && (context instanceof Activity)) {//没通知权限用EToast2
            mToast = EToast2.makeText(context, resId, duration);
        } else {//有通知权限用Toast
            mToast = Toast.makeText(context, resId, duration > SHORT_TIME ? Toast.LENGTH_LONG : duration);
        }
    }

    /**
     * Acts on the static mToast, not on this instance, so it changes the latest message whichever
     * ToastUtil it is called on.
     */
    public void setText(CharSequence s) {
        if (mToast instanceof EToast2) {
            ((EToast2) mToast).setText(s);
        } else if (mToast instanceof Toast) {
            ((Toast) mToast).setText(s);
        }
    }

    /**
     * Reflectively calls AppOpsManager.checkOpNoThrow with the OP_POST_NOTIFICATION op, the app's
     * uid and its package name; a result of 0 (MODE_ALLOWED) counts as enabled.
     */
    private static boolean isNotificationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//19
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClass = null;

            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW,
                    Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
                // The field is static, so the argument passed to get is ignored.
                int value = (Integer) opPostNotificationValue.get(Integer.class);
                return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached below API 19 or when any reflective step throws; false makes a non-Application
        // caller choose EToast2.
        return false;
    }
}
