/*
 * Push registration request tying a user name and a config code to a registrationId. All three are
 * only set and default to null.
 */
package com.zalvarel.net.entity;

public class JGuangReq {

    private String userName;
    private String configCode;
    private String registrationId;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setConfigCode(String configCode) {
        this.configCode = configCode;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }
}
