/*
 * Shows a list of NetGroup entries, one row per group, with a rounded icon and the group name.
 * Rows are recycled through a ViewHolder kept in the view's tag. The adapter keeps the caller's
 * list as it is, so the caller's list decides what the rows show.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.model.NetGroup;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.view.RoundedImageView.RoundedImageView;

import java.util.List;

public class MyGroupAdapter extends BaseAdapter {
	private List<NetGroup> list;
	private Context context;

	public MyGroupAdapter(Context context, List<NetGroup> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// No null guard here, unlike MyFileAdapter, so the list passed in must not be null.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.my_group_list_item, null);
			holder.groupImage = (RoundedImageView) convertView.findViewById(R.id.img_my_group);
			holder.groupNameText = (TextView) convertView.findViewById(R.id.tv_my_group_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NetGroup g = list.get(position);
		// The icon comes from BitmapUtils, chosen by the group id cast to int, so rows for the
		// same id always get the same picture.
		holder.groupImage.setImageResource(BitmapUtils.getNetGroupIcon((int) g.groupId));
		holder.groupNameText.setText(g.groupName);
		return convertView;
	}

	class ViewHolder {
		RoundedImageView groupImage;
		TextView groupNameText;
	}
}
