/*
 * Request model for the hosts of a live room, filled only through setters and read back only when
 * it is turned into JSON: objStr carries the joined ids and objs carries one entry per host.
 */
package com.zalvarel.bean;

import java.util.List;

/**
 * 主持人：创建/编辑直播时以 JSON 字符串发送，objStr 为以逗号连接的主持人 id。
 */
public class Compere {
    private String objStr;
    private List<CompereBean> objs;

    public void setObjStr(String objStr) {
        this.objStr = objStr;
    }

    public void setObjs(List<CompereBean> objs) {
        this.objs = objs;
    }

    public static class CompereBean {
        private String code;
        private String name;
        /**
         * Integer rather than int, so an id that was never set stays null instead of reading 0.
         */
        private Integer id;
        private String dept_name;

        public void setCode(String code) {
            this.code = code;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setDept_name(String dept_name) {
            this.dept_name = dept_name;
        }
    }
}
