/*
 * Builds the work screen: a banner carousel of the latest work items fetched from the OA server, a
 * grid of office app shortcuts, and three fixed entry rows, all of which open other activities.
 * onCreate must run initData before initViews, because initViews needs appList and appAdapter, and
 * the broadcast receiver is registered last because it also edits those. loadWorkItems runs on
 * every onResume and every ten minutes through fetchTimer; its result flows into notifications and
 * then showWorkItems, which rebuilds pageViews and the indicator dots. carouselTimer advances the
 * pager every five seconds, and onDestroy cancels both timers and unregisters the receiver.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.WorkAdapter;
import com.melbevex.gx.ipioffice.adapter.RefreshableViewPagerAdapter;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.model.OfficeAppInfo;
import com.melbevex.gx.ipioffice.model.RspWorkNotification;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.DensityUtil;
import com.melbevex.gx.ipioffice.util.SignUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.gx.ipioffice.util.HttpUtil;
import com.melbevex.gx.ipioffice.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

/**
 * 工作模块
 */

public class WorkActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Log tag shared by the network tasks below.
	 */
	private final String tag = WorkActivity.class.getName();
	private Context context = this;
	/**
	 * ViewPager
	 */
	private ViewPager viewPager;

	/** 顶部轮动区域的指示点 */
	private ImageView[] pointViews;

	/**
	 * 自动轮播的下一页
	 */
	private int nextPage;

	/**
	 * Application object read for server URL, token, enterprise id and badge flags; set in
	 * initData, so nothing may use it earlier.
	 */
	private MainApplication app;

	private String sign;

	private LayoutInflater inflater;


	/**
	 * 头部显示的每条数据
	 */
	private List<View> pageViews = new ArrayList<View>();

	/**
	 * Fixed order matters: FlushTipReceiver reaches entries by index, with index 1 being app type
	 * 2 and index 3 being app type 7.
	 */
	private List<OfficeAppInfo> appList;

	private WorkAdapter appAdapter;

	/**
	 * Last successful server result; cleared and refilled on each response with code "200" before
	 * being passed to showWorkItems.
	 */
	private List<RspWorkNotification.Data> notifications = new ArrayList<RspWorkNotification.Data>();

	private LinearLayout pointLayout;
	/**
	 * 超过一页的时候进行翻页
	 */

	private boolean hasMultiplePages = false;
	/**
	 * Wraps pageViews directly, so changing that list and then calling notifyDataSetChanged is how
	 * the banner is refreshed.
	 */
	private RefreshableViewPagerAdapter pagerAdapter;
	public static boolean isVisible = false;

	private GridView appGrid;

	private ImageView emptyView;

	private FlushTipReceiver flushReceiver;

	private Timer carouselTimer;

	private Timer fetchTimer;

	/**
	 * 注册广播实现提醒更新
	 */
	private void registerFlushReceiver() {
		// Handles two actions: one updates the app at index 3 and the other the app at index 1.
		flushReceiver = new FlushTipReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.melbevex.gx.ipioffice.action_flush_img_tip_for_gzlist");
		filter.addAction("com.melbevex.gx.ipioffice.action_flush_img_tip_for_email");
		AppUtils.registerPrivateReceiver(this, flushReceiver, filter);
	}

	private class FlushTipReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Outside the group list page the badge mirrors app.isHasUpdate(); while that page is
			// current the flag is cleared, so the badge never shows for a list already open.
			if (intent.getAction().equals("com.melbevex.gx.ipioffice.action_flush_img_tip_for_gzlist")) {
				OfficeAppInfo appinfo = appList.get(3);
				if (!ActivityStackManager.getInstance().isGroupListPage()) {
					if (app.isHasUpdate()) {
						appinfo.hasNewMsg = true;
					} else {
						appinfo.hasNewMsg = false;
					}
				} else {
					app.setHasUpdate(false);
					appinfo.hasNewMsg = false;
				}
				appAdapter.notifyDataSetChanged();
			} else if (intent.getAction().equals("com.melbevex.gx.ipioffice.action_flush_img_tip_for_email")) {
				OfficeAppInfo appinfo = appList.get(1);
				// Unless getType_activity() is 2, the badge mirrors isHasNewEmail(), and a set
				// flag also triggers fetchNewEmailStatus; with value 2 the flag and badge are both
				// cleared.
				if (app.getType_activity() != 2) {
					if (app.isHasNewEmail()) {
						appinfo.hasNewMsg = true;
						fetchNewEmailStatus();
					} else {
						appinfo.hasNewMsg = false;
					}
				} else {
					app.setHasNewEmail(false);
					appinfo.hasNewMsg = false;
				}
				appAdapter.notifyDataSetChanged();
			}
		}
	}

	class PushItemClickListener implements View.OnClickListener {

		private RspWorkNotification.Data item;

		/**
		 * Holds one banner item so its click can open the matching web page.
		 */
		public PushItemClickListener(RspWorkNotification.Data item) {
			super();
			this.item = item;
		}

		@Override
		public void onClick(View v) {
	        Intent intent = new Intent(context, WebWorkStreamActivity.class);
	        // Maps item types to the web screen's type extra: "1" gives 1, "2" gives 6, "3" gives
	        // 2; any other number adds no type, and a non-numeric itemType makes parseInt throw.
	        switch (Integer.parseInt(item.itemType)) {
            case 1:
                // 待办
                intent.putExtra("type", 1);
                break;
            case 2:
                // 公告通知
                intent.putExtra("type", 6);
                break;
            case 3:
                // 邮件
                intent.putExtra("type", 2);
            default:
                break;
            }
            // The item's URL is passed for every type.
            intent.putExtra("pushUrl",item.itemUrl);
            context.startActivity(intent);
		}

	}

	/**
	 * 更新工作模块顶部信息数据
	 */
	private void showWorkItems(List<RspWorkNotification.Data> items) {
		/**-----顶部区域处理------*/
		if (pageViews.size() > 0) {
			// Each existing page is destroyed in the pager before the list is cleared, so no stale
			// view stays attached to viewPager.
			for (int i = 0; i < pageViews.size(); i++) {
				pagerAdapter.destroyItem(viewPager, i, null);
			}
			pageViews.clear();
		}
		View contentView;
		for (int i = 0; i < items.size(); i++) {
			RspWorkNotification.Data workItem = items.get(i);
			// One banner page is inflated per item; an itemType other than "1", "2" or "3" keeps
			// the layout's default icon.
			contentView = inflater.inflate(R.layout.item_work_top, null);
			RelativeLayout viewLayout = (RelativeLayout) contentView.findViewById(R.id.view_layout);
			viewLayout.setOnClickListener(new PushItemClickListener(workItem));
			/** Top图片/圆形 */
			ImageView topIconView = (ImageView) contentView.findViewById(R.id.iv_pic);
			if (workItem.itemType.equals("1")) {
				topIconView.setImageResource(R.drawable.wait_done_case);
			} else if (workItem.itemType.equals("2")) {
				topIconView.setImageResource(R.drawable.notice_inform);
			} else if (workItem.itemType.equals("3")) {
				topIconView.setImageResource(R.drawable.new_email);
			}
			TextView topTitleView = (TextView) contentView.findViewById(R.id.tv_title);
			topTitleView.setText(workItem.itemTypeName);
			TextView topTimeView = (TextView) contentView.findViewById(R.id.tv_time);
			topTimeView.setText(workItem.itemTime);
			TextView topContentView = (TextView) contentView.findViewById(R.id.tv_content);
			topContentView.setText(workItem.itemTile);

			pageViews.add(contentView);
		}

		// ----------顶部轮动区域的动态点----------
		pointViews = new ImageView[pageViews.size()];
		// Dots are rebuilt to match the new page count, with the first one drawn as selected,
		// matching the reset to page 0 below.
		pointLayout.removeAllViews();
		for (int i = 0; i < pointViews.length; i++) {
			ImageView pointImage = new ImageView(this);
			// Sizes are raw pixels: 15 by 15 dots with 10 pixels on each side.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
			lp.setMargins(10, 0, 10, 0);
			pointImage.setLayoutParams(lp);
			if (i != 0) {
				pointImage.setBackgroundResource(R.drawable.img_work_point_select_un);
			} else {
				pointImage.setBackgroundResource(R.drawable.img_work_point_select);
			}
			pointViews[i] = pointImage;
			pointLayout.addView(pointViews[i]);
		}

		// The carousel and the dots only run with two or more pages, so one item stays still and
		// shows no dot row.
		if (pageViews.size() >= 2) {
			hasMultiplePages = true;
			pointLayout.setVisibility(View.VISIBLE);
		} else {
			hasMultiplePages = false;
			pointLayout.setVisibility(View.GONE);
		}

		pagerAdapter.notifyDataSetChanged();
		if (pageViews.size() > 0) {
			// Returns to the first page after a refresh so the selected dot and the shown page
			// agree.
			viewPager.setCurrentItem(0);
		}
	}

	private void initViews() {

		TextView titleView = (TextView) findViewById(R.id.tv_activity_title);
		titleView.setText(getString(R.string.work_title));

		emptyView = (ImageView) findViewById(R.id.iv_default);
		// ---------顶部区域-----------
		pointLayout = (LinearLayout) findViewById(R.id.ll_point);
		// ---------下部应用区域----------
		appGrid = (GridView) findViewById(R.id.gv_office_app);
		appGrid.setAdapter(appAdapter);
		appGrid.setOnItemClickListener(this);

		// Rounds up to whole rows of four with square cells: 7 apps give 7 / 4 + 1 = 2 rows, and
		// on a 1080 pixel wide screen the grid becomes 2 * 270 = 540 pixels high.
		int rowCount = appList.size() % 4 == 0 ? appList.size() / 4 : appList.size() / 4 + 1;
		appGrid.getLayoutParams().height = rowCount * (DensityUtil.getScreenWidth(context) / 4);
		// ----------内容区域---------
		LinearLayout layout_ent_news = (LinearLayout) findViewById(R.id.layout_ent_news);
		layout_ent_news.setOnClickListener(this);

		LinearLayout layout_vote = (LinearLayout) findViewById(R.id.layout_vote);
		layout_vote.setOnClickListener(this);

		LinearLayout layout_activity = (LinearLayout) findViewById(R.id.layout_activity);
		layout_activity.setOnClickListener(this);

		// ---------轮动区域设置-----------
		viewPager = (ViewPager) findViewById(R.id.vp_top);
		pagerAdapter = new RefreshableViewPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Keeps exactly one dot selected, the one at the new page index.
				for (int i = 0; i < pointViews.length; i++) {
					if (i != arg0) {
						pointViews[i].setBackgroundResource(R.drawable.img_work_point_select_un);
					} else {
						pointViews[i].setBackgroundResource(R.drawable.img_work_point_select);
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

		// First swipe after 5 seconds, then every 5 seconds until onDestroy cancels the timer.
		carouselTimer = new Timer();
		carouselTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timer runs on its own thread, so the index is computed and the page
				// changed on the main looper. The page wraps around: with 3
				// pages and page 2 current, (2 + 1) % 3 = 0. The size check keeps the modulo
				// away from zero.
				new Handler(getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (hasMultiplePages && pageViews.size() != 0) {
							nextPage = (viewPager.getCurrentItem() + 1) % pageViews.size();
							viewPager.setCurrentItem(nextPage);
						}
					}
				});
			}
		}, 5 * 1000, 5 * 1000);
	}

	/**
	 * Creates the app list and adapter that initViews and the receiver depend on, and starts the
	 * periodic banner refresh.
	 */
	private void initData() {
		app = (MainApplication) getApplication();
		inflater = LayoutInflater.from(this);
		/**-----下部应用区域处理------*/
		appList = new ArrayList<OfficeAppInfo>();
		// The numbers are app types that onItemClick switches on to pick a destination.
		appList.add(AppUtils.buildOfficeApp(1, app));
		appList.add(AppUtils.buildOfficeApp(2, app));
		appList.add(AppUtils.buildOfficeApp(6, app));
		appList.add(AppUtils.buildOfficeApp(7, app));
		appList.add(AppUtils.buildOfficeApp(4, app));
		appList.add(AppUtils.buildOfficeApp(5, app));
		appList.add(AppUtils.buildOfficeApp(9, app));
		appAdapter = new WorkAdapter(context, appList);

		/**-----顶部区域处理-----*/
		// 10分钟自动刷新时间
		int fetchPeriod = 10 * 60 * 1000;

		// 定时更新顶部待办数据
		fetchTimer = new Timer();
		fetchTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer's thread, which only starts the AsyncTask; the network call
				// itself happens in doInBackground.
				loadWorkItems();
			}
		}, fetchPeriod, fetchPeriod);
	}

	/**
	 * 向服务器获取工作模块头部信息数据
	 */
	private void loadWorkItems() {
		AsyncTask<Void, Void, Void> loadNotificationTask = new AsyncTask<Void, Void, Void>() {
			RspWorkNotification resultData;
			protected void onPreExecute() {
			};

			protected Void doInBackground(Void... p) {
				JSONObject requestParams = new JSONObject();
				// itemType "0" is sent in the request, and the listed field names give the order
				// used to compute the signature.
				requestParams.put("requestInter", "getUpToDateWorkItem");
				requestParams.put("channel", "ipioa_android");
				requestParams.put("eid", String.valueOf(app.getEntId()));
				requestParams.put("contactId", String.valueOf(MainApplication.contactId));
				requestParams.put("token", app.getSSOToken());
				requestParams.put("itemType", "0");
				try {
					String sign = SignUtil.signParams(requestParams,
							"requestInter,channel,eid,contactId,token,itemType", "SIGN_KEY_PLACEHOLDER");
					// If signing throws, the error is logged and the request goes out without a
					// sign field.
					requestParams.put("sign", sign);
				} catch (JSONException e) {
					Logger.error(tag, "JSONException:" + e);
				} catch (Exception e) {
					Logger.error(tag, "Exception:" + e);
				}
				String jsonStr = JSON.toJSONString(requestParams);
				String xmlRes = HttpUtil.postXml(app.getOaServerUrl() + "/oa_api", jsonStr);
				Logger.debug(tag, "获取工作模块头部信息返回结果：" + xmlRes);
				try {
					// A response that Gson can't parse leaves resultData null, so onPostExecute
					// changes nothing and the old banner stays.
					resultData = new Gson().fromJson(xmlRes, RspWorkNotification.class);
				} catch (JsonParseException e) {
					Logger.error(tag, "JsonParseException:" + e);
				}
				return null;
			};

			protected void onPostExecute(Void p) {
				if (resultData != null) {
					// Only code "200" replaces the banner; any other code keeps the old pages and
					// shows the empty image.
					if (OfficeTextUtil.isNotBlank(resultData.resultCode) && "200".equals(resultData.resultCode)) {
						notifications.clear();
						notifications.addAll(resultData.data);
						// An empty list shows the empty image and still calls showWorkItems, which
						// then clears every banner page.
						if (resultData.data.size() > 0) {
							emptyView.setVisibility(View.GONE);
						} else {
							emptyView.setVisibility(View.VISIBLE);
						}
						showWorkItems(notifications);
					} else {
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			};
		};

		// Each call creates a new cached thread pool, so overlapping refreshes from onResume and
		// the timer run in parallel.
		loadNotificationTask.executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * 检查是否存在新邮件
	 */
	private void fetchNewEmailStatus() {

		// Asks the server about new mail; the only effect here is setting MainActivity.firstRun
		// when the count is above zero, with no change to this screen.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
				JSONObject requestParams = new JSONObject();
				requestParams.put("requestInter", "NoticeReceiveMainInter");
				requestParams.put("channel", "ipioa_android");
				requestParams.put("token", app.getSSOToken());
				requestParams.put("eid", String.valueOf(app.getEntId()));
				requestParams.put("contactId", MainApplication.contactId);
				requestParams.put("version", app.getVersionName());
				requestParams.put("source", "wap");

				try {
					// Stores the signature in the shared sign field; if signing throws, the value
					// from an earlier call, or null, is sent.
					sign = SignUtil.signParams(requestParams,
							"requestInter,channel,token,eid,contactId,version,source", "SIGN_KEY_PLACEHOLDER");
				} catch (JSONException e) {
					Logger.error(tag, "JSONException" + e);
				} catch (Exception e) {
					Logger.error(tag, "Exception" + e);
				}
				requestParams.put("sign", sign);
				String jsonStr = JSON.toJSONString(requestParams);
				// This call takes the token and application as well as the body, unlike the plain
				// post used for banner items.
				String response = HttpUtil.postXmlWithTokenResultCheck(app.getOaServerUrl() + "/oa_api", jsonStr, app.getSSOToken(), app);
				Logger.debug(tag, "通知OAWEB收取新邮件返回结果：" + response);
				if (OfficeTextUtil.isNotBlank(response)) {
					JSONObject jso = JSON.parseObject(response);
					String resultCode = jso.getString("resultCode");
					// A missing or non-"200" code, or a blank response, leaves firstRun unchanged.
					if (OfficeTextUtil.isNotBlank(resultCode) && "200".equals(resultCode)) {
						int newEmailNum = jso.getIntValue("newEmailNum");
						if (newEmailNum > 0) {
							MainActivity.firstRun = true;
						}
					}
				}
				return null;
			};
		};
		task.executeOnExecutor(Executors.newCachedThreadPool());
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		// Each fixed content row opens the web screen with its own type: 8, 11 or 10.
		switch (v.getId()) {
		case R.id.layout_ent_news:
			/**通知公告和文件*/
			i.setClass(context, WebWorkStreamActivity.class);
			i.putExtra("type", 8);
			break;
		case R.id.layout_vote:
			/**投票*/
			i.setClass(context, WebWorkStreamActivity.class);
			i.putExtra("type", 11);
			break;
		case R.id.layout_activity:
			/**活动*/
			i.setClass(context, WebWorkStreamActivity.class);
			i.putExtra("type", 10);
			break;
		default:
			break;
		}
		startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work);
		// Registered with the stack manager before setup so its page checks include this activity;
		// onDestroy pops it.
		ActivityStackManager.getInstance().pushActivity(this);
		initData();
		initViews();
		// Registered after initData because the receiver reads appList and appAdapter.
		registerFlushReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackManager.getInstance().popActivity(this);
		// Receiver and both timers are released here so no timer task touches the views after
		// destruction.
		unregisterReceiver(flushReceiver);
		carouselTimer.cancel();
		fetchTimer.cancel();
	}

	@Override
	public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
		// This local hides the app field within the method.
		OfficeAppInfo app = appList.get(pos);
		Intent i = new Intent();
		// Grid entries go to different screens by app type: 7 opens the group list, 4 the file
		// screen, 5 sign-in, and 1, 2, 6 and 9 the web screen with that type as the extra.
		switch (app.type) {
		case 7:
			i.setClass(context, GZListActivity.class);
			break;
		case 2:
			// Tapping mail also starts the background new-mail check.
			fetchNewEmailStatus();
			i.setClass(context, WebWorkStreamActivity.class);
			i.putExtra("type", app.type);
			break;
		case 1:
			i.setClass(context, WebWorkStreamActivity.class);
			i.putExtra("type", app.type);
			break;
		case 6:
			i.setClass(context, WebWorkStreamActivity.class);
			i.putExtra("type", app.type);
			break;
		case 4:
			i.setClass(context, YunFileFragmentActivity.class);
			break;
		case 5:
			i.setClass(context, SigninActivity.class);
			break;
		case 9:
			i.setClass(context, WebWorkStreamActivity.class);
			i.putExtra("type", app.type);
			break;
		default:
			break;
		}
		startActivity(i);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityStackManager.getInstance().setContext(this);
		// Reloads the banner each time the screen returns to the front, in addition to the
		// ten-minute timer.
		loadWorkItems();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so every key is reported as unhandled and
		// Activity's own onKeyDown handling is skipped.
		return false;
	}
}
