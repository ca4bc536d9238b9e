/*
 * Every accessor opens the same private preferences file through sp() and reads or writes one key.
 * Writes use apply(), so reads see the new value at once while the disk write happens in the
 * background. String getters return "" for a missing key, so a value cleared with "" reads the
 * same as one never stored.
 */
package com.zalvarel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储：登录令牌、getResource 下发的地址和当前用户信息，都放在同一个 SharedPreferences 文件里。
 */
public class MySpUtils {

    /**
     * Renaming this file means every stored value, login tokens included, reads as its default
     * again.
     */
    private static final String FILE_NAME = "zalvarel_sp";

    /**
     * Android caches the instance per file name within the process, so calling this on each access
     * does not reload the file.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static void putString(Context context, String key, String value) {
        // apply() updates memory immediately and writes to disk later without reporting a failure.
        sp(context).edit().putString(key, value).apply();
    }

    private static String getString(Context context, String key) {
        // Default "" rather than null, so callers can compare or concatenate without null checks.
        return sp(context).getString(key, "");
    }

    /** 当前请求用的令牌（登录令牌，换取后的应用令牌或客户端令牌） */
    public static void setToken(Context context, String token) {
        putString(context, "Token", token);
    }

    public static String getToken(Context context) {
        return getString(context, "Token");
    }

    /** 登录时拿到的用户令牌 */
    public static void setUserToken(Context context, String token) {
        putString(context, "UserToken", token);
    }

    public static String getUserToken(Context context) {
        return getString(context, "UserToken");
    }

    public static void setLogin(Context context, boolean login) {
        sp(context).edit().putBoolean("Login", login).apply();
    }

    public static void setLoginErrorCount(Context context, int count) {
        sp(context).edit().putInt("LoginErrorCount", count).apply();
    }

    public static int getLoginErrorCount(Context context) {
        // 0 until a count has been stored.
        return sp(context).getInt("LoginErrorCount", 0);
    }

    /** 用户编码 */
    public static void setCode(Context context, String code) {
        putString(context, "Code", code);
    }

    public static String getCode(Context context) {
        return getString(context, "Code");
    }

    /**
     * The H5 and chat addresses each have their own key, and every getter returns "" until its
     * setter has run.
     */
    public static void setH5Apiurl(Context context, String url) {
        putString(context, "H5Apiurl", url);
    }

    public static String getH5Apiurl(Context context) {
        return getString(context, "H5Apiurl");
    }

    public static void setH5url(Context context, String url) {
        putString(context, "H5url", url);
    }

    /**
     * Reads the same "H5url" key that setH5url writes, though the method names differ in case.
     */
    public static String getH5Url(Context context) {
        return getString(context, "H5url");
    }

    public static void setH5Homeurl(Context context, String url) {
        putString(context, "H5Homeurl", url);
    }

    public static String getH5HomeUrl(Context context) {
        return getString(context, "H5Homeurl");
    }

    public static void setChaturl(Context context, String url) {
        putString(context, "Chaturl", url);
    }

    public static String getChaturl(Context context) {
        return getString(context, "Chaturl");
    }

    public static void setDoctorApply(Context context, String url) {
        putString(context, "DoctorApply", url);
    }

    public static void setCurrnentName(Context context, String name) {
        putString(context, "CurrnentName", name);
    }

    public static String getCurrnentName(Context context) {
        return getString(context, "CurrnentName");
    }

    public static void setCurrnentId(Context context, String id) {
        putString(context, "CurrnentId", id);
    }

    public static String getCurrnentId(Context context) {
        return getString(context, "CurrnentId");
    }

    public static void setShareUrl(Context context, String url) {
        putString(context, "ShareUrl", url);
    }

    public static String getShareUrl(Context context) {
        return getString(context, "ShareUrl");
    }

    public static void setOrgId(Context context, String orgId) {
        putString(context, "OrgId", orgId);
    }

    public static String getOrgId(Context context) {
        return getString(context, "OrgId");
    }

    public static void setRecordId(Context context, String recordId) {
        putString(context, "RecordId", recordId);
    }

    public static String getRecordId(Context context) {
        return getString(context, "RecordId");
    }

    /** 按用户编码记录是否已保存过 CA 信息 */
    public static void setHasCaInfo(Context context, String code, boolean has) {
        // The key includes the user code, so each account keeps its own flag, e.g. code "A7" uses
        // the key "HasCaInfo_A7".
        sp(context).edit().putBoolean("HasCaInfo_" + code, has).apply();
    }

    public static boolean getIsHasCaInfo(Context context, String code) {
        // false for any code whose flag was never stored.
        return sp(context).getBoolean("HasCaInfo_" + code, false);
    }
}
