/*
 * Nested reply model whose result fields come from ModuleBaseResponse. The user sits two levels
 * down, so a reader goes through getMap().getSysusers() and must allow either level to be null.
 */
package com.zalvarel.net.entity;

/**
 * Reply {"result":"SUCCESS","resultMsg":"..", ...}. map.sysusers: the app-side user of the token (appLogin).
 */
public class ApplicationLoginResp extends ModuleBaseResponse {

    private MapBean map;

    public MapBean getMap() {
        return map;
    }

    public static class MapBean {

        private SysusersBean sysusers;

        public SysusersBean getSysusers() {
            return sysusers;
        }

        public static class SysusersBean {

            /**
             * A plain int, so a missing id reads as 0 rather than null.
             */
            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
