/*
 * Attachment record with three text fields. Only url can be read back; name and size are only set.
 */
package com.zalvarel.bean;

/**
 * 附件：上传后的地址、文件名和大小（字节数的文本）。
 */
public class Fj {
    private String url;
    private String name;
    /**
     * Size is kept as text, not a number, so a byte count must be turned into a String before
     * setSize.
     */
    private String size;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
