/*
 * Lists backup contacts with a checkbox each, and keeps the check state on each BakContact rather
 * than in the view. Clicking a box flips the model's flag and notifies the adapter, so the list
 * redraws and every box shows its model's flag.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.model.BakContact;

import java.util.List;

/**
 * 备份恢复联系人adapter
 */
public class ChooseContactForBakAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<BakContact> mList;

	public ChooseContactForBakAdapter(Context context, List<BakContact> mList) {
		this.mList = mList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BakContactViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new BakContactViewHolder();
			convertView = inflater.inflate(R.layout.item_choose_contact_for_bak, parent, false);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BakContactViewHolder) convertView.getTag();
		}
		// Final so the click listener reads the entry bound on this call.
		final BakContact bakContact = mList.get(position);
		viewHolder.nameView.setText(bakContact.getName());
		viewHolder.checkBox.setChecked(bakContact.isCheck());
		// Set on every bind so that a reused checkbox toggles the current row's contact.
		viewHolder.checkBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the model's flag rather than reading the box, so the redraw shows the
				// model's state.
				if (bakContact.isCheck()) {
					bakContact.setCheck(false);
				} else {
					bakContact.setCheck(true);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	public final class BakContactViewHolder {
		TextView nameView;
		CheckBox checkBox;
	}

}
