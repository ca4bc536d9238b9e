/*
 * Password reset request whose six String fields are only set. Nothing here checks that password
 * and repassword match, so the sender must compare them before building the request.
 */
package com.zalvarel.net.entity;

public class ForgetPwdReq {

    private String phoneOrEmail;
    private String checkCode;
    private String password;
    private String repassword;
    /**
     * clientid and secret go in the same body as the user's fields, with no separate handling.
     */
    private String clientid;
    private String secret;

    public void setPhoneOrEmail(String phoneOrEmail) {
        this.phoneOrEmail = phoneOrEmail;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRepassword(String repassword) {
        this.repassword = repassword;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
