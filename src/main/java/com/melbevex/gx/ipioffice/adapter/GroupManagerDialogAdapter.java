/*
 * Fills a dialog list with the given names, one text row each in a fixed blue colour. The inflater
 * is created once in the constructor, and rows are reused through a holder kept in the view tag.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;

public class GroupManagerDialogAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private String[] groupManager_Name;

	public GroupManagerDialogAdapter(Context mContext, String[] groupManager_Name, int[] image) {
		this.mContext = mContext;
		this.groupManager_Name = groupManager_Name;
		inflater = LayoutInflater.from(this.mContext);
	}

	@Override
	public int getCount() {
		// Row count equals the names array length, so the array must not be null.
		return groupManager_Name.length;
	}

	@Override
	public Object getItem(int position) {
		return groupManager_Name[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null){
			convertView = inflater.inflate(R.layout.group_manager_dialog_item,null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.tv_group_manager_dialog_item);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(groupManager_Name[position]);
		// The colour is set again on every bind; rgb(0x00, 0x85, 0xd0) gives the same blue to all
		// rows.
		holder.textView.setTextColor(Color.rgb(0x00, 0x85, 0xd0));
		return convertView;
	}

	private final class ViewHolder
	{
		private TextView textView;
	}
}
