package com.zalvarel.ui.base;

import androidx.fragment.app.Fragment;

/**
 * Base of the pager fragments. onPageSelected runs when the fragment's page becomes the current
 * one; pages that load lazily override it.
 */
public class BaseFragment extends Fragment {

    public void onPageSelected() {
    }
}
