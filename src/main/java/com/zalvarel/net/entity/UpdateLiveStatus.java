/*
 * Parses a room change message: status and chat status as ints, and the usernames barred from
 * chat, null when absent.
 */
package com.zalvarel.net.entity;

import java.util.List;

/**
 * Room change broadcast over STOMP.
 */
public class UpdateLiveStatus {

    private int status;
    private int chatStatus;
    private List<String> banChatUsernames;

    public int getStatus() {
        return status;
    }

    public int getChatStatus() {
        return chatStatus;
    }

    public List<String> getBanChatUsernames() {
        return banChatUsernames;
    }
}
