/*
 * Shows call log rows, each resolved to a group contact, a personal contact, or the bare number,
 * in that order of preference. A group photo comes from the application's memory cache by id;
 * otherwise an avatar resource is chosen from the phone number. The number line shows the number's
 * mark text when one exists. Tapping the dial area looks up the number's group account status and
 * calls jumpActivity. That method opens the contact detail screen if the linked contact still
 * exists, clears stale links and refreshes otherwise, and falls back to the call log detail
 * screen.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.activity.PhoneCallLogDetail;
import com.melbevex.gx.ipioffice.activity.PhoneDetailActivity;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.CallsLogDao;
import com.melbevex.gx.ipioffice.dao.GroupContactDao;
import com.melbevex.gx.ipioffice.model.CallsLog;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.model.PerContact;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.util.MarkNumberUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.util.List;

public class PhoneAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<CallsLog> list;
	private Context context;
	/**
	 * grpContact and perContact are scratch fields overwritten on every bind. The click handler
	 * uses its own final callsLog instead.
	 */
	private GrpContact grpContact;
	private PerContact perContact;
	private GroupContactDao grpContactDao;
	/**
	 * Set on tap before the detail screen opens, and read back by the caller through
	 * getClickPosition.
	 */
	private int clickPosition;
	/**
	 * Despite its name, this is a CallsLogDao, used here only for the mark type lookup.
	 */
	private CallsLogDao perContactDao;
	private MainApplication app;

	public PhoneAdapter(Context context, List<CallsLog> list,
			MainApplication app) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.app = app;
		this.context = context;
		perContactDao = new CallsLogDao(context);
		grpContactDao = new GroupContactDao(context);
	}

	/**
	 * Swaps the list without notifying, so the caller must call notifyDataSetChanged afterwards.
	 */
	public void setItems(List<CallsLog> datas) {
		this.list = datas;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		PhoneItemHolder holder = null;
		if (convertView == null) {
			holder = new PhoneItemHolder();
			convertView = inflater.inflate(R.layout.phone_main_item, null);
			holder.photoView = (ImageView) convertView
					.findViewById(R.id.phonePhoto);
			holder.statusView = (ImageView) convertView
					.findViewById(R.id.phoneStatu);
			holder.nameView = (TextView) convertView.findViewById(R.id.phoneName);
			holder.numView = (TextView) convertView.findViewById(R.id.phoneNum);
			holder.nickView = (TextView) convertView
					.findViewById(R.id.phoneNick);
			holder.dataView = (TextView) convertView
					.findViewById(R.id.phoneData);
			holder.dialLayout = (RelativeLayout) convertView
					.findViewById(R.id.phone_dial);
			convertView.setTag(holder);

		} else {
			holder = (PhoneItemHolder) convertView.getTag();
		}
		final CallsLog callsLog = (CallsLog) getItem(position);
		grpContact = callsLog.getGrpContact();
		perContact = callsLog.getPerContact();
		// A group contact wins over a personal contact, which wins over showing the raw number.
		if (grpContact != null) {
			if (app.getBitmapFromMemCache(grpContact.get_id()) != null) {
				holder.photoView.setImageBitmap(app
						.getBitmapFromMemCache(grpContact.get_id()));
			} else {
				holder.photoView.setImageResource(BitmapUtils
						.getAvatarResId(grpContact.getPhone()));
			}
			holder.nameView.setText(grpContact.getName());
			holder.nickView.setText(grpContact.getPosition());
		} else if (perContact != null) {
			if (perContact.getContact_photo() != null) {
				holder.photoView.setImageBitmap(perContact.getContact_photo());
			} else {
				// A personal contact without a photo gets an avatar from its first phone, or from
				// the call number when it has no phones.
				if(perContact.getPhones().size() > 0 ){
					holder.photoView.setImageResource(BitmapUtils
							.getAvatarResId(perContact.getPhones().get(0)));
				}else{
					holder.photoView.setImageResource(BitmapUtils
							.getAvatarResId(callsLog.number));
				}
				
			}
			// A null or empty name falls back to the call number.
			if(perContact.getContact_name()!=null
					&& perContact.getContact_name().length()>0){
				holder.nameView.setText(perContact.getContact_name());
			}else{
				holder.nameView.setText(callsLog.number);
			}
			// Cleared because a recycled row may still hold a previous group contact's position
			// text.
			holder.nickView.setText("");
		} else {
			holder.photoView.setImageResource(BitmapUtils
					.getAvatarResId(callsLog.number));
			holder.nameView.setText(callsLog.number);
			holder.nickView.setText("");
		}

		// Any type other than incoming, outgoing or missed gets the incoming icon.
		switch (callsLog.type) {
		case CallLog.Calls.INCOMING_TYPE:
			holder.statusView.setImageResource(R.drawable.phone_in);// 来电
			break;
		case CallLog.Calls.OUTGOING_TYPE:
			holder.statusView.setImageResource(R.drawable.phone_out);// 去电
			break;
		case CallLog.Calls.MISSED_TYPE:
			holder.statusView.setImageResource(R.drawable.phone_reject);// 最近未接
			break;
		default:
			holder.statusView.setImageResource(R.drawable.phone_in);// 来电
			break;
		}

		// When the number has mark text, a mark type of 1 adds the "marked as" label before the
		// tag, and any other count shows the tag alone. Blank mark text shows the raw number.
		String tags = MarkNumberUtil.getMarkText(callsLog.number);
		if (OfficeTextUtil.isNotBlank(tags)) {
			int count = perContactDao.getMarkType(callsLog.number);
			if ( count == 1) {
				holder.numView.setText("已标记为  "+tags);
			} else {
				holder.numView.setText(tags);
			}
		} else {
			holder.numView.setText(callsLog.number);
		}
		holder.dataView
				.setText(OfficeTextUtil.formatTimestamp(callsLog.date,"MM月dd日  HH:mm"));
		holder.dialLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rows whose number is the placeholder literal ignore taps.
				if (!callsLog.number.equals("未知号码")) {
					clickPosition = position;
					GrpContact cont = grpContactDao
							.findContactByPhone(callsLog.number);
					if (cont != null) {
						int status = cont.getOpenAccount();
						jumpActivity(callsLog, status);
					} else {
						// Status 3 is passed when no group contact matches the number.
						jumpActivity(callsLog, 3);
					}
				}
			}
		});
		return convertView;
	}

	/** 点击item跳转到联系人详情页面 **/
	private void jumpActivity(CallsLog call, int status) {
		// Each branch that launches a screen returns, so at most one activity starts per tap.
		Intent detail = new Intent();
		if (call.getGrpContact() != null) {
			// A linked group contact that no longer exists by id is detached. The personal contact
			// is then re-resolved by number, and control falls through to the personal-contact
			// check.
			boolean isContained = app.getGrpContactDao().existsById(
					call.getGrpContact().get_id()) > 0;
			if (isContained) {
				detail.putExtra("raw_contact_id", call.getGrpContact().get_id());
				// src_type 2 marks a group contact here; the personal branch below sends 1.
				detail.putExtra("src_type", 2);
				detail.putExtra("account_status", status);
				detail.putExtra("dept_id", call.getGrpContact().getDept_id());
				detail.setClass(context, PhoneDetailActivity.class);
				detail.putExtra("isNexus", false);
				context.startActivity(detail);
				return;
			} else {
				call.setGrpContact(null);
				PerContact findPerContact = app.getPerDao()
						.findContactByNumber(call.number);
				call.setPerContact(findPerContact);
				// Redraws so the row reflects the re-resolved contact.
				notifyDataSetChanged();
			}
		}
		if (call.getPerContact() != null) {
			// Only a personal contact with a positive contact id is checked against the store.
			// Others fall straight to the call log screen.
			if (call.getPerContact().getContact_id() > 0) {
				boolean isContained = app.getPerDao().containsRawContact(
						call.getPerContact().getRawContactId());
				if (isContained) {
					detail.putExtra("raw_contact_id", call.getPerContact()
							.getRawContactId());
					detail.putExtra("account_status", status);
					detail.putExtra("contact_id", call.getPerContact()
							.getContact_id());
					detail.putExtra("src_type", 1);
					detail.setClass(context, PhoneDetailActivity.class);
					detail.putExtra("isNexus", false);
					context.startActivity(detail);
					return;
				} else {
					// The contact is gone from the store, so the link is cleared and control falls
					// through to the call log detail screen.
					call.setPerContact(null);
					notifyDataSetChanged();
				}
			}
		}
		// Fallback for bare numbers and for stale links cleared above.
		detail.putExtra("phoneNum", call.number);
		detail.setClass(context, PhoneCallLogDetail.class);
		context.startActivity(detail);
	}

	public int getClickPosition() {
		return clickPosition;
	}

	class PhoneItemHolder {
		ImageView photoView;
		ImageView statusView;
		TextView nameView;
		TextView numView;
		TextView nickView;
		TextView dataView;
		RelativeLayout dialLayout;
	}

}
