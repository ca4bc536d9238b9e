// Stand-in for the chart library's line chart (com.github.mikephil.charting.charts.LineChart): keeps
// its LineData and draws from it the axes, one plain line per data set (with circles, fill and value
// texts as the set asks), the legend and the description.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends Chart {

    private LineData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(true);
    private final YAxis mAxisRight = new YAxis(false);
    private boolean mDrawGridBackground = true;
    private boolean mDrawBorders;
    private boolean mDoubleTapToZoomEnabled = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    /** Draws again after the data changed. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    /**
     * The value is only kept here, unlike the chart library, where double tapping the chart zooms
     * in.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            drawNoData(canvas);
            return;
        }
        float d = mDensity;
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (ILineDataSet set : mData.getDataSets()) {
            labels.add(set.getLabel());
            colors.add(set.getColor());
        }
        float legendHeight = mLegend.draw(canvas, labels, colors, getWidth(), getHeight(), d);
        RectF content = new RectF(
                getPaddingLeft() + (8 + mAxisLeft.getLabelSpace()) * d,
                getPaddingTop() + 12 * d,
                getWidth() - getPaddingRight() - (8 + mAxisRight.getLabelSpace()) * d,
                getHeight() - getPaddingBottom() - legendHeight - (4 + mXAxis.getLabelSpace()) * d);
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        float xMin = mXAxis.getAxisMinimum(mData.getXMin());
        float xMax = Math.max(mData.getXMax(), xMin + 1e-3f);
        // Without a set minimum the axis starts exactly at the lowest value, so the lowest point
        // sits on the bottom edge; the chart library leaves 10% space below by default, as the
        // stub does above.
        float yMin = mAxisLeft.getAxisMinimum(mData.getYMin());
        float yMax = mData.getYMax() > yMin ? mData.getYMax() : yMin + 1;
        yMax += (yMax - yMin) * 0.1f;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (mDrawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        mAxisLeft.draw(canvas, content, yMin, yMax, d);
        mAxisRight.draw(canvas, content, yMin, yMax, d);
        mXAxis.draw(canvas, content, xMin, xMax, d);

        for (ILineDataSet set : mData.getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) {
                continue;
            }
            Path line = new Path();
            for (int i = 0; i < entries.size(); i++) {
                float x = px(entries.get(i).getX(), content, xMin, xMax);
                float y = py(entries.get(i).getY(), content, yMin, yMax);
                if (i == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            // The fill uses the line's colour at alpha 85 here, while the chart library fills with
            // the set's own fill colour, which defaults to a light blue rather than the line
            // colour.
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(px(entries.get(entries.size() - 1).getX(), content, xMin, xMax), content.bottom);
                fill.lineTo(px(entries.get(0).getX(), content, xMin, xMax), content.bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * d);
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Value texts take the line's colour here; in the chart library they take the set's
            // value text colour, which defaults to black.
            text.setColor(set.getColor());
            text.setTextSize(set.getValueTextSize() * d);
            text.setTextAlign(Paint.Align.CENTER);
            for (Entry e : entries) {
                float x = px(e.getX(), content, xMin, xMax);
                float y = py(e.getY(), content, yMin, yMax);
                // Circles are solid dots of radius 4 dp here, with no inner hole, unlike the chart
                // library, which draws a hole in each circle by default.
                if (set.isDrawCirclesEnabled()) {
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, 4 * d, paint);
                }
                String value = set.getValueFormatter() != null
                        ? set.getValueFormatter().getFormattedValue(e.getY()) : String.valueOf(e.getY());
                canvas.drawText(value, x, y - 5 * d, text);
            }
        }
        if (mDrawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(d);
            canvas.drawRect(content, paint);
        }
        mDescription.draw(canvas, getWidth(), getHeight(), d);
    }

    private static float px(float x, RectF content, float min, float max) {
        return content.left + (x - min) / (max - min) * content.width();
    }

    private static float py(float y, RectF content, float min, float max) {
        return content.bottom - (y - min) / (max - min) * content.height();
    }
}
