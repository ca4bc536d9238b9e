/*
 * Shows four statistics fragments in a ViewPager under a tab bar, one tab for each entry of title.
 * onCreate builds the fragment list and initPagerAdapter wires the pager, the tabs and the
 * listeners. A tab click goes through onTabClick to setCurrentItem, the pager's page change then
 * reaches that fragment's onPageSelected, and ViewPagerHelper keeps the tab bar following swipes.
 * title and fragments are matched by index, so both must keep the same order and length.
 */
package com.zalvarel.ui.activities;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.zalvarel.R;
import com.zalvarel.ui.adapter.IndicatorAdapt;
import com.zalvarel.ui.adapter.LivePagerAdapter;
import com.zalvarel.ui.base.BaseActivity;
import com.zalvarel.ui.base.BaseFragment;
import com.zalvarel.ui.fragments.NearlyThreeDaysFragment;
import com.zalvarel.ui.fragments.NearlyThreeMonthsFragment;
import com.zalvarel.ui.fragments.ThisMonthFragment;
import com.zalvarel.ui.fragments.ThisWeekFragment;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * Overall live statistics: the statistics fragments of the last 3, 7, 30 and 90 days in tabs, hosted
 * the way MyLiveActivity hosts its lists. A fragment reloads its figures when its tab is selected.
 */
public class LiveDataStatisticsActivity extends BaseActivity implements IndicatorAdapt.onTabClickLisenter {
    /**
     * Tab labels; entry i names the fragment at index i of fragments.
     */
    String[] title = {"近3天", "近7天", "近30天", "近90天"};
    MagicIndicator mMagicIndicator;
    ViewPager mViewPager;
    List<BaseFragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_data_statistics);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        mMagicIndicator = findViewById(R.id.magic_indicator);
        mViewPager = findViewById(R.id.view_pager);
        // The order of the adds below must match title index by index, since the pager and the tab
        // bar each count positions from 0 on their own.
        fragments = new ArrayList<>();
        fragments.add(new NearlyThreeDaysFragment());
        fragments.add(new ThisWeekFragment());
        fragments.add(new ThisMonthFragment());
        fragments.add(new NearlyThreeMonthsFragment());
        initPagerAdapter(fragments);
    }

    private void initPagerAdapter(List<BaseFragment> fragments) {
        IndicatorAdapt indicatorAdapt = new IndicatorAdapt(title);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the four tabs evenly over the full width instead of a scrolling
        // strip.
        commonNavigator.setAdjustMode(true);
        LivePagerAdapter pagerAdapter = new LivePagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(pagerAdapter);
        mMagicIndicator.setNavigator(commonNavigator);
        commonNavigator.setAdapter(indicatorAdapt);
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
        indicatorAdapt.setOnTabClickLisenter(this);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // This fires only on a change of page, so the first page, shown when the adapter
                // is set, gets no call from here.
                fragments.get(position).onPageSelected();
            }
        });
    }

    @Override
    public void onTabClick(int position) {
        // When position differs from the current page, this also runs the page-change listener
        // above, which tells the fragment.
        mViewPager.setCurrentItem(position);
    }
}
