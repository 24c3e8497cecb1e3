package com.melbevex.gx.ipioffice.dao;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.melbevex.gx.ipioffice.model.PerContact;

/**
 * Personal contacts (the phone book) and the call log, read through the system providers. A
 * provider that answers null counts as holding no rows.
 */
public class CallsLogDao {
	private Context context;

	public CallsLogDao(Context context) {
		this.context = context;
	}

	/** The phone-book contact with all its numbers, or null when it is gone. */
	public PerContact getPerContact(long contactId) {
		Cursor c = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.RAW_CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID, Phone.SORT_KEY_PRIMARY },
				Phone.CONTACT_ID + "=?", new String[] { String.valueOf(contactId) }, null);
		if (c == null) {
			return null;
		}
		PerContact contact = null;
		while (c.moveToNext()) {
			if (contact == null) {
				contact = new PerContact();
				contact.setContact_id(contactId);
				contact.setRawContactId(c.getLong(0));
				contact.setContact_name(c.getString(1));
				contact.setContact_phone(c.getString(2));
				contact.setPhoto_contact_id(c.getInt(3));
				contact.setPinyin(c.getString(4));
			}
			contact.getPhones().add(c.getString(2));
		}
		c.close();
		return contact;
	}
}
