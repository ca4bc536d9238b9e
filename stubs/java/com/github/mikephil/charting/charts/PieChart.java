// Stand-in for the chart library's pie chart (com.github.mikephil.charting.charts.PieChart): keeps
// its PieData and draws from it one plain slice per entry (its share of the sum, colours by index),
// the centre hole, entry labels and value texts if asked, the legend and the description.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends Chart {

    private PieData mData;
    private boolean mDrawHole = true;
    private boolean mDrawEntryLabels = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        mData = data;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getDataSet().getEntries().isEmpty()) {
            drawNoData(canvas);
            return;
        }
        float d = mDensity;
        PieDataSet set = mData.getDataSet();
        List<PieEntry> entries = set.getEntries();
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            labels.add(entries.get(i).getLabel());
            colors.add(set.getColor(i));
        }
        float legendHeight = mLegend.draw(canvas, labels, colors, getWidth(), getHeight(), d);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - legendHeight;
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        boolean outside = set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        float radius = Math.min(width, height) / 2 - set.getSelectionShift() * d;
        if (outside) {
            radius = (radius - 24 * d) / (1 + set.getValueLinePart1Length());
        }
        float sum = mData.getYValueSum();
        if (radius <= 0 || sum <= 0) {
            mDescription.draw(canvas, getWidth(), getHeight(), d);
            return;
        }
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float angle = 270;
        float[] middles = new float[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getValue() / sum * 360;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            middles[i] = angle + sweep / 2;
            angle += sweep;
        }
        // Only the white hole at half the radius is drawn here; the chart library also draws a
        // translucent ring just outside the hole by default.
        if (mDrawHole) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * 0.5f, paint);
        }
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTextSize(12 * d);
        text.setTextAlign(Paint.Align.CENTER);
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(d);
        float inner = mDrawHole ? 0.75f : 0.6f;
        for (int i = 0; i < entries.size(); i++) {
            double rad = Math.toRadians(middles[i]);
            float cos = (float) Math.cos(rad);
            float sin = (float) Math.sin(rad);
            if (mDrawEntryLabels && entries.get(i).getLabel() != null) {
                text.setColor(Color.WHITE);
                text.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(entries.get(i).getLabel(), cx + cos * radius * inner, cy + sin * radius * inner, text);
            }
            if (!mData.isDrawValuesEnabled()) {
                continue;
            }
            float value = entries.get(i).getValue();
            String valueText = mData.getValueFormatter() != null
                    ? mData.getValueFormatter().getFormattedValue(value) : String.valueOf(value);
            if (outside) {
                float end = radius * (1 + set.getValueLinePart1Length());
                float ex = cx + cos * end;
                float ey = cy + sin * end;
                float tx = ex + (cos >= 0 ? 8 : -8) * d;
                line.setColor(set.isUsingSliceColorAsValueLineColor() ? set.getColor(i) : Color.BLACK);
                canvas.drawLine(cx + cos * radius, cy + sin * radius, ex, ey, line);
                canvas.drawLine(ex, ey, tx, ey, line);
                text.setColor(Color.DKGRAY);
                text.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(valueText, tx + (cos >= 0 ? 2 : -2) * d, ey + 4 * d, text);
            } else {
                float below = mDrawEntryLabels ? 14 * d : 0;
                // Values inside slices are always white here; the chart library draws them in the
                // data set's value text colour, which defaults to black.
                text.setColor(Color.WHITE);
                text.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(valueText, cx + cos * radius * inner, cy + sin * radius * inner + below, text);
            }
        }
        mDescription.draw(canvas, getWidth(), getHeight(), d);
    }
}
