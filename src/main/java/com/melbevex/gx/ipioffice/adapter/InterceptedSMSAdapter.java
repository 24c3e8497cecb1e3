/*
 * Lists intercepted text messages, each row showing the sender's name, when known, ahead of the
 * number, then the message content and the time of interception. Rows are inflated once and reused
 * through a holder kept in the view tag.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.model.InterceptedSMS;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.util.List;

public class InterceptedSMSAdapter extends BaseAdapter {

	
	public InterceptedSMSAdapter(List<InterceptedSMS> list,
			Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	/**
	 * Held by reference; after changing it, the caller must call notifyDataSetChanged for the list
	 * to redraw.
	 */
	private List<InterceptedSMS> list;

	private class ViewHolder {

		TextView nameView;

		TextView contentView;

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
			convertView = View.inflate(context, R.layout.item_intercepted_sms,
					null);
			holder = new ViewHolder();

			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_sms_name_number);

			holder.contentView = (TextView) convertView
					.findViewById(R.id.tv_sms_content);

			holder.timeView = (TextView)convertView.findViewById(R.id.tv_sms_intercepted_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		InterceptedSMS interceptedSms = list.get(position);

		// A known name and two spaces go before the number, so "Li" and "12345" show as "Li
		// 12345", while an empty name leaves only the number.
		String name = "";
		if (!OfficeTextUtil.isEmpty(interceptedSms.getName())) {
			name = interceptedSms.getName() + "  ";
		}

		holder.nameView.setText(name + interceptedSms.getPhoneNumber());
		holder.contentView.setText(interceptedSms.getContent());
		holder.timeView.setText(interceptedSms.getTime());
		return convertView;
	}
}
