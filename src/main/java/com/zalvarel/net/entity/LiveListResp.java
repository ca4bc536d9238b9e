/*
 * One page of the user's lives, read through getMap().getData(). totalCount is the count over all
 * pages while data holds only this page. A caller can stop loading more once its list holds
 * totalCount rows.
 */
package com.zalvarel.net.entity;

import java.util.List;

/**
 * Reply {"result":"SUCCESS","resultMsg":"..", ...}. A page of the user's lives; roomUserType 1 anchor, 3 compere.
 */
public class LiveListResp extends ModuleBaseResponse {

    private MapBean map;

    public MapBean getMap() {
        return map;
    }

    public static class MapBean {

        private int totalCount;
        /**
         * null when the reply omits data, so a caller should check before adding its rows.
         */
        private List<DataBean> data;

        public int getTotalCount() {
            return totalCount;
        }

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {

            private String id;
            private int roomId;
            private String anchor;
            /**
             * 1 is anchor and 3 is compere. A missing key reads 0, which is neither.
             */
            private int roomUserType;
            private String coverPlot;
            private String title;
            private int status;
            /**
             * Kept as text, so it must be parsed before any time comparison.
             */
            private String startTime;
            /**
             * A plain int that reads 0 when absent.
             */
            private int duration;

            public String getId() {
                return id;
            }

            public int getRoomId() {
                return roomId;
            }

            public String getAnchor() {
                return anchor;
            }

            public int getRoomUserType() {
                return roomUserType;
            }

            public String getCoverPlot() {
                return coverPlot;
            }

            public String getTitle() {
                return title;
            }

            public int getStatus() {
                return status;
            }

            public String getStartTime() {
                return startTime;
            }

            public int getDuration() {
                return duration;
            }
        }
    }
}
