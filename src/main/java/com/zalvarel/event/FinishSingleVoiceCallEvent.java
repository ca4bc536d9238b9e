package com.zalvarel.event;

/***
 * 语音通话结束，关闭语音通话界面
 */
public class FinishSingleVoiceCallEvent {
}
