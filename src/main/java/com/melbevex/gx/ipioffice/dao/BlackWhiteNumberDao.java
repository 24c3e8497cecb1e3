/*
 * Keeps the current user's blocked (isBlackNumber 1) and allowed (isBlackNumber 0) phone numbers
 * in the Disturb_BlackOrWhiteNumber table of the address-book database. Numbers go through
 * stripCountryCodeAndSeparators before insert, update and phone lookup, so stored and searched
 * forms match. Every read and delete filters on MainApplication.contactId, and fillValues stamps
 * that id on each write, which keeps the entries of users who share the database apart.
 * existsPhone looks beyond this table, in the system contacts and the local address book.
 */
package com.melbevex.gx.ipioffice.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.database.AddressBookDbHelper;
import com.melbevex.gx.ipioffice.model.BlackWhiteNumber;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 黑白名单号码数据库操作类
 *
 */
public class BlackWhiteNumberDao {
	private AddressBookDbHelper dbHelper;
	private SQLiteDatabase database;
	private Context context;
	
	public BlackWhiteNumberDao(Context context) {
		this.context = context;
		dbHelper = AddressBookDbHelper.getInstance(context);
		// The writable database is opened once here and this instance uses it for all later calls.
		database = dbHelper.getWritableDatabase("DB_KEY_PLACEHOLDER");
	}
	
	/**
	 * 插入号码记录的方法
	 * @param blackWhiteNumber
	 * @return
	 */
	public long insertNumber(BlackWhiteNumber blackWhiteNumber){
		// Changes the caller's object: its number is normalised, and an empty name becomes 无姓名
		// before the row is written; returns what insert returns for the new row.
		blackWhiteNumber.setPhoneNumber(OfficeTextUtil.stripCountryCodeAndSeparators(blackWhiteNumber.getPhoneNumber()));
		if(OfficeTextUtil.isEmpty(blackWhiteNumber.getName())){
			blackWhiteNumber.setName("无姓名");
		}
		ContentValues values = new ContentValues();
		fillValues(blackWhiteNumber, values);
		long i = database.insert("Disturb_BlackOrWhiteNumber", null, values);
		return i;
	}
	
	/**
	 * 通过电话号码查找的方法
	 * @param phoneNumber
	 * @return
	 */
	public BlackWhiteNumber findByPhone(String phoneNumber){
		phoneNumber = OfficeTextUtil.stripCountryCodeAndSeparators(phoneNumber);
		BlackWhiteNumber blackWhiteNumber = null;
		Cursor cursor = database.query("Disturb_BlackOrWhiteNumber", null, "phoneNumber = ? and currentContactId = ?", 
				new String[]{phoneNumber,String.valueOf(MainApplication.contactId)}, null, null, null);
		// Each matching row replaces the previous result, so with several rows the last one wins;
		// null when none match.
		while(cursor.moveToNext()){
			blackWhiteNumber = new BlackWhiteNumber();
			blackWhiteNumber.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			blackWhiteNumber.setName(cursor.getString(cursor.getColumnIndex("name")));
			blackWhiteNumber.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phoneNumber")));
			blackWhiteNumber.setIsBlackNumber(cursor.getInt(cursor.getColumnIndex("isBlackNumber")));
		}
		if(cursor != null){
			cursor.close();
		}
		return blackWhiteNumber;
	}
	
	/**
	 * 获取所有白名单列表的方法
	 * @return
	 */
	public List<BlackWhiteNumber> getWhiteNumbers(){
		List<BlackWhiteNumber> list = new ArrayList<BlackWhiteNumber>();
		// The isBlackNumber value picks the list: 0 here for allowed numbers, 1 in
		// getBlackNumbers.
		Cursor cursor = database.query("Disturb_BlackOrWhiteNumber", null, "isBlackNumber = ? and currentContactId = ?", 
				new String[]{String.valueOf(0),String.valueOf(MainApplication.contactId)}, null, null, null);
		while(cursor.moveToNext()){
			BlackWhiteNumber blackWhiteNumber = new BlackWhiteNumber();
			blackWhiteNumber.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			blackWhiteNumber.setName(cursor.getString(cursor.getColumnIndex("name")));
			blackWhiteNumber.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phoneNumber")));
			blackWhiteNumber.setIsBlackNumber(cursor.getInt(cursor.getColumnIndex("isBlackNumber")));
			list.add(blackWhiteNumber);
		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}
	/**
	 * 获取所有黑名单列表的方法
	 * @return
	 */
	public List<BlackWhiteNumber> getBlackNumbers(){
		List<BlackWhiteNumber> list = new ArrayList<BlackWhiteNumber>();
		Cursor cursor = database.query("Disturb_BlackOrWhiteNumber", null, "isBlackNumber = ? and currentContactId = ?", 
				new String[]{String.valueOf(1),String.valueOf(MainApplication.contactId)}, null, null, null);
		while(cursor.moveToNext()){
			BlackWhiteNumber blackWhiteNumber = new BlackWhiteNumber();
			blackWhiteNumber.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			blackWhiteNumber.setName(cursor.getString(cursor.getColumnIndex("name")));
			blackWhiteNumber.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phoneNumber")));
			blackWhiteNumber.setIsBlackNumber(cursor.getInt(cursor.getColumnIndex("isBlackNumber")));
			list.add(blackWhiteNumber);
		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}
	/**
	 * 判断系统联系人或通讯录中是否已存在该电话号码的方法
	 * @return
	 */
	public boolean existsPhone(final String phone){
		// Starts true, so a match in the system contacts returns true without the second query.
		boolean isExists = true;
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		// Stored numbers are compared with spaces, dashes and +86 removed, e.g. "+86 138-1234
		// 5678" becomes "13812345678"; the phone argument is compared as passed, so it must
		// already be in that plain form.
		String selection = " replace(replace(replace(data1, ' ' , ''), '-', ''),'+86','') = ?";
		String[] phoneNumberArgs = new String[] {phone};
		Cursor cursor = context.getContentResolver().query(uri, null, selection , phoneNumberArgs, null);
		if(cursor == null || !cursor.moveToNext()){
			// Runs only when the system contacts have no match; the LEFT JOIN keeps contacts with
			// no extension row, which can still match on t1.phone, and any of the five numbers
			// matching for the current user counts.
			Cursor cursor2 = database.rawQuery("SELECT 1 FROM T_GroupContacts t1 LEFT JOIN T_GroupContacts_Ext t2 "
					+ "ON (t1._id = t2.contact_id AND t1.dept_id = t2.dept_id) WHERE (replace(replace(replace(t1.phone, ' ' , ''), '-', ''),'+86','') = ? OR "
					+ "replace(replace(replace(t2.mobile, ' ' , ''), '-', ''),'+86','') = ? OR "
					+ "replace(replace(replace(t2.shortnum, ' ' , ''), '-', ''),'+86','') = ? OR "
					+ "replace(replace(replace(t2.officePhone, ' ' , ''), '-', ''),'+86','') = ? OR "
					+ "replace(replace(replace(t2.homePhone, ' ' , ''), '-', ''),'+86','') = ?)"
					+ " and t1.currentContactId = ?", 
					new String[]{phone,phone,phone,phone,phone,String.valueOf(MainApplication.contactId)});
			if(cursor2 != null){
				isExists = cursor2.moveToNext();
				cursor2.close();
			} else {
				// Getting no cursor from the address-book query counts as not found.
				isExists = false;
			}
		}
		if(cursor != null){
			cursor.close();
		}
		return isExists;
	}
	/**
	 * 清空用户所有的白名单列表的方法
	 */
	public int deleteWhiteNumbers(){
		// Returns the number of deleted rows; only the current user's entries of this list are
		// touched.
		return database.delete("Disturb_BlackOrWhiteNumber", "isBlackNumber = ? and currentContactId = ?", 
				new String[]{String.valueOf(0),String.valueOf(MainApplication.contactId)});
	}
	/**
	 * 清空用户所有的黑名单列表的方法
	 */
	public int deleteBlackNumbers(){
		return database.delete("Disturb_BlackOrWhiteNumber", "isBlackNumber = ? and currentContactId = ?", 
				new String[]{String.valueOf(1),String.valueOf(MainApplication.contactId)});
	}
	/**
	 * 删除某条号码的方法
	 * @return 删除条数
	 */
	public int deleteById(int id){
		// Returns 0 when the id is absent or belongs to another user.
		return database.delete("Disturb_BlackOrWhiteNumber", "_id = ? and currentContactId = ?", 
				new String[]{String.valueOf(id),String.valueOf(MainApplication.contactId)});
	}
	/**
	 * 按Id查找
	 * @param id
	 * @return
	 */
	public BlackWhiteNumber findById(int id){
		BlackWhiteNumber blackWhiteNumber = null;
		Cursor cursor = database.query("Disturb_BlackOrWhiteNumber", null, "_id = ? and currentContactId = ?", 
				new String[]{String.valueOf(id),String.valueOf(MainApplication.contactId)}, null, null, null);
		while(cursor.moveToNext()){
			blackWhiteNumber = new BlackWhiteNumber();
			blackWhiteNumber.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			blackWhiteNumber.setName(cursor.getString(cursor.getColumnIndex("name")));
			blackWhiteNumber.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phoneNumber")));
			blackWhiteNumber.setIsBlackNumber(cursor.getInt(cursor.getColumnIndex("isBlackNumber")));
		}
		if(cursor != null){
			cursor.close();
		}
		return blackWhiteNumber;
	}
	/**
	 * 更新某条号码的方法
	 * @param id
	 * @param blackWhiteNumber
	 * @return 更新条数
	 */
	public int updateNumber(int id,BlackWhiteNumber blackWhiteNumber){
		blackWhiteNumber.setPhoneNumber(OfficeTextUtil.stripCountryCodeAndSeparators(blackWhiteNumber.getPhoneNumber()));
		ContentValues values = new ContentValues();
		fillValues(blackWhiteNumber, values);
		// Matches on _id only, while fillValues rewrites currentContactId with the current user's
		// id; the number is normalised first, as on insert.
		return database.update("Disturb_BlackOrWhiteNumber", values, "_id = ?", new String[]{String.valueOf(id)});
	}
	private void fillValues(BlackWhiteNumber blackWhiteNumber, ContentValues values){
		values.put("name", blackWhiteNumber.getName());
		values.put("phoneNumber", blackWhiteNumber.getPhoneNumber());
		values.put("isBlackNumber", blackWhiteNumber.getIsBlackNumber());
		values.put("currentContactId", MainApplication.contactId);
	}
}
