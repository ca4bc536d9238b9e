package com.zalvarel.net.entity;

/**
 * Reply {"success":true,"code":"..","msg":"..","data":{..}}. Reply of a file upload: the stored file's path.
 */
public class SendVoiceResp extends AuthBaseResponse<SendVoiceResp.DataBean> {

    public static class DataBean {

        private String path;

        public String getPath() {
            return path;
        }
    }
}
