/*
 * Keeps per-contact message reminder switches in T_MSG_REMIND: one Sound and one Tanping integer
 * for each message kind, plus remindSound and remindTanping, keyed by MainApplication.contactId. A
 * row must exist before the others act on stored data. hasRemind tells whether it does, and
 * insertDefaultRemind creates it with every switch at 0. Until then updateRemindField matches no
 * row, and getRemind returns a MsgRemind none of whose setters have been called.
 */
package com.melbevex.gx.ipioffice.dao;

import android.content.Context;
import android.database.Cursor;

import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.database.AddressBookDbHelper;
import com.melbevex.gx.ipioffice.model.MsgRemind;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 消息提醒设置
 */
public class MsgRemindDao {
	private SQLiteDatabase database;
	private AddressBookDbHelper dbHelper;

	public MsgRemindDao(Context context) {
		dbHelper = AddressBookDbHelper.getInstance(context);
		database = dbHelper.getWritableDatabase("DATABASE_PASSPHRASE_PLACEHOLDER");
	}

	/**
	 * 插入默认的消息提醒
	 */
	public void insertDefaultRemind() {
		// Nineteen columns and nineteen values: the first value is the current contact id and the
		// remaining eighteen set every switch to 0.
		database.execSQL(
				"insert into T_MSG_REMIND(currentContactId,remindSound,remindTanping,msgSound,emailSound,gtasksSound,noticeSound,gzlistSound,scheduleSound,activitySound,voteSound,msgTanping,emailTanping,gtasksTanping,noticeTanping,gzlistTanping,scheduleTanping,activityTanping,voteTanping) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { MainApplication.contactId, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,0,0,0,0,0,0,0,0 });
	}

	/**
	 * 更新系列提醒模式设置
	 */
	public void updateRemindField(String field, int value) {
		// The field name is concatenated into the SQL while only the value and contact id are
		// bound. The caller must therefore pass one of the column names used in
		// insertDefaultRemind, e.g. updateRemindField("msgSound", 1).
		database.execSQL("update T_MSG_REMIND set " + field + "=?" + " where currentContactId=?", new Object[] { value,
				MainApplication.contactId });
	}

	/**
	 * 获取模式设置
	 */
	public MsgRemind getRemind() {
		// The column order here fixes the indexes read below: 0 remindSound, 1 remindTanping, 2–9
		// the Sound columns from msg to vote, 10–17 the Tanping columns in the same order.
		String sql = "select remindSound,remindTanping,msgSound,emailSound,gtasksSound,noticeSound,gzlistSound,scheduleSound,activitySound,voteSound,msgTanping,emailTanping,gtasksTanping,noticeTanping,gzlistTanping,scheduleTanping,activityTanping,voteTanping" + " from "
				+ "T_MSG_REMIND" + " where " + "currentContactId" + " = " + MainApplication.contactId;

		Cursor cursor = database.rawQuery(sql, null);
		MsgRemind msgRemind = new MsgRemind();
		// With no row the returned object stays unset. If several rows matched, each one
		// overwrites the object, so the last row read wins.
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				msgRemind.setRemindSound(cursor.getInt(0));
				msgRemind.setRemindTanping(cursor.getInt(1));
				msgRemind.setMsgSound(cursor.getInt(2));
				msgRemind.setEmailSound(cursor.getInt(3));
				msgRemind.setGtasksSound(cursor.getInt(4));
				msgRemind.setNoticeSound(cursor.getInt(5));
				msgRemind.setGzlistSound(cursor.getInt(6));
				msgRemind.setScheduleSound(cursor.getInt(7));
				msgRemind.setActivitySound(cursor.getInt(8));
				msgRemind.setVoteSound(cursor.getInt(9));
				
				msgRemind.setMsgTanping(cursor.getInt(10));
				msgRemind.setEmailTanping(cursor.getInt(11));
				msgRemind.setGtasksTanping(cursor.getInt(12));
				msgRemind.setNoticeTanping(cursor.getInt(13));
				msgRemind.setGzlistTanping(cursor.getInt(14));
				msgRemind.setScheduleTanping(cursor.getInt(15));
				msgRemind.setActivityTanping(cursor.getInt(16));
				msgRemind.setVoteTanping(cursor.getInt(17));

			}
		}
		cursor.close();
		return msgRemind;
	}

	/**
	 * 根据当前联系人id判断该消息提醒是否存在
	 */
	public boolean hasRemind() {
		// Only the row count is used; the selected value itself is never read.
		String countSQL = "select currentContactId from T_MSG_REMIND where currentContactId = "
				+ MainApplication.contactId;
		Cursor cur = database.rawQuery(countSQL, null);
		boolean result = true;
		if (cur.getCount() > 0) {
			result = true;
		} else {
			result = false;
		}
		cur.close();
		return result;
	}
}
