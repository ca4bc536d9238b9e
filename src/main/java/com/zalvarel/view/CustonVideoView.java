/*
 * A VideoView that sizes itself only from the parent's measure specs, ignoring the video's own
 * dimensions.
 */
package com.zalvarel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustonVideoView extends VideoView {

    public CustonVideoView(Context context) {
        super(context, null);
    }

    public CustonVideoView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public CustonVideoView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with 0 takes the spec size for EXACTLY or AT_MOST and 0 for UNSPECIFIED,
        // so the view fills the space it is offered.
        setMeasuredDimension(
            getDefaultSize(0, widthMeasureSpec),
            getDefaultSize(0, heightMeasureSpec));
    }
}
