package com.zalvarel.net.entity;

/**
 * Call time extension notice (push): timeLength minutes added, countdown seconds left;
 * gone hides the notice.
 */
public class CountdownBean {

    private boolean gone;
    private String assemblyId;
    private String sessionId;
    private int timeLength;
    private int countdown;

    public CountdownBean(boolean gone) {
        this.gone = gone;
    }

    public boolean isGone() {
        return gone;
    }

    public String getAssemblyId() {
        return assemblyId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getTimeLength() {
        return timeLength;
    }

    public int getCountdown() {
        return countdown;
    }
}
