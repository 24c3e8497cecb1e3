package com.melbevex.gx.ipioffice.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.n;
import android.support.v4.app.p;

import java.util.List;

/***
 * 以Fragment列表作为页面的Adapter
 */
public class FragmentListPagerAdapter extends p {
    private List<Fragment> fragments;

    public FragmentListPagerAdapter(n fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment a(int position) {
        return fragments.get(position);
    }

    /**
     * Reports the list size, so indexes passed to a stay below it.
     */
    @Override
    public int b() {
        return fragments.size();
    }

}
