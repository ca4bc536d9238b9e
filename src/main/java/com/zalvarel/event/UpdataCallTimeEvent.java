/*
 * Mutable event that pairs the formatted elapsed call time with the sending page's tag, so
 * receivers can tell which page posted it.
 */
package com.zalvarel.event;

/**
 * 通话时长更新，time 为 "HH:MM:SS"，tag 为发送的页面。
 */
public class UpdataCallTimeEvent {
    String time;
    String tag;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
