/*
 * Reply model with a single url field, filled by Gson and only read.
 */
package com.zalvarel.net.entity;

public class ApkUrlBean {

    private String url;

    public String getUrl() {
        return url;
    }
}
