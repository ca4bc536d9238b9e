/*
 * Empty event on which FloatViewHelper reopens RTCActivity and removes its window.
 */
package com.zalvarel.event;

public class StartRTCActivityEvent {
}
