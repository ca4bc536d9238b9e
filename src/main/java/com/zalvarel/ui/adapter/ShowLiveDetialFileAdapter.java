/*
 * Binds each String as an image URL into iv_file through GlideManager; unlike ShowFileAdapter, it
 * has no add tile and no delete control.
 */
package com.zalvarel.ui.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalvarel.R;
import com.zalvarel.util.GlideManager;

import java.util.List;

/**
 * The live's detail pictures, one image URL per item.
 */
public class ShowLiveDetialFileAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public ShowLiveDetialFileAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, String url) {
        ImageView ivImg = baseViewHolder.getView(R.id.iv_file);
        GlideManager.loadImg(getContext(), url, ivImg);
    }
}
