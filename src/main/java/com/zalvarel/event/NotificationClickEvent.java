/*
 * Event holding the tapped notice's appId. The value can only be set, not read, through this
 * class.
 */
package com.zalvarel.event;

/**
 * 点击了通知栏的消息
 */
public class NotificationClickEvent {
    String appId;

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
