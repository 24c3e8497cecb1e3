/*
 * Bundles the outcome of one directory sync into five lists: deleted contacts, added and updated
 * contacts, and added and updated extension rows. The receiver applies each list to its own
 * storage. No list starts initialized, so any getter whose setter was never called returns null
 * and must be checked before iterating.
 */
package com.melbevex.gx.ipioffice.model;

import com.melbevex.txl.protocol.message.contact.DeletedEntContact;
import java.util.List;

/**
 * One incremental directory sync: the contacts and extension rows to delete, add and update.
 */
public class SyncContact {
	/**
	 * Deletions use the protocol's DeletedEntContact type, while additions and updates use
	 * GrpContact.
	 */
	private List<DeletedEntContact> deleteList;
	private List<GrpContact> addList;
	private List<GrpContact> updateList;
	private List<GrpContactExt> addExts;
	private List<GrpContactExt> updateExts;

	public List<DeletedEntContact> getDeleteList() {
		return deleteList;
	}

	public void setDeleteList(List<DeletedEntContact> deleteList) {
		this.deleteList = deleteList;
	}

	public List<GrpContact> getAddList() {
		return addList;
	}

	public void setAddList(List<GrpContact> addList) {
		this.addList = addList;
	}

	public List<GrpContact> getUpdateList() {
		return updateList;
	}

	public void setUpdateList(List<GrpContact> updateList) {
		this.updateList = updateList;
	}

	public List<GrpContactExt> getAddExts() {
		return addExts;
	}

	public void setAddExts(List<GrpContactExt> addExts) {
		this.addExts = addExts;
	}

	public List<GrpContactExt> getUpdateExts() {
		return updateExts;
	}

	public void setUpdateExts(List<GrpContactExt> updateExts) {
		this.updateExts = updateExts;
	}
}
