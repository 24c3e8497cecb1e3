/*
 * Feeds a grid of member avatars capped at 10 cells, where the last cell is an "添加" (add) button.
 * getCount, getItem, getItemViewType and getView all treat position getCount() - 1 as that button.
 * updateList replaces the backing list and redraws the grid.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.model.SelectedContact;
import com.melbevex.gx.ipioffice.view.RoundedImageView.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class PartGroupMemberAdapter extends BaseAdapter {
	private Context context;
	private List<SelectedContact> members;
	private MainApplication app;

	public PartGroupMemberAdapter(Context context, List<SelectedContact> members, MainApplication app) {
		this.context = context;
		this.members = members == null ? new ArrayList<SelectedContact>() : members;
		this.app = app;
	}

	@Override
	public int getCount() {
		// Adds one cell for the button and caps the total at 10: 3 members give 4 cells, and 12
		// members give 10.
		return members.size() < 10 ? members.size() + 1 : 10;// 添加的“+”需要算一个item,最多10个item
	}

	@Override
	public SelectedContact getItem(int position) {
		// Returns null for the button cell when there are fewer than 10 members.
		return members.size() >= 10 ? members.get(position) : (position == getCount() - 1 ? null : members.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// The button cell gets its own view type, so the list recycles it only for the button;
		// that matters because its zero border width is never reset on member cells.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == getCount() - 1 ? 1 : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.part_group_members_item, null);
			holder = new ViewHolder();
			holder.headImage = (RoundedImageView) convertView.findViewById(R.id.iv_member_header);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_member_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position == getCount() - 1) {// 最后一个位置为“+”
			holder.nameText.setText("添加");
			// Drops the avatar border so the add icon is drawn without a ring.
			holder.headImage.setBorderWidth(0f);
			holder.headImage.setImageResource(R.drawable.add_group);
		} else {
			SelectedContact member = members.get(position);
			// Entries with contact id 0 show neither image nor name, also in a recycled view.
			if (member.selected_contact_id != 0) {
				holder.headImage.setImageBitmap(app.getBitmapFromMemCache(member.selected_contact_id));
				holder.nameText.setText(member.selected_contact_name);
			} else {
				holder.headImage.setImageBitmap(null);
				holder.nameText.setText("");
			}
		}
		return convertView;
	}

	private class ViewHolder {
		RoundedImageView headImage;
		TextView nameText;
	}

	// 修改数据集合
	public void updateList(List<SelectedContact> members) {
		this.members = members;
		notifyDataSetChanged();
	}
}
