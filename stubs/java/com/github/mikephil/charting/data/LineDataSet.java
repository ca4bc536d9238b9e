// Stand-in for the chart library's line data set (com.github.mikephil.charting.data.LineDataSet):
// the points of one line and how LineChart draws them (colour, width, circles, fill, value texts).
// Highlighting needs touch, which the stand-in chart does not take, so those settings are only kept.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {

    private List<Entry> mEntries;
    private final String mLabel;
    private int mColor = Color.rgb(140, 234, 255);
    private float mLineWidth = 2.5f;
    private boolean mDrawCircles = true;
    private int mCircleColor = mColor;
    private boolean mDrawFilled;
    private float mValueTextSize = 9f;
    private ValueFormatter mValueFormatter;
    private boolean mHighlightEnabled = true;
    private float mHighlightLineWidth = 0.5f;
    private int mHighLightColor = Color.rgb(255, 187, 115);

    public LineDataSet(List<Entry> entries, String label) {
        mEntries = entries != null ? entries : new ArrayList<>();
        mLabel = label;
    }

    public void setValues(List<Entry> values) {
        mEntries = values != null ? values : new ArrayList<>();
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setLineWidth(float width) {
        // Stored as given, unlike the library, which clamps the width to 0..10 and turns dp into
        // pixels.
        mLineWidth = width;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    public void setValueTextSize(float size) {
        // Kept in the given unit, while the library turns this size from dp into pixels.
        mValueTextSize = size;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public void setHighlightLineWidth(float width) {
        mHighlightLineWidth = width;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    @Override
    public List<Entry> getEntries() {
        return mEntries;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    @Override
    public int getCircleColor() {
        return mCircleColor;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    @Override
    public float getValueTextSize() {
        return mValueTextSize;
    }

    @Override
    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }
}
