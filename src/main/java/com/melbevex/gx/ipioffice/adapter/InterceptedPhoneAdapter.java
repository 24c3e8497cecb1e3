/*
 * Lists intercepted calls. Each row shows the caller's name, when known, ahead of the number, and
 * the time of interception. Rows are inflated once and reused through a holder kept in the view
 * tag.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.model.InterceptedPhone;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.util.List;

public class InterceptedPhoneAdapter extends BaseAdapter {

	public InterceptedPhoneAdapter(List<InterceptedPhone> list,
			Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	/**
	 * Held by reference; after changing it, the caller must call notifyDataSetChanged for the list
	 * to redraw.
	 */
	private List<InterceptedPhone> list;

	private class ViewHolder {

		TextView nameView;
		TextView timeView;
	}
	
	private Context context;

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
			// View.inflate with a null root does not attach the row here; the list adds it.
			convertView = View.inflate(context, R.layout.item_intercepted_phone,
					null);
			holder = new ViewHolder();

			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_phone_name_number);

			holder.timeView = (TextView)convertView.findViewById(R.id.tv_phone_intercepted_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		InterceptedPhone interceptedPhone = list.get(position);

		// A known name and two spaces go before the number, so "Li" and "12345" show as "Li
		// 12345", while an empty name gives just "12345".
		String name = "";
		if (!OfficeTextUtil.isEmpty(interceptedPhone.getName())) {
			name = interceptedPhone.getName() + "  ";
		}

		holder.nameView.setText(name + interceptedPhone.getPhoneNumber());
		holder.timeView.setText(interceptedPhone.getTime());
		return convertView;
	}
}
