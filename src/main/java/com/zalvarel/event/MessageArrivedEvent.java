package com.zalvarel.event;

/***
 * 收到新消息
 */
public class MessageArrivedEvent {
}
