package com.melbevex.gx.ipioffice.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/***
 * 可刷新的View PagerAdapter
 */
public class RefreshableViewPagerAdapter extends PagerAdapter {

    private List<View> views;
    private int pendingRefreshCount;

    public RefreshableViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getItemPosition(Object object) {
        if (pendingRefreshCount > 0) {
            pendingRefreshCount--;
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The list may have shrunk since the page was created, so the page object itself is
        // removed rather than the view now at that position. A caller that passes no object
        // names the page by its position in the list.
        container.removeView(object != null ? (View) object : views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public void notifyDataSetChanged() {
        // Every page gets POSITION_NONE on the next getCount() calls of getItemPosition, so all
        // pages are rebuilt. For example, 3 pages means the next 3 calls return POSITION_NONE.
        pendingRefreshCount = getCount();
        super.notifyDataSetChanged();
    }
}
