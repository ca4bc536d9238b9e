package com.zalvarel.event;

/***
 * 关闭音视频通话界面
 */
public class FinishRTCActivityEvent {
}
