/*
 * Parses the saved label under map.label as a string id and a name. Each level is null when the
 * reply omits it, so callers must check map and label before reading.
 */
package com.zalvarel.net.entity;

/**
 * Reply {"result":"SUCCESS","resultMsg":"..", ...}. The saved label.
 */
public class SaveLabelResp extends ModuleBaseResponse {

    private MapBean map;

    public MapBean getMap() {
        return map;
    }

    public static class MapBean {

        private LabelBean label;

        public LabelBean getLabel() {
            return label;
        }

        public static class LabelBean {

            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
