/*
 * Shows BlackWhiteNumber entries as rows with a photo, a name and a phone number. Each row takes
 * its photo from the application's in-memory bitmap cache, looked up by phone number, so this
 * adapter loads no images itself. The list is only read here, so changes made by the caller show
 * up once the adapter is notified.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.model.BlackWhiteNumber;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.util.List;

public class BlackWhiteNumberAdapter extends BaseAdapter {

	private List<BlackWhiteNumber> list;
	private Context context;
	private MainApplication app;
	
	public BlackWhiteNumberAdapter(List<BlackWhiteNumber> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		// The application object holds the bitmap cache that getView reads.
		this.app = (MainApplication) context.getApplicationContext();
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
		BlackWhiteViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new BlackWhiteViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_black_white_number, null);
			viewHolder.photoView = (ImageView) convertView.findViewById(R.id.iv_photo);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.phoneView = (TextView) convertView.findViewById(R.id.tv_phone);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BlackWhiteViewHolder) convertView.getTag();
		}
		BlackWhiteNumber blackWhiteNumber = list.get(position);
		// When the name is empty, the phone number is shown in the name line as well.
		viewHolder.nameView.setText(OfficeTextUtil.isEmpty(blackWhiteNumber.getName()) ? 
				blackWhiteNumber.getPhoneNumber() : blackWhiteNumber.getName());
		viewHolder.phoneView.setText(blackWhiteNumber.getPhoneNumber());
		// Set on every bind with whatever the cache returns, so a reused row does not keep the
		// previous number's photo.
		Bitmap memBitmap = app.getBitmapFromMemCache(blackWhiteNumber.getPhoneNumber());
		viewHolder.photoView.setImageBitmap(memBitmap);
		return convertView;
	}
	
	class BlackWhiteViewHolder {
		ImageView photoView;
		TextView nameView;
		TextView phoneView;
	}

}
