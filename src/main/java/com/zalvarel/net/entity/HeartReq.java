package com.zalvarel.net.entity;

/**
 * Anchor heartbeat sent over STOMP: roomId is the live id.
 */
public class HeartReq {

    private String roomId;
    private String username;

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
