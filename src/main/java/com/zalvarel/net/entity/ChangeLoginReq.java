/*
 * Request body carrying only an appId, set before sending; it has no getter.
 */
package com.zalvarel.net.entity;

public class ChangeLoginReq {

    private String appId;

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
