/*
 * Parses a statistics reply into obj. Every count is a plain int or long, so missing fields read
 * as zero rather than null. labelStatistics is a boxed map and stays null when absent, so it must
 * be checked before use.
 */
package com.zalvarel.net.entity;

import java.util.Map;

/**
 * Reply {"result":"SUCCESS","resultMsg":"..", ...}.
 * Totals over the user's lives in a period, or of one room; liveDuration in seconds, times in epoch ms,
 * labelStatistics: lives per label.
 */
public class StatisticsResp extends ModuleBaseResponse {

    private ObjBean obj;

    public ObjBean getObj() {
        return obj;
    }

    public static class ObjBean {

        private int totalTimes;
        /**
         * Seconds. For example, 3725 is 1 h 2 min 5 s.
         */
        private int liveDuration;
        private int cumulativeCount;
        private int messageRecordCount;
        private int subscriptionCount;
        /**
         * Epoch milliseconds need a long: an int tops out at 2147483647 ms, about 24.8 days.
         */
        private long startTime;
        private long endTime;
        /**
         * Values are boxed Integers, so a lookup for a missing label returns null, not 0.
         */
        private Map<String, Integer> labelStatistics;

        public int getTotalTimes() {
            return totalTimes;
        }

        public int getLiveDuration() {
            return liveDuration;
        }

        public int getCumulativeCount() {
            return cumulativeCount;
        }

        public int getMessageRecordCount() {
            return messageRecordCount;
        }

        public int getSubscriptionCount() {
            return subscriptionCount;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public Map<String, Integer> getLabelStatistics() {
            return labelStatistics;
        }
    }
}
