/*
 * Binds a list of contacts to rows that show the photo, name, position, the number (or its mark
 * text) and the last dial time, reusing row views through a holder kept in each view's tag.
 * Tapping a row's detail area opens PhoneDetailActivity, and the extras depend on whether the
 * app's personal contact DAO knows the contact. The viewer level from MainApplication controls
 * whether the number is shown and whether a group contact can be opened.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.activity.PhoneDetailActivity;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.util.MarkNumberUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends BaseAdapter{

	private MainApplication app;
	private Context context;
	private List<GrpContact> contacts;
	
	/**
	 * A null list becomes an empty one, so getCount returns 0 instead of failing; a non-null list
	 * is kept by reference.
	 */
	public ContactsAdapter(Context context, List<GrpContact> contacts, MainApplication app){
		this.context = context;
		this.app = app;
		if(contacts == null){
			this.contacts = new ArrayList<GrpContact>();
		}else{
			this.contacts = contacts;
		}
	}
	
	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ContactViewHolder holder;
		
		// A new row is inflated and its child views are looked up once. Recycled rows reuse the
		// holder from the tag, so every field below must be set on each pass.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.contacts_main_item, null);
			holder = new ContactViewHolder();
			holder.photo = (ImageView)convertView.findViewById(R.id.contactsPhoto);
			holder.name = (TextView)convertView.findViewById(R.id.contactsName);
			holder.number = (TextView)convertView.findViewById(R.id.contactsNum);
			holder.nick = (TextView)convertView.findViewById(R.id.contactsNick);
			holder.phoneData = (TextView)convertView.findViewById(R.id.phoneData);
			holder.detailLayout = (RelativeLayout)convertView.findViewById(R.id.contacts_detail);
			convertView.setTag(holder);
		}else{
			holder = (ContactViewHolder)convertView.getTag();
		}
		
		final GrpContact contact = contacts.get(position);
		
		if(contact != null){
			// The number is hidden when the viewer's level is below the contact's open level,
			// unless the contact is the current user (MainApplication.contactId). For example,
			// view level 1 and open level 2 hide it. Both branches set visibility because a
			// recycled row keeps its last state.
			if(app.getViewLev() < contact.getOpenLev() && MainApplication.contactId != contact.get_id()){
				holder.number.setVisibility(View.GONE);
			}else{
				holder.number.setVisibility(View.VISIBLE);
			}
			// A non-zero photo flag takes the bitmap from the app's memory cache, keyed by contact
			// id; otherwise a stock avatar is picked from the phone number.
			if (contact.getPhotoFlag() != 0) {
				holder.photo.setImageBitmap(app.getBitmapFromMemCache(contact.get_id()));
			} else {
				holder.photo.setImageResource(BitmapUtils.getAvatarResId(contact.getPhone()));
			}
			holder.name.setText(contact.getName());
			holder.nick.setText(contact.getPosition());
			String markName = MarkNumberUtil.getMarkText(contact.getPhone()); 
			if(OfficeTextUtil.isNotBlank(markName)){
				holder.number.setText(markName);
			}else{
				holder.number.setText(contact.getPhone());
			}
			holder.phoneData.setText(OfficeTextUtil.formatTimestamp(contact.getLastDialTime(), "MM月dd日  HH:mm"));
		}
		
		// The listener is replaced on every bind, so a recycled row opens the contact now at this
		// position.
		holder.detailLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Contacts found in the personal DAO open as phone contacts with src_type 1.
				// Others are group contacts with src_type 2, which pass their contact id as
				// raw_contact_id along with their department id.
				if(app.getPerDao().containsRawContact(contact.getRawContactId())){
					showPerContactDetail(contact.getRawContactId(),contact.get_id(),contact.getOpenAccount());
				}else{
					//群组中的联系人，判断是否有权限看
					if(app.getViewLev() < contact.getOpenLev()){
						// A viewer below the contact's open level gets a short toast, and no
						// activity is started.
						Toast.makeText(context, "您无权限操作", Toast.LENGTH_SHORT).show();
						return;
					}
					Intent intent = new Intent();
					intent.putExtra("raw_contact_id",contact.get_id());
					intent.putExtra("account_status",contact.getOpenAccount());
					intent.putExtra("src_type", 2);
					intent.putExtra("dept_id", contact.getDept_id());
					intent.setClass(context, PhoneDetailActivity.class);
					intent.putExtra("isNexus",false);
					context.startActivity(intent);
				}
			}
		});
				
		return convertView;
	}

	private class ContactViewHolder{
		ImageView photo;
		TextView name,number,nick,phoneData;
		RelativeLayout detailLayout;
	}
	/**
	 * 手机联系人，显示联系人详情
	 */
	private void showPerContactDetail(long rawcontactId,long ContactId,int account_status){
		Intent intent = new Intent();
		intent.putExtra("contact_id",ContactId);
		intent.putExtra("raw_contact_id",rawcontactId);
		intent.putExtra("account_status",account_status);
		intent.putExtra("src_type", 1);
		intent.setClass(context, PhoneDetailActivity.class);
		intent.putExtra("isNexus",false);
		context.startActivity(intent);
	}
	
	/**
	 * Replaces the backing list by reference and has the list rebind every row.
	 */
	public void update(List<GrpContact> contacts){
		this.contacts = contacts;
		notifyDataSetChanged();
	}
}
