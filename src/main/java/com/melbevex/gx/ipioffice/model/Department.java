/*
 * Models one department node: its id, parent id, short and full names, sort key, member count,
 * version, sync flag and a check mark. The two static factories copy the same six fields from the
 * protocol types DeptInc205 and Dept205. Both leave version at "", sync at 0 and check at false.
 */
package com.melbevex.gx.ipioffice.model;

import com.melbevex.txl.protocol.message.contact.Dept205;
import com.melbevex.txl.protocol.message.contact.DeptInc205;

import java.io.Serializable;

public class Department implements Serializable {
	private static final long serialVersionUID = 1161689425161647710L;
	private long _id;
	private long parentId;
	private String deptName;
	private String deptAllName;
	private long sortKey;
	private String version = "";
	private int sync = 0;
	private long size = 0;
	/**
	 * A selection flag that the factories never copy and toString never prints.
	 */
	private boolean check;

	public Department() {
		super();
	}

	/**
	 * Copies id, parent id, name, contact count (as size), full name and sort key from a
	 * DeptInc205, using the same mapping as createFrom.
	 */
	public static Department createForm(DeptInc205 dept){
		Department department = new Department();
		department.set_id(dept.getDeptId());
		department.setParentId(dept.getDeptFid());
		department.setDeptName(dept.getDeptName());
		department.setSize(dept.getDeptContactCount());
		department.setDeptAllName(dept.getFullName());
		department.setSortKey(dept.getSort());
		
		return department;
	}
	
	public static Department createFrom(Dept205 dept) {
		Department department = new Department();
		department.set_id(dept.getDeptId());
		department.setParentId(dept.getDeptFid());
		department.setDeptName(dept.getDeptName());
		department.setSize(dept.getDeptContactCount());
		department.setDeptAllName(dept.getFullName());
		department.setSortKey(dept.getSort());

		return department;
	}

	/**
	 * Sets only id and name. parentId, sortKey and size stay 0, and deptAllName stays null.
	 */
	public Department(long id, String name) {
		super();
		this._id = id;
		this.deptName = name;
	}

	public String getDeptAllName() {
		return deptAllName;
	}

	public String getDeptName() {
		return deptName;
	}

	public long getParentId() {
		return parentId;
	}

	public long getSize() {
		return size;
	}

	public long getSortKey() {
		return sortKey;
	}

	public int getSync() {
		return sync;
	}

	public String getVersion() {
		return version;
	}

	public long get_id() {
		return _id;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public void setDeptAllName(String deptAllName) {
		this.deptAllName = deptAllName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setSortKey(long sortKey) {
		this.sortKey = sortKey;
	}

	public void setSync(int sync) {
		this.sync = sync;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void set_id(long id) {
		this._id = id;
	}

	@Override
	public String toString() {
		// Only deptName and sortKey are printed.
		return "Department [deptName=" + deptName + ", sortKey=" + sortKey
				+ "]";
	}

	

}
