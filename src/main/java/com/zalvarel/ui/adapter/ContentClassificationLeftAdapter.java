/*
 * Binds the left-hand list of classification categories. Each row shows its name; the selected
 * entry gets a visible line view and blue text, and the rest hide the line and use black text.
 */
package com.zalvarel.ui.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalvarel.R;
import com.zalvarel.bean.ContentClassificationLeftBean;

import java.util.List;

public class ContentClassificationLeftAdapter extends BaseQuickAdapter<ContentClassificationLeftBean, BaseViewHolder> {


    public ContentClassificationLeftAdapter(int layoutResId,  @Nullable List<ContentClassificationLeftBean> data) {
        super(layoutResId, data);
    }


    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, ContentClassificationLeftBean dataBean) {
        TextView tvName = baseViewHolder.getView(R.id.tv_name);
        View tvLine = baseViewHolder.getView(R.id.tv_line);
        if(!TextUtils.isEmpty(dataBean.getName())){
            tvName.setText(  dataBean.getName());
        }
        if(dataBean.isSelected()) {
            tvLine.setVisibility(View.VISIBLE);
            tvName.setTextColor(Color.parseColor("#2474FF"));
        }else{
            // INVISIBLE rather than GONE keeps the line's space, so the row's layout stays the
            // same whether it is selected or not.
            tvLine.setVisibility(View.INVISIBLE);
            tvName.setTextColor(Color.parseColor("#000000"));

        }

    }
}
