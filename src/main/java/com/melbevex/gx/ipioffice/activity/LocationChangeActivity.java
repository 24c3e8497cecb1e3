/*
 * Lets the user pick a check-in place near a location passed in under the "loc" extra, and returns
 * the choice under the same key with result code 200. onCreate runs showLoading, the search
 * timeout, initServices, initViews (which starts the first nearby search), the SDK receiver and
 * initBaiduMap in that order, since each step uses fields set by the one before. Search results
 * arrive in PoiSearchListener, which rebuilds the list and selects its first entry;
 * GeoCoderListener then moves the single selected marker. The refresh button starts
 * LocationClient, whose first fix becomes the new centre for another search.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.LocationAdapter;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.model.Location;
import com.melbevex.gx.ipioffice.model.SignInInfo;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.GeoDistance;

import java.util.ArrayList;
import java.util.List;

//地点选择页面
public class LocationChangeActivity extends Activity implements View.OnClickListener {
	private Context context;// 上下文对象
	private MainApplication app;// 全局应用程序类
	private SDKReceiver sdkReceiver;// 广播接收
	/** Handler */
	private Handler handler;
	/** 是否继续搜索 */
	private boolean searching = true;
	private DataLoadingDialog loadingDialog;// 等待框
	private MapView mapView;// 地图
	private BaiduMap baiduMap;// 百度地图对象
	private BitmapDescriptor locationIcon;// 地标标识对象
	private BitmapDescriptor locationIconRed;// 红点
	private ListView listView;// 位置信息列表
	private ArrayList<Location> locations;// 存放位置信息
	private LocationAdapter locationAdapter;
	private Marker selectedMarker;// 地图上选中的地点
	private Location currentLocation;// 当前位置
	private Location selectedLocation;// 选中的位置
	private LocationClient locationClient;// 定位Client对象
	private TextView tipsView;// 提示文字
	
	// 搜索超时
	private void startSearchTimeout() {
		// One delayed check runs 10000 ms after onCreate and acts only if searching is still true,
		// which is the case when no search has returned NO_ERROR or RESULT_NOT_FOUND, for example
		// after another error code or no answer at all. onDestroy removes the callback so it
		// cannot fire once the activity is gone.
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (searching) {
					hideLoading();
					Toast.makeText(context, "搜索失败,请检查网络", Toast.LENGTH_SHORT).show();
				}
			}
		}, 10000);
	}
	/**
	 * 搜索附近签到地
	 */
	PoiSearch poiSearch;
	private void searchNearby(String keyword) {

		// Asks for the first page (page 0) of at most 20 places matching the keyword within a
		// radius of 500 around selectedLocation. The answer arrives asynchronously in
		// PoiSearchListener.onGetPoiResult, so poiSearch must already exist from initServices.
		PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption();
		nearbySearchOption.location(new LatLng(selectedLocation.latitude, selectedLocation.longitude));
		nearbySearchOption.radius(500);
		nearbySearchOption.keyword(keyword);
		nearbySearchOption.pageCapacity(20);
		nearbySearchOption.pageNum(0);
		poiSearch.searchNearby(nearbySearchOption);
	}

	// 注册广播
	private void registerSdkReceiver() {
		// Listens for the two SDK error action strings; SDKReceiver only shows a toast for each,
		// and the receiver is unregistered in onDestroy.
		IntentFilter iFilter = new IntentFilter();
		// 权限校验出错
		iFilter.addAction("permission check error");
		// 网络出错
		iFilter.addAction("network error");
		sdkReceiver = new SDKReceiver();
		registerReceiver(sdkReceiver, iFilter);
	}

	private void initBaiduMap() {
		// 地图标识图标
		locationIcon = BitmapDescriptorFactory.fromResource(R.drawable.img_signin_location);
		locationIconRed = BitmapDescriptorFactory.fromResource(R.drawable.img_signin_location_red);
		baiduMap = mapView.getMap();
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(selectedLocation.latitude, selectedLocation.longitude)));
		// 添加所有有效签到点
		List<SignInInfo> signInInfoList = app.getSignInInfoList();
		for (int i = 0; i < signInInfoList.size(); i++) {
			LatLng latLng = new LatLng(Double.parseDouble(signInInfoList.get(i).getLatitude()), Double.parseDouble(signInInfoList.get(i).getLongitude()));
			MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(locationIconRed);
			baiduMap.addOverlay(markerOptions);
		}
		// 地图显示模式
		baiduMap.setMyLocationEnabled(true);
		MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, locationIcon);
		baiduMap.setMyLocationConfigeration(configuration);
		// 定位设置
		locationClient = new LocationClient(context);
		locationClient.registerLocationListener(new BaiduLocationListener());
		LocationClientOption locationClientOption = new LocationClientOption();
		locationClientOption.setOpenGps(true);// 打开GPS
		locationClientOption.setAddrType("all");
		locationClientOption.setCoorType("bd09ll");
		locationClientOption.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
		locationClient.setLocOption(locationClientOption);
	}

	// 初始化服务
	private void initServices() {
		app = (MainApplication) getApplication();
		context = this;
		// currentLocation and selectedLocation start as the same object, so the first search is
		// centred on the passed-in place. The list is created here because initViews hands it to
		// LocationAdapter.
		currentLocation = (Location) getIntent().getSerializableExtra("loc");
		selectedLocation = currentLocation;
		locations = new ArrayList<Location>();
		// 搜索附近
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(new PoiSearchListener());
		// 根据坐标获取地址
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new GeoCoderListener());
	}

	// 初始化控件
	private void initViews() {
		ImageView leftImg = (ImageView) findViewById(R.id.img_activity_left);
		tipsView = (TextView) findViewById(R.id.tv_tips);
		leftImg.setImageResource(R.drawable.back_selector);
		leftImg.setOnClickListener(this);
		findViewById(R.id.rl_left).setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.tv_activity_title);
		TextView rightView = (TextView) findViewById(R.id.tv_activity_right);
		titleView.setText("地点微调");
		rightView.setText("确定");
		rightView.setOnClickListener(this);
		findViewById(R.id.iv_refresh_map).setOnClickListener(this);
		mapView = (MapView) findViewById(R.id.mv_baidu_map);
		mapView.showZoomControls(false);// 隐藏放大缩小按钮
		listView = (ListView) findViewById(R.id.listview);
		locationAdapter = new LocationAdapter(context, locations);
		listView.setAdapter(locationAdapter);
		// Tapping a row only moves the check mark and the selection; the confirm button returns
		// whatever selectedLocation holds at that moment.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedLocation = locations.get(position);
				for (int i = 0, size = locations.size(); i < size; i++) {
					locations.get(i).isChecked = false;
				}
				selectedLocation.isChecked = true;
				locationAdapter.notifyDataSetChanged();
			}
		});
		// First search, for the keyword 写字楼 around the passed-in location. The loading dialog from
		// onCreate stays up until a result or the timeout hides it.
		searchNearby("写字楼");
	}

	private void showLoading() {
		// The null check keeps a single dialog; hideLoading resets the field to null so a later
		// call can show a new one.
		if (loadingDialog == null) {
			loadingDialog = new DataLoadingDialog(this, "请稍候...", false);
			loadingDialog.setCancelable(true);
			loadingDialog.show();
		}
	}

	private void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_activity_left:
		case R.id.rl_left:
			finish();
			break;
		case R.id.iv_refresh_map:// 重新获取当前位置
			// Re-enables the location layer and starts LocationClient; the resulting fix replaces
			// the list through a new search.
			baiduMap.setMyLocationEnabled(true);
			locationClient.start();
			break;
		case R.id.tv_activity_right:
		case R.id.rl_right:// 选定地点
			if (selectedLocation != null) {
				// Nothing is returned while selectedLocation is null, so the tap is then ignored.
				setResult(200, new Intent().putExtra("loc", selectedLocation));
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_change);
		ActivityStackManager.getInstance().pushActivity(this);
		showLoading();
		startSearchTimeout();
		initServices();
		initViews();
		registerSdkReceiver();
		initBaiduMap();
	}

	@Override
	protected void onDestroy() {
		ActivityStackManager.getInstance().popActivity(this);
		// mapView set to null makes BaiduLocationListener ignore fixes that arrive after this.
		mapView.onDestroy();
		mapView = null;
		unregisterReceiver(sdkReceiver);
		// With locations set to null, a POI result arriving after destroy returns at once in
		// onGetPoiResult. Removing handler callbacks keeps the search timeout from showing its
		// toast afterwards.
		if (locations != null) {
			locations.clear();
			locations = null;
		}
		locationIcon.recycle();
		geoCoder.destroy();
		poiSearch.destroy();
		locationClient.stop();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		ActivityStackManager.getInstance().setContext(this);
		mapView.onResume();
		super.onResume();
	}
	private GeoCoder geoCoder = null;

	// 根据经纬度获取当前位置
	private class GeoCoderListener implements OnGetGeoCoderResultListener {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {

		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result == null || result.getLocation() == null) {
				return;
			}
			// Removing the previous marker keeps at most one selected marker on the map.
			if (selectedMarker != null) {
				selectedMarker.remove();
			}
			selectedMarker = baiduMap.addOverlay(new MarkerOptions().position(result.getLocation()).icon(locationIcon));
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
			baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(14.6f));
		}
	}
	private class PoiSearchListener implements OnGetPoiSearchResultListener {
		@Override
		public void onGetPoiResult(PoiResult result) {
			if (locations == null) {
				return;
			}
			// A null or not-found result ends the search with a toast. Other error codes match
			// neither branch and leave searching true, so the loading dialog stays until the 10 s
			// timeout.
			if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				searching = false;
				hideLoading();
				Toast.makeText(context, "未找到结果", Toast.LENGTH_SHORT).show();
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				// The old selection loses its check mark because the list is rebuilt from scratch
				// below.
				selectedLocation.isChecked = false;
				locations.clear();
				// Only sign-in points whose distance from selectedLocation is within their own
				// signRange are listed, ahead of everything else. The first match seeds
				// nearestDis; a later match nearer than nearestDis goes to the front and any other
				// to the end, so only index 0 is sure to be the nearest. Distances 0.3, 0.1, 0.2
				// give [0.3], then [0.1, 0.3], then [0.1, 0.3, 0.2].
				boolean isNearest = true;
				double nearestDis = 0.0;
				List<SignInInfo> signInInfoList = app.getSignInInfoList();
				for (int k = 0; k < signInInfoList.size(); k++) {
					double kmDis = GeoDistance.getDistance(Double.parseDouble(signInInfoList.get(k).getLatitude()),
							Double.parseDouble(signInInfoList.get(k).getLongitude()), selectedLocation.latitude, selectedLocation.longitude);
					if (kmDis<=Double.parseDouble(signInInfoList.get(k).getSignRange())) {
						Location signInPoint = new Location();
						signInPoint.name = signInInfoList.get(k).getName();
						signInPoint.address = signInInfoList.get(k).getAddress();
						signInPoint.latitude = Double.parseDouble(signInInfoList.get(k).getLatitude());
						signInPoint.longitude = Double.parseDouble(signInInfoList.get(k).getLongitude());
						if (isNearest) {
							nearestDis = kmDis;
							isNearest = false;
							locations.add(signInPoint);
						} else {
							if (kmDis < nearestDis) {
								nearestDis = kmDis;
								locations.add(0, signInPoint);
							} else {
								locations.add(signInPoint);
							}
						}
					}
				}
				// The current position follows the sign-in points, then the search results in
				// their returned order, so the list is never empty when index 0 is read below.
				locations.add(currentLocation);
				searching = false;
				List<PoiInfo> poiInfos = result.getAllPoi();
				for (int i = 0, size = poiInfos.size(); i < size; i++) {
					PoiInfo info = poiInfos.get(i);
					Location location = new Location();
					location.name = info.name;
					location.address = info.address;
					location.latitude = info.location.latitude;
					location.longitude = info.location.longitude;
					locations.add(location);
				}
				// Index 0 becomes the selection: the nearest in-range sign-in point if any
				// matched, else the current position. The reverse geocode then moves the selected
				// marker onto it.
				locations.get(0).isChecked = true;
				selectedLocation = locations.get(0);
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(selectedLocation.latitude, selectedLocation.longitude)));
				tipsView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				locationAdapter.notifyDataSetChanged();
				hideLoading();
			}
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {

		}
	}
	private class BaiduLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if ((location != null) && (mapView != null)) {
				// The fix replaces currentLocation and becomes the selection, so searchNearby and
				// the range checks use it.
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(location.getLatitude(), location.getLongitude())));
				currentLocation = new Location();
				currentLocation.name = location.getStreet() + location.getStreetNumber();
				currentLocation.address = location.getAddrStr();
				currentLocation.latitude = location.getLatitude();
				currentLocation.longitude = location.getLongitude();
				selectedLocation = currentLocation;
				searchNearby("写字楼");
				// Stopping after the first fix keeps one search per refresh tap.
				locationClient.stop();
			}
		}
	}
	// 构造广播监听类，监听 SDK 权限校验以及网络异常广播
	public class SDKReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			if (s.equals("permission check error")) {
				Toast.makeText(context, "百度地图打开失败,请检查网络！", Toast.LENGTH_SHORT).show();
			} else if (s.equals("network error")) {
				Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
