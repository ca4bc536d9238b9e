/*
 * Event carrying a list of ContentClassificationType entries. The list is stored by reference and
 * is null until set.
 */
package com.zalvarel.event;

import com.zalvarel.bean.ContentClassificationType;

import java.util.List;

/**
 * 刷新成功后 会调用这个
 */
public class LeiberEvent {
    List<ContentClassificationType> list;


    public List<ContentClassificationType> getList() {
        return list;
    }

    public void setList(List<ContentClassificationType> list) {
        this.list = list;
    }
}
