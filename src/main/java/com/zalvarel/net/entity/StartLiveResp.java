/*
 * Parses obj.playback and obj.accessUser.userDefineRecordId from the start-live reply. obj and
 * accessUser are null when absent.
 */
package com.zalvarel.net.entity;

/**
 * Reply {"result":"SUCCESS","resultMsg":"..", ...}. playback 1: the room is recorded under accessUser.userDefineRecordId.
 */
public class StartLiveResp extends ModuleBaseResponse {

    private ObjBean obj;

    public ObjBean getObj() {
        return obj;
    }

    public static class ObjBean {

        /**
         * An int flag; a missing value reads as 0, not the recorded value 1.
         */
        private int playback;
        private AccessUserBean accessUser;

        public int getPlayback() {
            return playback;
        }

        public AccessUserBean getAccessUser() {
            return accessUser;
        }

        public static class AccessUserBean {

            private String userDefineRecordId;

            public String getUserDefineRecordId() {
                return userDefineRecordId;
            }
        }
    }
}
