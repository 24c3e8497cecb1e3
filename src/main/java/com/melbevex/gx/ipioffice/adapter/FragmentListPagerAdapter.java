/*
 * Serves a caller-supplied list of fragments as pager pages. The list is kept by reference, so its
 * size sets the page count and each position maps to the fragment at that index.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/***
 * 以Fragment列表作为页面的Adapter
 */
public class FragmentListPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Reports the list size, so indexes passed to getItem stay below it.
     */
    @Override
    public int getCount() {
        return fragments.size();
    }

}
