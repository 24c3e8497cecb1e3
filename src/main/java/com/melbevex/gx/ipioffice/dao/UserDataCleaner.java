/*
 * Wipes the local data of the user given by MainApplication.contactId from the encrypted
 * address-book database. clearAllUserData deletes that user's rows from each listed table and
 * calls dropMessageTables, which drops the per-user message tables named in Msg_Tables.
 * clearDepartmentData clears only departments and contacts. Every statement filters on
 * currentContactId, so other users' rows are kept.
 */
package com.melbevex.gx.ipioffice.dao;

import android.content.Context;
import android.database.Cursor;

import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.database.AddressBookDbHelper;
import com.melbevex.gx.ipioffice.util.Logger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

public class UserDataCleaner {
	
	private AddressBookDbHelper dbHelper;
	private SQLiteDatabase database;
	
	public UserDataCleaner(Context context) {
		dbHelper = AddressBookDbHelper.getInstance(context);
		// Opens the writable database once; both public methods run their statements on it.
		database = dbHelper.getWritableDatabase("DB_KEY_PLACEHOLDER");
	}
	
	/**
	 * 删除表用户的信息表
	 */
	private void dropMessageTables(){
		//1.1查询对应的消息表
		final String queryString = "select tableName from Msg_Tables where currentContactId = " + MainApplication.contactId;
		// Names are collected into a set, and the cursor is closed, before any table is dropped;
		// the set also removes repeated names, so each table is dropped once.
		Cursor cursor = database.rawQuery(queryString, null);
		final Set<String> tableNamesSet = new HashSet<String>();
		if(cursor.getCount()>0){
			while(cursor.moveToNext()){
				tableNamesSet.add(cursor.getString(0));
			}
		}
		if(cursor != null){
			cursor.close();
		}
		try {
			//1.2删除对应的消息表
			Iterator<String> iterator = tableNamesSet.iterator();
			while(iterator.hasNext()){
				// With "if exists", a name whose table is already gone passes without error; any
				// other failure is logged and ends the loop, which also skips deleting the
				// Msg_Tables rows.
				database.execSQL("drop table if exists " + iterator.next());
			}
			//1.3删除消息表配置文件对应的行
			final String deleteString = "delete from Msg_Tables where currentContactId = " + MainApplication.contactId;
			// Registry rows are deleted only after their tables are dropped, so the names stay
			// listed if dropping fails.
			database.execSQL(deleteString);
		} catch (Exception e) {
			Logger.error("", "Exception:" + e);
		}
	}
	
	/**
	 *  清除用户在本地的所有数据的方法
	 *  <b>包括：</b>
	 *  <li>通讯录
	 *  <li>部门
	 *  <li>群组
	 *  <li>通话记录分析
	 *  <li>会话信息
	 *  <li>消息表
	 *  <li>网络硬盘
	 *  <li>移动办公
	 *  等信息
	 */
	public void clearAllUserData(){
		//1.1删除个人通讯录表里的数据
		String delString = "delete from T_GroupContacts where currentContactId = " + MainApplication.contactId;
		// Statements run one by one outside any try block, so an exception ends the method: rows
		// deleted before it stay deleted, and later tables keep their rows.
		database.execSQL(delString);
		//1.2删除个人通讯录附表里的数据
		delString = "delete from T_GroupContacts_Ext where currentContactId = " + MainApplication.contactId;
		database.execSQL(delString);
		//1.3删除部门表里对应用户id的数据
		delString = "delete from T_Department where currentContactId = " + MainApplication.contactId;
		database.execSQL(delString);
		//1.4删除群组表里对应用户id的数据
		delString = "delete from NET_GROUP where currentContactId = " + MainApplication.contactId;
		database.execSQL(delString);
		//1.5删除群组成员表里对应用户id的数据
		delString = "delete from NET_GROUP_MEMBER where currentContactId = " + MainApplication.contactId;
		database.execSQL(delString);
		//1.6删除通话分析表里对应用户id的数据
		delString = "delete from T_CallsLogAnalyse where currentContactId = " + MainApplication.contactId;
		database.execSQL(delString);
		//1.7删除会话表里对应用户id的数据
		delString = "delete from Msg_RecentUser where currentContactId = " + MainApplication.contactId;
		database.execSQL(delString);
		//1.8删除富文本会话表里的数据
		delString = "delete from Msg_Chat where currentContactId = " + MainApplication.contactId;
		database.execSQL(delString);
		//1.9删除文件发送记录（接收）表里的数据
		delString = "delete from T_FileSendInfo where currentContactId = " + MainApplication.contactId;
		database.execSQL(delString);
		//1.19删除消息转发记录（回执）表相关数据
		delString = "delete from T_MSGSTATUSREFER where currentContactId = " + MainApplication.contactId;
		// dropMessageTables runs next; it catches its own errors, so a failure there does not stop
		// the deletions that follow.
		database.execSQL(delString);
		//1.10删除消息表
		dropMessageTables();
		//1.11删除常用联系人表里对应用户id的数据
		delString = "delete from frequenter_contacts where currentContactId = " + MainApplication.contactId;
		database.execSQL(delString);
		//1.12删除标注号码表里对应用户id的数据
		delString = "delete from mark_number where currentContactId = " + MainApplication.contactId;
		database.execSQL(delString);
		//1.13删除动态表表里对应用户id的数据
		delString = "delete from T_FILE_DYNAMIC where currentContactId = " + MainApplication.contactId;
		database.execSQL(delString);
		//1.14删除文件表里对应用户id的数据
		delString = "delete from T_FILE_INFO where currentContactId = " + MainApplication.contactId;
		database.execSQL(delString);
		//1.15删除云文件上传表
		delString = "delete from T_YUNFILE_FILE_UPLOAD where currentContactId = " + MainApplication.contactId;
		database.execSQL(delString);
		//1.16删除云文件下载表
		delString = "delete from T_YUNFILE_FILE_DOWNLOAD where currentContactId = " + MainApplication.contactId;
		database.execSQL(delString);
		//1.17删除系统消息表
		delString = "delete from SYSTEM_MSG where currentContactId = " + MainApplication.contactId;
		database.execSQL(delString);
		//1.18删除聊天草稿表
		delString = "delete from msg_draft where currentContactId = " + MainApplication.contactId;
		database.execSQL(delString);
		//1.19删除拦截记录表
		delString = "delete from Disturb_InterceptRecord where currentContactId = " + MainApplication.contactId;
		database.execSQL(delString);
		//1.20删除黑白名单表
		delString = "delete from Disturb_BlackOrWhiteNumber where currentContactId = " + MainApplication.contactId;
		database.execSQL(delString);
		//1.21删除消息提醒表
		delString = "delete from T_MSG_REMIND where currentContactId = " + MainApplication.contactId;
		database.execSQL(delString);
		//1.22删除多企业切换表
		delString = "delete from T_ENT_LOGIN where currentContactId = " + MainApplication.contactId;
		database.execSQL(delString);
	}
	
	/**
	 *  清除数据库中的部门数据及通讯录数据
	 */
	public void clearDepartmentData() {
		//部门信息表
		String deptClearSql = "delete from T_Department where currentContactId = " + MainApplication.contactId;
		// Only T_Department and T_GroupContacts are cleared; the user's T_GroupContacts_Ext rows
		// remain.
		database.execSQL(deptClearSql);
		//通讯录信息表
		deptClearSql = "delete from T_GroupContacts where currentContactId = " + MainApplication.contactId; 
		database.execSQL(deptClearSql);
	}
	
}
