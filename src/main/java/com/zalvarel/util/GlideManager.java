package com.zalvarel.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * Loads images from URLs or file paths into ImageViews through Glide.
 */
public class GlideManager {

    public static void loadImg(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Cut to a circle, for portraits.
     */
    public static void loadRoundImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).transform(new CircleCrop()).into(imageView);
    }

    /**
     * Rounded corners of the given radius in dp.
     */
    public static void loadRoundImage(Context context, String url, ImageView imageView, int radius) {
        Glide.with(context).load(url)
                .transform(new RoundedCorners(DisplayUtil.dp2px(context, radius)))
                .into(imageView);
    }

    /**
     * Fills the list cover (cropped to the view) with rounded corners of the given radius in dp.
     */
    public static void loadRoundImageLiveList(Context context, String url, ImageView imageView, int radius) {
        Glide.with(context).load(url)
                .transform(new CenterCrop(), new RoundedCorners(DisplayUtil.dp2px(context, radius)))
                .into(imageView);
    }
}
