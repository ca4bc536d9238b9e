// Stand-in for the chart library's value formatter (com.github.mikephil.charting.formatter
// .ValueFormatter): turns a value into the text a chart draws for it.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
