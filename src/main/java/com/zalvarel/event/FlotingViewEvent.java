/*
 * Event carrying one show flag, which is false unless set.
 */
package com.zalvarel.event;

public class FlotingViewEvent {
    boolean show;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
