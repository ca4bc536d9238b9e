/*
 * Generic envelope for these services. T is fixed by each subclass, as in ApplicationResp or
 * CodeResp, and Gson fills data with that type.
 */
package com.zalvarel.net.entity;

/**
 * Reply of the auth and user services: {"success":true,"code":"..","msg":"..","data":{..}}.
 */
public class AuthBaseResponse<T> {

    /**
     * A primitive, so a reply without a success key reads as false.
     */
    private boolean success;
    private String code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
