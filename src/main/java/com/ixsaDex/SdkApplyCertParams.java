/*
 * Holds the settings for a certificate application and copies them into a JSONObject under fixed
 * keys. Two keys depend on other fields. "ContainerId" is written only when certOperateType is 1.
 * "Ou" takes otherOu when cType is "6" and ou otherwise. The context field is never serialized and
 * is only handed back through getContext.
 */
package com.ixsaDex;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Setters are public, but most getters are package-private, so only com.ixsaDex code reads these
 * values back. certType defaults to "1" and certOperateType to 0.
 */
public class SdkApplyCertParams {
    private String pin = "";
    private String certType = "1";
    private String cn = "";
    private String ou = "";
    private String appId = "";
    private String deviceName = "";
    private String appName = "";
    private String contName = "";
    private String cType = "";
    private int certOperateType = 0;
    /**
     * Reaches the JSON only when certOperateType is 1.
     */
    private String containerId = "";
    /**
     * Replaces ou under the "Ou" key when cType is "6".
     */
    private String otherOu = "";
    private int hasUnicalPin = 0;
    private Context context = null;

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public void setOu(String ou) {
        this.ou = ou;
    }

    public void setAppId(String appId) {
        this.appId = appId;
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

    public void setCType(String cType) {
        this.cType = cType;
    }

    public void setCertOperateType(int certOperateType) {
        this.certOperateType = certOperateType;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    public void setOtherOu(String otherOu) {
        this.otherOu = otherOu;
    }

    public void setHasUnicalPin(int hasUnicalPin) {
        this.hasUnicalPin = hasUnicalPin;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    String getPin() {
        return pin;
    }

    String getCertType() {
        return certType;
    }

    String getCn() {
        return cn;
    }

    String getOu() {
        return ou;
    }

    String getAppId() {
        return appId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    String getAppName() {
        return appName;
    }

    String getContName() {
        return contName;
    }

    String getCType() {
        return cType;
    }

    int getCertOperateType() {
        return certOperateType;
    }

    String getContainerId() {
        return containerId;
    }

    String getOtherOu() {
        return otherOu;
    }

    int getHasUnicalPin() {
        return hasUnicalPin;
    }

    Context getContext() {
        return context;
    }

    /**
     * Writes into the caller's object and returns that same object, so it can be chained with the
     * other params classes' appendToJsonObj. JSONObject.put replaces any existing value under the
     * same key. If a put throws JSONException, the remaining keys are skipped and the partly
     * filled object is still returned.
     */
    JSONObject appendToJsonObj(JSONObject caCodeMap) {
        try {
            caCodeMap.put("Pin", pin);
            caCodeMap.put("CertType", certType);
            caCodeMap.put("Cn", cn);
            caCodeMap.put("AppId", appId);
            caCodeMap.put("DeviceName", deviceName);
            caCodeMap.put("AppName", appName);
            caCodeMap.put("ContName", contName);
            caCodeMap.put("CType", cType);
            caCodeMap.put("CertOperateType", certOperateType);
            // With the default certOperateType of 0, no "ContainerId" key is written at all.
            if(certOperateType == 1){
                caCodeMap.put("ContainerId", containerId);
            }
            caCodeMap.put("HasUnicalPin", hasUnicalPin);
            // For example, with cType "6", otherOu "X" and ou "Y", the result is "Ou":"X". With
            // any other cType it is "Ou":"Y".
            if(cType .equals("6")){
                caCodeMap.put("Ou", otherOu);
            }else{
                caCodeMap.put("Ou", ou);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return caCodeMap;
    }
}
