package com.zalvarel.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks on typed text.
 */
public class TextUtil {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isMobile(String phone) {
        return !TextUtils.isEmpty(phone) && MOBILE.matcher(phone).matches();
    }
}
