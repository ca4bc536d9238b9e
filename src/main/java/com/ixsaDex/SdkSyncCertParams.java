/*
 * Holds the device, app and container names and a container id, and writes them into a JSONObject.
 * The id goes under the key "ContainerID", with a capital D, unlike the "ContainerId" key written
 * by SdkApplyCertParams. The context field is not serialized.
 */
package com.ixsaDex;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkSyncCertParams {
    private String deviceName = "";
    private String appName = "";
    private String contName = "";
    private String containerId = "";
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

    public void setContainerId(String containerId) {
        this.containerId = containerId;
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

    String getContainerId() {
        return containerId;
    }

    Context getContext() {
        return context;
    }

    /**
     * Adds or replaces four keys on the given object and returns it. If JSONException is printed,
     * the keys from the failing put onward are missing.
     */
    JSONObject appendToJsonObj(JSONObject caCodeMap_) {
        try {
            caCodeMap_.put("DeviceName", deviceName);
            caCodeMap_.put("AppName", appName);
            caCodeMap_.put("ContName", contName);
            caCodeMap_.put("ContainerID", containerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return caCodeMap_;
    }
}
