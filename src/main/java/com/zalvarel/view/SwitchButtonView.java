/*
 * Draws an animated on/off switch whose height is set to 0.55 of its width. A touch-down flips
 * checked, resets mAnimate to 1, redraws and tells the listener; each onDraw then lowers mAnimate
 * by 0.1 and derives both the overlay scale and the knob offset from it, requesting another frame
 * while mScale is above zero. setChecked only changes the flag, with no animation and no listener
 * call.
 */
package com.zalvarel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalvarel.R;

public class SwitchButtonView extends View {

    private static final double MBTNHEIGHT = 0.55;
    private static final int OFFSET = 3;

    private final Paint mPaint = new Paint();
    private int mHeight;
    private float mAnimate = 0;
    private float mScale;
    private boolean checked = false;
    OnSBVCheckedChangeListener OnCheckedChanged;
    private int mSelectColor;

    public SwitchButtonView(Context context) {
        this(context, null);
    }

    public SwitchButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButtonView);
        Integer color = Color.parseColor("#2eaa57");
        // Green is used when it is not set.
        mSelectColor = a.getColor(R.styleable.SwitchButtonView_selectColor, color);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height ignores its spec; for example, width 200 gives 200 * 0.55 = 110 after truncation,
        // and mHeight keeps it for the corner radii.
        setMeasuredDimension(width, mHeight = (int) (width * MBTNHEIGHT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setColor(mSelectColor);
        Rect rect = new Rect(0, 0, getWidth(), getHeight());
        RectF rectSelect = new RectF(rect);
        canvas.drawRoundRect(rectSelect, mHeight / 2, mHeight / 2, mPaint);
        canvas.save();
        mPaint.setColor(Color.parseColor("#F2F5FA"));
        // Steps 1.0 down by 0.1 per frame, clamped at 0, so a toggle animates over about ten
        // frames.
        mAnimate = mAnimate - 0.1f > 0 ? mAnimate - 0.1f : 0;
        mScale = checked ? mAnimate : 1 - mAnimate;
        // The light overlay shrinks toward, or grows from, the knob's right-hand resting centre;
        // at 200x110 the pivot is (145, 55). Scale 0 reveals the colored track, and scale 1 covers
        // it.
        canvas.scale(mScale, mScale, getWidth() - (getHeight() / 2), rect.centerY());
        canvas.drawRoundRect(rectSelect, mHeight / 2, mHeight / 2, mPaint);
        mPaint.setColor(Color.WHITE);
        Rect rectUnSelect = new Rect(OFFSET, OFFSET, getWidth() - OFFSET, getHeight() - OFFSET);
        RectF rectFUnSelect = new RectF(rectUnSelect);
        canvas.drawRoundRect(rectFUnSelect, (mHeight - 8) / 2, (mHeight - 8) / 2, mPaint);
        canvas.restore();
        // The knob offset runs between 0 and width minus height, which is 90 px at 200x110; when
        // checked the knob moves right as mAnimate falls, and when unchecked it moves left.
        canvas.translate((getWidth() - getHeight()) * (!checked ? mAnimate : 1 - mAnimate), 0);
        mPaint.setColor(Color.parseColor("#e6e6e6"));
        canvas.drawCircle(getHeight() / 2, getHeight() / 2, getHeight() / 2 - 1, mPaint);
        mPaint.setColor(Color.WHITE);
        // Drawn 2 px smaller than the gray circle, leaving a gray rim.
        canvas.drawCircle(getHeight() / 2, getHeight() / 2, getHeight() / 2 - 3, mPaint);
        if (mScale > 0) {
            mPaint.reset();
            invalidate();
        }
    }

    public void setChecked(boolean check) {
        this.checked = check;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mAnimate = 1.0f;
            checked = !checked;
            invalidate();
            if (OnCheckedChanged != null) {
                OnCheckedChanged.OnSVBCheckedChanged(checked);
            }
        }
        // Returning false means this view does not receive the rest of the gesture, so only
        // ACTION_DOWN toggles the switch.
        return false;
    }

    public void setOnCheckedChanged(OnSBVCheckedChangeListener listener) {
        this.OnCheckedChanged = listener;
    }

    public interface OnSBVCheckedChangeListener {
        void OnSVBCheckedChanged(boolean bool);
    }
}
