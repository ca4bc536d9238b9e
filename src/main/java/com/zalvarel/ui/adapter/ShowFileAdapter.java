package com.zalvarel.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalvarel.R;
import com.zalvarel.bean.FileBean;
import com.zalvarel.util.GlideManager;

import java.util.List;

/**
 * The live's detail pictures in a grid, ending with the "add" tile (the item marked last). A
 * picture shows from its server URL, its local path or its content Uri, whichever it has, and has
 * a delete button that reports its position.
 */
public class ShowFileAdapter extends BaseQuickAdapter<FileBean, BaseViewHolder> {

    Lisenter lisenter;

    public ShowFileAdapter(int layoutResId, @Nullable List<FileBean> data) {
        super(layoutResId, data);
    }

    public void setLisenter(Lisenter lisenter) {
        this.lisenter = lisenter;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, FileBean fileBean) {
        ImageView ivImg = baseViewHolder.getView(R.id.iv_file);
        View tvAdd = baseViewHolder.getView(R.id.tv_add);
        View tvDelete = baseViewHolder.getView(R.id.tv_delete);
        if (fileBean.isLast()) {
            tvAdd.setVisibility(View.VISIBLE);
            tvDelete.setVisibility(View.GONE);
            ivImg.setImageDrawable(null);
            return;
        }
        tvAdd.setVisibility(View.GONE);
        tvDelete.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(fileBean.getUrl())) {
            GlideManager.loadImg(getContext(), fileBean.getUrl(), ivImg);
        } else if (!TextUtils.isEmpty(fileBean.getImageurl())) {
            GlideManager.loadImg(getContext(), fileBean.getImageurl(), ivImg);
        } else if (fileBean.getImageUri() != null) {
            Glide.with(getContext()).load(fileBean.getImageUri()).into(ivImg);
        }
        tvDelete.setOnClickListener(v -> {
            if (lisenter != null) {
                lisenter.onDelete(baseViewHolder.getAdapterPosition());
            }
        });
    }

    public interface Lisenter {
        void onDelete(int position);
    }
}
