// Stand-in for the Baidu map info window (the SDK is not served): a view or bitmap shown at a
// point, kept by the BaiduMap stand-in.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

    public interface OnInfoWindowClickListener {
    }

    final View view;
    final BitmapDescriptor bitmap;
    final LatLng position;
    final int yOffset;

    public InfoWindow(View view, LatLng position, int yOffset) {
        this(view, null, position, yOffset);
    }

    public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
        this(null, bitmap, position, yOffset);
    }

    private InfoWindow(View view, BitmapDescriptor bitmap, LatLng position, int yOffset) {
        this.view = view;
        this.bitmap = bitmap;
        this.position = position;
        this.yOffset = yOffset;
    }
}
