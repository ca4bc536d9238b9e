/*
 * Reply for one live room, read through getObj(). ObjBean carries the room's text, times, status
 * codes, counters and the nested anchor, hosts and caller entries. Every field has only a getter,
 * so values come from Gson parsing, and missing keys leave objects null and ints 0.
 */
package com.zalvarel.net.entity;

import com.zalvarel.bean.Label;
import java.util.List;

/**
 * Reply {"result":"SUCCESS","resultMsg":"..", ...}.
 * One live room. status: 1 upcoming, 2 live, 3 ended, 4 expired unstarted, 5 paused; times in epoch ms;
 * duration in minutes, liveDuration in seconds; accessUser is the caller's own user in the room.
 */
public class LiveDetailResp extends ModuleBaseResponse {

    private ObjBean obj;

    public ObjBean getObj() {
        return obj;
    }

    public static class ObjBean {

        /**
         * The live's id as text. It is separate from the numeric roomId, and HeartReq's roomId is
         * this live id.
         */
        private String id;
        /**
         * A plain int, so a reply without roomId reads 0.
         */
        private int roomId;
        private String title;
        private String description;
        private String detail;
        private String coverPlot;
        private String detailFigure;
        private String classify;
        /**
         * type, subscription, playback, definition and chatStatus are plain ints whose codes are
         * not defined here. A missing key reads 0.
         */
        private int type;
        private int subscription;
        private String password;
        private int playback;
        private String playbackUrl;
        private int subscriptionCount;
        /**
         * Epoch milliseconds kept as a String, so it must be parsed with Long.parseLong before any
         * time arithmetic. An absent value is null.
         */
        private String startTime;
        /**
         * Same epoch-millisecond text as startTime.
         */
        private String endTime;
        /**
         * Planned length in minutes, while liveDuration counts seconds. For example, duration 90
         * is 5400 seconds and must be multiplied by 60 before it is compared with liveDuration.
         */
        private int duration;
        private int definition;
        /**
         * Uses the codes listed for this class: 1 upcoming, 2 live, 3 ended, 4 expired unstarted,
         * 5 paused. 0 means the key was absent.
         */
        private int status;
        private int chatStatus;
        /**
         * Seconds live so far. For example, 3725 is 1 h 2 min 5 s.
         */
        private int liveDuration;
        /**
         * cumulativeCount and currentCount are separate counters. A missing key reads 0, so 0 does
         * not by itself mean an empty room.
         */
        private int cumulativeCount;
        private int currentCount;
        private Label label;
        private AnchorUserBean anchorUser;
        /**
         * null when the reply has no comperes key, so a caller should check before looping.
         */
        private List<ComperesBean> comperes;
        /**
         * The caller's own user in the room. Comparing its username with the anchor's or a
         * compere's username tells the caller's role.
         */
        private AccessUserBean accessUser;
        /**
         * Usernames barred from chatting. null when absent, so callers should check before using
         * the list.
         */
        private List<String> banChatUsernames;

        public String getId() {
            return id;
        }

        public int getRoomId() {
            return roomId;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getDetail() {
            return detail;
        }

        public String getCoverPlot() {
            return coverPlot;
        }

        public String getDetailFigure() {
            return detailFigure;
        }

        public String getClassify() {
            return classify;
        }

        public int getType() {
            return type;
        }

        public int getSubscription() {
            return subscription;
        }

        public String getPassword() {
            return password;
        }

        public int getPlayback() {
            return playback;
        }

        public String getPlaybackUrl() {
            return playbackUrl;
        }

        public int getSubscriptionCount() {
            return subscriptionCount;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public int getDuration() {
            return duration;
        }

        public int getDefinition() {
            return definition;
        }

        public int getStatus() {
            return status;
        }

        public int getChatStatus() {
            return chatStatus;
        }

        public int getLiveDuration() {
            return liveDuration;
        }

        public int getCumulativeCount() {
            return cumulativeCount;
        }

        public int getCurrentCount() {
            return currentCount;
        }

        public Label getLabel() {
            return label;
        }

        public AnchorUserBean getAnchorUser() {
            return anchorUser;
        }

        public List<ComperesBean> getComperes() {
            return comperes;
        }

        public AccessUserBean getAccessUser() {
            return accessUser;
        }

        public List<String> getBanChatUsernames() {
            return banChatUsernames;
        }

        public static class AnchorUserBean {

            /**
             * Integer, so an absent id is null rather than 0. Unboxing it into an int would throw.
             */
            private Integer id;
            private String name;
            private String username;
            private String portrait;

            public Integer getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getUsername() {
                return username;
            }

            public String getPortrait() {
                return portrait;
            }
        }

        public static class ComperesBean {

            /**
             * Integer like the anchor's id, so a missing value is null.
             */
            private Integer id;
            private String name;
            private String username;

            public Integer getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getUsername() {
                return username;
            }
        }

        public static class AccessUserBean {

            private String username;

            public String getUsername() {
                return username;
            }
        }
    }
}
