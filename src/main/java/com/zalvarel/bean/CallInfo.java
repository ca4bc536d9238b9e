/*
 * Plain data holder with getters only, so every value comes from the Gson-parsed invite JSON. A
 * key missing from that JSON leaves its String field null and its int field 0.
 */
package com.zalvarel.bean;

/**
 * 通话邀请：由 H5 的 startCallSomeone 与推送的 CHAT_VIDEO_INVITE 附加字段用 Gson 解析得到。
 * type 1 为单人通话，mode 1 语音、2 视频。
 */
public class CallInfo {
    private String recordId;
    private String roomId;
    private String userId;
    private String sessionId;
    private String orgId;
    private String assemblyId;
    private String calleeName;
    private String calleeIcon;
    private String username;
    /**
     * 0 when the JSON has no type key, which is not the single-call value 1.
     */
    private int type;
    /**
     * 0 when the JSON has no mode key, which is neither voice (1) nor video (2).
     */
    private int mode;

    public String getRecordId() {
        return recordId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getAssemblyId() {
        return assemblyId;
    }

    public String getCalleeName() {
        return calleeName;
    }

    public String getCalleeIcon() {
        return calleeIcon;
    }

    public String getUsername() {
        return username;
    }

    public int getType() {
        return type;
    }

    public int getMode() {
        return mode;
    }
}
