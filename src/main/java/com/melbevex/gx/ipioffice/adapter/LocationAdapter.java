/*
 * Fills a list view with one row per Location from the list given to the constructor, which it
 * keeps as the same object rather than a copy, so changes to that list appear once the view is
 * told to redraw. Each row reuses a recycled view when there is one and sets every field again
 * from the item at its position.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.model.Location;

import java.util.ArrayList;

/**
 * Places near a point on the map: name, address, and a check mark on the one chosen
 * (isChecked).
 */
public class LocationAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<Location> locations;

    public LocationAdapter(Context context, ArrayList<Location> locations) {
        this.context = context;
        this.locations = locations;
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position stands as the id, so ids belong to positions and not to particular places.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still shows another place's text and mark; the lines below set all three
        // fields each time, so nothing stale stays.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_location, parent, false);
        }
        Location location = locations.get(position);
        ((TextView) view.findViewById(R.id.tv_location_name)).setText(location.name);
        ((TextView) view.findViewById(R.id.tv_location_address)).setText(location.address);
        // INVISIBLE instead of GONE keeps the mark's space, so checked and unchecked rows line up.
        view.findViewById(R.id.tv_location_checked).setVisibility(location.isChecked ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
