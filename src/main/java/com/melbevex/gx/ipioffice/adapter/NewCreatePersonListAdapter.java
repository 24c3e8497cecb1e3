/*
 * Makes one TextView row per string in the given list, reusing a recycled row when there is one; a
 * null list counts as empty.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;

import java.util.List;

/**
 * One text row per string: phone numbers, type names, groups to pick from in a dialog list.
 */
public class NewCreatePersonListAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> items;

    public NewCreatePersonListAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // With a null list the count is zero, so the list view never calls getItem or getView on
        // it.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast needs item_text_list's root to be a TextView; a recycled view passed in is
        // always one of this adapter's own rows.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_text_list, parent, false);
        }
        textView.setText(items.get(position));
        return textView;
    }
}
