package com.zalvarel.net.entity;

/**
 * Push extras: messageType tells the notice apart.
 */
public class JpushBean {

    private String messageType;

    public String getMessageType() {
        return messageType;
    }
}
