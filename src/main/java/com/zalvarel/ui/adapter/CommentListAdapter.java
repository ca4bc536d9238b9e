/*
 * Binds chat message records to rows of a paged list: each row shows the text decoded from the
 * record's JSON content and the sender's display name, and a tap on the name is passed to the
 * registered Lisenter with the row's position. Implementing LoadMoreModule lets the base adapter
 * attach its load-more support to this list.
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

public class CommentListAdapter extends BaseQuickAdapter<MessageRecordResp.ListBean, BaseViewHolder>  implements LoadMoreModule {

    public CommentListAdapter(int layoutResId, @Nullable List<MessageRecordResp.ListBean> data) {
        super(layoutResId, data);
    }

    Lisenter lisenter;
    /**
     * Built lazily on the first bind and then reused for every later row.
     */
    Gson gson;

    public Lisenter getLisenter() {
        return lisenter;
    }

    public void setLisenter(Lisenter lisenter) {
        this.lisenter = lisenter;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, MessageRecordResp.ListBean dataBean) {
        TextView tvContent = baseViewHolder.getView(R.id.tv_content);
        TextView tvName = baseViewHolder.getView(R.id.tv_name);
        // Read once at bind time, so the name click below reports the position the row had when it
        // was last bound, not any place it moved to without a rebind.
        int position =baseViewHolder.getAdapterPosition();
        if(gson==null){
            gson =new Gson();
        }
        if(!TextUtils.isEmpty(dataBean.getContent())){
            try{
                // A parse failure, or a MessageContent whose own content is empty, leaves
                // tvContent as it was.
                MessageContent messageContent = gson.fromJson(dataBean.getContent(),MessageContent.class);
                if(!TextUtils.isEmpty(messageContent.getContent())){
                    tvContent.setText(messageContent.getContent());
                }
            }catch (Exception e){

            }
        }
        // The name is preferred; when it is empty the username is shown as given, even if that is
        // null or empty too.
        if(!TextUtils.isEmpty(dataBean.getName())){
            tvName.setText(  dataBean.getName());
        }else{
            tvName.setText( dataBean.getUsername());
        }
        tvName.setOnClickListener(view -> {
            if (lisenter!=null){
                lisenter.onNameClick(tvName,position);
            }
        });

    }

    public interface Lisenter{
        void onNameClick(View view,int position);
    }
}
