/*
 * Event of seven string ids for the room to join. With no setters or constructor, the fields are
 * filled only by reflection such as Gson parsing or by code in the same package. Otherwise they
 * stay null.
 */
package com.zalvarel.event;

/**
 * 开始群组通话（TXService 进入房间）
 */
public class StartCallEvent {
    String username;
    String roomId;
    String assemblyId;
    String orgId;
    String sessionId;
    String recordId;
    String userId;

    public String getUsername() {
        return username;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getAssemblyId() {
        return assemblyId;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getUserId() {
        return userId;
    }
}
