/*
 * Serializable holder that pairs a label string with a list of label entries from
 * getLabelListResp. Both fields start null and are read and written only through plain accessors.
 */
package com.zalvarel.bean;

import com.zalvarel.net.entity.getLabelListResp;

import java.io.Serializable;
import java.util.List;

public class Label implements Serializable {
    String labelStr;
    List<getLabelListResp.MapBean.RowsBean.ListBean> labels;

    public String getLabelStr() {
        return labelStr;
    }

    public void setLabelStr(String labelStr) {
        this.labelStr = labelStr;
    }

    public List<getLabelListResp.MapBean.RowsBean.ListBean> getLabels() {
        return labels;
    }

    public void setLabels(List<getLabelListResp.MapBean.RowsBean.ListBean> labels) {
        this.labels = labels;
    }
}
