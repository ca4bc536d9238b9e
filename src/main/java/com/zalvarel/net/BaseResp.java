/*
 * Keeps success as a String, so it must be compared as text, such as "true".equals(getSuccess()),
 * not tested as a boolean.
 */
package com.zalvarel.net;

/**
 * {"success":true,"code":"..","msg":".."}; success 以字符串读出（"true"/"false"）。
 */
public class BaseResp {

    private String success;
    private String msg;

    public String getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
