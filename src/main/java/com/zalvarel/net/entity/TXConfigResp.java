/*
 * Parses obj with the app id, key and share page address, all as strings. sdkAppId arrives as
 * text, while GenerateTestUserSig.SDKAPPID is an int, so it has to be parsed before assigning.
 */
package com.zalvarel.net.entity;

/**
 * Reply {"result":"SUCCESS","resultMsg":"..", ...}. Media cloud settings and the live share page.
 */
public class TXConfigResp extends ModuleBaseResponse {

    private ObjBean obj;

    public ObjBean getObj() {
        return obj;
    }

    public static class ObjBean {

        private String sdkAppId;
        private String secretKey;
        private String shareUrl;

        public String getSdkAppId() {
            return sdkAppId;
        }

        public String getSecretKey() {
            return secretKey;
        }

        public String getShareUrl() {
            return shareUrl;
        }
    }
}
