/*
 * Holds a room's message history as parsed from the reply; every member is read through getters,
 * and there are no setters.
 */
package com.zalvarel.net.entity;

import java.util.List;

/**
 * Reply {"result":"SUCCESS","resultMsg":"..", ...}. A room's messages, oldest first; content is a JSON string of bean.MessageContent.
 */
public class MessageRecordResp extends ModuleBaseResponse {

    /**
     * Nothing initialises it, so it stays null unless the parsed reply sets it.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String username;
        private String name;
        /**
         * Raw JSON text that needs a second parse to get the message body.
         */
        private String content;
        /**
         * An int, so a missing value reads as 0.
         */
        private int roomUserType;

        public String getUsername() {
            return username;
        }

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }

        public int getRoomUserType() {
            return roomUserType;
        }
    }
}
