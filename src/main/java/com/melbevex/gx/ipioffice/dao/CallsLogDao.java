/*
 * Works over three stores. The contacts provider is read by queryContacts into PerContact objects
 * and written one detail row at a time by saveContact. The call log provider is read by
 * queryCalls. In the app's SQLCipher database, mark_number rows are keyed by number and the
 * logged-in contactId. loadData caches the phone book split into phone and SIM lists; an observer
 * registered once clears dataLoaded on any contacts change, and saveContact and deleteContact
 * clear it too, so the next getAllContacts or getPersonList reads again. findAll combines those
 * lists with getContact and ContactGroups to build the backup upload.
 */
package com.melbevex.gx.ipioffice.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;

import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.database.AddressBookDbHelper;
import com.melbevex.gx.ipioffice.model.Address;
import com.melbevex.gx.ipioffice.model.CallsLog;
import com.melbevex.gx.ipioffice.model.Company;
import com.melbevex.gx.ipioffice.model.Contact;
import com.melbevex.gx.ipioffice.model.Email;
import com.melbevex.gx.ipioffice.model.Group;
import com.melbevex.gx.ipioffice.model.IM;
import com.melbevex.gx.ipioffice.model.PerContact;
import com.melbevex.gx.ipioffice.model.Phone;
import com.melbevex.txl.protocol.message.contact.PersonalContactFull;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Personal contacts (the phone book) and the call log, read and written through the system
 * providers, and the user's own number marks in the mark_number table. A provider that answers
 * null counts as holding no rows.
 */
public class CallsLogDao {
	/**
	 * queryContacts reads these by index 0 to 6, so the order here and those indexes must change
	 * together.
	 */
	private static final String[] PERSON_COLUMNS = { CommonDataKinds.Phone.CONTACT_ID,
			CommonDataKinds.Phone.RAW_CONTACT_ID, CommonDataKinds.Phone.DISPLAY_NAME, CommonDataKinds.Phone.NUMBER,
			CommonDataKinds.Phone.PHOTO_ID, CommonDataKinds.Phone.SORT_KEY_PRIMARY, RawContacts.ACCOUNT_NAME };

	private Context context;
	private ContentResolver resolver;
	private SQLiteDatabase database;
	/** The phone-book lists of loadData, until the provider reports a change. */
	private List<PerContact> phoneContacts;
	/**
	 * Contacts with ctype 2, kept apart from phoneContacts.
	 */
	private List<PerContact> simContacts;
	/**
	 * volatile because the observer clears this from outside the synchronized methods.
	 */
	private volatile boolean dataLoaded;
	private ContentObserver observer;

	public CallsLogDao(Context context) {
		this.context = context;
		resolver = context.getContentResolver();
		database = AddressBookDbHelper.getInstance(context).getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");
	}

	public boolean isDataLoaded() {
		return dataLoaded;
	}

	/**
	 * Reads the phone book into the lists that getAllContacts and getPersonList hand out. They
	 * are read again after the provider reports a change.
	 */
	public synchronized void loadData() {
		phoneContacts = new ArrayList<PerContact>();
		simContacts = new ArrayList<PerContact>();
		// A null selection reads every contact that has a number, and each one goes to the SIM or
		// phone list by its ctype.
		for (PerContact contact : queryContacts(null, null)) {
			(contact.getCtype() == 2 ? simContacts : phoneContacts).add(contact);
		}
		dataLoaded = true;
		// Registered once for each DAO object; later loads reuse the same observer.
		if (observer == null) {
			// With a null handler, onChange runs on a binder thread instead of the main thread.
			observer = new ContentObserver(null) {
				@Override
				public void onChange(boolean selfChange) {
					dataLoaded = false;
				}
			};
			// notifyForDescendants true covers every URI under the contacts authority, including
			// this DAO's own writes.
			resolver.registerContentObserver(ContactsContract.AUTHORITY_URI, true, observer);
		}
	}

	/** The phone's contacts with a number, but the SIM card's, in name order (group -1). */
	public synchronized List<PerContact> getAllContacts() {
		if (!dataLoaded) {
			loadData();
		}
		// Only the list is copied below, so this reset changes the cached PerContact objects that
		// earlier callers hold too.
		for (PerContact contact : phoneContacts) {
			contact.setType(0); // a past search's match (PerContactsAdapter.searchContact) is not drawn
		}
		// A copy, so callers can change it; findAll adds the SIM list to it.
		return new ArrayList<PerContact>(phoneContacts);
	}

	/** The SIM card's contacts, in name order (group -2); the split of ContactGroups.countMembers. */
	public synchronized List<PerContact> getPersonList() {
		if (!dataLoaded) {
			loadData();
		}
		return new ArrayList<PerContact>(simContacts);
	}

	/**
	 * Contacts with a number matching the selection, each with all its numbers; ctype 2 for the
	 * SIM card's, 1 for the others.
	 */
	private List<PerContact> queryContacts(String selection, String[] args) {
		List<PerContact> contacts = new ArrayList<PerContact>();
		// The phone URI gives one row per number. The first row of a contact fills its fields and
		// every row adds its number, so contact 7 with numbers A and B becomes one PerContact with
		// contact_phone A and phones [A, B]. Rows are in sort-key order, which keeps the list in
		// name order.
		Map<Long, PerContact> byId = new HashMap<Long, PerContact>();
		Cursor c = resolver.query(CommonDataKinds.Phone.CONTENT_URI, PERSON_COLUMNS, selection, args,
				CommonDataKinds.Phone.SORT_KEY_PRIMARY);
		if (c == null) {
			return contacts;
		}
		while (c.moveToNext()) {
			PerContact contact = byId.get(c.getLong(0));
			if (contact == null) {
				contact = new PerContact();
				contact.setContact_id(c.getLong(0));
				contact.setRawContactId(c.getLong(1));
				contact.setContact_name(c.getString(2));
				contact.setContact_phone(c.getString(3));
				contact.setPhoto_contact_id(c.getInt(4));
				contact.setPinyin(c.getString(5));
				// An account named SIM, in any letter case, marks a SIM card contact.
				contact.setCtype("SIM".equalsIgnoreCase(c.getString(6)) ? 2 : 1);
				byId.put(contact.getContact_id(), contact);
				contacts.add(contact);
			}
			contact.getPhones().add(c.getString(3));
		}
		c.close();
		return contacts;
	}

	/** The phone-book contact with all its numbers, or null when it is gone. */
	public PerContact getPerContact(long contactId) {
		List<PerContact> found = queryContacts(CommonDataKinds.Phone.CONTACT_ID + "=?",
				new String[] { String.valueOf(contactId) });
		// Every row matches the one contact id, so the list holds at most one entry.
		return found.isEmpty() ? null : found.get(0);
	}

	/** The contact the number belongs to; one with contact id 0 and no name when none does. */
	public PerContact findContactByNumber(String number) {
		// Uri.encode keeps characters such as '+' and '#' inside the path segment. The provider
		// matches phone numbers loosely, and only the first match is used.
		Cursor c = resolver.query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				new String[] { PhoneLookup._ID }, null, null, null);
		PerContact contact = null;
		if (c != null) {
			if (c.moveToFirst()) {
				contact = getPerContact(c.getLong(0));
			}
			c.close();
		}
		return contact == null ? new PerContact() : contact;
	}

	/** The numbers of a contact, by its contact id. */
	public List<String> getPhoneNumbers(long contactId) {
		return new ContactGroups(context).getPhoneNumbers((int) contactId);
	}

	/** The numbers of one raw contact. */
	public List<String> getPhonesByRawId(long rawContactId) {
		List<String> numbers = new ArrayList<String>();
		Cursor c = resolver.query(CommonDataKinds.Phone.CONTENT_URI, new String[] { CommonDataKinds.Phone.NUMBER },
				CommonDataKinds.Phone.RAW_CONTACT_ID + "=?", new String[] { String.valueOf(rawContactId) }, null);
		if (c != null) {
			while (c.moveToNext()) {
				numbers.add(c.getString(0));
			}
			c.close();
		}
		return numbers;
	}

	/** Whether the raw contact is still in the phone book. */
	public boolean containsRawContact(long rawContactId) {
		// The provider keeps deleted raw contacts as rows flagged DELETED until a sync removes
		// them, so those count as gone here.
		Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
				RawContacts._ID + "=? AND " + RawContacts.DELETED + "=0",
				new String[] { String.valueOf(rawContactId) }, null);
		if (c == null) {
			return false;
		}
		boolean found = c.moveToFirst();
		c.close();
		return found;
	}

	/** The raw contact with every detail it holds, or null when it is gone. */
	public Contact getContact(long rawContactId) {
		// DATA1 holds each kind's main value and DATA2 its type; for IM the protocol is in DATA5,
		// and the photo bytes are in DATA15.
		Cursor c = resolver.query(Data.CONTENT_URI,
				new String[] { Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA5, Data.DATA15 },
				Data.RAW_CONTACT_ID + "=?", new String[] { String.valueOf(rawContactId) }, null);
		if (c == null) {
			return null;
		}
		Contact contact = new Contact();
		contact.set_id(rawContactId);
		boolean found = false;
		while (c.moveToNext()) {
			found = true;
			String mime = c.getString(0);
			String value = c.getString(1);
			int type = c.getInt(2);
			if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
				contact.setDisplayName(value);
			} else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
				Phone phone = new Phone();
				phone.setNumber(value);
				phone.setType(type);
				contact.getPhones().add(phone);
			} else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
				Email email = new Email();
				email.setAddres(value);
				email.setType(type);
				contact.getEmails().add(email);
			} else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mime)) {
				Company company = new Company();
				company.setTitle(value);
				company.setType(type);
				contact.getCompanies().add(company);
			} else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
				Address address = new Address();
				address.setAddress(value);
				address.setType(type);
				contact.getAddresses().add(address);
			} else if (CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mime)) {
				IM im = new IM();
				im.setName(value);
				im.setType(c.getInt(3));
				contact.getIms().add(im);
			} else if (CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mime)
					&& type == CommonDataKinds.Event.TYPE_BIRTHDAY) {
				contact.getBirthday().add(value);
			} else if (CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mime)) {
				contact.getRemarks().add(value);
			} else if (CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(mime)) {
				contact.setPhoto(c.getBlob(4));
			}
		}
		c.close();
		// A raw contact with no data rows counts as gone, and findAll skips it.
		return found ? contact : null;
	}

	/**
	 * Writes the contact to the phone book: a new raw contact, or in edit mode the raw contact
	 * of contact.get_id() with its details replaced (its group memberships stay).
	 *
	 * @return the raw contact id
	 */
	public long saveContact(Contact contact, boolean editMode) {
		long rawContactId = contact.get_id();
		if (editMode) {
			// Every detail row except group membership is deleted and then inserted again below;
			// this is how memberships survive an edit.
			resolver.delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "<>?",
					new String[] { String.valueOf(rawContactId), CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE });
		} else {
			// No account values are given, so the raw contact is created without an account.
			rawContactId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
		}
		// The name row is always written, even when the name is null.
		insertData(rawContactId, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, contact.getDisplayName(), null, 0);
		for (Phone phone : contact.getPhones()) {
			insertData(rawContactId, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone.getNumber(), Data.DATA2, phone.getType());
		}
		for (Email email : contact.getEmails()) {
			insertData(rawContactId, CommonDataKinds.Email.CONTENT_ITEM_TYPE, email.getAddres(), Data.DATA2, email.getType());
		}
		for (Company company : contact.getCompanies()) {
			insertData(rawContactId, CommonDataKinds.Organization.CONTENT_ITEM_TYPE, company.getTitle(), Data.DATA2,
					company.getType());
		}
		for (Address address : contact.getAddresses()) {
			insertData(rawContactId, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, address.getAddress(),
					Data.DATA2, address.getType());
		}
		for (IM im : contact.getIms()) {
			// The IM type goes to DATA5, the protocol column that getContact reads back as column
			// 3.
			insertData(rawContactId, CommonDataKinds.Im.CONTENT_ITEM_TYPE, im.getName(), Data.DATA5, im.getType());
		}
		for (String birthday : contact.getBirthday()) {
			insertData(rawContactId, CommonDataKinds.Event.CONTENT_ITEM_TYPE, birthday, Data.DATA2,
					CommonDataKinds.Event.TYPE_BIRTHDAY);
		}
		for (String remark : contact.getRemarks()) {
			insertData(rawContactId, CommonDataKinds.Note.CONTENT_ITEM_TYPE, remark, null, 0);
		}
		if (contact.getPhoto() != null) {
			ContentValues values = new ContentValues();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
			values.put(CommonDataKinds.Photo.PHOTO, contact.getPhoto());
			resolver.insert(Data.CONTENT_URI, values);
		}
		// Cleared here as well as by the observer, so a read right after a save reloads even
		// before the change notice arrives.
		dataLoaded = false;
		return rawContactId;
	}

	private void insertData(long rawContactId, String mimeType, String value, String typeColumn, int type) {
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, mimeType);
		values.put(Data.DATA1, value);
		if (typeColumn != null) {
			values.put(typeColumn, type);
		}
		resolver.insert(Data.CONTENT_URI, values);
	}

	/** Deletes the contact with all its raw contacts; the count of raw contacts deleted. */
	public int deleteContact(long contactId) {
		dataLoaded = false;
		// The number returned counts the raw contacts that make up the contact.
		return resolver.delete(RawContacts.CONTENT_URI, RawContacts.CONTACT_ID + "=?",
				new String[] { String.valueOf(contactId) });
	}

	/** Every phone-book contact as the backup uploads it. */
	public List<PersonalContactFull> findAll() {
		List<PersonalContactFull> result = new ArrayList<PersonalContactFull>();
		// getAllContacts returns a copy, so adding the SIM list leaves the cache unchanged.
		List<PerContact> all = getAllContacts();
		all.addAll(getPersonList());
		ContactGroups contactGroups = new ContactGroups(context);
		for (PerContact per : all) {
			Contact contact = getContact(per.getRawContactId());
			if (contact == null) {
				continue;
			}
			String mobile = "";
			StringBuilder tel = new StringBuilder();
			for (Phone phone : contact.getPhones()) {
				// Only the first mobile number becomes mobile, and every other number is joined
				// into tel. Phones mobile A, work B, mobile C give mobile A and tel "B,C".
				if (mobile.length() == 0 && phone.getType() == CommonDataKinds.Phone.TYPE_MOBILE) {
					mobile = phone.getNumber();
				} else {
					tel.append(tel.length() > 0 ? "," : "").append(phone.getNumber());
				}
			}
			StringBuilder groups = new StringBuilder();
			for (Group group : contactGroups.getGroupsOfContact(per.getContact_id())) {
				// Backslashes are escaped before commas, so "a,b" becomes "a\,b" and the backslash
				// added for a comma is not doubled. A null name is written as "null".
				groups.append(groups.length() > 0 ? "," : "")
						.append(String.valueOf(group.getName()).replace("\\", "\\\\").replace(",", "\\,"));
			}
			PersonalContactFull full = new PersonalContactFull(per.getContact_id(), groups.toString(), (byte) 0,
					per.getContact_name(), mobile, tel.toString());
			// Only the first email and first address are uploaded.
			if (!contact.getEmails().isEmpty()) {
				full.setEmail(contact.getEmails().get(0).getAddres());
			}
			if (!contact.getAddresses().isEmpty()) {
				full.setAddr(contact.getAddresses().get(0).getAddress());
			}
			// When a contact has several QQ or MSN entries, the last of each is kept.
			for (IM im : contact.getIms()) {
				if (im.getType() == CommonDataKinds.Im.PROTOCOL_QQ) {
					full.setQq(im.getName());
				} else if (im.getType() == CommonDataKinds.Im.PROTOCOL_MSN) {
					full.setMsn(im.getName());
				}
			}
			result.add(full);
		}
		return result;
	}

	/** The call log, one entry a number (its latest call, count its calls), newest first. */
	public List<CallsLog> getCallLogs() {
		return queryCalls(null, null, true);
	}

	/** Every call with the number, newest first. */
	public List<CallsLog> getCallsByNumber(String number) {
		return queryCalls(Calls.NUMBER + "=?", new String[] { number }, false);
	}

	private List<CallsLog> queryCalls(String selection, String[] args, boolean onePerNumber) {
		List<CallsLog> logs = new ArrayList<CallsLog>();
		Map<String, CallsLog> byNumber = new HashMap<String, CallsLog>();
		Cursor c = resolver.query(Calls.CONTENT_URI,
				new String[] { Calls._ID, Calls.CACHED_NAME, Calls.TYPE, Calls.DATE, Calls.NUMBER, Calls.DURATION },
				selection, args, Calls.DEFAULT_SORT_ORDER);
		if (c == null) {
			return logs;
		}
		while (c.moveToNext()) {
			// The default sort is newest first, so a number's first row is its latest call and
			// later rows only add to its count. Calls X at t3, Y at t2 and X at t1 give X with
			// count 2 dated t3, then Y with count 1.
			CallsLog known = onePerNumber ? byNumber.get(c.getString(4)) : null;
			if (known != null) {
				known.count++;
				continue;
			}
			CallsLog log = new CallsLog();
			log._id = c.getInt(0);
			log.name = c.getString(1);
			log.type = c.getInt(2);
			log.date = c.getLong(3);
			log.number = c.getString(4);
			// time holds the call's duration in seconds, not a time of day.
			log.time = c.getLong(5);
			log.count = 1;
			byNumber.put(log.number, log);
			logs.add(log);
		}
		c.close();
		return logs;
	}

	public void clearCallLogs() {
		// Removes every entry in the system call log.
		resolver.delete(Calls.CONTENT_URI, null, null);
	}

	public void deleteCallLog(String number) {
		resolver.delete(Calls.CONTENT_URI, Calls.NUMBER + "=?", new String[] { number });
	}

	/** Records that the user marked the number (through the number-marking service). */
	public void addMyMark(String phoneNumber) {
		ContentValues values = new ContentValues();
		values.put("phoneNumber", phoneNumber);
		values.put("isOwnMark", 1);
		// Marks are kept for each logged-in user; removeMyMark and getMarkType filter on the same
		// contactId.
		values.put("currentContactId", MainApplication.contactId);
		database.insert("mark_number", null, values);
	}

	public void removeMyMark(String phoneNumber) {
		database.delete("mark_number", "phoneNumber = ? and currentContactId = ?",
				new String[] { phoneNumber, String.valueOf(MainApplication.contactId) });
	}

	/** 1 when the user marked the number, else 0. */
	public int getMarkType(String phoneNumber) {
		Cursor c = database.query("mark_number", new String[] { "isOwnMark" },
				"phoneNumber = ? and currentContactId = ?",
				new String[] { phoneNumber, String.valueOf(MainApplication.contactId) }, null, null, null);
		// Only the first row is read; removeMyMark deletes every row for the number and this user.
		int type = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return type;
	}
}
