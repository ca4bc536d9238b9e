/*
 * Binds a mixed list of departments and users, with a row layout for each chosen by isIs_dept.
 * getDefItemViewType picks the type, onCreateDefViewHolder inflates the matching layout, and
 * convert binds the row and passes check-box and "next" taps to OnClickLisenter with the row's
 * position. The adapter never changes isSelected itself; it only reports taps. bindUser is shared
 * with SelectedUserLeveTwoAdapter, so user rows look the same on both levels.
 */
package com.zalvarel.ui.adapter;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalvarel.R;
import com.zalvarel.net.entity.OrgUserResp;

import java.util.List;

/**
 * The top of the organisation: departments (item_user_title: a check box for the whole department,
 * its member count and a "next" control that opens it) and single users (item_org_user).
 */
public class SelectedUserLeveOneAdapter extends BaseQuickAdapter<OrgUserResp.MapBean.UsersBeanX, BaseViewHolder> {

    private static final int TYPE_DEPT = 1;
    private static final int TYPE_USER = 2;

    private final OnClickLisenter lisenter;

    public SelectedUserLeveOneAdapter(@Nullable List<OrgUserResp.MapBean.UsersBeanX> data, OnClickLisenter lisenter) {
        // The layout given here is replaced row by row in onCreateDefViewHolder.
        super(R.layout.item_org_user, data);
        this.lisenter = lisenter;
    }

    @Override
    protected int getDefItemViewType(int position) {
        return getData().get(position).isIs_dept() ? TYPE_DEPT : TYPE_USER;
    }

    @NonNull
    @Override
    protected BaseViewHolder onCreateDefViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Must agree with getDefItemViewType: TYPE_DEPT gets the department layout, any other type
        // gets the user layout.
        return createBaseViewHolder(parent, viewType == TYPE_DEPT ? R.layout.item_user_title : R.layout.item_org_user);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, OrgUserResp.MapBean.UsersBeanX dataBean) {
        if (dataBean.isIs_dept()) {
            TextView tvName = baseViewHolder.getView(R.id.tv_name);
            TextView tvSize = baseViewHolder.getView(R.id.tv_size);
            ImageView ivChecked = baseViewHolder.getView(R.id.iv_checked);
            tvName.setText(dataBean.getDept_name());
            // A department whose users list is null shows (0).
            tvSize.setText("(" + (dataBean.getUsers() == null ? 0 : dataBean.getUsers().size()) + ")");
            ivChecked.setBackgroundResource(dataBean.isSelected() ? R.mipmap.icon_cb_selected : R.mipmap.icon_cb_un_selected);
            // The position is read at click time, not at bind time, so it stays right after rows
            // move; it can be -1 while the row is being removed.
            ivChecked.setOnClickListener(v -> lisenter.onCheckBoxClick(baseViewHolder.getAdapterPosition()));
            baseViewHolder.getView(R.id.tv_next).setOnClickListener(v -> lisenter.onNext(baseViewHolder.getAdapterPosition()));
        } else {
            bindUser(baseViewHolder, dataBean);
            baseViewHolder.getView(R.id.iv_selected).setOnClickListener(v ->
                    lisenter.onCheckBoxClick(baseViewHolder.getAdapterPosition()));
        }
    }

    /**
     * An item_org_user row: check box, the name's last two characters as the avatar, the name and
     * the department.
     */
    static void bindUser(BaseViewHolder baseViewHolder, OrgUserResp.MapBean.UsersBeanX dataBean) {
        TextView tvName = baseViewHolder.getView(R.id.tv_name);
        TextView tvIconName = baseViewHolder.getView(R.id.tv_icon_name);
        TextView tvDeptName = baseViewHolder.getView(R.id.tv_dept_name);
        ImageView ivSelected = baseViewHolder.getView(R.id.iv_selected);
        ivSelected.setBackgroundResource(dataBean.isSelected() ? R.mipmap.icon_cb_selected : R.mipmap.icon_cb_un_selected);
        String name = dataBean.getName();
        tvName.setText(name);
        // Names longer than two characters show their last two, e.g. "abcd" gives "cd"; names of
        // one or two characters, and empty ones, show as they are.
        tvIconName.setText(!TextUtils.isEmpty(name) && name.length() > 2 ? name.substring(name.length() - 2) : name);
        tvDeptName.setText(dataBean.getDept_name());
    }

    public interface OnClickLisenter {
        /**
         * Both methods receive adapter positions as read when the tap happens.
         */
        void onCheckBoxClick(int checkedPos);

        void onNext(int position);
    }
}
