// Stand-in for the Baidu geocoder (the SDK is not served). Reverse geocoding hands on to
// android.location.Geocoder; the result reaches the listener on the main looper.
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class GeoCoder {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * Always returns true, even when the platform geocoder rejects the coordinates and the
     * listener gets RESULT_NOT_FOUND; the SDK's return value tells whether the request was sent.
     */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng location = option.location;
        try {
            SDKInitializer.getGeocoder(SDKInitializer.getContext()).getFromLocation(location.latitude, location.longitude, 1,
                    new Geocoder.GeocodeListener() {
                        @Override
                        public void onGeocode(List<Address> addresses) {
                            deliver(location, addresses.isEmpty() ? null : addresses.get(0).getAddressLine(0));
                        }

                        @Override
                        public void onError(String message) {
                            deliver(location, null);
                        }
                    });
        } catch (IllegalArgumentException e) {
            deliver(location, null);
        }
        return true;
    }

    private void deliver(final LatLng location, final String address) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(location, address));
                }
            }
        });
    }

    /** Results that arrive after this are dropped. */
    public void destroy() {
        listener = null;
    }
}
