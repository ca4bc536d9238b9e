/*
 * Empty event that both floating-window helpers answer by removing their window.
 */
package com.zalvarel.event;

public class GroupVdeoHangUpEvent {

}
