/*
 * Binds organization members to a paged, checkable list. Each row shows a checkbox image from the
 * member's selected flag, a short avatar label cut from the name, the full name and the department
 * name.
 */
package com.zalvarel.ui.adapter;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalvarel.R;
import com.zalvarel.net.entity.OrgUserResp;

import java.util.List;

public class OrgUserAdapter extends BaseQuickAdapter<OrgUserResp.MapBean.UsersBeanX, BaseViewHolder> implements LoadMoreModule {



    public OrgUserAdapter(int layoutResId, @Nullable List<OrgUserResp.MapBean.UsersBeanX> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, OrgUserResp.MapBean.UsersBeanX dataBean) {
        TextView tvName = baseViewHolder.getView(R.id.tv_name);
        TextView tvIconName = baseViewHolder.getView(R.id.tv_icon_name);
        TextView tvDeptName = baseViewHolder.getView(R.id.tv_dept_name);
        ImageView ivSelected = baseViewHolder.getView(R.id.iv_selected);
        if(dataBean.isSelected()){
            ivSelected.setBackgroundResource(R.mipmap.icon_cb_selected);
        }else{
            ivSelected.setBackgroundResource(R.mipmap.icon_cb_un_selected);
        }
        String name= dataBean.getName();
        if(!TextUtils.isEmpty(name)){
            // A name longer than two chars shows only its last two in the avatar, so a five-char
            // name shows chars 4 and 5; shorter names show whole. An empty name leaves both the
            // avatar and name texts untouched.
            if(name.length()>2){

                tvIconName.setText(  name.substring(name.length()-2));
            }else {
                tvIconName.setText(name);
            }
            tvName.setText(dataBean.getName());
        }
        if(!TextUtils.isEmpty(dataBean.getDept_name())){
            tvDeptName.setText(  dataBean.getDept_name());

        }
    }
}
