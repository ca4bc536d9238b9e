// Stand-in for the chart library's pie chart data (com.github.mikephil.charting.data.PieData): one
// pie data set, whether its values are drawn and how they are written.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class PieData {

    private final PieDataSet mDataSet;
    private boolean mDrawValues = true;
    private ValueFormatter mValueFormatter;

    public PieData(PieDataSet dataSet) {
        mDataSet = dataSet;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public PieDataSet getDataSet() {
        return mDataSet;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public float getYValueSum() {
        float sum = 0;
        for (PieEntry e : mDataSet.getEntries()) {
            sum += e.getValue();
        }
        return sum;
    }
}
