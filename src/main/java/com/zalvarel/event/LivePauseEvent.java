/*
 * Event with one int status. It stays 0, neither pause nor resume, until setStatus is called.
 */
package com.zalvarel.event;

/**
 * 直播暂停/继续：status 5 为暂停，2 为继续。
 */
public class LivePauseEvent {
    int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
