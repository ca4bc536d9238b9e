/*
 * Holds the server address, the two ports and the platform tag, and writes them into a JSONObject.
 * Every value is a String, so the ports appear in the JSON as strings such as "8086" rather than
 * as numbers. addrIp stays empty until it is set.
 */
package com.ixsaDex;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkCommonParams {
    private String addrIp = "";
    private String addrLoginPort = "8086";
    private String addrPort = "8088";
    private String platform = "onlySdk";

    public void setAddrIp(String addrIp) {
        this.addrIp = addrIp;
    }

    public void setAddrLoginPort(String addrLoginPort) {
        this.addrLoginPort = addrLoginPort;
    }

    public void setAddrPort(String addrPort) {
        this.addrPort = addrPort;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    String getAddrIp() {
        return addrIp;
    }

    String getAddrLoginPort() {
        return addrLoginPort;
    }

    String getAddrPort() {
        return addrPort;
    }

    String getPlatform() {
        return platform;
    }

    /**
     * Mutates and returns the given object. An existing value under the same key is replaced.
     */
    JSONObject appendToJsonObj(JSONObject caCodeMap){
        try {
            caCodeMap.put("AddrIp", addrIp);
            caCodeMap.put("AddrLoginPort", addrLoginPort);
            caCodeMap.put("AddrPort", addrPort);
            caCodeMap.put("Platform", platform);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return caCodeMap;
    }
}
