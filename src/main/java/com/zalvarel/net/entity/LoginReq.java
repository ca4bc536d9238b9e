/*
 * Password login request body, filled by its two setters before sending.
 */
package com.zalvarel.net.entity;

public class LoginReq {

    private String code;
    private String password;

    public void setCode(String code) {
        this.code = code;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
