/*
 * Shows a list of image paths in a full-screen swipeable pager laid over a container, starting at
 * a given index. createView builds one page per path up front, passes pages and paths to
 * PictureViewPagerAdapter and adds the pager to the container. Tapping an image or its background
 * removes the whole pager.
 */
package com.melbevex.gx.ipioffice.backup;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.PictureViewPagerAdapter;
import com.melbevex.gx.ipioffice.view.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

public class PictureViewer {

	private View pagerView;
	private ZoomImageView imageView;
	private List<String> paths;
	private Context context;
	/**
	 * The page selected first in createView.
	 */
	private int startIndex;
	private ViewPager viewPager;

	public PictureViewer(Context context, int startIndex, List<String> paths) {
		this.context = context;
		this.startIndex = startIndex;
		this.paths = paths;
	}

	/**
	 * Same as the other constructor, with the index and the list in swapped order.
	 */
	public PictureViewer(Context context, List<String> paths, int index) {
		this.context = context;
		this.startIndex = index;
		this.paths = paths;
	}

	private View createPage(int index, final ViewGroup parentGroup) {
		View layout = LayoutInflater.from(context).inflate(R.layout.view_full_screen_img, null, false);
		// The field is overwritten for each page, so it ends up holding the last page's image.
		imageView = (ZoomImageView) layout.findViewById(R.id.img_picture);
		RelativeLayout picLayout = (RelativeLayout) layout.findViewById(R.id.full_screen_img_layout);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Removes the whole pager, not just this page.
				parentGroup.removeView(pagerView);
			}
		});
		picLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				parentGroup.removeView(pagerView);
			}
		});

		return layout;
	}

	public View createView(final ViewGroup container) {
		pagerView = LayoutInflater.from(context).inflate(R.layout.picture_view_pager, container, false);
		viewPager = (ViewPager) pagerView.findViewById(R.id.vp_img_picture);
		final ArrayList<View> views = new ArrayList<View>();
		// Every page is created before the pager is shown, one per path.
		for (int i = 0; i < paths.size(); i++) {
			views.add(createPage(i, container));
		}
		PictureViewPagerAdapter adapter = new PictureViewPagerAdapter(views, paths);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(startIndex);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// Zoom on the newly selected page is reset, so it opens at its default scale.
				ZoomImageView imgView = (ZoomImageView) views.get(index).findViewById(R.id.img_picture);
				imgView.reset();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		container.addView(pagerView);
		return pagerView;
	}

}
