/*
 * Parses one room's totals into obj: duration, cumulative count and message count as ints, each 0
 * when absent. obj itself is null when the reply lacks it.
 */
package com.zalvarel.net.entity;

/**
 * Reply {"result":"SUCCESS","resultMsg":"..", ...}. One room's totals; liveDuration in seconds.
 */
public class getLiveRoomStatisticsResp extends ModuleBaseResponse {

    private ObjBean obj;

    public ObjBean getObj() {
        return obj;
    }

    public static class ObjBean {

        /**
         * Seconds. For example, 90 means 1 min 30 s.
         */
        private int liveDuration;
        private int cumulativeCount;
        private int messageRecordCount;

        public int getLiveDuration() {
            return liveDuration;
        }

        public int getCumulativeCount() {
            return cumulativeCount;
        }

        public int getMessageRecordCount() {
            return messageRecordCount;
        }
    }
}
