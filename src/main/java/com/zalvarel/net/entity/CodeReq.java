/*
 * Request body for asking for a verification code. Every field is a String, including the puzzle
 * offset and isMcSend. The fields are only set, and any left unset stays null.
 */
package com.zalvarel.net.entity;

public class CodeReq {

    private String phone;
    /**
     * The slider offset travels as text with its token, so both must be set together from the same
     * puzzle.
     */
    private String puzzleXAxis;
    private String puzzleXAxisToken;
    private String isMcSend;
    private String msgType;
    private String appId;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPuzzleXAxis(String puzzleXAxis) {
        this.puzzleXAxis = puzzleXAxis;
    }

    public void setPuzzleXAxisToken(String puzzleXAxisToken) {
        this.puzzleXAxisToken = puzzleXAxisToken;
    }

    public void setIsMcSend(String isMcSend) {
        this.isMcSend = isMcSend;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
