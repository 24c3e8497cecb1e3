/*
 * Binds a contact list to rows that each carry a checkbox, and pre-ticks rows whose raw contact id
 * also appears in a second list. The caller reads the ticked raw contact ids from the set returned
 * by getCheck. The check array and that set are kept in step by position, first in initCheck and
 * later by each checkbox click. Rows show a letter-group header only where the group changes from
 * the previous row. Contact photos are loaded from the Contacts provider on first display and
 * cached on the PerContact. closeBitmap must be the last call, because it nulls the list that
 * every other method reads.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.model.PerContact;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PersonManagerAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	private ContentResolver resolver;
	private List<PerContact> allPersonList;
	private List<PerContact> orPersonList;
	/**
	 * One entry per allPersonList position: 1 means ticked and 0 means not. The array is sized
	 * once from the list length at construction.
	 */
	private int[] check;

	/**
	 * Holds the raw contact ids of the ticked rows. Being a set, it ignores duplicate ids.
	 */
	private Set<Long> checkContactIds;
	/**
	 * Filled only for rows that fall back to the default avatar, keyed by their photo contact id.
	 */
	private Map<Integer, ImageView> photoMap;

	public PersonManagerAdapter(Context mContext, ContentResolver resolver,
			List<PerContact> allPersonList, List<PerContact> orPersonList) {
		this.mContext = mContext;
		this.resolver = resolver;
		this.allPersonList = allPersonList;
		this.orPersonList = orPersonList;
		inflater = LayoutInflater.from(mContext);
		photoMap = new HashMap<Integer, ImageView>();
		checkContactIds = new HashSet<Long>();
		// Must run after both lists are assigned, since initCheck reads each of them.
		initCheck(allPersonList.size());
	}

	/**
	 * Compares every contact against every preselected one by raw contact id, and stops at the
	 * first match. Example: all = [A(5), B(7)] and or = [B(7), B(7)] gives check = [0, 1] and the
	 * set {7}.
	 */
	private void initCheck(int len) {
		check = new int[len];
		for (int i = 0; i < check.length; i++) {
			PerContact contact = allPersonList.get(i);
			for (int j = 0; j < orPersonList.size(); j++) {
				PerContact selectedContact = orPersonList.get(j);
				if (contact.getRawContactId() == selectedContact
						.getRawContactId()) {
					check[i] = 1;
					checkContactIds.add(allPersonList.get(i).getRawContactId());
					break;
				}
			}
		}
	}

	@Override
	public int getCount() {
		return allPersonList.size();
	}

	@Override
	public Object getItem(int position) {
		return allPersonList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PersonItemHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.person_manager_item, null);
			holder = new PersonItemHolder();
			holder.tvAlpha = (TextView) convertView
					.findViewById(R.id.tv_person_manager_item_alpha);
			holder.cbCheck = (CheckBox) convertView
					.findViewById(R.id.cb_person_manager_item_check);
			holder.ivPhoto = (ImageView) convertView
					.findViewById(R.id.iv_person_manager_item_photo);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_person_manager_item_name);
			holder.tvPhone = (TextView) convertView
					.findViewById(R.id.tv_person_manager_item_phone);
			convertView.setTag(holder);
		} else {
			holder = (PersonItemHolder) convertView.getTag();
		}
		// The header text comes from the pinyin group. Headers land correctly only when the list
		// is ordered by that group.
		PerContact perContact = allPersonList.get(position);

		String curAlpha = OfficeTextUtil.initialLetterGroup(perContact.pinyin);
		String preAlpha;
		// Row 0 compares against " ", so it shows a header unless its own group is " ". Groups A,
		// A, B put headers on rows 0 and 2.
		if (position - 1 >= 0)
			preAlpha = OfficeTextUtil.initialLetterGroup(allPersonList
					.get(position - 1).pinyin);
		else
			preAlpha = " ";
		if (!preAlpha.equals(curAlpha)) {
			holder.tvAlpha.setVisibility(View.VISIBLE);
		} else {
			holder.tvAlpha.setVisibility(View.GONE);
		}
		holder.tvAlpha.setText(curAlpha);
		// Rows are recycled, so the checkbox state is restored from check on every bind rather
		// than kept in the view.
		if (check[position] == 1) {
			holder.cbCheck.setChecked(true);
		} else {
			holder.cbCheck.setChecked(false);
		}
		// A fresh listener on every bind captures the current position, so a recycled checkbox
		// toggles the right entry.
		holder.cbCheck.setOnClickListener(new CheckClickListener(position));
		int photo_id = perContact.getPhoto_contact_id();
		// The provider is queried only when the photo contact id is positive and no bitmap is
		// cached yet. If the stream is null or decoding fails, bm stays null and the image is
		// cleared.
		if (perContact.getPhoto_contact_id() > 0) {
			Bitmap bm = perContact.getContact_photo();
			if (bm == null) {
				Uri uri = ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI,
						perContact.getContact_id());
				InputStream input = ContactsContract.Contacts
						.openContactPhotoInputStream(resolver, uri);
				bm = input != null ? onInputByBitmap(input) : null;
				if (bm != null) {
					// Caching the bitmap on the contact means later binds skip the provider query.
					perContact.setContact_photo(bm);
				}
			}
			holder.ivPhoto.setImageBitmap(bm);
		} else {
			holder.ivPhoto.setImageResource(BitmapUtils
					.getAvatarResId(perContact.getContact_phone()));// 默认头像
			photoMap.put(photo_id, holder.ivPhoto);
		}
		holder.tvName.setText(perContact.getContact_name());
		holder.tvPhone.setText(perContact.getContact_phone());
		return convertView;
	}

	/**
	 * Reads the bytes reported by available() in one read and decodes them. An IOException yields
	 * null, and the stream is closed in every case.
	 */
	private Bitmap onInputByBitmap(InputStream input) {
		Bitmap bitmap = null;
		try {
			int size = input.available();
			byte[] buf = new byte[size];
			input.read(buf);
			bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length);

		} catch (IOException e) {

		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;

	}

	private final class CheckClickListener implements View.OnClickListener {

		private int position;

		public CheckClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Flips the entry and adds or removes the raw contact id, keeping the array and the
			// set in step.
			if (check[position] == 0) {
				check[position] = 1;
				checkContactIds
						.add(allPersonList.get(position).getRawContactId());
			} else {
				check[position] = 0;
				checkContactIds.remove(allPersonList.get(position)
						.getRawContactId());
			}
		}

	}

	/**
	 * Recycles every cached contact photo, then clears and drops the list, the set and the avatar
	 * map.
	 */
	public void closeBitmap() {
		photoMap.clear();
		photoMap = null;
		int len = allPersonList.size();
		for (int i = 0; i < len; i++) {
			Bitmap bm = allPersonList.get(i).getContact_photo();
			if (bm != null) {
				bm.recycle();
			}
		}
		allPersonList.clear();
		allPersonList = null;
		checkContactIds.clear();
		checkContactIds = null;
	}

	/**
	 * Returns the live set, so later toggles show up in it.
	 */
	public Set<Long> getCheck() {
		return checkContactIds;
	}

	private final class PersonItemHolder {
		private TextView tvAlpha;
		private CheckBox cbCheck;
		private ImageView ivPhoto;
		private TextView tvName;
		private TextView tvPhone;
	}
}
