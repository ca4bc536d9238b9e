package com.zalvarel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustonVideoView extends VideoView {

    public CustonVideoView(Context context) {
        super(context, null);
    }

    public CustonVideoView(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet, 0);
    }

    public CustonVideoView(Context context, AttributeSet paramAttributeSet,
                           int paramInt) {
        super(context, paramAttributeSet, paramInt);

    }

    @Override
    protected void onMeasure(int paramInt1, int paramInt2) {
        // Ignores the video's aspect ratio and takes whatever size the parent offers on each axis,
        // so the video stretches. An UNSPECIFIED spec yields 0.
        setMeasuredDimension(
            getDefaultSize(0, paramInt1),
            getDefaultSize(0, paramInt2));
    }
}
