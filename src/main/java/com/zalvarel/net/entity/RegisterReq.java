/*
 * Registration request body: the phone and its code, set before sending.
 */
package com.zalvarel.net.entity;

public class RegisterReq {

    private String phone;
    private String code;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
