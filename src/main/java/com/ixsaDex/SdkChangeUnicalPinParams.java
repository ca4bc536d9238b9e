/*
 * Holds the device, app and container names plus a HasUnicalPin flag, and writes these four values
 * into a JSONObject. The flag defaults to 1, whereas SdkApplyCertParams and SdkSignParams default
 * it to 0. The context field is not written to the JSON.
 */
package com.ixsaDex;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkChangeUnicalPinParams {
    private String deviceName = "";
    private String appName = "";
    private String contName = "";
    private int hasUnicalPin = 1;
    private Context context = null;

    String getDeviceName() {
        return deviceName;
    }

    String getAppName() {
        return appName;
    }

    String getContName() {
        return contName;
    }

    public int getHasUnicalPin() {
        return hasUnicalPin;
    }

    public Context getContext() {
        return context;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setContName(String contName) {
        this.contName = contName;
    }

    public void setHasUnicalPin(int hasUnicalPin) {
        this.hasUnicalPin = hasUnicalPin;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Adds the four keys to the caller's object and returns that same object. If a JSONException
     * is printed, the keys after the failing put are missing.
     */
    JSONObject appendToJsonObj(JSONObject caCodeMap_){
        try {
            caCodeMap_.put("DeviceName", deviceName);
            caCodeMap_.put("AppName", appName);
            caCodeMap_.put("ContName", contName);
            caCodeMap_.put("HasUnicalPin", hasUnicalPin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return caCodeMap_;
    }
}
