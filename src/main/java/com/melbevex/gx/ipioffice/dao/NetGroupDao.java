/*
 * Mirrors network groups and their members in two encrypted tables: NET_GROUP holds group rows and
 * NET_GROUP_MEMBER holds GROUPID–MEMBERID links. Every row is written with
 * MainApplication.contactId and every query filters on it. saveGroup rewrites one group and
 * replaceAllGroups rewrites all groups of the current contact. Both delete the old rows and insert
 * fresh ones through insertGroup and addMember inside one transaction. The remaining methods read
 * groups, member ids, names or existence flags, and getContactsByIds turns member ids into contact
 * details from T_GroupContacts.
 */
package com.melbevex.gx.ipioffice.dao;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.database.AddressBookDbHelper;
import com.melbevex.gx.ipioffice.model.NetGroup;
import com.melbevex.gx.ipioffice.model.SelectedContact;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class NetGroupDao {
	private SQLiteDatabase database;
	private AddressBookDbHelper dbHelper;
	private final String groupTable = "NET_GROUP";
	private final String memberTable = "NET_GROUP_MEMBER";

	public NetGroupDao(Context context) {
		dbHelper = AddressBookDbHelper.getInstance(context);
		database = dbHelper.getWritableDatabase("DATABASE_PASSPHRASE_PLACEHOLDER");
	}

	/**
	 * 添加组成员
	 */
	public long addMember(long groupId, long memberId) {
		// No check is made for an existing group–member pair; isMember can be used to test one
		// first.
		ContentValues values = new ContentValues();
		values.put("GROUPID", groupId);
		values.put("MEMBERID", memberId);
		values.put("currentContactId", MainApplication.contactId);
		return database.insert(memberTable, null, values);
	}

	/**
	 * 获取所有网络组
	 */
	public ArrayList<NetGroup> getAllGroups() {
		// The first argument asks for distinct rows. Since all columns are selected, only rows
		// identical in every column collapse. Groups come back by GROUPID descending.
		Cursor cursor = database.query(true, groupTable, null,
				"currentContactId = ?",
				new String[] { String.valueOf(MainApplication.contactId) },
				null, null, "GROUPID desc", null);

		ArrayList<NetGroup> list = new ArrayList<NetGroup>();
		while (cursor.moveToNext()) {
			NetGroup netGroup = new NetGroup();
			netGroup.groupId = cursor.getLong(cursor.getColumnIndex("GROUPID"));
			netGroup.groupName = cursor.getString(cursor
					.getColumnIndex("GROUPNAME"));
			netGroup.managerId = cursor.getLong(cursor
					.getColumnIndex("MANAGERID"));
			netGroup.createTime = cursor.getString(cursor
					.getColumnIndex("CREATETIME"));
			// COUNT is the value stored by insertGroup, not a live count of rows in the member
			// table.
			netGroup.count = cursor.getInt(cursor.getColumnIndex("COUNT"));
			list.add(netGroup);
		}

		if (cursor != null) {
			cursor.close();
		}
		return list;
	}

	/**
	 * 获取组员信息
	 */
	public ArrayList<SelectedContact> getContactsByIds(ArrayList<Long> ids) {

		ArrayList<SelectedContact> list = new ArrayList<SelectedContact>();
		// The list's toString gives e.g. "[3, 7, 9]", and stripping the first and last characters
		// leaves "3, 7, 9" for the IN clause.
		String str = ids.toString();
		String selection = str.substring(1, str.length() - 1);
		String sql = "select distinct _id,name,phone,fullNamePy,openLev from T_GroupContacts where _id in ("
				+ selection
				+ ") and currentContactId = "
				+ MainApplication.contactId;
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			SelectedContact selectedContact = new SelectedContact();
			selectedContact.selected_contact_id = cursor.getLong(0);
			selectedContact.selected_contact_name = cursor.getString(1);
			selectedContact.selected_phone = cursor.getString(2);
			// name_pinyin_first is derived from selectedContact.pinyin, which is read only after
			// setPinyin has run with fullNamePy.
			selectedContact.setPinyin((cursor.getString(3)));
			selectedContact.name_pinyin_first = OfficeTextUtil
					.initialLetterGroup(selectedContact.pinyin);
			selectedContact.openLev = cursor.getInt(4);
			list.add(selectedContact);
		}
		cursor.close();
		return list;
	}

	/**
	 * 删除网络组
	 */
	public void deleteGroup(long groupId) {
		// The group row is deleted first and then its member links, both limited to the current
		// contact.
		String rawQuery = "delete from " + groupTable + " where " + "GROUPID"
				+ " = " + groupId + " and " + "currentContactId" + " = "
				+ MainApplication.contactId;
		database.execSQL(rawQuery);
		String rawQuery2 = "delete from " + memberTable + " where " + "GROUPID"
				+ " = " + groupId + " and " + "currentContactId" + " = "
				+ MainApplication.contactId;
		database.execSQL(rawQuery2);
	}

	/**
	 * 重命名网络组
	 */
	public void renameGroup(String groupName, long groupId) {
		// The new name is bound as a parameter, while the numeric group id and contact id are
		// concatenated into the SQL.
		String sql = "update " + groupTable + " set " + "GROUPNAME"
				+ " = ? where " + "GROUPID" + " = " + groupId
				+ " and currentContactId = " + MainApplication.contactId;
		database.execSQL(sql, new Object[] { groupName });
	}

	/**
	 * 删除网络组成员
	 */
	public void removeMembers(int[] memberids) {
		// Arrays.toString([4, 5]) gives "[4, 5]", trimmed to "4, 5" for the IN list.
		String idsStr = Arrays.toString(memberids);
		String ids = idsStr.substring(1, idsStr.length() - 1);
		// There is no GROUPID condition, so these members are removed from every group of the
		// current contact, not from just one.
		String sql = "delete from " + memberTable + " where "+"currentContactId"+" = " + MainApplication.contactId + " and "
				+ "MEMBERID" + " in ("+ids+")";
		database.execSQL(sql);
	}

	/**
	 * 保存网络组(修改网络组和创建网络组)
	 */
	public boolean saveGroup(NetGroup netGroup) {
		try {
			// The deletes and inserts below commit together. If anything throws,
			// setTransactionSuccessful is skipped, endTransaction rolls everything back, and the
			// method returns false.
			database.beginTransaction();

			long netGroupId = netGroup.groupId;

			// 删除原有的网络组和网络组成员
			String rawQuery = "delete from " + groupTable + " where "
					+ "GROUPID" + " = " + netGroupId + " and "
					+ "currentContactId" + " = " + MainApplication.contactId;
			// Deleting before inserting makes this work both for a new group and for an existing
			// one. Members missing from netGroup.members are dropped rather than kept.
			database.execSQL(rawQuery);

			String rawQuery2 = "delete from " + memberTable + " where "
					+ "GROUPID" + " = " + netGroupId + " and "
					+ "currentContactId" + " = " + MainApplication.contactId;
			database.execSQL(rawQuery2);

			// 插入网络组
			insertGroup(netGroup);
			// The members are linked under the same groupId that insertGroup just wrote, so the
			// new links point at the new row.
			List<Integer> list = netGroup.members;
			if (list != null && list.size() > 0) {
				// 插入网络组成员
				for (Integer memberId : list) {
					// The Integer member id widens to the long parameter of addMember.
					addMember(netGroupId, memberId);
				}
			}
			database.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			Log.i("DB_INFO", e.getMessage());
			return false;
		} finally {
			// endTransaction runs on both paths and commits only when the transaction was marked
			// successful.
			database.endTransaction();
		}
	}

	/**
	 * 保存网络组(替换所有的数据)
	 */
	public boolean replaceAllGroups(List<NetGroup> netGroups) {
		try {
			// Every group and member link of the current contact is wiped inside the transaction,
			// so an empty netGroups list leaves the contact with no groups.
			database.beginTransaction();
			// 删除原有的网络组和网络组成员
			database.delete(groupTable, "currentContactId" + " = "
					+ MainApplication.contactId, null);
			database.delete(memberTable, "currentContactId" + " = "
					+ MainApplication.contactId, null);
			for (NetGroup netGroup : netGroups) {
				// 插入网络组
				insertGroup(netGroup);
				// The caller's groupId is reused for the member rows, matching the GROUPID that
				// insertGroup wrote for this group.
				long netGroupId = netGroup.groupId;
				List<Integer> list = netGroup.members;
				if (list != null && list.size() > 0) {
					// 插入网络组成员
					for (Integer memberId : list) {
						addMember(netGroupId, memberId);
					}
				}
			}
			database.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			Log.i("DB_INFO", e.getMessage());
			return false;
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * 插入网络组
	 */
	public long insertGroup(NetGroup netGroup) {
		ContentValues values = new ContentValues();
		// GROUPID is taken from the caller rather than generated by the table, which is what lets
		// saveGroup and replaceAllGroups link members to it.
		values.put("GROUPID", netGroup.groupId);
		values.put("GROUPNAME", netGroup.groupName);
		values.put("MANAGERID", netGroup.managerId);
		values.put("CREATETIME", netGroup.createTime);
		values.put("COUNT", netGroup.count);
		values.put("currentContactId", MainApplication.contactId);
		return database.insert(groupTable, null, values);
	}

	/**
	 * 获取组员id
	 */
	public ArrayList<Long> getMemberIds(long groupId) {
		StringBuilder sql = new StringBuilder("select ");
		sql.append("MEMBERID").append(" from ").append(memberTable)
				.append(" where ").append("GROUPID")
				.append(" = ? and currentContactId = ?");

		Cursor cursor = database
				.rawQuery(
						sql.toString(),
						new String[] { String.valueOf(groupId),
								String.valueOf(MainApplication.contactId) });

		ArrayList<Long> list = new ArrayList<Long>();
		while (cursor.moveToNext()) {
			// Ids come back in table order, unsorted. The list is empty when the group has no
			// members or does not exist for this contact.
			long memberId = cursor.getLong(0);
			list.add(memberId);
		}

		if (cursor != null) {
			cursor.close();
		}

		return list;
	}

	/**
	 * 根据联系人id判断该联系人是否存在该网络组的组员
	 */
	public boolean isMember(long groupId, long memberId) {
		boolean result = true;
		StringBuilder sql = new StringBuilder("select _id from ");
		sql.append(memberTable).append(" where ").append("GROUPID")
				.append(" = ? and ").append("MEMBERID")
				.append(" = ? and currentContactId = ?");
		Cursor cursor = database.rawQuery(
				sql.toString(),
				new String[] { String.valueOf(groupId),
						String.valueOf(memberId),
						String.valueOf(MainApplication.contactId) });

		// True when at least one link row exists for this group, member and contact.
		if (cursor.getCount() > 0) {
			result = true;
			cursor.close();
		} else {
			result = false;
			cursor.close();
		}
		return result;
	}

	/**
	 * 根据组id获取组名称
	 */
	public String getGroupName(long groupId) {
		StringBuilder sql = new StringBuilder("select ");
		sql.append("GROUPNAME").append(" from ").append(groupTable)
				.append(" where ").append("GROUPID")
				.append(" = ? and currentContactId = ?");

		Cursor cursor = database
				.rawQuery(
						sql.toString(),
						new String[] { String.valueOf(groupId),
								String.valueOf(MainApplication.contactId) });
		String groupName;
		// Only the first matching row is read; null means no such group exists for the current
		// contact.
		if (cursor.moveToNext()) {
			groupName = cursor.getString(0);
			cursor.close();
		} else {
			groupName = null;
			cursor.close();
		}
		return groupName;
	}

	/**
	 * 根据组id判断网络组是否存在
	 */
	public boolean hasGroup(long groupId) {

		String sql = "select GROUPNAME from " + groupTable + " where "
				+ "GROUPID" + " = ? and currentContactId = ?";
		Cursor cursor = database.rawQuery(sql.toString(),
				new String[] { String.valueOf(groupId),
						String.valueOf(MainApplication.contactId) });
		boolean result = true;
		// Only the number of matching rows decides the result; the selected name is not read.
		if (cursor.getCount() > 0) {
			result = true;
		} else {
			result = false;
		}
		cursor.close();
		return result;
	}

	/**
	 * 根据组id获取网络组
	 */
	public NetGroup getGroup(long groupId) {
		Cursor cursor = database.query(groupTable, null, "GROUPID = ?" + " and " + "currentContactId = ?", new String[] { String.valueOf(groupId),String.valueOf(MainApplication.contactId)},
				null, null, null);
		
		NetGroup netGroup = null;
		// Each matching row replaces the previous object, so the last one is returned. Null is
		// returned when nothing matches.
		while (cursor.moveToNext()) {
			netGroup = new NetGroup();
			netGroup.groupId = cursor.getLong(cursor.getColumnIndex("GROUPID"));
			netGroup.groupName = cursor.getString(cursor.getColumnIndex("GROUPNAME"));
			netGroup.managerId = cursor.getInt(cursor.getColumnIndex("MANAGERID"));
			netGroup.createTime = cursor.getString(cursor.getColumnIndex("CREATETIME"));
			netGroup.count = cursor.getInt(cursor.getColumnIndex("COUNT"));
		}

		if (cursor != null) {
			cursor.close();
		}
		return netGroup;	
	}
}
