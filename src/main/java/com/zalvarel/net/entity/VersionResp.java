package com.zalvarel.net.entity;

/**
 * Reply {"success":true,"code":"..","msg":"..","data":{..}}.
 * The latest release: versionNo "x.y.z", appPkgUrl a JSON array string [{"url":".."}].
 */
public class VersionResp extends AuthBaseResponse<VersionResp.DataBean> {

    public static class DataBean {

        private String versionNo;
        private String appPkgUrl;
        private String releaseNotesIn;

        public String getVersionNo() {
            return versionNo;
        }

        public String getAppPkgUrl() {
            return appPkgUrl;
        }

        public String getReleaseNotesIn() {
            return releaseNotesIn;
        }
    }
}
