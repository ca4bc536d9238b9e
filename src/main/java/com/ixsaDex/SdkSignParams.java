/*
 * Holds the data to sign, the flag values and the container names, and writes them into a
 * JSONObject. SignType is derived at serialization time from isP7: "p7" when it is true and "p1"
 * otherwise. Setting isP7 after a call changes only later JSON output. The context field is never
 * serialized.
 */
package com.ixsaDex;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkSignParams {
    private String signData = "";
    private int hasUnicalPin = 0;
    private boolean isP7 = false;
    private String deviceName = "";
    private String appName = "";
    private String contName = "";
    /**
     * Stays "" until appendToJsonObj runs, and is not exposed by any getter.
     */
    private String signType = "";
    private Context context = null;

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public void setHasUnicalPin(int hasUnicalPin) {
        this.hasUnicalPin = hasUnicalPin;
    }

    public void setIsP7(boolean isP7) {
        this.isP7 = isP7;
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

    /**
     * Private, so the only way to set signType is through appendToJsonObj.
     */
    private void setSignType() {
        if (isP7) {
            signType = "p7";
        } else {
            signType = "p1";
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    String getSignData() {
        return signData;
    }

    boolean getIsP7(){
        return isP7;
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

    int getHasUnicalPin() {
        return hasUnicalPin;
    }

    Context getContext() {
        return context;
    }

    JSONObject appendToJsonObj(JSONObject stringDataMap) {
        // Runs before the puts so SignType matches the current isP7. For example, setIsP7(true)
        // then appendToJsonObj yields "SignType":"p7", while the default false yields "p1".
        setSignType();
        try {
            stringDataMap.put("SignData", signData);
            stringDataMap.put("HasUnicalPin", hasUnicalPin);
            stringDataMap.put("SignType", signType);
            stringDataMap.put("DeviceName", deviceName);
            stringDataMap.put("AppName", appName);
            stringDataMap.put("ContName", contName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stringDataMap;
    }
}
