// Stand-in for the Baidu map demo's PoiOverlay (the SDK is not served): puts one marker per POI
// of a search result on the map and turns a marker click into onPoiClick with the POI's index.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay implements BaiduMap.OnMarkerClickListener {

    private final BaiduMap baiduMap;
    private final List<Marker> markers = new ArrayList<Marker>();
    private PoiResult poiResult;

    public PoiOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void setData(PoiResult poiResult) {
        this.poiResult = poiResult;
    }

    public PoiResult getPoiResult() {
        return poiResult;
    }

    /** Adds one marker per POI, in the result's order, so a marker's index is its POI's index. */
    public void addToMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        for (PoiInfo poi : poiResult.getAllPoi()) {
            markers.add(baiduMap.addOverlay(new MarkerOptions().position(poi.location)));
        }
    }

    /** Centres the map on the middle of the POIs' bounding box. */
    public void zoomToSpan() {
        List<PoiInfo> pois = poiResult.getAllPoi();
        if (pois.isEmpty()) {
            return;
        }
        double south = 90, north = -90, west = 180, east = -180;
        for (PoiInfo poi : pois) {
            south = Math.min(south, poi.location.latitude);
            north = Math.max(north, poi.location.latitude);
            west = Math.min(west, poi.location.longitude);
            east = Math.max(east, poi.location.longitude);
        }
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng((south + north) / 2, (west + east) / 2)));
    }

    public boolean onPoiClick(int index) {
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        int index = markers.indexOf(marker);
        return index >= 0 && onPoiClick(index);
    }
}
