/*
 * Shows a full-screen, five-page swipe guide with a row of dot indicators in which only the
 * current page's dot is white. Back is swallowed, so tapping the fifth page is the only way out.
 * That tap records in the config prefs that the first run is over, opens the login screen, and
 * finishes the guide.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.RefreshableViewPagerAdapter;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 	引导页
 */
public class GuideActivty extends Activity implements View.OnClickListener{
	
	/**
	 * One dot per page, in page order, so a ViewPager position can index this array directly.
	 */
	private ImageView[] dots;
	
	/**五页view引导页*/
	private List<View> pages;
	private RefreshableViewPagerAdapter pagerAdapter;
	private View guidePage1;
	private View guidePage2;
	private View guidePage3;
	private View guidePage4;
	private View guidePage5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.getInstance().pushActivity(this);
		// Window features must be requested before setContentView, which is why these two calls
		// come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉状态栏
		setContentView(R.layout.guide_layout);
		initPages();
		initPager();
	}
	
	@Override
	protected void onDestroy() {
		ActivityStackManager.getInstance().popActivity(this);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the guide can only be left by tapping the last page. Other keys
		// keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		ActivityStackManager.getInstance().setContext(this);
		super.onResume();
	}
	
	/**
	 * Page order in the list is the order of the swipe. Only the fifth page gets a click listener,
	 * which is what makes it the exit.
	 */
	private void initPages() {
		LayoutInflater inflater = LayoutInflater.from(this);
		pages = new ArrayList<View>();
		guidePage1 = inflater.inflate(R.layout.guide_01, null);
		pages.add(guidePage1);
		guidePage2 = inflater.inflate(R.layout.guide_02, null);
		pages.add(guidePage2);
		guidePage3 = inflater.inflate(R.layout.guide_03, null);
		pages.add(guidePage3);
		guidePage4 = inflater.inflate(R.layout.guide_04, null);
		pages.add(guidePage4);
		guidePage5 = inflater.inflate(R.layout.guide_05, null);
		pages.add(guidePage5);
		
		((RelativeLayout)guidePage5.findViewById(R.id.rl_main)).setOnClickListener(this);
		
		LinearLayout linear = (LinearLayout)findViewById(R.id.linear_guide);
		// The dot count comes from pages.size(), so adding a page adds a dot without other
		// changes.
		dots = new ImageView[pages.size()];
		for (int i = 0; i < dots.length; i ++) {
			ImageView view = new ImageView(this);
			// Size and margins are raw pixels, not dp: each dot is 10×10 px with 10 px on each
			// side.
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(10, 10);
			params.setMargins(10, 0, 10, 0);
			view.setLayoutParams(params);
			// Page 0 is selected at start, so its dot starts white and the rest start black.
			if (i != 0) {
				view.setBackgroundResource(R.drawable.guide_dot_black);
			} else {
				view.setBackgroundResource(R.drawable.guide_dot_white);
			}
			dots[i] = view;
			linear.addView(view);
		}
	}
	
	private void initPager() {
		ViewPager guidePager = (ViewPager)findViewById(R.id.viewPager);
		pagerAdapter = new RefreshableViewPagerAdapter(pages);
		guidePager.setAdapter(pagerAdapter);
		guidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Repaints every dot on each page change rather than only the old and new ones, so
				// the white dot always matches the current position.
				for (int i =  0; i < dots.length; i ++) {
					if (i != position) {
						dots[i].setBackgroundResource(R.drawable.guide_dot_black);
					} else {
						dots[i].setBackgroundResource(R.drawable.guide_dot_white);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// firstUsed false marks the guide as seen. commit writes synchronously, so the flag is
		// stored before login opens.
		SharedPreferences.Editor editor = getSharedPreferences("config", Context.MODE_PRIVATE).edit();
		editor.putBoolean("firstUsed", false);
		editor.commit();
		startActivity(new Intent(this, LoginActivity.class));
		// Finishing removes the guide from the back stack, so Back on the login screen does not
		// return here.
		finish();
	}
}
