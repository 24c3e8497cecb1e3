/*
 * Takes one location fix from the Baidu location SDK and saves its latitude and longitude as
 * strings in the SDK settings. init builds a single shared instance. Its constructor configures
 * and starts a LocationClient with this object as listener, and also starts a ten-second timer
 * thread. Whichever comes first, a listener callback or the timer, calls stopLocation. That call
 * stops the client and clears both the client and the shared instance, so a later init starts a
 * fresh lookup.
 */
package com.zentezo.strangecallssdk.gps;

import android.content.Context;

import com.zentezo.strangecallssdk.data.Constant;
import com.zentezo.strangecallssdk.utils.StrangeCallsSdkSetting;
import com.zentezo.strangecallssdk.utils.StrangeLog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位
 *
 */
public class BaiduLocationUtils implements BDLocationListener {
    public LocationClient mLocationClient = null;
    /**
     * Shared instance; it is non-null only between init and the next stopLocation.
     */
    private static BaiduLocationUtils locationUtils = null;// 定位实例
    private Context mContext;

    /**
     * Starts location work at once, so building one directly starts another client and timer
     * outside the shared instance.
     */
    public BaiduLocationUtils(Context ct) {
        mContext = ct;
        initBaiduConfig();
        StrangeLog.e("locationUtils", "初始化");
    }

    public static void init(Context ct){
        // A second init while a lookup is still running only logs the existing instance and starts
        // nothing.
        if(locationUtils==null) {
            locationUtils = new BaiduLocationUtils(ct);
            StrangeLog.e("locationUtils", "new:"+locationUtils);
        }else{
            StrangeLog.e("locationUtils", ""+locationUtils);
        }
    }

    /**
     * Synchronized because both the listener callback and the timer thread can call it. Once the
     * client is null, a later call only clears the shared reference.
     */
    private synchronized void stopLocation() {
        StrangeLog.e("BDLocation", "stop mLocationClient:" + mLocationClient);
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
        if (locationUtils != null) {
            locationUtils = null;
        }
    }

    /**
     * 定位配置
     */
    public void initBaiduConfig() {
        mLocationClient = new LocationClient(mContext);
        mLocationClient.registerLocationListener(this);// 注册监听函数
        LocationClientOption option = new LocationClientOption();
        StrangeLog.e("locationUtils", "Constant.US_GPS:"+Constant.US_GPS);
        // Whether the device GPS is opened follows Constant.US_GPS.
        option.setOpenGps(Constant.US_GPS);// 是否使用GPS
        option.setCoorType("bd09ll");// 设置返回值的坐标类型。bd09ll
        option.setAddrType("all");// 设置地址信息，默认无地址信息
        // A fix is requested every second, but the first callback stops the client, so only one
        // result is kept.
        option.setScanSpan(1000);// 设置定时定位的时间间隔。单位毫秒。低于1000ms将使用1000ms。
        option.setTimeOut(8 * 1000);// 设置网络连接超时时间
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        // The timer ends the lookup after ten seconds even if no fix has arrived. If a fix already
        // stopped it, this stopLocation call finds the client null.
        new Thread(new Runnable() {// 10秒钟定位不了    停掉监听       走正常流程
            @Override
            public void run() {
                try {
                    Thread.sleep(10 * 1000);
                } catch (Throwable e) {
                    StrangeLog.e("locationUtils", "Sleep:"+e.toString());
                }
                StrangeLog.e("locationUtils", "Sleep timeout:"+mLocationClient);
                stopLocation();
            }
        }).start();
        StrangeLog.e("locationUtils", "mLocationClient:"+mLocationClient);
    }

    /**
     * 监听百度定位，当定位有结果时，取出经纬度存入设置，之后停掉监听
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null) {
            StrangeLog.e("BDLocation", "location getAddrStr:" + location.getAddrStr() + ";mLocationClient:" + mLocationClient);
        } else {
            StrangeLog.e("BDLocation", "location null:" + mLocationClient);
        }
        // 大家注意了。虽然百度定位结果监听的接口中带有 BDLocation 参数，但是这个参数有可能为 null。所以以下判断不能省略
        if (null != location) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // Both coordinates equal to Double.MIN_VALUE is treated as a failed fix: nothing is
            // stored, but the client is still stopped.
            if (latitude == Double.MIN_VALUE && longitude == Double.MIN_VALUE) {
                StrangeLog.e("BDLocation", "baidu location fail");
                StrangeLog.e("BDLocation", "stop mLocationClient:" + mLocationClient);
                stopLocation();
            } else {
                // Values are stored in their String.valueOf form under the keys latitude and
                // longitude; for example, 22.27 becomes "22.27".
                StrangeCallsSdkSetting setting = new StrangeCallsSdkSetting(mContext);
                setting.putString("latitude", String.valueOf(latitude));
                setting.putString("longitude", String.valueOf(longitude));
                StrangeLog.e("BDLocation", "latitude:" + latitude + ";longitude:" + longitude);
                stopLocation();
            }
        }
    }
}
