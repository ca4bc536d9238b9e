/*
 * Comment body with a numeric type and text content. type is only set here, while content is both
 * set and read.
 */
package com.zalvarel.bean;

/**
 * 直播评论的消息体，以 JSON 字符串发送和保存；type 0 为文字。
 */
public class MessageContent {
    private int type;
    private String content;

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
