package com.zalvarel.event;

/***
 * 创建直播
 */
public class CreateLiveEvent {
}
