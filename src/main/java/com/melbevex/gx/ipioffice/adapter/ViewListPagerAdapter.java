/*
 * Shows a fixed list of views as pager pages. Each page is the list view at its position, and it
 * serves as its own key, so isViewFromObject is an identity check. Pages are added and removed by
 * the same index, so the list must keep its order while pages are shown.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/***
 * 以View列表作为页面的PagerAdapter
 */
public class ViewListPagerAdapter extends PagerAdapter {

    private List<View> views;

    public ViewListPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return views.size();
    }
}
