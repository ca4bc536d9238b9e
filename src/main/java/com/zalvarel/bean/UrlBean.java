/*
 * Plain holder for ten address strings plus a product identification string. Each is private with
 * a matching getter and setter, with no defaults or validation. The addresses fall into groups for
 * PC, H5 and mobile pages, API endpoints, a check address and a chat address. Nothing links one
 * field to another, so each one a caller reads must have been set on its own. Unset fields stay
 * null.
 */
package com.zalvarel.bean;

public class UrlBean {

    private String pcCheckUrl;
    private String productIdentification;
    private String h5Url;
    private String apiUrl;
    private String pcApiUrl;
    private String h5ApiUrl;
    private String chatUrl    ;
    private String pcUrl;
    private String mobileUrl    ;
    private String pcHomeUrl    ;

    public String getPcUrl() {
        return pcUrl;
    }

    public void setPcUrl(String pcUrl) {
        this.pcUrl = pcUrl;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public void setMobileUrl(String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }

    /**
     * Declared among the methods rather than with the other fields. It is still reached only
     * through getH5HomeUrl and setH5HomeUrl below.
     */
    private String h5HomeUrl   ;

    public String getProductIdentification() {
        return productIdentification;
    }

    public void setProductIdentification(String productIdentification) {
        this.productIdentification = productIdentification;
    }

    public String getPcCheckUrl() {
        return pcCheckUrl;
    }

    public void setPcCheckUrl(String pcCheckUrl) {
        this.pcCheckUrl = pcCheckUrl;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getPcApiUrl() {
        return pcApiUrl;
    }

    public void setPcApiUrl(String pcApiUrl) {
        this.pcApiUrl = pcApiUrl;
    }

    public String getPcHomeUrl() {
        return pcHomeUrl;
    }

    public void setPcHomeUrl(String pcHomeUrl) {
        this.pcHomeUrl = pcHomeUrl;
    }

    public String getH5ApiUrl() {
        return h5ApiUrl;
    }

    public void setH5ApiUrl(String h5ApiUrl) {
        this.h5ApiUrl = h5ApiUrl;
    }


    public String getH5HomeUrl() {
        return h5HomeUrl;
    }

    public void setH5HomeUrl(String h5HomeUrl) {
        this.h5HomeUrl = h5HomeUrl;
    }

    public String getChatUrl() {
        return chatUrl;
    }

    public void setChatUrl(String chatUrl) {
        this.chatUrl = chatUrl;
    }
}
