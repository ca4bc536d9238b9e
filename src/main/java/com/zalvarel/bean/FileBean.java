/*
 * One grid cell of the picture list. It holds an uploaded url and a local image given either as a
 * Uri or as a path string. The last flag marks the trailing add cell, which has no image.
 */
package com.zalvarel.bean;

import android.net.Uri;

/**
 * 图片列表的一格：上传后的 url、本地图片（imageUri 或拍照路径 imageurl），last 为末尾的“添加”格。
 */
public class FileBean {
    private String url;
    private String imageurl;
    private Uri imageUri;
    /**
     * false by default, so only the one cell explicitly marked with setLast(true) acts as the add
     * cell.
     */
    private boolean last;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }
}
