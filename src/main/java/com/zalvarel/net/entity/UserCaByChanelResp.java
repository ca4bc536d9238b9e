/*
 * Parses data.detailObj: the stored login name, secret, app name and container name. Any level can
 * be null when the reply omits it, so each must be checked before descending.
 */
package com.zalvarel.net.entity;

/**
 * Reply {"success":true,"code":"..","msg":"..","data":{..}}. The user's stored CA credentials for a channel.
 */
public class UserCaByChanelResp extends AuthBaseResponse<UserCaByChanelResp.DataBean> {

    public static class DataBean {

        private DetailObjBean detailObj;

        public DetailObjBean getDetailObj() {
            return detailObj;
        }

        /**
         * Getters only; nothing here changes these values after parsing.
         */
        public static class DetailObjBean {

            private String loginName;
            private String secret;
            private String appName;
            private String contName;

            public String getLoginName() {
                return loginName;
            }

            public String getSecret() {
                return secret;
            }

            public String getAppName() {
                return appName;
            }

            public String getContName() {
                return contName;
            }
        }
    }
}
