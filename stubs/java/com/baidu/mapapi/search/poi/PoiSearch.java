// Stand-in for the Baidu POI search (the SDK is not served). A nearby search hands on to the name
// search of android.location.Geocoder (the one of SDKInitializer.getGeocoder) and keeps the places
// within the radius of the option's location, one page of them; none answers RESULT_NOT_FOUND.
// The result reaches the listener on the main looper, as the SDK delivers its results.
package com.baidu.mapapi.search.poi;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Always returns true, unlike the SDK, whose return tells whether the search was sent. A null
     * keyword makes Android's Geocoder throw, and that arrives as RESULT_NOT_FOUND.
     */
    public boolean searchNearby(final PoiNearbySearchOption option) {
        final PoiResult result = new PoiResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        try {
            SDKInitializer.getGeocoder(SDKInitializer.getContext()).getFromLocationName(option.keyword,
                    (option.pageNum + 1) * option.pageCapacity, new Geocoder.GeocodeListener() {
                        @Override
                        public void onGeocode(List<Address> addresses) {
                            float[] metres = new float[1];
                            // The SDK pages on its server, but here the first pageNum *
                            // pageCapacity places within the radius are skipped. For example,
                            // pageNum 1 with capacity 10 asks Geocoder for 20 places and keeps
                            // in-radius places 11 to 20.
                            int skip = option.pageNum * option.pageCapacity;
                            for (Address a : addresses) {
                                Location.distanceBetween(option.location.latitude, option.location.longitude,
                                        a.getLatitude(), a.getLongitude(), metres);
                                if (metres[0] <= option.radius && skip-- <= 0 && result.getAllPoi().size() < option.pageCapacity) {
                                    PoiInfo poi = new PoiInfo();
                                    poi.address = a.getAddressLine(0);
                                    poi.name = a.getFeatureName() != null ? a.getFeatureName() : poi.address;
                                    poi.location = new LatLng(a.getLatitude(), a.getLongitude());
                                    result.getAllPoi().add(poi);
                                    result.error = SearchResult.ERRORNO.NO_ERROR;
                                }
                            }
                            deliver(result);
                        }

                        @Override
                        public void onError(String message) {
                            deliver(result);
                        }
                    });
        } catch (IllegalArgumentException e) {
            deliver(result);
        }
        return true;
    }

    public void destroy() {
        listener = null;
    }

    private void deliver(final PoiResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
    }
}
