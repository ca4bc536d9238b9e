/*
 * Read-only event whose type and mode are strings, so the check compares the text "1" and "2", not
 * numbers.
 */
package com.zalvarel.event;

/**
 * 对方进入通话；type "1" 且 mode "2" 时语音通话转为视频通话。
 */
public class UserInEvent {
    String type;
    String mode;
    String calleeUsername;

    public String getType() {
        return type;
    }

    public String getMode() {
        return mode;
    }

    public String getCalleeUsername() {
        return calleeUsername;
    }
}
