/*
 * Lists the members of a network group. The member at position 0 is shown under a "管理员" header,
 * and the others are grouped under headers made from the first letter of each name's pinyin.
 * Delete checkboxes show on non-admin rows only after showDelCheckBox, and hideDelCheckBox hides
 * them again. A member's phone is hidden according to the viewLev given to the constructor.
 * Tapping a head image checks the application's current view level and either opens
 * PhoneDetailActivity or shows a toast.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.activity.PhoneDetailActivity;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.model.SelectedContact;

import java.util.ArrayList;
import java.util.List;

public class NetGroupMembersAdapter extends BaseAdapter {

	private Context context;
	private List<SelectedContact> netGroupMembers;
	private MainApplication app;
	private boolean isDelete;
	/**
	 * The viewer's level, compared with each contact's open level to decide whether the phone
	 * number is shown.
	 */
	private int viewLev;

	public NetGroupMembersAdapter(Context context, List<SelectedContact> netGroupMembers, MainApplication app, int viewLev) {
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		this.netGroupMembers = netGroupMembers == null ? new ArrayList<SelectedContact>() : netGroupMembers;
		this.app = app;
		this.viewLev = viewLev;
	}

	@Override
	public int getCount() {
		return netGroupMembers.size();
	}

	@Override
	public SelectedContact getItem(int position) {
		return netGroupMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.temp_member_adapter, null);
			holder = new ViewHolder();
			holder.alphaText = (TextView) convertView.findViewById(R.id.temp_group_member_alpha);
			holder.headImage = (ImageView) convertView.findViewById(R.id.temp_group_member_head);
			holder.nameText = (TextView) convertView.findViewById(R.id.temp_group_member_name);
			holder.phoneText = (TextView) convertView.findViewById(R.id.temp_group_member_phone);
			holder.deleteCheckBox = (CheckBox) convertView.findViewById(R.id.cb_delete_member);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final SelectedContact member = getItem(position);
		if (member.isCheck()) {
			holder.deleteCheckBox.setSelected(true);
		} else {
			holder.deleteCheckBox.setSelected(false);
		}

		// The admin row never shows the delete checkbox, so the admin cannot be picked for
		// removal.
		if (position == 0) {// 第0个位置为管理员
			holder.alphaText.setVisibility(View.VISIBLE);
			holder.alphaText.setText("管理员");
			holder.deleteCheckBox.setVisibility(View.GONE);
		} else {
			if (isDelete) {// 显示复选框
				holder.deleteCheckBox.setVisibility(View.VISIBLE);
			} else {
				holder.deleteCheckBox.setVisibility(View.GONE);
			}
			holder.alphaText.setVisibility(View.GONE);
			String name_pinyin_first = member.name_pinyin_first;// 当前联系人姓名的“全拼”首字母
			// Position 1 always gets a header, because the row before it is the admin and its
			// initial must not hide this group's letter.
			if (position == 1) {
				holder.alphaText.setVisibility(View.VISIBLE);
				holder.alphaText.setText(name_pinyin_first);
			} else {
				// 上一个联系人姓名的“全拼”首字母
				String lastName = position - 1 >= 0 ? netGroupMembers.get(position - 1).name_pinyin_first : " ";
				// A header appears only where the initial changes: initials A, A, B at positions
				// 1, 2, 3 give a header at 1, none at 2, and B at 3.
				if (!lastName.equals(name_pinyin_first)) {
					holder.alphaText.setVisibility(View.VISIBLE);
					holder.alphaText.setText(name_pinyin_first);
				} else {
					holder.alphaText.setVisibility(View.GONE);
				}
			}
		}
		// The head image comes only from the application's in-memory bitmap cache for this contact
		// id.
		holder.headImage.setImageBitmap(app.getBitmapFromMemCache(member.selected_contact_id));
		holder.nameText.setText(member.selected_contact_name);
		GrpContact contact = app.getGrpContactDao().getFullContactById(member.selected_contact_id);
		// The phone is hidden when the contact is missing or viewLev is below the contact's open
		// level. The viewer's own entry is the exception.
		if ((contact == null || viewLev < contact.getOpenLev()) && MainApplication.contactId != member.selected_contact_id) {
			holder.phoneText.setText("");
		} else {
			holder.phoneText.setText(member.selected_phone);
		}
		holder.headImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The contact is looked up again at tap time, and the check uses the application's
				// current view level rather than the viewLev held by this adapter.
				GrpContact model = app.getGrpContactDao().getFullContactById(member.selected_contact_id);
				if (model != null) {// 查看是否存在此联系人 true 存在
					if (app.getViewLev() >= model.getOpenLev()) {
						showDetail(member.selected_contact_id, model.getDept_id(), model.getOpenAccount());
					} else {
						Toast.makeText(context, "您无权限操作", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "找不到联系人", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView alphaText;
		ImageView headImage;
		TextView nameText;
		TextView phoneText;
		CheckBox deleteCheckBox;
	}

	public void hideDelCheckBox() {
		this.isDelete = false;
		notifyDataSetChanged();
	}

	public void showDelCheckBox() {
		this.isDelete = true;
		notifyDataSetChanged();
	}

	/**
	 * Opens the contact detail screen with the contact id, department id and account status, and
	 * src_type 2.
	 */
	private void showDetail(long rawcontactId, long deptId, int isAccount) {
		Intent it = new Intent();
		it.putExtra("raw_contact_id", rawcontactId);
		it.putExtra("dept_id", deptId);
		it.putExtra("account_status", isAccount);
		it.putExtra("src_type", 2);
		it.setClass(context, PhoneDetailActivity.class);
		context.startActivity(it);
	}

	/**
	 * Swaps the list reference and redraws; the null guard of the constructor is not applied here.
	 */
	public void updateMembers(List<SelectedContact> members) {
		this.netGroupMembers = members;
		notifyDataSetChanged();
	}
}
