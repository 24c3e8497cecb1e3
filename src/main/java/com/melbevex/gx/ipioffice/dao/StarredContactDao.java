/*
 * Reads and changes the starred flag of contacts in the system contacts provider through the given
 * Context, with no local database. Counting and listing go through ContactsContract. Starring and
 * unstarring look the person up by id in the Contacts.People table and update its STARRED column
 * there. getStarredContacts runs one phone query per starred contact and keeps one PerContact per
 * contact: the first row that has a non-empty number.
 */
package com.melbevex.gx.ipioffice.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts.People;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.melbevex.gx.ipioffice.model.PerContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏联系人DAO
 */
public class StarredContactDao {
	private Context context;

	public StarredContactDao(Context context) {
		this.context = context;
	}

	/**
	 * 获取收藏联系人数量
	 */
	public int getStarredCount() {
		// The count covers every starred contact, including those without a phone number. It can
		// therefore exceed the size of the list returned by getStarredContacts, which skips such
		// contacts.
		String selection = ContactsContract.Contacts.STARRED + " =  " + 1
				+ " ";
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null, selection, null,
				null);
		// A null cursor from the resolver is reported as 0 starred contacts.
		if (cursor == null) {
			return 0;
		}
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * 收藏联系人
	 */
	public void starContact(long contactId) {
		ContentResolver resolver = context.getContentResolver();
		String[] fields = { People._ID, People.NAME, People.NUMBER };
		// The lookup only confirms that the person exists; when no row matches, nothing is
		// updated.
		Cursor localCursor = resolver.query(People.CONTENT_URI,
				fields, People._ID + "=?", new String[] { contactId + "" },
				"name" + " ASC");

		if (localCursor != null) {
			if (localCursor.moveToFirst()) {
				ContentValues contentvalues = new ContentValues();
				// The person's own row URI is built by appending the returned _id as the last path
				// segment of People.CONTENT_URI.
				Uri personUri = Uri.withAppendedPath(People.CONTENT_URI,
						localCursor.getString(localCursor
								.getColumnIndex(People._ID)));
				contentvalues.put(People.STARRED, 1);
				resolver.update(personUri, contentvalues, null, null);
			}
			localCursor.close();
		}
	}

	/**
	 * 取消收藏
	 */
	public void unstarContact(long contactId) {
		ContentResolver resolver = context.getContentResolver();

		String[] fields = { People._ID, People.NAME, People.NUMBER };
		Cursor localCursor = resolver.query(People.CONTENT_URI,
				fields, People._ID + "=?", new String[] { contactId + "" },
				"name" + " ASC");

		if (localCursor != null) {
			if (localCursor.moveToFirst()) {
				ContentValues contentvalues = new ContentValues();
				Uri personUri = Uri.withAppendedPath(People.CONTENT_URI,
						localCursor.getString(localCursor
								.getColumnIndex(People._ID)));
				// Identical to starContact except that STARRED is written as 0.
				contentvalues.put(People.STARRED, 0);
				resolver.update(personUri, contentvalues, null, null);
			}
			localCursor.close();
		}
	}

	/**
	 * 获取收藏联系人
	 */
	public List<PerContact> getStarredContacts() {
		String selection = ContactsContract.Contacts.STARRED + " =  " + 1
				+ " ";
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null, selection, null,
				null);
		List<PerContact> perContacts = new ArrayList<PerContact>();
		// Used as a set of contact ids already turned into a PerContact, since a contact with
		// several numbers yields several phone rows.
		Map<Long, Long> mPersonIdSet = new HashMap<Long, Long>();
		while (cursor != null && cursor.moveToNext()) {
			long contactId = cursor.getLong(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			// One phone query per starred contact, filtered by CONTACT_ID. The column indexes read
			// below (0–5) follow this projection order.
			Cursor phoneCursor = context
					.getContentResolver()
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							new String[] {
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
									ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
									ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
									ContactsContract.CommonDataKinds.Phone.NUMBER,
									ContactsContract.Contacts.PHOTO_ID,
									"sort_key" }, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
									+ Long.toString(contactId), null,
							ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
									+ " COLLATE LOCALIZED ASC");

			
			if(phoneCursor != null){
				while (phoneCursor.moveToNext()) {
					// Index 3 is NUMBER in the projection; rows with an empty number are skipped
					// before the contact is marked as handled.
					String phoneNumber = phoneCursor.getString(3);
					// 过滤掉电话号码为空的联系人
					if (TextUtils.isEmpty(phoneNumber)) {
						continue;
					}
					long pId = phoneCursor.getLong(0);
					// 这个联系人已经过了,不需要在处理了.
					if (mPersonIdSet.containsKey(pId)) {
						continue;
					}
					mPersonIdSet.put(pId, pId);
					
					PerContact perContact = new PerContact();
					perContact.setContact_phone(phoneNumber);
					perContact.setContact_id(pId);
					perContact.setRawContactId(phoneCursor.getInt(1));
					perContact.setContact_name(phoneCursor.getString(2));
					// PHOTO_ID is read as a long and narrowed to int for the model.
					perContact.setPhoto_contact_id((int) phoneCursor.getLong(4));
					// 设置联系人的拼音
					perContact.setPinyin(phoneCursor.getString(5));
					// Every contact returned from this source gets ctype 3.
					perContact.setCtype(3);
					perContacts.add(perContact);
				}
				phoneCursor.close();
			}
		}
		// The outer cursor is closed only after every per-contact phone cursor has been closed
		// inside the loop.
		if(cursor != null){
			cursor.close();
		}
		
		return perContacts;
	}

}
