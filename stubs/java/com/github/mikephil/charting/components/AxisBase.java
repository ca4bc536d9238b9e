// Stand-in for the chart library's axis base (com.github.mikephil.charting.components.AxisBase): the
// settings both axes of a line chart share.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class AxisBase {

    protected boolean mEnabled = true;
    protected boolean mDrawAxisLine = true;
    protected boolean mDrawGridLines = true;
    protected boolean mHasMinimum;
    protected float mMinimum;
    protected int mAxisLineColor = Color.GRAY;
    protected float mAxisLineWidth = 1f;
    protected int mGridColor = Color.rgb(222, 222, 222);
    protected float mGridLineWidth = 1f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    /** Starts the axis at this value instead of at the data's lowest value. */
    public void setAxisMinimum(float min) {
        mHasMinimum = true;
        mMinimum = min;
    }

    /** The axis' start: the minimum set, or else dataMin. */
    public float getAxisMinimum(float dataMin) {
        return mHasMinimum ? mMinimum : dataMin;
    }

    static String defaultText(float value) {
        return value == (int) value ? String.valueOf((int) value) : String.format("%.1f", value);
    }
}
