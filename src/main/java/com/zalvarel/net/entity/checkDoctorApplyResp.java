package com.zalvarel.net.entity;

/**
 * Reply {"result":"SUCCESS","resultMsg":"..", ...}. data.isIntercept: the mobile must finish the doctor application first.
 */
public class checkDoctorApplyResp extends ModuleBaseResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private boolean isIntercept;

        public boolean isIsIntercept() {
            return isIntercept;
        }
    }
}
