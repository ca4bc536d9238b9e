// Stand-in for the chart library's description (com.github.mikephil.charting.components.Description):
// a text a chart writes in its bottom right corner.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

public class Description {

    private boolean mEnabled = true;
    private String mText = "";
    private int mTextColor = Color.BLACK;
    private float mTextSize = 8f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    /** Text size in dp. */
    public void setTextSize(float size) {
        mTextSize = size;
    }

    /** Writes the text in the bottom right corner of a width x height chart. */
    public void draw(Canvas canvas, float width, float height, float density) {
        if (!mEnabled || TextUtils.isEmpty(mText) || mTextSize <= 0) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mTextColor);
        paint.setTextSize(mTextSize * density);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(mText, width - 5 * density, height - 5 * density, paint);
    }
}
