/*
 * Holds one path, written only by its setter; there is no getter.
 */
package com.zalvarel.net.entity;

public class VoiceH5Bean {

    private String path;

    public void setPath(String path) {
        this.path = path;
    }
}
