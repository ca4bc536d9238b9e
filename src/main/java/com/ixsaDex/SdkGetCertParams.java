/*
 * Holds the device, app and container names used to fetch a certificate, plus a certificate type
 * and a context. Only the three names are written by appendToJsonObj. certType, which defaults to
 * 2, and context are reachable only through their package-private getters.
 */
package com.ixsaDex;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkGetCertParams {
    private String deviceName = "";
    private String appName = "";
    private String contName = "";
    private int certType = 2;
    private Context context = null;

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setContName(String contName) {
        this.contName = contName;
    }

    public void setCertType(int certType) {
        this.certType = certType;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    String getDeviceName() {
        return deviceName;
    }

    String getAppName() {
        return appName;
    }

    String getContName() {
        return contName;
    }

    int getCertType() {
        return certType;
    }

    Context getContext() {
        return context;
    }

    /**
     * Returns the same object it was given, with DeviceName, AppName and ContName added or
     * replaced.
     */
    JSONObject appendToJsonObj(JSONObject caCodeMap_){
        try {
            caCodeMap_.put("DeviceName", deviceName);
            caCodeMap_.put("AppName", appName);
            caCodeMap_.put("ContName", contName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return caCodeMap_;
    }
}
