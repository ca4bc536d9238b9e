package com.zalvarel.event;

/**
 * 短信登录成功
 */
public class CmicLoginEvent {
}
