// Stand-in for the Baidu location client (the SDK is not served; it ships native code only).
// It reports the device's location from android.location.LocationManager, with the address
// from android.location.Geocoder when the options ask for it. Fixes reach the listeners on the
// main looper every scan span.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;
    private volatile Location latest;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            latest = location;
        }
    };

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation fix = locate();
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(fix);
            }
            if (started) {
                handler.postDelayed(this, interval());
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        for (String provider : providers()) {
            try {
                manager.requestLocationUpdates(provider, interval(), 0, updates, Looper.getMainLooper());
            } catch (SecurityException e) {
                // no location permission: fixes stay failed
            }
        }
        handler.post(report);
    }

    /** May be called from any thread. */
    public void stop() {
        started = false;
        handler.removeCallbacks(report);
        manager.removeUpdates(updates);
    }

    /** The scan span, at least 1000 ms. */
    private long interval() {
        // A scanSpan of 0 repeats here every 1000 ms, unlike the Baidu SDK, where 0 asks for a
        // single fix.
        return Math.max(option.scanSpan, 1000);
    }

    private List<String> providers() {
        List<String> providers = manager.getProviders(true);
        if (!option.openGps) {
            providers.remove(LocationManager.GPS_PROVIDER);
        }
        return providers;
    }

    private BDLocation locate() {
        Location best = latest;
        if (best == null) {
            for (String provider : providers()) {
                try {
                    Location known = manager.getLastKnownLocation(provider);
                    if (known != null && (best == null || known.getTime() > best.getTime())) {
                        best = known;
                    }
                } catch (SecurityException e) {
                    // no location permission
                }
            }
        }
        BDLocation fix = new BDLocation();
        if (best == null) {
            return fix;
        }
        // The platform's coordinates pass through as they are, with coorType never read, unlike
        // the Baidu SDK, which converts fixes to the requested coordinate type such as bd09ll.
        fix.latitude = best.getLatitude();
        fix.longitude = best.getLongitude();
        fix.radius = best.getAccuracy();
        if ("all".equals(option.addrType) && Geocoder.isPresent()) {
            try {
                List<Address> found = SDKInitializer.getGeocoder(context).getFromLocation(fix.latitude, fix.longitude, 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    fix.addrStr = address.getAddressLine(0);
                    if (address.getThoroughfare() != null) {
                        fix.street = address.getThoroughfare();
                    }
                    if (address.getSubThoroughfare() != null) {
                        fix.streetNumber = address.getSubThoroughfare();
                    }
                }
            } catch (IOException e) {
                // no address for this fix
            }
        }
        return fix;
    }
}
