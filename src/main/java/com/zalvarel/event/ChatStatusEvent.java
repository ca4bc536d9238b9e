/*
 * Event carrying one int call status, which is zero until set.
 */
package com.zalvarel.event;

/**
 * 通话状态
 */
public class ChatStatusEvent {
    int ChatStatus;

    public int getChatStatus() {
        return ChatStatus;
    }

    public void setChatStatus(int chatStatus) {
        ChatStatus = chatStatus;
    }
}
