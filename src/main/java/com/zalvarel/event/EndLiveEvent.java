package com.zalvarel.event;

/***
 * 结束直播
 */
public class EndLiveEvent {
}
