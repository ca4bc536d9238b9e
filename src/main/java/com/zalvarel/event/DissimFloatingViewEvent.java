package com.zalvarel.event;

/**
 * 隐藏悬浮窗
 */
public class DissimFloatingViewEvent {
}
