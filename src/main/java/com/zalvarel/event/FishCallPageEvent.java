package com.zalvarel.event;

/***
 * 带回页面参数
 */
public class FishCallPageEvent {
}
