/*
 * Every method joins its arguments with format() and writes one Logcat entry, under the fixed tag
 * or one the caller picks.
 */
package com.zalvarel.util;

import android.util.Log;

/**
 * 日志：把参数拼成一行打到 Logcat，异常带上堆栈。
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void e(Object... contents) {
        Log.e(TAG, format(contents));
    }

    public static void d(Object... contents) {
        Log.d(TAG, format(contents));
    }

    public static void eTag(String tag, Object... contents) {
        Log.e(tag, format(contents));
    }

    private static String format(Object... contents) {
        StringBuilder sb = new StringBuilder();
        for (Object o : contents) {
            // Spaces go only between items, e.g. e("code", 3, null) logs "code 3 null"; no
            // arguments give an empty message.
            if (sb.length() > 0) sb.append(' ');
            sb.append(o instanceof Throwable ? Log.getStackTraceString((Throwable) o) : String.valueOf(o));
        }
        return sb.toString();
    }
}
