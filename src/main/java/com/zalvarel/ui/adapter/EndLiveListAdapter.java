/*
 * Binds finished or past live sessions to rows of a paged list, each with a rounded cover image, a
 * title and a time line. A session with status 4 shows a fixed label in place of its time, and
 * every other session shows its start time formatted by DataUtils.
 */
package com.zalvarel.ui.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalvarel.R;
import com.zalvarel.net.entity.LiveListResp;
import com.zalvarel.util.DataUtils;
import com.zalvarel.util.GlideManager;

import java.util.List;

public class EndLiveListAdapter extends BaseQuickAdapter<LiveListResp.MapBean.DataBean, BaseViewHolder> implements LoadMoreModule {

    public EndLiveListAdapter(int layoutResId, @Nullable List<LiveListResp.MapBean.DataBean> data) {
        super(layoutResId, data);
    }


    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, LiveListResp.MapBean.DataBean dataBean) {
        ImageView ivIcon = baseViewHolder.getView(R.id.iv_icon);
        TextView tvTitle = baseViewHolder.getView(R.id.tv_title);
        TextView tvTime = baseViewHolder.getView(R.id.tv_time);

        if(!TextUtils.isEmpty(dataBean.getCoverPlot())){
            GlideManager.loadRoundImageLiveList(getContext(),dataBean.getCoverPlot(),ivIcon,5);
        }
        if(!TextUtils.isEmpty(dataBean.getTitle())){
            tvTitle.setText(  dataBean.getTitle());
        }
        if (dataBean.getStatus() == 4){
            tvTime.setText(  "超时未开播");
        }else if(!TextUtils.isEmpty(dataBean.getStartTime())) {
            // The start time is a number string parsed with Long.valueOf. A non-numeric value, or
            // a failure while formatting, is caught here and leaves tvTime untouched. The pattern
            // begins with a space, so the shown time carries a leading blank.
            try {
                String time = DataUtils.getDateTime(Long.valueOf(dataBean.getStartTime() ), " yyyy-MM-dd HH:mm");
                tvTime.setText(time);
                tvTime.setTextColor(Color.parseColor("#99000000"));
            } catch (Exception e) {

            }

        }
    }
}
