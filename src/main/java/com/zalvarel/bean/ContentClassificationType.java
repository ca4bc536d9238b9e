/*
 * One cell of the right-hand grid, where flags pick its kind. A section header shows a type's
 * title and a content cell is a newly made label. An add cell starts a new label. The cell may
 * also hold the label row from the label-list reply it was built from.
 */
package com.zalvarel.bean;

import com.chad.library.adapter.base.entity.JSectionEntity;
import com.zalvarel.net.entity.getLabelListResp;

/**
 * 内容分类页右侧的一格：类型标题（header）、标签、新建的标签（content）或“添加”格（addItem）。
 */
public class ContentClassificationType extends JSectionEntity {
    private String name;
    private boolean header;
    private boolean selected;
    /**
     * header, addItem and content are independent booleans. Nothing here stops two of them being
     * true, so the code that builds the cells must set only one.
     */
    private boolean addItem;
    private boolean content;
    private String id;
    /**
     * The label-list entry this cell was made from. It is null unless setListBean was called.
     */
    private getLabelListResp.MapBean.RowsBean.ListBean listBean;

    /**
     * Overrides the adapter library's section flag, so the adapter lays this cell out as a header
     * exactly when setHeader(true) was called.
     */
    @Override
    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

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

    public boolean isAddItem() {
        return addItem;
    }

    public void setAddItem(boolean addItem) {
        this.addItem = addItem;
    }

    public boolean isContent() {
        return content;
    }

    public void setContent(boolean content) {
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public getLabelListResp.MapBean.RowsBean.ListBean getListBean() {
        return listBean;
    }

    public void setListBean(getLabelListResp.MapBean.RowsBean.ListBean listBean) {
        this.listBean = listBean;
    }
}
