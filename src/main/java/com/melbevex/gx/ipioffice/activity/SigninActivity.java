/*
 * Runs the attendance sign-in screen: it shows the user's name and avatar, a clock that starts
 * from the server's date and time, and a Baidu map of the current position, and it reports whether
 * that position lies inside any sign-in place's range. onCreate clears the shared place list and
 * starts fetching places, then builds the views, registers the SDK broadcast receiver and starts
 * the location client. Each onResume resets signId and loadedCount and fires the sign-count and
 * sign-ID requests; the second of these to finish closes the loading dialog. The first location
 * fix fills currentLocation, and a place picked in LocationChangeActivity returns through
 * onActivityResult into selectedLocation. Both paths run updateNearestPlace, whose tip text, with
 * signId, the clock values and the chosen location, goes to SigninCommitActivity when the sign-in
 * image is tapped.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.model.Location;
import com.melbevex.gx.ipioffice.model.SignInInfo;
import com.melbevex.gx.ipioffice.sync.PhotoRequest;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.BitmapCache;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.util.GeoDistance;
import com.melbevex.gx.ipioffice.util.HttpUtil;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.SignUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SigninActivity extends Activity implements View.OnClickListener {
    private final String TAG = SigninActivity.class.getName();
    /**
     * Holds the activity itself, so inner classes and anonymous tasks can build Toasts and Intents
     * without qualifying this.
     */
    private Context context = this;

    private MainApplication mainApp;
    private String entId;           // 企业ID
    private long contactId;         // 联系人ID
    /**
     * Holds the signature from the latest loadSignNum or loadSignId run; both write it on their
     * worker threads and then put it in their own request, so if signing throws, the request
     * carries whatever value was stored before (null on the first run).
     */
    private String sign;

    /**
     * Only loadSignId writes it, and only on resultCode 200; any other outcome leaves it empty,
     * and it is handed unchanged to SigninCommitActivity.
     */
    private String signId = "";     // 每次 onResume 时重置

    private DataLoadingDialog loadingDialog;

    /**
     * Incremented in onPostExecute of both the count and the ID task, so it is only touched on the
     * main thread and either task may finish first.
     */
    private int loadedCount;        // 已加载远程数据数(当loadedCount为2时,关闭加载对话框)

    private TextView rightTitleView;
    private RelativeLayout rightLayout;
    private TextView countView;
    private TextView weekView;
    private TextView dateView;
    private TextView timeView;
    private MapView mapView;
    private BaiduMap baiduMap;
    private LocationClient locationClient;

    /**
     * Once false, later fixes (one every 1000 ms) only refresh the location layer data;
     * currentLocation and the address labels are never refilled.
     */
    private boolean firstLocate = true;  // 定位到当前位置时使用

    private Location currentLocation;   // 定位位置
    /**
     * Null until a place comes back from LocationChangeActivity; when set, the recheck after
     * places load and the sign-in intent use it instead of currentLocation.
     */
    private Location selectedLocation;  // 修改位置
    private TextView addressView;
    private TextView adrNameView;
    private TextView addressChangeView;
    private ImageView photoView;        // 头像
    private BitmapDescriptor locationIcon;

    private GeoCoder geoCoder = null;

    private String signNum;             // 签到次数
    /**
     * sysDate and sysTime start as the server's values and are then advanced one second per tick
     * by clockTimer; both are passed to SigninCommitActivity as they stand at the moment of the
     * tap.
     */
    private String sysDate;

    private String sysTime;
    private Timer timer;
    /**
     * Cancelled and recreated each time loadSignNum succeeds, so repeated resumes never leave two
     * clocks ticking at once.
     */
    private Timer clockTimer; // 此定时器用来每秒刷新时钟

    private TextView signInTipView; // 定位时的签到提示信息
    private LinearLayout tipLayout; // 提示布局
    private RelativeLayout signinLayout;

    /**
     * Created when the activity is constructed on the main thread, so Runnables posted from the
     * clock's timer thread run on the UI thread where the TextViews may be touched.
     */
    private Handler handler = new Handler();

    /**
     * nearestDistance and nearestPlaceName hold the closest in-range place from the latest
     * updateNearestPlace call; their values from an earlier call are overwritten before being read
     * again.
     */
    private double nearestDistance = 0; // 记录最小距离
    private String nearestPlaceName;    // 记录最小距离地址名称

    /**
     * Must run before initViews and loadSignPlaces: initViews reads mainApp, and clearing the
     * application-wide place list here keeps places from an earlier visit from mixing with the
     * ones loadSignPlaces appends.
     */
    private void initData() {
        mainApp = (MainApplication) this.getApplication();
        entId = String.valueOf(mainApp.getEntId());
        contactId = MainApplication.contactId;
        currentLocation = new Location();  // 当前位置
        timer = new Timer();
        mainApp.getSignInInfoList().clear();
    }

    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.tv_activity_title);
        titleView.setText("考勤签到");
        TextView tvName = (TextView) findViewById(R.id.tv_name);
        tvName.setText(mainApp.getUserName());
        ImageView leftImg = (ImageView) findViewById(R.id.img_activity_left);
        leftImg.setImageResource(R.drawable.back_selector);
        leftImg.setOnClickListener(this);
        RelativeLayout leftLayout = (RelativeLayout) findViewById(R.id.rl_left);
        leftLayout.setOnClickListener(this);

        rightTitleView = (TextView) findViewById(R.id.tv_activity_right);
        rightTitleView.setText("统计");
        rightTitleView.setOnClickListener(this);
        rightLayout = (RelativeLayout) findViewById(R.id.rl_right);
        rightLayout.setOnClickListener(this);

        countView = (TextView) findViewById(R.id.tv_count);
        countView.setOnClickListener(this);
        countView.getPaint().setFakeBoldText(true);
        weekView = (TextView) findViewById(R.id.tv_week);
        dateView = (TextView) findViewById(R.id.tv_date);
        timeView = (TextView) findViewById(R.id.tv_time);

        mapView = (MapView) findViewById(R.id.mv_baidu_map);
        mapView.showZoomControls(false);

        TextView overlayView = (TextView) findViewById(R.id.tv_overlay); // 透明蒙板
        overlayView.setOnClickListener(this);
        addressView = (TextView) findViewById(R.id.tv_address);
        adrNameView = (TextView) findViewById(R.id.tv_adr_name);
        addressChangeView = (TextView) findViewById(R.id.tv_address_change);
        addressChangeView.setOnClickListener(this);

        signInTipView = (TextView) findViewById(R.id.tv_sign_in_tip);
        // This reads the flag that the latest loadSignPlaces response stored, which may come from
        // an earlier visit, because the current fetch has only just started; onPostExecute applies
        // the value again once the new response is in.
        if (mainApp.getSignAddrCheck().equals("0")) {
            signInTipView.setVisibility(View.GONE);
        } else {
            signInTipView.setVisibility(View.VISIBLE);
        }

        ImageView signInView = (ImageView) findViewById(R.id.img_signin);
        signInView.setOnClickListener(this);
        photoView = (ImageView) findViewById(R.id.img_photo);

        // 加载联系人头像
        Bitmap bitmap = mainApp.getGrpContactDao().getPhotoById(contactId);
        // With no stored photo, a placeholder chosen from the mobile number is shown first, and
        // the download runs on a separate thread; PhotoLoadCallback replaces the placeholder if
        // the download succeeds.
        if (bitmap == null) {
            photoView.setImageResource(BitmapUtils.getAvatarResId(MainApplication.mobile));
            // 开启线程加载联系人头像
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadContactPhoto(contactId);
                }
            }).start();
        } else {
            photoView.setImageBitmap(bitmap);
        }

        signinLayout = (RelativeLayout) findViewById(R.id.rl_signin);
        tipLayout = (LinearLayout) findViewById(R.id.ll_tip);
    }

    /**
     * Acts only when getStatus() is 1. It decodes the downloaded bytes twice, once for photoView
     * and once into BitmapCache keyed by the contact ID as a string; any other status leaves the
     * placeholder in place.
     */
    class PhotoLoadCallback extends ProgressTask {

        @Override
        public void run() {
            if (getStatus() == 1) {
                byte[] photoBytes = (byte[]) getData();
                Bitmap icon = BitmapUtils.bytesToBitmap(photoBytes);
                photoView.setImageBitmap(icon);
                // 同步设置联系人头像缓存中的头像
                BitmapCache.getInstance().put(String.valueOf(contactId), BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length));
            }
        }
    }

    /**
     * The parameter shadows the field of the same name. The request is queued through PhotoRequest
     * with a new PhotoLoadCallback, which handles the downloaded bytes.
     */
    private void loadContactPhoto(long contactId) {
        PhotoRequest request = new PhotoRequest(mainApp, null);
        request.queuePhotoDownload(contactId, new PhotoLoadCallback());
    }

    /**
     * Enables the location layer with the custom icon in NORMAL mode and starts a client that
     * requests GPS fixes with address data in bd09ll coordinates. Every fix goes to
     * LocationListener. The GeoCoder created here serves only reverse lookups for places picked in
     * LocationChangeActivity.
     */
    private void initMap() {
        locationIcon = BitmapDescriptorFactory.fromResource(R.drawable.img_signin_location);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        // 设置自定义的定位图标
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, locationIcon));

        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(new LocationListener());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setAddrType("all"); // 返回的定位结果包含地址信息
        option.setCoorType("bd09ll"); // 返回的定位结果坐标系
        option.setScanSpan(1000); // 设定1000毫秒定位一次
        locationClient.setLocOption(option);
        locationClient.start();

        // 显示地址
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new GeoCoderListener());
    }

    /**
     * 加载签到地点
     */
    private void loadSignPlaces() {
        // On a worker thread, posts a QuerySignPlaces request signed over requestInter, channel
        // and eid. It always stores the address-check flag from a parsable response, and it
        // appends the parsed place list only when resultCode is 200.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                String resultCode;
                String signAddrCheck;
                JSONObject json = new JSONObject();
                json.put("requestInter", "QuerySignPlaces");
                json.put("channel", "ipioa_android");
                json.put("eid", entId);
                String mySign;
                try {
                    // 计算签名
                    mySign = SignUtil.signParams(json,
                            "requestInter,channel,eid", "OA_IPI");
                } catch (JSONException e) {
                    Logger.error(TAG, "JSONException" + e);
                    // A failed signature leaves sign as null, and the request is still sent.
                    mySign = null;
                } catch (Exception e) {
                    Logger.error(TAG, "Exception" + e);
                    mySign = null;
                }
                json.put("sign", mySign);
                String inputXml = JSON.toJSONString(json);
                Logger.debug(TAG, "获取签到地点请求参数：" + inputXml);
                Logger.debug(TAG, "获取签到地点请求地址：" + mainApp.getOaServerUrl() + "/oa_api");
                // The request body is the JSON text built above; the method name does not change
                // what is posted.
                String response = HttpUtil.postXml(mainApp.getOaServerUrl() + "/oa_api", inputXml);
                Logger.debug(TAG, "获取签到地点返回结果：" + response);
                if (OfficeTextUtil.isNotBlank(response)) {
                    JSONObject jsonResult;
                    try {
                        jsonResult = JSON.parseObject(response);
                    } catch (JSONException e) {
                        Logger.error(TAG, "JSONException" + e);
                        // An unparsable response leaves both the flag and the place list
                        // untouched, but onPostExecute still runs.
                        return null;
                    }
                    resultCode = jsonResult.getString("resultCode");
                    signAddrCheck = jsonResult.getString("signAddrCheck");
                    // A response without signAddrCheck counts as "0", which hides the tip view.
                    signAddrCheck = signAddrCheck == null ? "0" : signAddrCheck;
                    mainApp.setSignAddrCheck(signAddrCheck);
                    if (OfficeTextUtil.isNotBlank(resultCode) && "200".equals(resultCode)) {
                        String place = jsonResult.getString("signPlacesList");
                        // The null check covers a response with no signPlacesList field, which
                        // leaves the list empty.
                        List<SignInInfo> signInList = JSONArray.parseArray(place, SignInInfo.class);
                        if (signInList != null) {
                            mainApp.getSignInInfoList().addAll(signInList);
                        }
                        Logger.debug(TAG, "signInList:" + signInList);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // This runs on the main thread only after onCreate has returned, so signInTipView
                // is already bound even though the task starts before initViews.
                if (mainApp.getSignAddrCheck().equals("0")) {
                    signInTipView.setVisibility(View.GONE);
                } else {
                    signInTipView.setVisibility(View.VISIBLE);
                }
                // a fix that came before the places is checked again against them
                if (currentLocation.address != null) {
                    updateNearestPlace(selectedLocation != null ? selectedLocation : currentLocation);
                }
            }
        }.execute();
    }

    /**
     * Posts a QuerySignNum request with contactId and the SSO token. On resultCode 200 it shows
     * the count, weekday, date and time and restarts the per-second clock. The resultCode and week
     * fields belong to this task object: they are written in doInBackground and read in
     * onPostExecute.
     */
    private void loadSignNum() {
        new AsyncTask<Void, Void, Void>() {

            //服务器返回
            String week;
            String resultCode;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }


            @Override
            protected Void doInBackground(Void... params) {
                JSONObject json = new JSONObject();
                json.put("requestInter", "QuerySignNum");
                json.put("channel", "ipioa_android");
                json.put("eid", entId);
                json.put("contactId", contactId);
                json.put("token", mainApp.getSSOToken());
                try {
                    // 计算签名
                    String mySign = SignUtil.signParams(json,
                            "requestInter,channel,eid,contactId,token", "OA_IPI");
                    sign = mySign;
                } catch (JSONException e) {
                    Logger.error(TAG, "JSONException" + e);
                } catch (Exception e) {
                    Logger.error(TAG, "Exception" + e);
                }
                json.put("sign", sign);
                String inputXml = JSON.toJSONString(json);
                String response = HttpUtil.postXml(mainApp.getOaServerUrl() + "/oa_api", inputXml);
                Logger.debug(TAG, "获取签到次数返回结果：" + response);
                if (OfficeTextUtil.isNotBlank(response)) {
                    // A blank response leaves resultCode null, so onPostExecute skips the display
                    // and clock update but still counts the task as finished.
                    JSONObject jsonResult = JSON.parseObject(response);
                    resultCode = jsonResult.getString("resultCode");
                    signNum = jsonResult.getString("signNum");
                    sysDate = jsonResult.getString("sysDate");
                    sysTime = jsonResult.getString("sysTime");
                    week = jsonResult.getString("week");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (OfficeTextUtil.isNotBlank(resultCode) && "200".equals(resultCode)) {
                    countView.setText(signNum);
                    weekView.setText(week);
                    dateView.setText(sysDate);
                    timeView.setText(sysTime);
                    // 启动时钟
                    if (clockTimer != null) {
                        clockTimer.cancel();
                        clockTimer = null;
                    }
                    clockTimer = new Timer();
                    // First tick after 1000 ms, then every 1000 ms. TimerTask runs on the Timer's
                    // own thread, which is why each update is posted to handler.
                    clockTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 每一秒更新一次时间
                                    String curDate = OfficeTextUtil.plusOneSecond(sysDate + " " + sysTime);
                                    sysDate = curDate.split(" ")[0];
                                    sysTime = curDate.split(" ")[1];
                                    dateView.setText(sysDate);
                                    timeView.setText(sysTime);
                                    weekView.setText(OfficeTextUtil.getChineseWeekday(sysDate));
                                }
                            });
                        }
                    }, 1000, 1000);
                }
                // Runs whether or not the request succeeded, so a failed request still lets the
                // dialog close once the other task finishes.
                loadedCount++;
                if (loadedCount == 2) {
                    dismissLoadingDialog(); // 关闭加载对话框
                }
            }
        }.execute();
    }

    /**
     * Posts a QuerySignID request with the same fields and signature layout as loadSignNum. It
     * stores signId only on resultCode 200 and then counts itself toward closing the dialog.
     */
    private void loadSignId() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                JSONObject json = new JSONObject();
                json.put("requestInter", "QuerySignID");
                json.put("channel", "ipioa_android");
                json.put("eid", entId);
                json.put("contactId", contactId);
                json.put("token", mainApp.getSSOToken());

                try {
                    // 计算签名
                    String mySign = SignUtil.signParams(json,
                            "requestInter,channel,eid,contactId,token", "OA_IPI");
                    sign = mySign;
                } catch (JSONException e) {
                    Logger.error(TAG, "JSONException" + e);
                } catch (Exception e) {
                    Logger.error(TAG, "Exception" + e);
                }
                json.put("sign", sign);
                String inputXml = JSON.toJSONString(json);
                String response = HttpUtil.postXml(mainApp.getOaServerUrl() + "/oa_api", inputXml);
                Logger.debug(TAG, "获取签到id返回结果：" + response);
                if (OfficeTextUtil.isNotBlank(response)) {
                    JSONObject jsonResult = JSON.parseObject(response);
                    String resultCode = jsonResult.getString("resultCode");
                    if (OfficeTextUtil.isNotBlank(resultCode) && "200".equals(resultCode)) {
                        //获取签到Id 并赋值
                        signId = jsonResult.getString("signId");
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                loadedCount++;
                if (loadedCount == 2) {
                    dismissLoadingDialog(); // 关闭加载对话框
                }
            }
        }.execute();
    }

    /**
     * 关闭加载对话框
     */
    private void dismissLoadingDialog() {
        // The null and isShowing guard makes repeat calls harmless; clearing the reference
        // afterwards turns later calls into no-ops.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 百度地图SDK地图定位监听
     */
    private class LocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation addr) {
            // map view 销毁后不在处理新接收的位置
            if (addr == null || mapView == null) {
                return;
            }

            // Accuracy and direction are fixed at 0, so only the latitude and longitude come from
            // the fix.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(0)
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(0).latitude(addr.getLatitude())
                    .longitude(addr.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
            // 第一次定位时，将地图位置移动到当前位置
            if (firstLocate) {
                firstLocate = false;
                LatLng ll = new LatLng(addr.getLatitude(), addr.getLongitude());
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
                // The centre is set at once and the zoom to level 16 is animated afterwards;
                // calling these in the other order would zoom around the old centre.
                MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16);
                baiduMap.animateMapStatus(u);

                // A fix without an address string is treated as a failure. Setting the label to
                // "地图加载失败" blocks the sign-in tap in onClick, and because firstLocate is already
                // false, later fixes never retry filling the address.
                if (addr.getAddrStr() != null) {
                    // The short name is the street joined directly to the street number with no
                    // separator, while address keeps the full string.
                    currentLocation.name = addr.getStreet() + addr.getStreetNumber();
                    // 完整地址名称
                    currentLocation.address = addr.getAddrStr();
                    currentLocation.latitude = addr.getLatitude();
                    currentLocation.longitude = addr.getLongitude();

                    addressView.setText(currentLocation.address);
                    adrNameView.setText(currentLocation.name);

                    // 此处为停止定位图层
                    baiduMap.setMyLocationEnabled(false);
                    // Clearing the map and adding a fixed marker freezes the shown position at
                    // this first fix, even though the client keeps reporting new positions.
                    baiduMap.clear();
                    baiduMap.addOverlay(new MarkerOptions().position(ll).icon(locationIcon));
                    // 检查最新的坐标是否在签到地点范围内
                    updateNearestPlace(currentLocation);
                } else {
                    adrNameView.setText("地图加载失败");
                    signinLayout.setVisibility(View.GONE);
                    tipLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(context, "位置信息获取失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 检查最新的坐标是否在签到地点范围内，并显示最近的签到地点名称
     *
     * @param location 当前坐标
     */
    private void updateNearestPlace(Location location) {
        // Scans every place and keeps the closest one whose distance is within that place's own
        // signRange. For example, place A with range 200 at distance 150 and place B with range
        // 100 at distance 80 are both in range, and B wins because 80 < 150. A place 120 away with
        // range 100 is skipped even if it is the nearest overall.
        List<SignInInfo> signInList = mainApp.getSignInInfoList();
        boolean notInRange = true;  // 是否不在签到范围内，true 不在签到范围内
        for (int i = 0; i < signInList.size(); i++) {
            // Latitude, longitude and range arrive as strings and are parsed again on each call; a
            // value that is not numeric throws NumberFormatException here.
            double signInLatitude = Double.parseDouble(signInList.get(i).getLatitude()); // 获取纬度
            double signInLongitude = Double.parseDouble(signInList.get(i).getLongitude()); // 获取经度
            // The result is compared directly with signRange, so GeoDistance and the server's
            // range must use the same unit.
            double distance = GeoDistance.getDistance(signInLatitude, signInLongitude, // 当前位置与签到地点的距离
                    location.latitude, location.longitude);

            double rangeDistance = Double.parseDouble(signInList.get(i).getSignRange()); // 获取签到范围
            if (distance <= rangeDistance) { // 在此签到范围内
                // The first in-range place is taken unconditionally, so whatever nearestDistance
                // held from a previous call never affects the outcome.
                if (notInRange) {
                    nearestDistance = distance;
                    nearestPlaceName = signInList.get(i).getName(); // 获取该地址的名字
                    notInRange = false;
                } else {
                    if (distance < nearestDistance) { // 与上一纪录比较
                        nearestDistance = distance;
                        nearestPlaceName = signInList.get(i).getName(); // 获取该地址的名字
                    }
                }
            }
        }

        // The tip text is either "不在签到范围" or the nearest place name, and onClick later forwards
        // that text as signinName.
        if (notInRange) { // 不在签到范围
            signInTipView.setBackgroundResource(R.drawable.signin_invalid_bg);
            signInTipView.setText("不在签到范围");
        } else {
            signInTipView.setBackgroundResource(R.drawable.signin_address_bg);
            signInTipView.setText(nearestPlaceName);
        }
    }

    /**
     * 百度地图SDK `地址转经纬度`(编码)/`经纬度转地址`(反编码)检索结果监听
     */
    private class GeoCoderListener implements OnGetGeoCoderResultListener {

        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            // An error, a null result or a missing location leaves the map as it is. A good result
            // only moves the marker and camera; the address labels come from the picked Location
            // in onActivityResult, not from this lookup.
            if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR
                    || reverseGeoCodeResult.getLocation() == null) {
                return;
            }
            baiduMap.clear();
            baiduMap.addOverlay(new MarkerOptions()
                    .position(reverseGeoCodeResult.getLocation())
                    .icon(locationIcon));
            baiduMap.setMapStatus(MapStatusUpdateFactory
                    .newLatLng(reverseGeoCodeResult.getLocation()));
            MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16);
            baiduMap.animateMapStatus(u);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The request code is ignored, and only result code 200 is handled; any other result,
        // including a cancel, keeps the previous selectedLocation. The code expects a non-null
        // intent carrying a Location under "loc".
        if (resultCode == 200) {
            selectedLocation = (Location) intent.getSerializableExtra("loc");
            // The reverse lookup completes asynchronously in GeoCoderListener, which updates the
            // map after the labels and tip below have already been updated.
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(selectedLocation.latitude,
                    selectedLocation.longitude)));
            addressView.setText(selectedLocation.address);
            adrNameView.setText(selectedLocation.name);

            // 检查最新的坐标是否在签到地点范围内
            updateNearestPlace(selectedLocation);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left:
            case R.id.img_activity_left:
                finish();
                break;
            case R.id.tv_overlay: // 透明蒙板
            case R.id.tv_address_change: // 更改地址
                // The address label still reading "正在加载..." is taken to mean no fix has arrived
                // yet, so the label text doubles as the location state.
                if (adrNameView.getText().toString().equals("正在加载...")) {
                    Toast.makeText(context, "正在加载地图,请稍候", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    // The picker always starts from currentLocation, even when an earlier pick is
                    // already stored in selectedLocation.
                    intent.putExtra("loc", currentLocation);
                    intent.setClass(context,
                            LocationChangeActivity.class);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.img_signin:
                /**
                 * 传递签到参数到 SigninCommitActivity
                 */
                if (adrNameView.getText().toString().equals("正在加载...")) {
                    Toast.makeText(context, "正在加载地图,请稍候", Toast.LENGTH_SHORT).show();
                } else if (adrNameView.getText().toString().equals("地图加载失败")) {
                    Toast.makeText(context, "地图加载失败,请重新加载", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("signId", signId);
                    intent.putExtra("entId", entId);
                    intent.putExtra("sysDate", sysDate);
                    intent.putExtra("sysTime", sysTime);
                    // Until updateNearestPlace has run, this is whatever text the tip view started
                    // with.
                    intent.putExtra("signinName", signInTipView.getText().toString());// 并且传递签到地址名称
                    // A picked location takes precedence over the GPS fix.
                    if (selectedLocation != null) {
                        intent.putExtra("loc", selectedLocation);
                    }else {
                        intent.putExtra("loc", currentLocation);
                    }

                    intent.setClass(context,
                            SigninCommitActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_activity_right:
            case R.id.tv_count:
            case R.id.rl_right: // 打开WebActivity,加载表格数据
                Intent registerStatisticsIntent = new Intent();
                registerStatisticsIntent.putExtra("title", "统计");
                registerStatisticsIntent.putExtra("type", 102);
                registerStatisticsIntent.setClass(context, WebActivity.class);
                context.startActivity(registerStatisticsIntent);

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        ActivityStackManager.getInstance().pushActivity(this);
        initData();
        // This runs after initData so the list is cleared before the task appends to it. A
        // location fix that arrives first is checked again once the places are in.
        loadSignPlaces();
        initViews();
        registerSdkReceiver();
        initMap();
    }

    @Override
    protected void onDestroy() {
        // Stopping the client before clearing mapView, together with the mapView null check in
        // LocationListener, keeps late fixes from touching a destroyed map. Cancelling both timers
        // stops clock posts to the handler, and the receiver registered in onCreate is released at
        // the end.
        super.onDestroy();
        ActivityStackManager.getInstance().popActivity(this);
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        locationIcon.recycle();
        geoCoder.destroy();

        if (clockTimer != null) {
            clockTimer.cancel();
            clockTimer = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // 销毁SDK广播监听者
        unregisterReceiver(sdkReceiver);
    }

    @Override
    protected void onPause() {
        // mapView is paused before the activity's own onPause.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Both fetches repeat on every resume, so returning from SigninCommitActivity refreshes
        // the count, date, time and signId. signId and loadedCount are reset first, so a failed
        // fetch leaves signId empty and the dialog count starts again from zero.
        super.onResume();
        ActivityStackManager.getInstance().setContext(this);
        mapView.onResume();
        signId = "";
        loadedCount = 0;
        loadSignNum();
        loadSignId();
    }

    /**
     * Receives only the two action strings added in registerSdkReceiver and shows a matching Toast
     * for each; any other action would do nothing.
     */
    public class SDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            if (s.equals("permission check error")) {
                Toast.makeText(context, "百度地图打开失败,请检查网络", Toast.LENGTH_SHORT).show();
            } else if (s.equals("network error")) {
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Set in registerSdkReceiver during onCreate and unregistered in onDestroy; the two calls must
     * stay paired.
     */
    private SDKReceiver sdkReceiver;

    private void registerSdkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("permission check error");
        filter.addAction("network error");
        sdkReceiver = new SDKReceiver();
        registerReceiver(sdkReceiver, filter);
    }
}
