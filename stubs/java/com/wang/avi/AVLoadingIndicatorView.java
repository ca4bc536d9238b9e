// Stand-in for the loading indicator library's view (com.wang.avi.AVLoadingIndicatorView): a row of
// three dots that show() makes visible and hide() takes away.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.rgb(0x24, 0x74, 0xFF));
    }

    public void show() {
        // Shows at once, while the library delays show() briefly and keeps the view up for a
        // minimum time before hide().
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth() / 8f, getHeight() / 2f);
        for (int i = 0; i < 3; i++) {
            canvas.drawCircle(getWidth() * (i + 1) / 4f, getHeight() / 2f, radius, mPaint);
        }
    }
}
