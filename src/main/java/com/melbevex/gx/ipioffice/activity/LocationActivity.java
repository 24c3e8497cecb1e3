/*
 * Lets the user pick a location on a Baidu map and returns it to the calling activity. onCreate
 * shows a loading dialog and then sets things up in a fixed order. First the shared list and
 * context, then the views and the adapter that wrap that list, then the SDK error receiver, and
 * last the location client. LocationUpdateListener keeps currentLocation up to date, and its first
 * fix centres the map, seeds the list with a current-location entry and closes the dialog. The
 * four tabs either rebuild that entry or start a nearby keyword search, which PoiSearchListener
 * turns into map markers and list rows. Send returns the checked entry with result code 200.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.LocationAdapter;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.model.Location;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick handles the back button, the four tabs and Send, dispatching on the view id.
 */
public class LocationActivity extends Activity implements OnClickListener{
	
	// 从百度地图获取数据用
	PoiSearch poiSearch;
	
	// 上下文对象
	private Context context;
	
	// 数据加载框
	private DataLoadingDialog loadingDialog;
	
	// 百度地图
	private MapView mapView;
	
	// 点击改变文字颜色和下划线显示
	private View lineCurrent;
	private View lineEating;
	private View lineResidence;
	private View lineOffice;
	private TextView currentText;
	private TextView eatingText;
	private TextView residenceText;
	private TextView officeText;
	
	// ListView
	private ListView listView;
	
	// ListViewDAapter
	private LocationAdapter adapter;
	
	// 位置提示文字
	private TextView tipsText;
	
	// ListView中使用的数据
	private ArrayList<Location> locations;
	
	// 地图控制器
	private BaiduMap baiduMap;
	/**
	 * Created on the UI thread with the activity, so posted runnables touch the map on that
	 * thread; onDestroy removes any still pending.
	 */
	private final Handler handler = new Handler();
	
	// 定位
	private LocationClient locationClient;
	/**
	 * Gates the one-time work on the first fix: zoom, centring, seeding the list and closing the
	 * dialog. It is never reset, so later fixes only move the my-location marker.
	 */
	private boolean isFirstLocation = true;
	/**
	 * Holds the latest fix that came with an address string and stays null until one arrives;
	 * every tab handler checks it before use.
	 */
	private BDLocation currentLocation;
	
	// 地图相关
	private SDKReceiver sdkReceiver; // 地图Receiver，用来监听地图信息

	
	/**
	 * 地图相关
	 */
	
	// 注册地图一些错误的Receiver
	private void registerSdkReceiver() {
		// The receiver's onReceive compares against these same action strings, so both places must
		// change together.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error"); // key验证失败事件
		iFilter.addAction("network error"); // 地图相关网络错误
		sdkReceiver = new SDKReceiver();
		registerReceiver(sdkReceiver, iFilter);
	}
	
	// 在百度地图搜索附近的数据
	private void searchPoi(String keyword) {
		PoiNearbySearchOption option = new PoiNearbySearchOption();
		// Dereferences currentLocation without a check; every call site in onClick tests it for
		// null first.
		option.location(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
		// Search radius of 2000 m around the last fix that had an address.
		option.radius(2000); // 在特定经纬度周围搜索
		option.keyword(keyword); // 关键字用来搜索
		option.pageCapacity(10); // 一次取10条数据
		// Page index 0 requests only the first page, so at most 10 results ever reach the list.
		option.pageNum(0); // 索引值
		// The search is asynchronous; results arrive later in PoiSearchListener.onGetPoiResult.
		poiSearch.searchNearby(option);
	}
	
	// 初始化百度地图
	private void initLocation() {
		// mapView must already be set, which is why onCreate calls initViews before initLocation.
		baiduMap = mapView.getMap();
		
		// 显示我的位置
		baiduMap.setMyLocationEnabled(true);
		
		// 设置配置文件
		baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				LocationMode.NORMAL, // 普通模式
				true, // 是否允许使用方向
				null));
		
		// 获取对象
		locationClient = new LocationClient(this.getApplicationContext());
		
		// 注册更新监听器
		locationClient.registerLocationListener(new LocationUpdateListener());
		
		// 定位配置设定
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开GPS
		// Asks for address data so getAddrStr can be non-null; the listener treats a non-null
		// address as the sign of a usable fix.
		option.setAddrType("all"); // 地址类型
		// Uses Baidu's own lat/lng system so fixes can be passed straight to the map with no
		// conversion.
		option.setCoorType("bd09ll"); // 坐标类型
		// Requests a fix every 1000 ms, so onReceiveLocation runs repeatedly for as long as the
		// client is started.
		option.setScanSpan(1000); // 设置发起定位的时间间隔
		locationClient.setLocOption(option);
		
		// 开始定位
		locationClient.start();
	}
	
	// 初始化PoiSearch，用来从百度地图获取数据
	private void initPoiSearch() {
		// 上下文对象
		context = LocationActivity.this;
		
		// 为ListVIew使用的集合初始化对象
		locations = new ArrayList<Location>();
		
		// 获取PoiSearch对象
		poiSearch = PoiSearch.newInstance();
		
		// 设置搜索监听
		poiSearch.setOnGetPoiSearchResultListener(new PoiSearchListener());
	}
	
	// 百度地图搜索数据后的监听器
	private class PoiSearchListener implements OnGetPoiSearchResultListener {

		/**
		 * Left empty because this class only ever calls searchNearby, never a detail lookup.
		 */
		@Override
		public void onGetPoiDetailResult(PoiDetailResult detailResult) {
			
		}

		@Override
		public void onGetPoiResult(PoiResult poiResult) {
			// Results that arrive after leaving the screen or switching to the current-location tab are dropped.
			if (locations == null || lineCurrent.getVisibility() == View.VISIBLE) {
				return;
			}
			// 如果找不到，或者出错
			if (poiResult == null || poiResult.error == ERRORNO.RESULT_NOT_FOUND) {
				// The list was cleared and the tip shown before the search, so after this toast
				// the tip stays and the list stays hidden; error codes other than these two fall
				// through with no feedback.
				Toast.makeText(context, "未找到结果", Toast.LENGTH_SHORT).show();
			}
			// 找到了
			else if (poiResult.error == ERRORNO.NO_ERROR) {
				// 先除去之前的结果
				baiduMap.clear();
				// 创建对象
				PoiOverlay overlay = new PoiMarkerOverlay(baiduMap);
				// 注册
				baiduMap.setOnMarkerClickListener(overlay);
				// 设置搜索到的结果，用来展示
				overlay.setData(poiResult);
				// Draws one marker per result; the overlay was registered above as the marker
				// click listener, so taps reach onPoiClick.
				overlay.addToMap();
				// Moves and zooms the camera so all the markers just added fit on screen.
				overlay.zoomToSpan();
				
				// 拿到搜索结果
				List<PoiInfo> results = poiResult.getAllPoi();
				int size = results.size();
				for (int i = 0; i < size; i ++) {
					PoiInfo resultInfo = results.get(i);
					Location location = new Location();
					
					location.name = resultInfo.name;
					location.address = resultInfo.address;
					location.latitude = resultInfo.location.latitude;
					location.longitude = resultInfo.location.longitude;
					
					// Appends to the list that onClick cleared before searching, so it holds only
					// this search's results.
					locations.add(location);
				}
				
				// 先选中第一个
				locations.get(0).isChecked = true;
				// Swaps the loading tip for the list now that there are rows to show.
				tipsText.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// The adapter wraps this same list object, so notifying it is enough to refresh
				// the rows.
				adapter.notifyDataSetChanged();
			}
		}
		
	}
	
	// 百度地图中标记的渲染
	private class PoiMarkerOverlay extends PoiOverlay {

		public PoiMarkerOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}
		
		/**
		 * 点击后的展示，使用InfoWindow
		 */
		@Override
		public boolean onPoiClick(int index) {
			super.onPoiClick(index);
			
			// 获取这一项的数据
			PoiInfo result = getPoiResult().getAllPoi().get(index);
			
			// Index is the marker's position in the result list, the same order used to fill
			// locations.
			LatLng location = result.location;
			
			// 显示InfoWindow的View
			Button button = new Button(context);
			button.setText(result.name);
			// The button is rendered to a bitmap for the InfoWindow; the y offset of -47 lifts the
			// window above the marker icon.
			button.setBackgroundResource(R.drawable.info_window);
			
			// 中间向上偏移
			int offset = 47;
			// 创建InfoWindow
			InfoWindow infoWindow = new InfoWindow(
					BitmapDescriptorFactory.fromView(button), location, -offset, null);
			
			// 显示InfoWindow
			baiduMap.showInfoWindow(infoWindow);
			
			// Returning true marks the marker tap as handled.
			return true;
		}
		
	}
	
	// 实现BDLocationListener接口，拿回地图的一些消息
	private class LocationUpdateListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation result) {
			// onDestroy sets mapView to null, so any fix delivered after teardown is dropped here.
			if (result == null || mapView == null) {
				return;
			}
			
			// 赋值给成员变量，用于附近搜索和显示当前位置
			if (result.getAddrStr() != null) {
				// A fix without an address keeps the previous currentLocation, so searches keep
				// using the last fix that had an address.
				currentLocation = result;
			}
			
			// 设置我的位置信息，并传递消息
			MyLocationData data = new MyLocationData.Builder()
									.accuracy(result.getRadius()) // 设置定位精度
									.direction(100) // 设置方向
									.latitude(result.getLatitude())
									.longitude(result.getLongitude())
									.build();
			
			// The my-location marker moves on every fix, with or without an address.
			baiduMap.setMyLocationData(data);
			
			// 设置中心点
			if (isFirstLocation) {
				// Cleared first so later fixes skip this block. The zoom to level 16 starts at
				// once, and the pan to the fix runs 500 ms later through the handler.
				isFirstLocation = false;
				// 获取当前位置
				final LatLng latLng = new LatLng(result.getLatitude(), result.getLongitude());
				
				// 动画到中心点
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// 动画到中心点
						baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
					}
				}, 500);
				
				// 设置缩放级别
				baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16f));
				
				// 显示当前位置信息
				if (result.getAddrStr() != null) {
					// Seeds the list with one checked current-location entry, so Send has
					// something to return immediately.
					Location location = new Location();
					
					location.name = "当前位置";
					location.address = result.getAddrStr();
					location.latitude = result.getLatitude();
					location.longitude = result.getLongitude();
					location.isChecked = true;
					
					// Cleared first so the list holds exactly this one entry.
					locations.clear();
					locations.add(location);
					adapter.notifyDataSetChanged();
				}
				else {
					// With no address on the first fix the list stays empty, and the current tab
					// cannot fill it until a later fix with an address sets currentLocation.
					Toast.makeText(context, "网络异常，请确认已打开网络！", Toast.LENGTH_SHORT).show();
				}
				
				// 首次定位后关闭加载框
				if (loadingDialog != null && loadingDialog.isShowing()) {
					// Closes the dialog on the first fix whether or not it had an address.
					loadingDialog.dismiss();
				}
			}
		}
		
	}
	
	/**
	 * Registered in registerSdkReceiver and unregistered in onDestroy; it only shows toasts.
	 */
	public class SDKReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			// Matches only the two actions added to the filter in registerSdkReceiver.
			String s = intent.getAction();
			if (s.equals("permission check error")) {
				Toast.makeText(context, "百度地图打开失败,请检查网络！", Toast.LENGTH_SHORT).show();
			} else if (s.equals("network error")) {
				Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * Depends on context and locations, which initPoiSearch must have created first.
	 */
	private void initViews() {
		// 活动返回按钮
		ImageView leftImg = (ImageView) findViewById(R.id.img_activity_left);
		
		// 文字提示
		tipsText = (TextView) findViewById(R.id.tv_tips);
		
		leftImg.setImageResource(R.drawable.back_selector);
		// The image and its surrounding layout both finish the activity through the same case in
		// onClick.
		leftImg.setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.rl_left)).setOnClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.tv_activity_title);
		TextView send = (TextView) findViewById(R.id.tv_activity_right);
		title.setText("位置");
		send.setText("发送");
		// The right-hand title text acts as the Send button, handled by the tv_activity_right
		// case.
		send.setOnClickListener(this);
		
		/**
		 * 切换位置
		 */
		((RelativeLayout)findViewById(R.id.layout_current)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.layout_eatting)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.layout_residence)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.layout_office_building)).setOnClickListener(this);
		
		// The visible underline marks the selected tab. PoiSearchListener reads lineCurrent's
		// visibility to drop search results that arrive after the user switched to the current
		// tab.
		lineCurrent = findViewById(R.id.view_line1);
		lineEating = findViewById(R.id.view_line2);
		lineResidence = findViewById(R.id.view_line3);
		lineOffice = findViewById(R.id.view_line4);
		
		currentText = (TextView) findViewById(R.id.tv_current);
		eatingText = (TextView) findViewById(R.id.tv_eatting);
		residenceText = (TextView) findViewById(R.id.tv_residence);
		officeText = (TextView) findViewById(R.id.tv_office_building);
		
		// 百度地图
		mapView = (MapView) findViewById(R.id.bmapView);
		
		// ListView
		listView = (ListView) findViewById(R.id.listview);
		// The adapter holds the same list object that every handler clears and refills.
		adapter = new LocationAdapter(context, locations);
		listView.setAdapter(adapter);
		// ListView点击事件
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Keeps exactly one entry checked: all are unchecked first, then the tapped one is
				// checked.
				Location item = locations.get(position);
				
				// 先去掉对号
				int size = locations.size();
				for (int i = 0; i < size; i ++) {
					locations.get(i).isChecked = false;
				}
				item.isChecked = true;
				
				adapter.notifyDataSetChanged();
			}
		});
		
	}

	@Override
	public void onClick(View view) {
		// Each tab case sets the selected label black and the rest gray, and shows only its own
		// underline.
		switch (view.getId()) {
		case R.id.img_activity_left:
		case R.id.rl_left:
			finish();
			break;
		case R.id.layout_current:
			
			currentText.setTextColor(Color.BLACK);
			eatingText.setTextColor(Color.GRAY);
			residenceText.setTextColor(Color.GRAY);
			officeText.setTextColor(Color.GRAY);
			
			lineCurrent.setVisibility(View.VISIBLE);
			lineEating.setVisibility(View.INVISIBLE);
			lineResidence.setVisibility(View.INVISIBLE);
			lineOffice.setVisibility(View.INVISIBLE);
			
			// Without a fix that had an address there is nothing to show, so the tab only changes
			// its styling and shows a toast.
			if (currentLocation != null) {
				// Removes the POI markers and info windows left by an earlier search.
				baiduMap.clear();
				
				locations.clear();
				tipsText.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				
				// Rebuilt from the latest currentLocation, so it can differ from the entry added
				// on the first fix.
				Location item = new Location();
				item.isChecked = true;
				item.address = currentLocation.getAddrStr();
				item.latitude = currentLocation.getLatitude();
				item.longitude = currentLocation.getLongitude();
				item.name = "当前位置";
				
				locations.add(item);
				adapter.notifyDataSetChanged();
			}
			else {
				Toast.makeText(context, "获取当前位置失败，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.layout_eatting:
			
			eatingText.setTextColor(Color.BLACK);
			currentText.setTextColor(Color.GRAY);
			residenceText.setTextColor(Color.GRAY);
			officeText.setTextColor(Color.GRAY); 
			
			lineEating.setVisibility(View.VISIBLE);
			lineCurrent.setVisibility(View.INVISIBLE);
			lineResidence.setVisibility(View.INVISIBLE);
			lineOffice.setVisibility(View.INVISIBLE);
			
			if (currentLocation != null) {
				/**
				 * 搜索餐饮周边信息
				 */
				locations.clear();
				// Shows the tip while the asynchronous search runs; the list reappears only when
				// results come back.
				tipsText.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				
				// The keyword selects the category for the nearby search; the residence and office
				// cases do the same with their own keywords.
				searchPoi("餐饮");
			}
			else {
				Toast.makeText(context, "获取当前位置失败，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.layout_residence:
			
			residenceText.setTextColor(Color.BLACK);
			currentText.setTextColor(Color.GRAY);
			eatingText.setTextColor(Color.GRAY);
			officeText.setTextColor(Color.GRAY); 
			
			lineResidence.setVisibility(View.VISIBLE);
			lineCurrent.setVisibility(View.INVISIBLE);
			lineEating.setVisibility(View.INVISIBLE);
			lineOffice.setVisibility(View.INVISIBLE);
			
			if (currentLocation != null) {
				/**
				 * 搜索小区周边信息
				 */
				locations.clear();
				tipsText.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				
				searchPoi("小区");
			}
			else {
				Toast.makeText(context, "获取当前位置失败，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.layout_office_building:
			
			officeText.setTextColor(Color.BLACK);
			currentText.setTextColor(Color.GRAY);
			eatingText.setTextColor(Color.GRAY);
			residenceText.setTextColor(Color.GRAY);
			
			lineOffice.setVisibility(View.VISIBLE);
			lineCurrent.setVisibility(View.INVISIBLE);
			lineEating.setVisibility(View.INVISIBLE);
			lineResidence.setVisibility(View.INVISIBLE);
			
			if (currentLocation != null) {
				/**
				 * 搜索写字楼周边信息
				 */
				locations.clear();
				tipsText.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				
				searchPoi("写字楼");
			}
			else {
				Toast.makeText(context, "获取当前位置失败，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.tv_activity_right:
			/**
			 * 点击发送
			 */
			if (locations != null && locations.size() > 0) {
				int size = locations.size();
				Location item = null;
				// Stops at the first checked entry; if none is checked, the loop ends holding the
				// last entry.
				for (int i = 0; i < size; i ++) {
					item = locations.get(i);
					if (item.isChecked) {
						break;
					}
				}
				
				// Passes the Location as the extra "location" with result code 200, which the
				// caller must check for instead of RESULT_OK.
				setResult(200, new Intent().putExtra("location", item));
				finish();
			}
			break;
		}
	}
	
	/**
	 * 活动生命周期
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		// Registers with ActivityStackManager; onDestroy pops it again.
		ActivityStackManager.getInstance().pushActivity(this);
		
		// 加载框
		loadingDialog = new DataLoadingDialog(LocationActivity.this, "正在获取当前位置...", false);
		// Shown until the first location fix arrives, or until onDestroy.
		loadingDialog.show();
		
		// Poi数据搜索初始化
		initPoiSearch();
		
		// UI初始化
		initViews();
		
		// 注册地图Receiver
		registerSdkReceiver();
		
		// 百度地图初始化
		initLocation();
	}

	@Override
	protected void onDestroy() {
		ActivityStackManager.getInstance().popActivity(this);
		// Drops a pending recentre so it cannot run on the destroyed map.
		handler.removeCallbacksAndMessages(null);
		
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		
		// Releases the search object; the null locations set below also makes any late result
		// return early.
		poiSearch.destroy();
		
		// 释放数据
		// 关闭定位
		locationClient.stop();
		
		// 关闭地图显示我的位置
		baiduMap.setMyLocationEnabled(false);
		// The map's lifecycle is forwarded by hand, as in onPause and onResume.
		mapView.onDestroy();
		// Nulling mapView makes onReceiveLocation ignore fixes delivered after this point.
		mapView = null;
		
		// 解注册地图的Receiver
		this.unregisterReceiver(sdkReceiver);
		
		// 清除数据，为下一次进入创建新对象
		if (locations != null) {
			locations.clear();
			// Set to null so PoiSearchListener's null check drops results arriving after
			// destruction.
			locations = null;
		}
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Pauses map rendering along with the activity.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		ActivityStackManager.getInstance().setContext(this);
		// Resumes map rendering after recording this activity as the current context with
		// ActivityStackManager.
		mapView.onResume();
		super.onResume();
	}	
	
}
