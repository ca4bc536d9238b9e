package com.ixsaDex;

/**
 * Setters are package-private, so code outside com.ixsaDex can only read results. Until set, code
 * is 0 and the strings are empty.
 */
public class SdkResult {
    private int code = 0;
    private String errorMsg = "";
    private String result = "";
    private String cert = "";

    void setCode(int code){
        this.code = code;
    }

    void setErrorMsg(String errorMsg){
        this.errorMsg = errorMsg;
    }

    void setResult(String result){
        this.result = result;
    }

    void setCert(String cert){this.cert = cert;}

    public int getCode(){
        return code;
    }

    public String getErrorMsg(){
        return errorMsg;
    }

    public String getResult(){
        return result;
    }

    public String getCert(){return cert;}
}
