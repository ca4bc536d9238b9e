// Stand-in for the chart library's chart base view (com.github.mikephil.charting.charts.Chart): the
// description, legend and "no data" text that LineChart and PieChart share. The stand-in charts
// take no touch input; the touch setting is only kept.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;

/**
 * Not generic and a plain View here, unlike the chart library's Chart, which is a generic
 * ViewGroup over its data type, so setData and getData are declared in each subclass instead.
 */
public abstract class Chart extends View {

    protected Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected final float mDensity;
    private String mNoDataText = "No chart data available.";
    private int mNoDataTextColor = Color.rgb(247, 189, 51);
    private boolean mTouchEnabled = true;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public void setDescription(Description description) {
        mDescription = description;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextColor(int color) {
        mNoDataTextColor = color;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    protected void drawNoData(Canvas canvas) {
        if (TextUtils.isEmpty(mNoDataText)) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mNoDataTextColor);
        paint.setTextSize(12 * mDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, paint);
    }
}
