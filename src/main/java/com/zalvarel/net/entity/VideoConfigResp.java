/*
 * Parses obj with the organisation's app id and key as strings. obj stays null when the reply
 * lacks it, since nothing initialises it.
 */
package com.zalvarel.net.entity;

/**
 * Reply {"result":"SUCCESS","resultMsg":"..", ...}. Media cloud settings of the organisation.
 */
public class VideoConfigResp extends ModuleBaseResponse {

    private ObjBean obj;

    public ObjBean getObj() {
        return obj;
    }

    public static class ObjBean {

        private String sdkAppId;
        private String secretKey;

        public String getSdkAppId() {
            return sdkAppId;
        }

        public String getSecretKey() {
            return secretKey;
        }
    }
}
