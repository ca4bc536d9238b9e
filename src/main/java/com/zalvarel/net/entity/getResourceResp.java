package com.zalvarel.net.entity;

/**
 * Reply {"success":true,"code":"..","msg":"..","data":{..}}.
 * url is a JSON string of bean.UrlBean (the addresses of this app's H5 pages, APIs and chat).
 */
public class getResourceResp extends AuthBaseResponse<getResourceResp.DataBean> {

    public static class DataBean {

        private String url;

        public String getUrl() {
            return url;
        }
    }
}
