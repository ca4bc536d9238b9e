// Stand-in for the chart library's legend (com.github.mikephil.charting.components.Legend): a colour
// square and a label per data set or slice, in rows along the chart's bottom edge.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class Legend {

    private static final float TEXT_SIZE = 11f;
    private static final float FORM_SIZE = 8f;

    private float mYOffset = 3f;

    /** Space (dp) between the legend and the chart's bottom edge. */
    public void setYOffset(float offset) {
        mYOffset = offset;
    }

    /** Draws the entries at the bottom of a width x height chart; returns the height it took. */
    public float draw(Canvas canvas, List<String> labels, List<Integer> colors, float width, float height, float density) {
        if (labels.isEmpty()) {
            return 0;
        }
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.DKGRAY);
        text.setTextSize(TEXT_SIZE * density);
        Paint form = new Paint(Paint.ANTI_ALIAS_FLAG);
        float margin = 5 * density;
        float formSize = FORM_SIZE * density;
        float lineHeight = TEXT_SIZE * density * 1.4f;
        // Lay the entries out in rows first, so the last row ends at the bottom.
        List<Float> xs = new ArrayList<>();
        List<Integer> rows = new ArrayList<>();
        float x = margin;
        int row = 0;
        for (String label : labels) {
            float itemWidth = formSize + margin / 2 + text.measureText(label != null ? label : "") + margin * 2;
            if (x + itemWidth > width && x > margin) {
                row++;
                x = margin;
            }
            xs.add(x);
            rows.add(row);
            x += itemWidth;
        }
        float used = (row + 1) * lineHeight + mYOffset * density;
        float top = height - used;
        for (int i = 0; i < labels.size(); i++) {
            float baseline = top + (rows.get(i) + 1) * lineHeight - lineHeight * 0.3f;
            float left = xs.get(i);
            form.setColor(colors.get(i));
            canvas.drawRect(left, baseline - formSize, left + formSize, baseline, form);
            canvas.drawText(labels.get(i) != null ? labels.get(i) : "", left + formSize + margin / 2, baseline, text);
        }
        return used;
    }
}
