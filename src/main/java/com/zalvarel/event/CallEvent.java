package com.zalvarel.event;

/***
 * 打开单人视频通话的页面
 */
public class CallEvent {


}
