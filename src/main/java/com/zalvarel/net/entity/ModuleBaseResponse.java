package com.zalvarel.net.entity;

/**
 * Reply of the module services (live, chat, label, user): {"result":"SUCCESS","resultMsg":"..", ...}.
 */
public class ModuleBaseResponse {

    private String result;
    private String resultMsg;

    public String getResult() {
        return result;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
