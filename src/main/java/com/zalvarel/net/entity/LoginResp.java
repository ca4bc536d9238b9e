package com.zalvarel.net.entity;

/**
 * Reply {"success":true,"code":"..","msg":"..","data":{..}}. code "11037": the phone is not registered; message: text of the client login.
 */
public class LoginResp extends AuthBaseResponse<LoginResp.DataBean> {

    private String message;

    public String getMessage() {
        return message;
    }

    public static class DataBean {

        private String access_token;

        public String getAccess_token() {
            return access_token;
        }
    }
}
