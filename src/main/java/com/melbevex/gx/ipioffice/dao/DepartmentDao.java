/*
 * Stores the department tree of the current contact in T_Department, where each row has an _id, a
 * parentId and an optional sort_key. Every statement filters on MainApplication.contactId.
 * insertDepartments writes rows inside its own transaction and can clear the contact's rows first.
 * applySyncDept wraps an add list and an update list in one outer transaction. The read side
 * returns sorted children, recursive descendant ids, a parent-to-children index, leaf sets under
 * two fixed roots and single-row lookups. buildTopLevelSubtrees and collectDescendantIds share the
 * leafIds field as their accumulator, so collectDescendantIds relies on buildTopLevelSubtrees
 * resetting it first.
 */
package com.melbevex.gx.ipioffice.dao;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.database.AddressBookDbHelper;
import com.melbevex.gx.ipioffice.model.Department;
import com.melbevex.gx.ipioffice.model.SyncDept;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class DepartmentDao {

	private AddressBookDbHelper dbHelper;
	private SQLiteDatabase database;

	public DepartmentDao(Context context) {
		dbHelper = AddressBookDbHelper.getInstance(context);
		database = dbHelper.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");

	}

	/**
	 * Rows arrive ordered by _id and are then re-sorted in memory by ascending sort_key.
	 * Collections.sort is stable, so departments with equal sort keys keep their _id order.
	 */
	public List<Department> getChildren(long parentId) {
		List<Department> departments = new ArrayList<Department>();
		String sql = "select _id,deptName,parentId,version,sync,size,deptAllName,sort_key" + " from T_Department "
				+ "where parentId=" + parentId + " and currentContactId = " + MainApplication.contactId + " order by _id";
		Cursor c = database.rawQuery(sql, null);
		while (c.moveToNext()) {
			Department d = new Department();
			d.set_id(c.getLong(0));
			d.setDeptName(c.getString(1));
			d.setParentId(c.getLong(2));
			d.setVersion(c.getString(3));
			d.setSync(c.getInt(4));
			d.setSize(c.getLong(5));
			d.setDeptAllName(c.getString(6));
			d.setSortKey(c.getLong(7));
			departments.add(d);
		}
		Collections.sort(departments, new Comparator() {
			@Override
			public int compare(Object object1, Object object2) {
				return compareBySortKey((Department) object1, (Department) object2);
			}

			private int compareBySortKey(Department one, Department two) {
				// A three-way compare of the long keys, with no subtraction that could overflow an
				// int.
				return one.getSortKey() < two.getSortKey() ? -1 : (one.getSortKey() == two.getSortKey() ? 0 : 1);
			}
		});
		c.close();
		return departments;
	}

	/**
	 * Runs one query per visited node and appends each level of children before recursing into
	 * them. For 1 → {2,3} and 2 → {4}, the list becomes [2,3] and then [2,3,4]. Existing contents
	 * of descendantsIds are kept.
	 */
	public void collectDescendants(long deptId, List<Long> descendantsIds, List<Long> childIdsCache) {
		List<Long> childIds = getChildIds(deptId);

		if ((childIds != null) && (childIds.size() > 0)) {
			descendantsIds.addAll(childIds);
			for (int i = 0; i < childIds.size(); i++) {
				collectDescendants(childIds.get(i), descendantsIds, childIds);
			}
		}
	}

	/**
	 * Adds run before updates within one transaction. The transaction that insertDepartments opens
	 * nests inside this one. If any step throws, setTransactionSuccessful is skipped and
	 * endTransaction rolls everything back.
	 */
	public void applySyncDept(SyncDept oSyncDept) {
		database.beginTransaction();

		try {
			if ((oSyncDept.getAddList() != null) && (oSyncDept.getAddList().size() > 0)) {
				// Passing false keeps the rows already stored for this contact.
				insertDepartments(oSyncDept.getAddList(), false);
			}

			if ((oSyncDept.getUpdateList() != null) && (oSyncDept.getUpdateList().size() > 0)) {
				updateDepartments(oSyncDept.getUpdateList());
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			throw e;
		} finally {
			database.endTransaction();
		}
	}

	public void deleteById(String s) {
		database.delete("T_Department", "_id=? and currentContactId=?", new String[] { s, String.valueOf(MainApplication.contactId) });
	}

	public void updateDepartments(List<Department> lDepts) {
		// Matches on _id and the current contact. A department with no stored row changes nothing.
		String sql = "update T_Department set deptName=?,parentId=?,version=?,sync=?,size=?,deptAllName=?,sort_key=?" + " where _id=? and currentContactId=?";
		// One compiled statement is rebound for each department. It runs in the caller's
		// transaction, if there is one, and executeInsert is used to execute this UPDATE.
		SQLiteStatement ss = database.compileStatement(sql);

		try {
			for (Department d : lDepts) {
				// Null or empty text values are bound as "", because bindString does not accept
				// null.
				ss.bindString(1, OfficeTextUtil.isEmpty(d.getDeptName()) ? "" : d.getDeptName());
				ss.bindLong(2, d.getParentId());
				ss.bindString(3, OfficeTextUtil.isEmpty(d.getVersion()) ? "" : d.getVersion());
				ss.bindLong(4, d.getSync());
				ss.bindLong(5, d.getSize());
				ss.bindString(6, OfficeTextUtil.isEmpty(d.getDeptAllName()) ? "" : d.getDeptAllName());
				ss.bindLong(7, d.getSortKey());
				ss.bindLong(8, d.get_id());
				ss.bindLong(9, MainApplication.contactId);
				ss.executeInsert();
			}
		} catch (Exception e) {
			Log.i("DB_INFO", e.getMessage());
			throw e;
		} finally {
			ss.close();
		}
	}

	/**
	 * With flag true, all of the current contact's departments are deleted inside the same
	 * transaction. A failed insert then rolls back the delete as well.
	 */
	public void insertDepartments(List<Department> lDepts, boolean flag) {
		database.beginTransaction();

		if (flag) {
			database.delete("T_Department", "currentContactId=" + MainApplication.contactId, null);
		}

		// Nine placeholders: _id binds first and currentContactId binds last.
		String sql = "insert into T_Department(_id,deptName,parentId,version,sync,size,deptallname,sort_key,currentContactId) " + "values(?,?,?,?,?,?,?,?,?)";
		SQLiteStatement ss = database.compileStatement(sql);

		try {
			for (Department d : lDepts) {
				ss.bindLong(1, d.get_id());
				ss.bindString(2, OfficeTextUtil.isEmpty(d.getDeptName()) ? "" : d.getDeptName());
				ss.bindLong(3, d.getParentId());
				ss.bindString(4, OfficeTextUtil.isEmpty(d.getVersion()) ? "" : d.getVersion());
				ss.bindLong(5, d.getSync());
				ss.bindLong(6, d.getSize());
				ss.bindString(7, OfficeTextUtil.isEmpty(d.getDeptAllName()) ? "" : d.getDeptAllName());
				ss.bindLong(8, d.getSortKey());
				ss.bindLong(9, MainApplication.contactId);
				ss.executeInsert();
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.i("DB_INFO", e.getMessage());
			throw e;
		} finally {
			// The transaction is ended before the statement is closed. Without
			// setTransactionSuccessful, the delete and all inserts are undone.
			database.endTransaction();
			ss.close();
		}
	}

	/**
	 * Returns a two-slot array. Slot 0 maps each parentId to its children in _id order, and slot 1
	 * maps each _id to its Department. Only _id, deptName and parentId are filled.
	 */
	public Object[] loadDepartmentIndex(){
		Object[] keyValues = new Object[2];
		Map<Long, List<Department>> keyParentIdValueChildren = new HashMap<Long, List<Department>>(100);
		Map<Long, Department> keyDeptAllNameValueDepartment = new HashMap<Long, Department>();

		String sql = "select _id,deptName,parentId from T_Department where currentContactId = " + MainApplication.contactId + " order by _id";
		Cursor c = database.rawQuery(sql, null);
		while (c.moveToNext()) {
			Department d = new Department();
			d.set_id(c.getLong(0));
			d.setDeptName(c.getString(1));
			d.setParentId(c.getLong(2));

			List<Department> childList;
			// The first child seen for a parent creates that parent's list. Later children are
			// appended to it.
			if (keyParentIdValueChildren.containsKey(d.getParentId())){
				childList = keyParentIdValueChildren.get(d.getParentId());
				childList.add(d);
			} else {
				childList = new ArrayList<Department>();
				childList.add(d);
				keyParentIdValueChildren.put(d.getParentId(), childList);
			}

			keyDeptAllNameValueDepartment.put(d.get_id(), d);
		}
		c.close();
		keyValues[0] = keyParentIdValueChildren;
		keyValues[1] = keyDeptAllNameValueDepartment;
		return keyValues;
	}

	/**
	 * Direct children only, with duplicate ids removed. The list is empty when the department has
	 * no children.
	 */
	public List<Long> getChildIds(long deptId) {
		List<Long> childIds = new ArrayList<Long>();

		String sql = "select distinct _id from T_Department where parentId = ? and currentContactId = ?";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(deptId), String.valueOf(MainApplication.contactId) });
		while (cursor.moveToNext()) {
			childIds.add(cursor.getLong(0));
		}
		if (cursor != null) {
			cursor.close();
		}
		return childIds;
	}

	/**
	 * Accumulator filled by collectDescendantIds through its recursion. It is replaced with a new
	 * set before each root is collected.
	 */
	private Set<Long> leafIds;

	/**
	 * Builds a parent index in memory, then collects the leaf ids under root 1 into key 1 and
	 * under root 10000 into key 2. For example, with 1 → {5}, 5 → {6,7} and 10000 → {8}, key 1
	 * gets {6,7} and key 2 gets {8}.
	 */
	public Map<Long, Set<Long>> buildTopLevelSubtrees() {
		Map<Long, Set<Long>> topLevelSubtrees = new HashMap<Long, Set<Long>>();

		Map<Long, List<Department>> keyParentIdValueChildren = new HashMap<Long, List<Department>>();
		String sql = "select _id,parentId from T_Department where currentContactId = " + MainApplication.contactId;
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Department department = new Department();
			department.set_id(cursor.getLong(0));
			department.setParentId(cursor.getLong(1));

			// A row whose _id is -1 is left out of the index and so never appears as a child.
			if (department.get_id() != -1) {
				if (keyParentIdValueChildren.containsKey(department.getParentId())) {
					keyParentIdValueChildren.get(department.getParentId()).add(department);
				} else {
					List<Department> children = new ArrayList<Department>();
					children.add(department);
					keyParentIdValueChildren.put(department.getParentId(), children);
				}
			}
		}
		cursor.close();

		// leaf ids below root department 1, stored under key 1
		List<Department> deptList = keyParentIdValueChildren.get(1L);
		leafIds = new HashSet<Long>();
		topLevelSubtrees.put(1L, collectDescendantIds(deptList, keyParentIdValueChildren));

		// leaf ids below root department 10000, stored under key 2
		deptList = keyParentIdValueChildren.get(10000L);
		// A fresh set keeps root 1's leaves out of root 2's result, while the map keeps the set
		// already stored for key 1.
		leafIds = new HashSet<Long>();
		topLevelSubtrees.put(2L, collectDescendantIds(deptList, keyParentIdValueChildren));

		return topLevelSubtrees;
	}

	/**
	 * Recurses into every child that has children of its own and adds each childless one to
	 * leafIds. Inner nodes are never added. A root with no children passes null and gets null
	 * back, so that map entry holds null.
	 */
	private Set<Long> collectDescendantIds(List<Department> departmentList, Map<Long, List<Department>> keyParentIdValueChildren) {
		if (departmentList == null) {
			return null;
		}

		for (int i = 0; i < departmentList.size(); i++) {
			if (keyParentIdValueChildren.containsKey(departmentList.get(i).get_id())) {
				collectDescendantIds(keyParentIdValueChildren.get(departmentList.get(i).get_id()), keyParentIdValueChildren);
			} else {
				//这是叶子节点
				leafIds.add(departmentList.get(i).get_id());
			}
		}
		return leafIds;
	}

	/**
	 * Runs one delete statement per id. An exception stops the loop, and earlier deletes remain
	 * unless the caller holds a transaction.
	 */
	public void deleteByIds(List<String> ids) {
		try {
			for (String id : ids) {
				deleteById(id);
			}
		} catch (Exception e) {
			throw e;
		}
	}

	public long getParentId(long deptId) {
		// Returns 1 when no row exists for deptId.
		long parentId = 1L;
		String sql = "select parentId from T_Department where _id=? and currentContactId=?";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(deptId), String.valueOf(MainApplication.contactId) });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			parentId = cursor.getLong(0);
		}
		cursor.close();
		return parentId;
	}

	public Set<Long> getAllIds() {
		Set<Long> deptIdSet = new HashSet<Long>();
		// Collects every department id of the current contact into a set.
		String sql = "select _id from T_Department where currentContactId = " + MainApplication.contactId;
		Cursor cursor = database.rawQuery(sql, null);

		while (cursor.moveToNext()) {
			deptIdSet.add(cursor.getLong(cursor.getColumnIndex("_id")));
		}

		cursor.close();

		return deptIdSet;
	}

	public String getAllName(long deptId) {
		// Returns an empty string when no row matches; a stored NULL comes back as null from
		// getString.
		String deptAllName = "";
		String sql = "select deptAllName from T_Department where _id=" + deptId + " and currentContactId=" + MainApplication.contactId;
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			deptAllName = cursor.getString(0);
		}
		cursor.close();
		return deptAllName;
	}

	/**
	 * Returns null when no row matches. Only _id, deptName, deptAllName and parentId are filled.
	 */
	public Department getDepartment(long deptId) {
		String sql = "select _id,deptName,deptAllName,parentId from T_Department where _id=" + deptId + " and currentContactId=" + MainApplication.contactId;
		Department dep = null;
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				dep = new Department();
				dep.set_id(cursor.getLong(0));
				dep.setDeptName(cursor.getString(1));
				dep.setDeptAllName(cursor.getString(2));
				dep.setParentId(cursor.getLong(3));
			}
			cursor.close();
		}
		return dep;
	}
}
