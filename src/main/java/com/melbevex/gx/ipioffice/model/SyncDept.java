package com.melbevex.gx.ipioffice.model;

import java.util.List;

/**
 * One incremental department sync: the ids to delete and the departments to add and update.
 */
public class SyncDept {
	private List<String> ids;
	private List<Department> addList;
	private List<Department> updateList;

	public List<String> getIds() {
		return ids;
	}

	public void setIds(List<String> ids) {
		this.ids = ids;
	}

	public List<Department> getAddList() {
		return addList;
	}

	public void setAddList(List<Department> addList) {
		this.addList = addList;
	}

	public List<Department> getUpdateList() {
		return updateList;
	}

	public void setUpdateList(List<Department> updateList) {
		this.updateList = updateList;
	}
}
