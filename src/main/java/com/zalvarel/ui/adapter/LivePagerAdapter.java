package com.zalvarel.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zalvarel.ui.base.BaseFragment;

import java.util.List;

/**
 * One page per fragment, in list order.
 */
public class LivePagerAdapter extends FragmentPagerAdapter {

    private final List<BaseFragment> fragments;

    public LivePagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Each fragment is its own page: a screen that builds a new list (the compere page, when the
     * room's status changes) gets its new fragments, not the old ones kept under the same position.
     */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
