package com.zalvarel.event;

/***
 * 对方接听
 * 显示通话时间
 */
public class SingleVideoUserInEvent {
}
