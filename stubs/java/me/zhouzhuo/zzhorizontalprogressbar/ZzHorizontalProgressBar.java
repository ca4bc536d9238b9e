// Stand-in for the progress bar library's view
// (me.zhouzhuo.zzhorizontalprogressbar.ZzHorizontalProgressBar): a rounded horizontal bar filled to
// progress / max.
package me.zhouzhuo.zzhorizontalprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ZzHorizontalProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mMax = 100;
    private int mProgress;

    public ZzHorizontalProgressBar(Context context) {
        this(context, null);
    }

    public ZzHorizontalProgressBar(Context context, AttributeSet attrs) {
        // XML attributes for colours, max and progress are ignored here, unlike the library, which
        // reads them.
        super(context, attrs);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        mPaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, mPaint);
        if (mMax > 0 && mProgress > 0) {
            mPaint.setColor(Color.rgb(0x24, 0x74, 0xFF));
            canvas.drawRoundRect(new RectF(0, 0, getWidth() * mProgress / (float) mMax, getHeight()), radius, radius, mPaint);
        }
    }
}
