/*
 * Binds the members of one department using the user row of the first level, and reports each
 * check-box tap to OnClickLisenter by adapter position.
 */
package com.zalvarel.ui.adapter;


import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalvarel.R;
import com.zalvarel.net.entity.OrgUserResp;

import java.util.List;

/**
 * The members of one department, each with a check box; a tap on the box reports the row.
 */
public class SelectedUserLeveTwoAdapter extends BaseQuickAdapter<OrgUserResp.MapBean.UsersBeanX, BaseViewHolder> {

    private final OnClickLisenter lisenter;

    public SelectedUserLeveTwoAdapter(int layoutResId, @Nullable List<OrgUserResp.MapBean.UsersBeanX> data,
                                      OnClickLisenter lisenter) {
        // The layout passed in must contain tv_name, tv_icon_name, tv_dept_name and iv_selected,
        // which bindUser and convert look up.
        super(layoutResId, data);
        this.lisenter = lisenter;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, OrgUserResp.MapBean.UsersBeanX dataBean) {
        SelectedUserLeveOneAdapter.bindUser(baseViewHolder, dataBean);
        // The position is read when the box is tapped, so it still matches after inserts and
        // removes.
        baseViewHolder.getView(R.id.iv_selected).setOnClickListener(v ->
                lisenter.onCheckBoxClick(baseViewHolder.getAdapterPosition()));
    }

    public interface OnClickLisenter {
        void onCheckBoxClick(int checkedPos);
    }
}
