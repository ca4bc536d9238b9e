/*
 * Request body for saving a user's CA details: ten string fields, each written only through its
 * own setter and never read back here. Fields left unset stay null.
 */
package com.zalvarel.net.entity;

public class saveUserCaReq {

    private String channel;
    private String userName;
    private String password;
    private String appName;
    private String contName;
    private String containerId;
    private String caUniqueId;
    /**
     * The certificate travels as text together with its transactionNo and respMsg.
     */
    private String cert;
    private String transactionNo;
    private String respMsg;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setContName(String contName) {
        this.contName = contName;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    public void setCaUniqueId(String caUniqueId) {
        this.caUniqueId = caUniqueId;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public void setTransactionNo(String transactionNo) {
        this.transactionNo = transactionNo;
    }

    public void setRespMsg(String respMsg) {
        this.respMsg = respMsg;
    }
}
