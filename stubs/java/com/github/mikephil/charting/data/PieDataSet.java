// Stand-in for the chart library's pie data set (com.github.mikephil.charting.data.PieDataSet): the
// slices and how PieChart draws them (colours by slice index, values inside or outside the slices).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PieDataSet {

    public enum ValuePosition {
        INSIDE_SLICE,
        OUTSIDE_SLICE
    }

    private final List<PieEntry> mEntries;
    private final String mLabel;
    private List<Integer> mColors = Collections.singletonList(Color.rgb(140, 234, 255));
    private ValuePosition mYValuePosition = ValuePosition.INSIDE_SLICE;
    private float mValueLinePart1Length = 0.3f;
    private float mSelectionShift = 18f;
    private boolean mUsingSliceColorAsValueLineColor;

    public PieDataSet(List<PieEntry> entries, String label) {
        mEntries = entries != null ? entries : new ArrayList<>();
        mLabel = label;
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public void setYValuePosition(ValuePosition position) {
        mYValuePosition = position;
    }

    /** The value line's first part, as a share of the pie's radius. */
    public void setValueLinePart1Length(float length) {
        mValueLinePart1Length = length;
    }

    /** Space (dp) kept around the pie. */
    public void setSelectionShift(float shift) {
        mSelectionShift = shift;
    }

    public void setUsingSliceColorAsValueLineColor(boolean enabled) {
        mUsingSliceColorAsValueLineColor = enabled;
    }

    public List<PieEntry> getEntries() {
        return mEntries;
    }

    public String getLabel() {
        return mLabel;
    }

    /** Colours repeat from the first when there are more slices than colours. */
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public ValuePosition getYValuePosition() {
        return mYValuePosition;
    }

    public float getValueLinePart1Length() {
        return mValueLinePart1Length;
    }

    public float getSelectionShift() {
        return mSelectionShift;
    }

    public boolean isUsingSliceColorAsValueLineColor() {
        return mUsingSliceColorAsValueLineColor;
    }
}
