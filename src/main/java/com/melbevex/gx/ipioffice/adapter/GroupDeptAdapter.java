/*
 * Shows departments as rows with the department name and an icon chosen from the type passed at
 * construction. Rows are recycled through a view holder kept in the tag, so each bind only
 * rewrites the text and the icon.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.model.Department;

import java.util.List;

public class GroupDeptAdapter extends BaseAdapter {

	class ViewHolder {
		TextView deptNameView;
		ImageView iconView;
	}

	private Context context;
	private List<Department> list;
	/**
	 * Row style selector read by getView; values 1 and 2 set the department icon, and any other
	 * value sets no icon.
	 */
	private int type;

	public GroupDeptAdapter(Context context, List<Department> list, int type) {
		this.context = context;
		this.list = list;
		this.type = type;
	}

	@Override
	public int getCount() {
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
			// With a null root, the layout's own root layout params are not applied; the list
			// supplies default params when it adds the row.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_group_main, null);
			holder.deptNameView = (TextView) convertView
					.findViewById(R.id.tv_deptName);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Position indexes straight into the list, so it must stay below list.size(), the count
		// reported by getCount.
		Department dept = list.get(position);
		holder.deptNameView.setText(dept.getDeptName());
		// 为保持统一，使用统一的图标
		if (type == 1) {
			holder.iconView.setImageResource(R.drawable.img_contact_dept_icon);
		} else if (type == 2) {
			holder.iconView.setImageResource(R.drawable.img_contact_dept_icon);
		}
		return convertView;
	}

}
