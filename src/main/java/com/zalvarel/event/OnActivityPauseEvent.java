package com.zalvarel.event;

/***
 * 直播过程中 app处于后台
 */
public class OnActivityPauseEvent {
}
