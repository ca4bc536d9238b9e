/*
 * Pager title view that scales with paging progress on top of the color fade it inherits: an
 * entering title grows from the minimum scale to full size, and a leaving one shrinks back to it.
 */
package com.zalvarel.ui.adapter;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {
    private float mMinScale = 0.9f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);

            // Linear in enterPercent: with mMinScale 0.9, an enterPercent of 0.5 gives 0.9 + 0.1 *
            // 0.5 = 0.95, and 1 gives full size.
            setScaleX(mMinScale + (1.0f - mMinScale) * enterPercent);
            setScaleY(mMinScale + (1.0f - mMinScale) * enterPercent);

    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // The mirror of onEnter: a leavePercent of 0 keeps 1.0, 0.5 gives 0.95, and 1 reaches
        // mMinScale.
        setScaleX(1.0f + (mMinScale - 1.0f) * leavePercent);
        setScaleY(1.0f + (mMinScale - 1.0f) * leavePercent);

    }

    public float getMinScale() {
        return mMinScale;
    }

    /**
     * Applies from the next onEnter or onLeave call; the scale already on the view is not reset.
     */
    public void setMinScale(float minScale) {
        mMinScale = minScale;
    }
}
