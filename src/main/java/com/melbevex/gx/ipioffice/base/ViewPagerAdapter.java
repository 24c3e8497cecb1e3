/*
 * Serves a fixed list of prebuilt views as ViewPager pages: each view is added to the container
 * when its page is needed, is its own page key, is matched by identity, and is removed when the
 * pager drops it.
 */
package com.melbevex.gx.ipioffice.base;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager的页面Adapter
 *
 */
public class ViewPagerAdapter extends PagerAdapter{
	
	private List<View> views;
	
	public ViewPagerAdapter(List<View> views){
		this.views = views;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
}
