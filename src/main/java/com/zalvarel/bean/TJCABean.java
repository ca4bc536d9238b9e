/*
 * Holds an SdkResult together with an SDK type, signature data and a business number. The result
 * field is package-private, and its accessors are named getSdkResult and setSdkResult rather than
 * after the field. All fields start null, and the setters store values unchecked.
 */
package com.zalvarel.bean;

import com.ixsaDex.SdkResult;

public class TJCABean {
    SdkResult result;
    private String sdkType ; //sdk的类型，如果是CA，返回CA，如果是电子签名返回DIGITAL_SIGN
    private String signData; // 当sdk类型是电子签名，并且电子签名验证成功，这个字段有值
    private String businessType; //业务编号

    public SdkResult getSdkResult() {
        return result;
    }

    public void setSdkResult(SdkResult result) {
        this.result = result;
    }

    public String getSdkType() {
        return sdkType;
    }

    public void setSdkType(String sdkType) {
        this.sdkType = sdkType;
    }

    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public String getBusinessType() {
        return businessType;
    }

    public  void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

}
