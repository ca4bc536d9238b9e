// Stand-in for MagicIndicator's line indicator
// (net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator): a
// rounded line along the bottom under the selected title that slides with the pager. It is as wide
// as the title, or lineWidth in MODE_EXACTLY; sizes are in pixels.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {

    public static final int MODE_EXACTLY = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mMode;
    private float mLineHeight;
    private float mLineWidth;
    private float mRoundRadius;
    private List<Integer> mColors = Arrays.asList(Color.BLACK);
    private List<Rect> mTitleBounds = new ArrayList<>();
    private int mPosition;
    private float mPositionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        mLineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        mMode = mode;
        invalidate();
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
        invalidate();
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
        invalidate();
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
        invalidate();
    }

    /** The line takes the colours in turn by page. */
    public void setColors(Integer... colors) {
        mColors = Arrays.asList(colors);
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mPositionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
        mPositionOffset = 0;
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleBounds) {
        mTitleBounds = titleBounds;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTitleBounds.isEmpty() || mColors.isEmpty()) {
            return;
        }
        Rect current = mTitleBounds.get(Math.min(mPosition, mTitleBounds.size() - 1));
        Rect next = mTitleBounds.get(Math.min(mPosition + 1, mTitleBounds.size() - 1));
        float centerX = current.exactCenterX() + (next.exactCenterX() - current.exactCenterX()) * mPositionOffset;
        // Any mode other than MODE_EXACTLY spans the whole title here, while the library's
        // wrap-content mode uses only the text's width.
        float width = mMode == MODE_EXACTLY ? mLineWidth
                : current.width() + (next.width() - current.width()) * mPositionOffset;
        // Takes the page's colour outright, where the library blends it toward the next page's
        // colour by the offset.
        mPaint.setColor(mColors.get(mPosition % mColors.size()));
        RectF line = new RectF(centerX - width / 2, getHeight() - mLineHeight, centerX + width / 2, getHeight());
        canvas.drawRoundRect(line, mRoundRadius, mRoundRadius, mPaint);
    }
}
