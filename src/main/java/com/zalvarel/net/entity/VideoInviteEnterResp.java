/*
 * Parses map.callee, a single string, from the reply; map is null when absent.
 */
package com.zalvarel.net.entity;

/**
 * Reply {"result":"SUCCESS","resultMsg":"..", ...}.
 */
public class VideoInviteEnterResp extends ModuleBaseResponse {

    private MapBean map;

    public MapBean getMap() {
        return map;
    }

    public static class MapBean {

        private String callee;

        public String getCallee() {
            return callee;
        }
    }
}
