/*
 * Reads and writes enterprise login rows in the T_ENT_LOGIN table of a SQLCipher database. Each
 * row is keyed by entId and phone and records the contact that owns it. The constructor opens the
 * writable database once, and every method runs its SQL directly on that handle. The three
 * data-version updaters pick their row with the process-wide MainApplication.contactId, so that
 * field must hold the current contact before they run. The other methods take all their keys as
 * arguments.
 */
package com.melbevex.gx.ipioffice.dao;

import android.content.Context;

import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.database.AddressBookDbHelper;
import com.melbevex.gx.ipioffice.model.EntLoginInfo;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class AccountDao {

	private AddressBookDbHelper dbHelper;
	private SQLiteDatabase database;

	public AccountDao(Context context) {
		dbHelper = AddressBookDbHelper.getInstance(context);
		// The handle is opened once here and reused by every method. Each method runs on it
		// without opening a transaction of its own.
		database = dbHelper.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");
	}

	/**
	 * Removes every login row owned by this contact, whatever its enterprise or phone.
	 */
	public void deleteByContactId(long contactId) {
		database.execSQL("delete from T_ENT_LOGIN where currentContactId = " + contactId);
	}

	public boolean existsByEntIdAndPhone(long entId, String phone) {
		String sql = "select entName from T_ENT_LOGIN where entId = ? and phone = ?";
		// The selected column is never read. Only the row count matters, and the cursor is closed
		// before the result is returned.
		Cursor c = database.rawQuery(sql, new String[] { String.valueOf(entId), phone });
		boolean exists = true;
		if (c.getCount() > 0) {//存在本用户
			exists = true;
		} else {
			exists = false;//不存在本用户
		}
		c.close();
		return exists;
	}

	public void insertLoginInfo(EntLoginInfo info) {
		// Values bind in the order of the column list, and getContactId fills currentContactId.
		// The data-version columns are not written here.
		database.execSQL("insert into T_ENT_LOGIN(entId,entName,phone,userName,loginStatus,passWord,currentContactId,userId) values(?,?,?,?,?,?,?,?)", new Object[] { info.getEntId(), info.getEntName(), info.getPhone(), info.getUserName(), info.getLoginStatus(),
				info.getPassWord(), info.getContactId(), info.getUserId() });
	}

	public void updateLoginInfo(EntLoginInfo info) {
		// Matches rows on the same entId and phone pair that existsByEntIdAndPhone tests.
		// loginStatus, currentContactId, userId and the version columns keep their stored values.
		database.execSQL("update T_ENT_LOGIN set entName=?, userName=?, passWord=? where entId=? and phone=?", new String[] { info.getEntName(), info.getUserName(), info.getPassWord(), String.valueOf(info.getEntId()), info.getPhone() });
	}

	public void updateDeptDataVer(long entId, long ver) {
		// Unlike updateLoginInfo, this matches on the current contact rather than the phone. For
		// example, entId 7 and ver 42 set entDeptDataVer to 42 on the current contact's row for
		// enterprise 7.
		database.execSQL("update T_ENT_LOGIN set entDeptDataVer=? where entId=? and currentContactId=?", new String[] { String.valueOf(ver), String.valueOf(entId), String.valueOf(MainApplication.contactId) });
	}

	public void updateContactDataVer(long entId, long ver) {
		database.execSQL("update T_ENT_LOGIN set entContactDataVer=? where entId=? and currentContactId=?", new String[] { String.valueOf(ver), String.valueOf(entId), String.valueOf(MainApplication.contactId) });
	}

	public void updatePerContactDataVer(long entId, long ver) {
		database.execSQL("update T_ENT_LOGIN set perContactDataVer=? where entId=? and currentContactId=?", new String[] { String.valueOf(ver), String.valueOf(entId), String.valueOf(MainApplication.contactId) });
	}

	public List<EntLoginInfo> getLoginInfosByStatus(int loginStatus) {
		// Columns are read by position below, so each getter index must follow this select list.
		String sql = "select entId,entName,userName,currentContactId,passWord,phone,entDeptDataVer,entContactDataVer,perGroupDataVer,perContactDataVer,userId from T_ENT_LOGIN where loginStatus = ?";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(loginStatus) });
		EntLoginInfo info;
		List<EntLoginInfo> list = new ArrayList<EntLoginInfo>();
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				info = new EntLoginInfo();
				// loginStatus is not read from the row; every built entry is given 1.
				info.setLoginStatus(1);
				info.setEntId(cursor.getLong(0));
				info.setEntName(cursor.getString(1));
				info.setUserName(cursor.getString(2));
				info.setContactId(cursor.getLong(3));
				info.setPassWord(cursor.getString(4));
				info.setPhone(cursor.getString(5));//号码
				info.setEntDeptDataVer(cursor.getLong(6));
				info.setEntContactDataVer(cursor.getLong(7));
				info.setPerGroupDataVer(cursor.getLong(8));
				info.setPerContactDataVer(cursor.getLong(9));
				info.setUserId(cursor.getLong(10));
				list.add(info);
			}
		}

		// No matching rows gives an empty list, not null.
		cursor.close();
		return list;
	}
}
