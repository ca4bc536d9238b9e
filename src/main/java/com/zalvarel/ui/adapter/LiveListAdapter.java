/*
 * Binds upcoming and ongoing live sessions to rows of a paged list: cover, title, a time line and
 * an action button. The time line shows a fixed label for status 2 or 5. Otherwise it formats the
 * start time and, while the current clock falls inside the session window, replaces it with
 * another fixed label in red. The button's text and background follow the viewer's room user type.
 */
package com.zalvarel.ui.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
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

public class LiveListAdapter extends BaseQuickAdapter<LiveListResp.MapBean.DataBean, BaseViewHolder> implements LoadMoreModule {

    public LiveListAdapter(int layoutResId, @Nullable List<LiveListResp.MapBean.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, LiveListResp.MapBean.DataBean dataBean) {
        ImageView ivIcon = baseViewHolder.getView(R.id.iv_icon);
        TextView tvTitle = baseViewHolder.getView(R.id.tv_title);
        TextView tvTime = baseViewHolder.getView(R.id.tv_time);
        TextView tvClassify = baseViewHolder.getView(R.id.tv_classify);

        if(!TextUtils.isEmpty(dataBean.getCoverPlot())){
            GlideManager.loadRoundImage(getContext(),dataBean.getCoverPlot(),ivIcon,5);
        }
        if(!TextUtils.isEmpty(dataBean.getTitle())){
            tvTitle.setText(  dataBean.getTitle());
        }
        int status = dataBean.getStatus();
        if (status == 2 || status == 5){
            tvTime.setText(  "直播中");
            tvTime.setTextColor(Color.parseColor("#99000000"));
        }else if(!TextUtils.isEmpty(dataBean.getStartTime())) {
            // The start time is treated as epoch milliseconds, the same unit as
            // System.currentTimeMillis below. Nothing in this method catches the exception
            // Long.valueOf throws on a non-numeric value.
            String time = DataUtils.getDateTime(Long.valueOf(dataBean.getStartTime() ), " yyyy-MM-dd HH:mm");

            long currentTimeMillis = System.currentTimeMillis();
            long live_time=Long.valueOf(dataBean.getStartTime());
            // The duration is added in minutes, since times 60 times 1000 turns it into
            // milliseconds. Example: a start of 1,000,000 and a duration of 30 give an end of
            // 1,000,000 + 1,800,000 = 2,800,000.
            long live_end_time=Long.valueOf(dataBean.getStartTime() ) + dataBean.getDuration() * 60 * 1000;
            Log.e("LiveListAdapter","live_time: "+live_time+"  live_end_time:  "+live_end_time+"  currentTimeMillis: "+currentTimeMillis +"getDuration:  "  +dataBean.getDuration()+"ccha: "+(live_end_time-currentTimeMillis));
            // Both bounds are strict. In the example, a clock of 2,000,000 shows the red label,
            // while exactly 1,000,000, exactly 2,800,000, or any time outside the window shows the
            // formatted start time.
            if (currentTimeMillis > live_time && currentTimeMillis < live_end_time){
                tvTime.setText("已过直播时间");
                tvTime.setTextColor(Color.parseColor("#FF0000"));
            }else{
                tvTime.setText(time);
                tvTime.setTextColor(Color.parseColor("#99000000"));
            }

        }
        // Role 1 gets the go-live button and role 3 the go-host button. Other roles get the button
        // as inflated, also on a holder that showed another row before.
        int roomUserType = dataBean.getRoomUserType();
        if(roomUserType == 1){
            tvClassify.setText("去直播");
            tvClassify.setBackgroundResource(R.drawable.bg_button_live_to_live);

        }else if(roomUserType == 3){
            tvClassify.setText("去主持");
            tvClassify.setBackgroundResource(R.drawable.bg_button_live_to_zhuchi);

        }else{
            // Every role other than 1 and 3, including 0 and negative values, lands here, so each
            // bind sets both the button's text and its background.
            tvClassify.setText("查看");
            tvClassify.setBackgroundResource(R.drawable.bg_gred);
        }
    }
}
