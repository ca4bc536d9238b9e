// Stand-in for the chart library's line data set interface
// (com.github.mikephil.charting.interfaces.datasets.ILineDataSet): what LineChart draws a line from.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public interface ILineDataSet {

    List<Entry> getEntries();

    String getLabel();

    int getColor();

    float getLineWidth();

    boolean isDrawCirclesEnabled();

    int getCircleColor();

    boolean isDrawFilledEnabled();

    float getValueTextSize();

    ValueFormatter getValueFormatter();
}
