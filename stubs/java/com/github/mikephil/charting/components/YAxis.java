// Stand-in for the chart library's y axis (com.github.mikephil.charting.components.YAxis): the grid
// lines, zero line, labels and axis line on one side of a line chart.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class YAxis extends AxisBase {

    private static final int LINE_COUNT = 6;
    private static final float TEXT_SIZE = 10f;

    private final boolean mLeft;
    private boolean mDrawZeroLine;
    private boolean mDrawLabels = true;

    /** left: the axis on the chart's left side, else on its right. */
    public YAxis(boolean left) {
        mLeft = left;
    }

    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public void setGridLineWidth(float width) {
        mGridLineWidth = width;
    }

    /** Space (dp) the labels take beside the chart's content. */
    public float getLabelSpace() {
        return mEnabled && mDrawLabels ? TEXT_SIZE * 3.5f : 0;
    }

    /** Draws the axis beside content, which shows y values from min to max. */
    public void draw(Canvas canvas, RectF content, float min, float max, float density) {
        if (!mEnabled) {
            return;
        }
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.DKGRAY);
        text.setTextSize(TEXT_SIZE * density);
        text.setTextAlign(mLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float textX = mLeft ? content.left - 4 * density : content.right + 4 * density;
        for (int i = 0; i < LINE_COUNT; i++) {
            float value = min + (max - min) * i / (LINE_COUNT - 1);
            float y = content.bottom - content.height() * i / (LINE_COUNT - 1);
            if (mDrawGridLines) {
                line.setColor(mGridColor);
                line.setStrokeWidth(mGridLineWidth * density);
                canvas.drawLine(content.left, y, content.right, y, line);
            }
            if (mDrawLabels) {
                canvas.drawText(defaultText(value), textX, y + TEXT_SIZE * density / 3, text);
            }
        }
        if (mDrawZeroLine && min <= 0 && max >= 0) {
            float y = content.bottom - content.height() * (0 - min) / (max - min);
            line.setColor(Color.GRAY);
            line.setStrokeWidth(density);
            canvas.drawLine(content.left, y, content.right, y, line);
        }
        if (mDrawAxisLine) {
            float x = mLeft ? content.left : content.right;
            line.setColor(mAxisLineColor);
            line.setStrokeWidth(mAxisLineWidth * density);
            canvas.drawLine(x, content.top, x, content.bottom, line);
        }
    }
}
