package com.zalvarel.event;

/***
 * 收到推送消息
 */
public class OnNotificationClickEvent {
}
