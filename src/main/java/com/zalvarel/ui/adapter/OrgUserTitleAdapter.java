/*
 * Binds organization members to a paged list whose rows each carry a next button. A tap on it
 * reports the row's position to the OnItemClickLisener set through setLisener, and the listener
 * decides what follows.
 */
package com.zalvarel.ui.adapter;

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

public class OrgUserTitleAdapter extends BaseQuickAdapter<OrgUserResp.MapBean.UsersBeanX, BaseViewHolder> implements LoadMoreModule {

    OnItemClickLisener lisener;

    public void setLisener(OnItemClickLisener lisener) {
        this.lisener = lisener;
    }

    public OrgUserTitleAdapter(int layoutResId, @Nullable List<OrgUserResp.MapBean.UsersBeanX> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, OrgUserResp.MapBean.UsersBeanX dataBean) {
        TextView tvName = baseViewHolder.getView(R.id.tv_name);
        TextView tvSize = baseViewHolder.getView(R.id.tv_size);
        TextView tvNext = baseViewHolder.getView(R.id.tv_next);
        ImageView ivChecked = baseViewHolder.getView(R.id.iv_checked);
        // Captured at bind time, so a row that moves without a rebind still reports the layout
        // position it had when it was last bound.
        int position =baseViewHolder.getLayoutPosition();

        tvNext.setOnClickListener(v -> {
            if (lisener!=null){
                lisener.onNext(position);
            }
        });

    }

    /**
     * onNext gets the row position of a next-button tap; checked takes a row position together
     * with a selection flag.
     */
    public interface  OnItemClickLisener{
         void onNext(int position);
         void checked(int position, boolean selected);

    }
}
