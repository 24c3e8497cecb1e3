/*
 * Shows one place, passed as the "location" extra, on a Baidu map. initData must run before
 * initViews, which reverse-geocodes that point with this activity as listener. A successful result
 * clears the map, shows the address in an info window with a marker, zooms to 16 and 500 ms later
 * pans to the point. onDestroy removes that pending pan and releases the geocoder, the map and the
 * icon.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.model.Location;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;

public class MapActivity extends Activity implements View.OnClickListener, OnGetGeoCoderResultListener {
	private Context context;// 上下文对象
	private MapView mapView;
	private BaiduMap baiduMap;
	private GeoCoder geoCoder;
	private BitmapDescriptor markerIcon;
	private final Handler handler = new Handler();
	private Location location;

	private void initViews() {
		ImageView leftImg = (ImageView) findViewById(R.id.img_activity_left);
		leftImg.setImageResource(R.drawable.back_selector);
		leftImg.setOnClickListener(this);
		findViewById(R.id.rl_left).setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.tv_activity_title);
		titleView.setText("位置信息");
		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
		// 根据经纬度反向解析地址
		LatLng point = new LatLng(location.latitude, location.longitude);
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
	}

	private void initData() {
		context = this;
		// Read here because initViews uses its latitude and longitude.
		location = (Location) getIntent().getSerializableExtra("location");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_activity_left:
		case R.id.rl_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		ActivityStackManager.getInstance().pushActivity(this);
		initData();
		initViews();
	}

	@Override
	protected void onDestroy() {
		ActivityStackManager.getInstance().popActivity(this);
		handler.removeCallbacksAndMessages(null);
		geoCoder.destroy();
		geoCoder = null;
		mapView.onDestroy();
		mapView = null;
		if (markerIcon != null) {
			markerIcon.recycle();
			markerIcon = null;
		}
		super.onDestroy();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

	}

	@Override
	public void onGetReverseGeoCodeResult(final ReverseGeoCodeResult result) {
		// A null or unsuccessful result only shows a toast and leaves the map as it was.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(context, "抱歉，未能找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		// 创建InfoWindow显示详细地址
		Button button = new Button(getApplicationContext());
		button.setText(result.getAddress());
		button.setBackgroundResource(R.drawable.info_window);
		// Drawable alpha runs from 0 to 255, so 120 makes the background a little under half
		// opaque.
		button.getBackground().setAlpha(120);
		final LatLng ll = result.getLocation();
		// -70 is passed as the InfoWindow's vertical offset from the point.
		InfoWindow infoWindow = new InfoWindow(button, ll, -70);
		// Clearing first leaves only this result's window and marker on the map.
		baiduMap.clear();// 清除已有标注
		baiduMap.showInfoWindow(infoWindow);
		markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_location);
		// add marker overlay
		baiduMap.addOverlay(new MarkerOptions().position(result.getLocation()).icon(markerIcon));
		// The zoom below starts now and the pan waits 500 ms; onDestroy removes this runnable so
		// it cannot reach the map after it is destroyed.
		handler.postDelayed(new Runnable() {
			public void run() {
				baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
			}
		}, 500);
		baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));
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
}
