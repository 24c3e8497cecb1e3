/*
 * Lists the individual calls of one detail screen. Each row shows an icon and label for the call
 * type, the number, the formatted date, and the label followed by the formatted duration. As a
 * side effect, binding writes the type label into each CallsLog's typeName.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.model.CallsLog;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.util.List;

public class PhoneCallAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<CallsLog> list;

	public PhoneCallAdapter(Context context,List<CallsLog> list){
		this.inflater = LayoutInflater.from(context);
		this.list= list;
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
		PhoneCallItemHolder holder = null;
		if(convertView==null){
			holder = new PhoneCallItemHolder();
			convertView = inflater.inflate(R.layout.phone_detail_bottom_call_item,null);
			holder.statusView=(ImageView)convertView.findViewById(R.id.detailPhoneStatu);
			holder.nameView=(TextView)convertView.findViewById(R.id.detailPhoneName);
			holder.totalTimeView=(TextView)convertView.findViewById(R.id.detailCallTotalTime);
			holder.dataView=(TextView)convertView.findViewById(R.id.detailPhoneData);
			convertView.setTag(holder);
		}else{
			holder = (PhoneCallItemHolder)convertView.getTag();
		}
		CallsLog callsLog = (CallsLog) getItem(position);
		// Unrecognised types get the incoming icon and label.
		switch (callsLog.type) {
		case CallLog.Calls.INCOMING_TYPE:
			holder.statusView.setImageResource(R.drawable.phone_in);//来电
			callsLog.typeName = "呼入";
			break;
		case CallLog.Calls.OUTGOING_TYPE:
			holder.statusView.setImageResource(R.drawable.phone_out);//去电
			callsLog.typeName = "呼出";
			break;
		case CallLog.Calls.MISSED_TYPE:
			holder.statusView.setImageResource(R.drawable.phone_reject);//最近未接
			callsLog.typeName = "未接";
			break;
		default:
			holder.statusView.setImageResource(R.drawable.phone_in);//来电
			callsLog.typeName = "呼入";
			break;
		}
		holder.nameView.setText(callsLog.number);
		holder.dataView.setText(OfficeTextUtil.formatTimestamp(callsLog.date,
				"MM月dd日 HH:mm"));
		// The duration goes through String.valueOf and then Integer.parseInt, so it must fit in an
		// int or a NumberFormatException is thrown. A time of 75 is passed on as 75.
		holder.totalTimeView.setText(
				callsLog.typeName
						+ OfficeTextUtil.formatChineseDuration(Integer.parseInt(String.valueOf(callsLog.time))));
		return convertView;
	}
	
	class PhoneCallItemHolder {
		ImageView statusView;
		TextView nameView;
		TextView dataView;
		TextView totalTimeView;
	}

}
