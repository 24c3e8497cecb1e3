/*
 * Stores and reads records of intercepted calls and SMS in the one encrypted table
 * Disturb_InterceptRecord, where an isSMS value of 1 marks an SMS row and 0 marks a call row.
 * Every insert, query and delete filters on or writes the static MainApplication.contactId, so
 * each method only sees the rows of the contact that is current when it runs. Inserts stamp each
 * row with the current time as formatted by TimeFormatter. The two list readers return rows with
 * the highest _id first. The database handle is opened once in the constructor and shared by all
 * methods.
 */
package com.melbevex.gx.ipioffice.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.database.AddressBookDbHelper;
import com.melbevex.gx.ipioffice.model.InterceptedPhone;
import com.melbevex.gx.ipioffice.model.InterceptedSMS;
import com.melbevex.gx.ipioffice.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class InterceptRecordDao {
	private SQLiteDatabase database;
	private AddressBookDbHelper dbHelper;

	public InterceptRecordDao(Context context) {
		dbHelper = AddressBookDbHelper.getInstance(context);
		// The writable handle comes from the shared helper singleton and is kept for the life of
		// this DAO.
		database = dbHelper.getWritableDatabase("DATABASE_PASSPHRASE_PLACEHOLDER");
	}

	/**
	 * 删除短信拦截记录
	 */
	public int deleteSmsRecords() {

		// Returns the number of rows deleted, which is 0 when the current contact has no SMS
		// records.
		return database.delete("Disturb_InterceptRecord",
				"isSMS = ? and currentContactId = ?", new String[] {
						String.valueOf(1),
						String.valueOf(MainApplication.contactId) });
	}

	/**
	 * 根据记录id删除拦截记录
	 */
	public int deleteRecordById(int recordId) {
		// The extra contactId condition means an id that belongs to another contact deletes
		// nothing and returns 0.
		return database.delete("Disturb_InterceptRecord",
				"_id = ? and currentContactId = ?", new String[] {
						String.valueOf(recordId),
						String.valueOf(MainApplication.contactId) });

	}

	/**
	 * 插入电话拦截记录
	 */
	public long insertPhoneRecord(InterceptedPhone interceptedPhone) {
		ContentValues values = new ContentValues();
		values.put("phoneNumber", interceptedPhone.getPhoneNumber());
		values.put("name", interceptedPhone.getName());
		// Call rows write no content column; getPhoneRecords does not read one either.
		values.put("isSMS", 0);
		// The time is stored as TimeFormatter's string, not as milliseconds, and the readers hand
		// that string back unchanged.
		values.put("time",
				new TimeFormatter().formatTime(System.currentTimeMillis()));
		values.put("currentContactId", MainApplication.contactId);
		// Returns the new row id, or -1 when the insert fails.
		return database.insert("Disturb_InterceptRecord", null, values);
	}

	/**
	 * 插入短信拦截记录
	 */
	public long insertSmsRecord(InterceptedSMS interceptedSMS) {
		ContentValues values = new ContentValues();
		values.put("phoneNumber", interceptedSMS.getPhoneNumber());
		values.put("name", interceptedSMS.getName());
		values.put("content", interceptedSMS.getContent());
		values.put("isSMS", 1);
		values.put("time",
				new TimeFormatter().formatTime(System.currentTimeMillis()));
		values.put("currentContactId", MainApplication.contactId);
		return database.insert("Disturb_InterceptRecord", null, values);
	}

	/**
	 * 删除电话拦截记录
	 */
	public int deletePhoneRecords() {

		return database.delete("Disturb_InterceptRecord",
				"isSMS = ? and currentContactId = ?", new String[] {
						String.valueOf(0),
						String.valueOf(MainApplication.contactId) });
	}

	/**
	 * 获取所有短信拦截记录
	 */
	public List<InterceptedSMS> getSmsRecords() {
		List<InterceptedSMS> list = new ArrayList<InterceptedSMS>();
		// Selecting isSMS = 1 for the current contact, ordered by _id descending, puts the highest
		// ids first.
		Cursor cursor = database.query("Disturb_InterceptRecord", null,
				" isSMS = ? and currentContactId = ?", new String[] {
						String.valueOf(1),
						String.valueOf(MainApplication.contactId) }, null,
				null, "_id desc");
		while (cursor.moveToNext()) {
			InterceptedSMS sms = new InterceptedSMS();
			sms.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			sms.setName(cursor.getString(cursor.getColumnIndex("name")));
			sms.setPhoneNumber(cursor.getString(cursor
					.getColumnIndex("phoneNumber")));
			// Only SMS rows carry content, so this column is read here but not in getPhoneRecords.
			sms.setContent(cursor.getString(cursor.getColumnIndex("content")));
			sms.setTime(cursor.getString(cursor.getColumnIndex("time")));
			list.add(sms);
		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}

	/**
	 * 获取所有电话拦截记录
	 */
	public List<InterceptedPhone> getPhoneRecords() {
		List<InterceptedPhone> list = new ArrayList<InterceptedPhone>();
		// Same query as getSmsRecords but with isSMS = 0, so only call rows for the current
		// contact are listed.
		Cursor cursor = database.query("Disturb_InterceptRecord", null,
				" isSMS = ? and currentContactId = ?", new String[] {
						String.valueOf(0),
						String.valueOf(MainApplication.contactId) }, null,
				null, "_id desc");
		while (cursor.moveToNext()) {
			InterceptedPhone phone = new InterceptedPhone();
			phone.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			phone.setName(cursor.getString(cursor.getColumnIndex("name")));
			phone.setPhoneNumber(cursor.getString(cursor
					.getColumnIndex("phoneNumber")));
			phone.setTime(cursor.getString(cursor.getColumnIndex("time")));
			list.add(phone);
		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}
}
