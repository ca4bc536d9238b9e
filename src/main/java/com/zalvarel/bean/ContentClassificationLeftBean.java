/*
 * Holds one label type's display name and a selected flag; both are plain mutable state that the
 * page sets.
 */
package com.zalvarel.bean;

/**
 * 内容分类页左侧的一个标签类型。
 */
public class ContentClassificationLeftBean {
    private String name;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
