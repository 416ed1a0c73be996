/*
 * Feeds a ViewPager from two index-aligned lists: the fragment at each index is the page, and the
 * title at the same index is its label. The page count comes from the fragment list alone, so the
 * title list must be at least as long.
 */
package com.ixlelio.wsutils.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixlelio.wsutils.base.WSFragment;

import java.util.ArrayList;

/**
 * Pages of a ViewPager, one fragment each, titled by the index-aligned entry of titles.
 */
public class WSFragmentPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<WSFragment> mFragments;
    private ArrayList<String> mTitles;

    public WSFragmentPagerAdapter(FragmentManager fm, ArrayList<WSFragment> fragments, ArrayList<String> titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the held instance. FragmentPagerAdapter calls this only when no fragment for the
        // position is attached yet.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
