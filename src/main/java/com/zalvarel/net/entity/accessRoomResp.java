package com.zalvarel.net.entity;

/**
 * Reply {"result":"SUCCESS","resultMsg":"..", ...}. liveDuration: seconds the live has run.
 */
public class accessRoomResp extends ModuleBaseResponse {

    private ObjBean obj;

    public ObjBean getObj() {
        return obj;
    }

    public static class ObjBean {

        private int liveDuration;

        public int getLiveDuration() {
            return liveDuration;
        }
    }
}
