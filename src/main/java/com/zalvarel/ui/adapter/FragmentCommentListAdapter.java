/*
 * Binds chat message records for a fragment's comment list. Each row shows a role badge chosen
 * from the sender's room user type, the text decoded from the JSON content, and the display name
 * followed by a colon. Name taps go to a CommentListAdapter.Lisenter, so one listener type serves
 * both comment adapters.
 */
package com.zalvarel.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.zalvarel.R;
import com.zalvarel.bean.MessageContent;
import com.zalvarel.net.entity.MessageRecordResp;

import java.util.List;

public class FragmentCommentListAdapter extends BaseQuickAdapter<MessageRecordResp.ListBean, BaseViewHolder> implements LoadMoreModule {

    public FragmentCommentListAdapter(int layoutResId, @Nullable List<MessageRecordResp.ListBean> data) {
        super(layoutResId, data);
    }

    CommentListAdapter.Lisenter  lisenter;
    Gson gson;

    public CommentListAdapter.Lisenter getLisenter() {
        return lisenter;
    }

    public void setLisenter(CommentListAdapter.Lisenter lisenter) {
        this.lisenter = lisenter;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, MessageRecordResp.ListBean dataBean) {
        // With recycling off, this holder is not returned to the pool for reuse, so the badge
        // visibility and texts set below do not carry over into another row.
        baseViewHolder.setIsRecyclable(false);
        TextView tvContent = baseViewHolder.getView(R.id.tv_content);
        TextView tvName = baseViewHolder.getView(R.id.tv_name);
        TextView tvType = baseViewHolder.getView(R.id.tv_type);
        /*RoomUserType   1主播      3主持人*/
        int roomUserType = dataBean.getRoomUserType();
        // Roles 1 and 3 get a badge text and background; roles 0, 2 and 4 hide the badge; any
        // other value leaves the badge as inflated.
        if(roomUserType == 1) {
            tvType.setText("主播");
            tvType.setBackgroundResource(R.drawable.shap_bg_zhubo);
        }else if(roomUserType == 3){
            tvType.setText("主持人");
            tvType.setBackgroundResource(R.drawable.shap_bg_zhuchiren);
        }else if(roomUserType == 4){
            tvType.setVisibility(View.GONE);
        } else if(roomUserType == 2){
            tvType.setVisibility(View.GONE);
        }else if(roomUserType ==0){
            tvType.setVisibility(View.GONE);
        }
        if(gson==null){
            gson =new Gson();
        }
        if(!TextUtils.isEmpty(dataBean.getContent())){
            try{
                MessageContent messageContent = gson.fromJson(dataBean.getContent(),MessageContent.class);
                if(!TextUtils.isEmpty(messageContent.getContent())){
                    tvContent.setText(messageContent.getContent());
                }
            }catch (Exception e){

            }
        }
        if(!TextUtils.isEmpty(dataBean.getName())){
            // When the name is empty the username is used, and a null username prints as "null:"
            // because string concatenation turns null into that text.
            tvName.setText(  dataBean.getName()+":");
        }else{
            tvName.setText( dataBean.getUsername()+":");
        }
        tvName.setOnClickListener (new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Read at tap time rather than at bind time, so the reported position reflects the
                // row's current place in the adapter.
                int position =baseViewHolder.getAdapterPosition();
                if (lisenter!=null){
                    lisenter.onNameClick(view,position);
                }
            }
        });

    }
    public interface Lisenter{
        void onNameClick(View view, int position);
    }
}
