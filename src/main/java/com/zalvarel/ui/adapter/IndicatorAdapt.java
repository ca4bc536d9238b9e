/*
 * Supplies the tab titles and the underline indicator for a MagicIndicator CommonNavigator, one
 * tab per string in the array given to the constructor. Each title is a
 * ScaleTransitionPagerTitleView, so besides changing color it grows and shrinks as paging moves. A
 * tap on a title reports its index to the registered onTabClickLisenter, and nothing in this
 * adapter switches the page itself.
 */
package com.zalvarel.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class IndicatorAdapt extends CommonNavigatorAdapter {


    /**
     * Kept by reference and read directly by getCount and getTitleView, so it must not be null,
     * and its length fixes the tab count.
     */
    private final String[] mtitles;
    public onTabClickLisenter lisenter;

    public void setOnTabClickLisenter(onTabClickLisenter lisenter) {
        this.lisenter = lisenter;
    }

    @Override
    public int getCount() {
        return mtitles.length;
    }

    public IndicatorAdapt(String[] mtitles) {
        this.mtitles = mtitles;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
        simplePagerTitleView.setText(mtitles[index]);
        simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
        simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        simplePagerTitleView.setNormalColor(Color.parseColor("#999999"));
        simplePagerTitleView.setSelectedColor(Color.parseColor("#333333"));
        simplePagerTitleView.setOnClickListener(v -> {
            if (lisenter!=null){
                lisenter.onTabClick(index);
            }

        });
        return simplePagerTitleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        // MODE_EXACTLY makes the line use the fixed width set below rather than spanning the
        // title. Height, width and radius go in as given, with no dp conversion in this code.
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setLineHeight(8);
        indicator.setLineWidth(20);
        indicator.setRoundRadius(3);
        indicator.setColors(Color.parseColor("#2474FF"));
        return indicator;
    }

    public interface onTabClickLisenter {
        void onTabClick(int index);

    }
}
