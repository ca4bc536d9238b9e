// Stand-in for the chart library's x axis (com.github.mikephil.charting.components.XAxis): the axis
// line, grid lines and labels along a line chart's bottom edge.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class XAxis extends AxisBase {

    /**
     * Only BOTTOM here; the library's enum also has TOP, BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE.
     */
    public enum XAxisPosition {
        BOTTOM
    }

    private static final float TEXT_SIZE = 10f;

    private int mLabelCount = 6;
    private boolean mAvoidFirstLastClipping;
    private float mLabelRotationAngle;
    private ValueFormatter mValueFormatter;
    private XAxisPosition mPosition = XAxisPosition.BOTTOM;
    private DashPathEffect mGridDash;
    private float[] mGridDashDp;

    public void setLabelCount(int count) {
        // Not clamped here, unlike the library, which limits the count to 2..25; draw only raises
        // it to at least 2.
        mLabelCount = count;
    }

    /** Keeps the first and last labels inside the chart. */
    public void setAvoidFirstLastClipping(boolean enabled) {
        mAvoidFirstLastClipping = enabled;
    }

    public void setLabelRotationAngle(float angle) {
        mLabelRotationAngle = angle;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public void setAxisLineWidth(float width) {
        mAxisLineWidth = width;
    }

    public void setPosition(XAxisPosition position) {
        // The position is only kept here: draw always puts the axis at the bottom, while the
        // library places it by this value.
        mPosition = position;
    }

    /** Dashed grid lines: dash and gap lengths and phase in dp. */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashDp = new float[]{lineLength, spaceLength, phase};
    }

    /** Space (dp) the labels take below the chart's content. */
    public float getLabelSpace() {
        return mEnabled ? TEXT_SIZE * 2.4f : 0;
    }

    /** Draws the axis along the bottom of content, which shows x values from min to max. */
    public void draw(Canvas canvas, RectF content, float min, float max, float density) {
        if (!mEnabled) {
            return;
        }
        int count = Math.max(2, mLabelCount);
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        if (mDrawGridLines) {
            line.setColor(mGridColor);
            line.setStrokeWidth(mGridLineWidth * density);
            if (mGridDashDp != null) {
                line.setPathEffect(new DashPathEffect(new float[]{mGridDashDp[0] * density, mGridDashDp[1] * density},
                        mGridDashDp[2] * density));
            }
            for (int i = 0; i < count; i++) {
                float x = content.left + content.width() * i / (count - 1);
                canvas.drawLine(x, content.top, x, content.bottom, line);
            }
            line.setPathEffect(null);
        }
        if (mDrawAxisLine) {
            line.setColor(mAxisLineColor);
            line.setStrokeWidth(mAxisLineWidth * density);
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, line);
        }
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.DKGRAY);
        text.setTextSize(TEXT_SIZE * density);
        float baseline = content.bottom + TEXT_SIZE * density * 1.4f;
        for (int i = 0; i < count; i++) {
            // Labels split min..max evenly and label both ends, unlike the library, which rounds
            // the step unless the count is forced.
            float value = min + (max - min) * i / (count - 1);
            String label = mValueFormatter != null ? mValueFormatter.getFormattedValue(value) : defaultText(value);
            float x = content.left + content.width() * i / (count - 1);
            Paint.Align align = Paint.Align.CENTER;
            if (mAvoidFirstLastClipping && i == 0) {
                align = Paint.Align.LEFT;
            } else if (mAvoidFirstLastClipping && i == count - 1) {
                align = Paint.Align.RIGHT;
            }
            text.setTextAlign(align);
            canvas.save();
            canvas.rotate(mLabelRotationAngle, x, baseline);
            canvas.drawText(label, x, baseline, text);
            canvas.restore();
        }
    }
}
