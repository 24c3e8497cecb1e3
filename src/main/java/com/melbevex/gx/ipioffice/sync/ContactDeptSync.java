/*
 * Keeps the local enterprise department and contact tables in step with the server, either by
 * replacing everything or by applying incremental changes from a stored data version. The public
 * methods send requests once ensureQuickLogin succeeds, and the constructor registers four
 * response callbacks by message code that write to the DAOs. On success each callback saves the
 * new version in the "dataversin" preferences and in AccountDao; the increment requests send that
 * version next time. Apart from the incremental department path that finds deletions, every
 * callback ends by setting a ProgressTask flag, decrementing AppState.selectedCount under
 * AppState.lock and posting the progress task to the UI handler.
 */
package com.melbevex.gx.ipioffice.sync;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.constants.AppState;
import com.melbevex.gx.ipioffice.dao.AccountDao;
import com.melbevex.gx.ipioffice.dao.DepartmentDao;
import com.melbevex.gx.ipioffice.dao.GroupContactDao;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.model.Department;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.model.GrpContactExt;
import com.melbevex.gx.ipioffice.model.Recent;
import com.melbevex.gx.ipioffice.model.SelectedContact;
import com.melbevex.gx.ipioffice.model.SyncContact;
import com.melbevex.gx.ipioffice.model.SyncDept;
import com.melbevex.gx.ipioffice.net.ResponseCallback;
import com.melbevex.gx.ipioffice.net.ServerSession;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.txl.protocol.message.EmptyMessageBody;
import com.melbevex.txl.protocol.message.Message;
import com.melbevex.txl.protocol.message.RespStatus;
import com.melbevex.txl.protocol.message.contact.DeletedEntContact;
import com.melbevex.txl.protocol.message.contact.Dept205;
import com.melbevex.txl.protocol.message.contact.DeptFullRsp205;
import com.melbevex.txl.protocol.message.contact.DeptInc205;
import com.melbevex.txl.protocol.message.contact.DeptIncReq;
import com.melbevex.txl.protocol.message.contact.DeptIncRsp205;
import com.melbevex.txl.protocol.message.contact.EntContactBase332;
import com.melbevex.txl.protocol.message.contact.EntContactBaseInc332;
import com.melbevex.txl.protocol.message.contact.EntContactFullRsp332;
import com.melbevex.txl.protocol.message.contact.EntContactIncReq;
import com.melbevex.txl.protocol.message.contact.EntContactIncRsp332;
import com.melbevex.txl.protocol.message.header.MessageHeaderRsp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactDeptSync extends ServerSession {
	/**
	 * Holds entDeptDataVersion and entContactDataVersion. Callbacks write them only after their
	 * database writes succeed, and the increment requests read them with a default of 0.
	 */
	private SharedPreferences versionPrefs;
	private String logTag = ContactDeptSync.class.getName();

	public ContactDeptSync(MainApplication application, ProgressTask progressTask) {
		super(application,progressTask);

		this.versionPrefs = this.application.getSharedPreferences("dataversin", Context.MODE_PRIVATE);
		// The handlers are registered in the constructor so that a response arriving after any
		// request sent through this session finds its callback by code.
		registerHandler(-32557, new FullDeptSyncCallback());
		registerHandler(-32550, new FullContactSyncCallback());
		registerHandler(-32556, new IncDeptSyncCallback());
		registerHandler(-32549, new IncContactSyncCallback());
	}

	/**
	 * Handles a full department list: converts every entry, adds one fixed extra entry, writes all
	 * of them through DepartmentDao and records the version.
	 */
	private class FullDeptSyncCallback implements ResponseCallback {
		@Override
		public void onResult(Object obj) {
			Logger.debug(ContactDeptSync.this.logTag, "<---------------开始全量同步部门--------------->");
			long start = System.currentTimeMillis();

			Message rspMsg = (Message) obj;
			MessageHeaderRsp header = (MessageHeaderRsp) rspMsg.getHeader();
			// A failed status still sets the percent to 100 and posts the task, and it still
			// decrements the counter, so whatever waits on selectedCount and the progress task
			// sees this sync as finished, with its flag false.
			if (RespStatus.isFail(header.getStatus())) {
				ContactDeptSync.this.progressTask.setPercent(100);
				ProgressTask.flags.put("SYNC_ENT_DEPTS_KEY", false);
				ContactDeptSync.this.progressTask.setEnabled(false);
				synchronized (AppState.lock) {
					AppState.selectedCount--;
				}
				ContactDeptSync.this.application.getUIHandler().post(ContactDeptSync.this.progressTask);
				return;
			}
			DeptFullRsp205 body = (DeptFullRsp205) rspMsg.getMbody();
			List<Dept205> deptList = body.getDeptList();
				Context context = ContactDeptSync.this.application.getApplicationContext();
				List<Department> depts = new ArrayList<>();

				// Each server Dept205 becomes one Department, in the order the server sent them.
				for (Dept205 deptlist : deptList) {
					Department dept = Department.createFrom(deptlist);
					depts.add(dept);
				}

				// Every full sync also stores this entry with id -1 and parent -1, named "未分配",
				// next to the server's departments.
				Department department = new Department();
				department.set_id(-1L);
				department.setDeptName("未分配");
				department.setParentId(-1L);
				department.setDeptAllName("");
				depts.add(department);
				DepartmentDao departmentDao = new DepartmentDao(context);
				try {
					// The version is written only after this insert succeeds, so a failed insert
					// leaves the old version and the next incremental request starts from it.
					departmentDao.insertDepartments(depts, true);
					SharedPreferences.Editor editor = ContactDeptSync.this.versionPrefs.edit();
					editor.putLong("entDeptDataVersion", body.getDataVersion());

					editor.commit();
					// Preferences are committed before the AccountDao update, so an exception
					// thrown here lands in the catch below with the preference version already
					// advanced.
					new AccountDao(context).updateDeptDataVer(ContactDeptSync.this.application.getEntId(), body.getDataVersion());

					ContactDeptSync.this.progressTask.setPercent(100);
					ContactDeptSync.this.progressTask.setEnabled(true);
					ProgressTask.flags.put("SYNC_ENT_DEPTS_KEY", true);
					synchronized (AppState.lock) {
						AppState.selectedCount--;
					}
					// deptCatch runs after the flag and counter are updated and before the task is
					// posted to the UI thread.
					ContactDeptSync.this.application.deptCatch();
					ContactDeptSync.this.application.getUIHandler().post(ContactDeptSync.this.progressTask);
					long end = System.currentTimeMillis();
					Logger.debug(ContactDeptSync.this.logTag, "<---------------全量同步部门完成，花费" + (end - start) + "ms--------------->");
				} catch (Exception e) {
					ContactDeptSync.this.progressTask.setPercent(100);
					ProgressTask.flags.put("SYNC_ENT_DEPTS_KEY", false);
					ContactDeptSync.this.progressTask.setEnabled(false);
					synchronized (AppState.lock) {
						AppState.selectedCount--;
					}
					ContactDeptSync.this.application.getUIHandler().post(ContactDeptSync.this.progressTask);
					Logger.error(ContactDeptSync.this.logTag, "全量同步部门失败:" + e);
				}
		}
	}

	/**
	 * Handles a full contact list, handing the whole list to GroupContactDao.replaceAllContacts
	 * and then recording the version the same way as the department path.
	 */
	private class FullContactSyncCallback implements ResponseCallback {
		@Override
		public void onResult(Object obj) {
			Logger.debug(ContactDeptSync.this.logTag, "<---------------开始全量同步联系人--------------->");
			long start = System.currentTimeMillis();

			Message rspMsg = (Message) obj;
			MessageHeaderRsp header = (MessageHeaderRsp) rspMsg.getHeader();
			if (RespStatus.isFail(header.getStatus())) {
				ContactDeptSync.this.progressTask.setPercent(100);
				ProgressTask.flags.put("SYNC_ENT_CONTACT_KEY", false);
				synchronized (AppState.lock) {
					AppState.selectedCount--;
				}
				ContactDeptSync.this.progressTask.setEnabled(false);
				ContactDeptSync.this.application.getUIHandler().post(ContactDeptSync.this.progressTask);

				return;
			}
			EntContactFullRsp332 body = (EntContactFullRsp332) rspMsg.getMbody();
			Context context = ContactDeptSync.this.application.getApplicationContext();
			GroupContactDao contactDao = new GroupContactDao(context);

			List<EntContactBase332> list = body.getEntContactBaseList();
			// A missing list is swapped for an empty one, so replaceAllContacts receives an empty
			// list instead of null.
			if (list == null) {
				list = new ArrayList<>();
			}
				try {
					contactDao.replaceAllContacts(list);
					SharedPreferences.Editor editor = ContactDeptSync.this.versionPrefs.edit();
					editor.putLong("entContactDataVersion", body.getDataVersion());
					editor.commit();
					new AccountDao(ContactDeptSync.this.application.getApplicationContext()).updateContactDataVer(ContactDeptSync.this.application.getEntId(), body.getDataVersion());
					ContactDeptSync.this.progressTask.setPercent(100);
					ContactDeptSync.this.progressTask.setEnabled(true);
					ProgressTask.flags.put("SYNC_ENT_CONTACT_KEY", true);
					synchronized (AppState.lock) {
						AppState.selectedCount--;
					}
					ContactDeptSync.this.application.getUIHandler().post(ContactDeptSync.this.progressTask);
					long end = System.currentTimeMillis();

					Logger.debug(ContactDeptSync.this.logTag, "<---------------全量同步联系人完成，花费" + (end - start) + "ms--------------->");
				} catch (Exception e) {
					ContactDeptSync.this.progressTask.setPercent(100);
					ProgressTask.flags.put("SYNC_ENT_CONTACT_KEY", false);
					synchronized (AppState.lock) {
						AppState.selectedCount--;
					}
					ContactDeptSync.this.progressTask.setEnabled(false);
					ContactDeptSync.this.application.getUIHandler().post(ContactDeptSync.this.progressTask);
					Logger.error(ContactDeptSync.this.logTag, "全量同步联系人失败：" + e);
				}
		}
	}

	/**
	 * The annotation silences the lint suggestion about the HashMap used below for contacts keyed
	 * by id.
	 */
	@SuppressLint("UseSparseArrays")
	private class IncContactSyncCallback implements ResponseCallback {
		@Override
		public void onResult(Object obj) {
			Logger.debug(ContactDeptSync.this.logTag, "<---------------开始增量同步联系人--------------->");
			long start = System.currentTimeMillis();

			Message rspMsg = (Message) obj;
			MessageHeaderRsp header = (MessageHeaderRsp) rspMsg.getHeader();

			if (RespStatus.isFail(header.getStatus())) {
				ContactDeptSync.this.progressTask.setPercent(100);
				ProgressTask.flags.put("SYNC_ENT_CONTACT_KEY", false);
				ContactDeptSync.this.progressTask.setEnabled(false);
				synchronized (AppState.lock) {
					AppState.selectedCount--;
				}
				ContactDeptSync.this.application.getUIHandler().post(ContactDeptSync.this.progressTask);
				return;
			}
			// MainApplication.contactId is passed when loading recents, compared with each changed
			// contact id and passed to the member and name helpers.
			long contactId = MainApplication.contactId;

			// Recents are read before any deletion, so their member strings still list the
			// contacts that are about to be removed.
			List<Recent> recentList = ContactDeptSync.this.application.getMsgDao().getRecentList(contactId);

			SyncContact modibody = new SyncContact();

			EntContactIncRsp332 body = (EntContactIncRsp332) rspMsg.getMbody();
			// Starts empty. It is filled with the stored records of the deleted ids before they
			// are deleted, loses any id that comes back as a new contact in the same response, and
			// the remainder replaces the application's bak contact map.
			Map contactMap = new HashMap();
			List<DeletedEntContact> deletelist = body.getDeletedContactList();
			if ((deletelist != null) && (deletelist.size() > 0)) {
				modibody.setDeleteList(deletelist);

				contactMap = ContactDeptSync.this.application.getGrpContactDao().getContactMapByIds(deletelist);
			}
			try {
				//处理与自己相关的群聊
				if ((modibody.getDeleteList() != null) &&(modibody.getDeleteList().size() > 0)) {
					ContactDeptSync.this.removeDeletedFromRecents(recentList, modibody.getDeleteList());
					ContactDeptSync.this.application.getGrpContactDao().deleteContacts(modibody.getDeleteList());
				}

				//新增、修改、删除数据准备
				List<GrpContact> addlist = new ArrayList();
				// Each changed contact is classified against the table as it stands after the
				// deletions above. Its extension record is classified separately by existsExt.
				List<EntContactBaseInc332> addNupdatelist = body.getEntContactBaseIncList();
				if (addNupdatelist.size() > 0) {
					List<GrpContact> addPartList = new ArrayList();
					List<GrpContact> updatePartList = new ArrayList();
					List<GrpContactExt> ext_add = new ArrayList();
					List<GrpContactExt> ext_update = new ArrayList();
					if ((addNupdatelist != null) && (addNupdatelist.size() > 0)) {
						for (EntContactBaseInc332 contact : addNupdatelist) {
							GrpContactExt grpContactExt = new GrpContactExt();
							GrpContact basCon = GrpContact.createFrom(contact);

							long id = basCon.get_id();
							// When the changed record is the one matching
							// MainApplication.contactId, its view level is pushed to the
							// application before anything is written.
							if (id == MainApplication.contactId) {
								int viewLev = basCon.getViewLev();
								ContactDeptSync.this.application.setViewLev(viewLev);
							}
							// addlist collects every changed contact, new or updated, and is what
							// updateRecentsForGroups scans later.
							addlist.add(basCon);
							// The extension fields are filled only when fullNameToNumber is set;
							// otherwise the GrpContactExt is still queued, with none of its fields
							// set.
							if (basCon.fullNameToNumber != null) {
								grpContactExt.setContact_id(basCon.get_id());
								grpContactExt.setDept_id(basCon.getDept_id());
								grpContactExt.setMobille(basCon.getPhone());
								grpContactExt.setShortNum(basCon.fullNameToNumber);
							}
							if (ContactDeptSync.this.application.getGrpContactDao().existsById(basCon.get_id()) > 0) {
								updatePartList.add(basCon);
								if (ContactDeptSync.this.application.getGrpContactDao().existsExt(basCon.get_id()) > 0) {
									ext_update.add(grpContactExt);
								} else {
									ext_add.add(grpContactExt);
								}
							} else {
								addPartList.add(basCon);
								if (ContactDeptSync.this.application.getGrpContactDao().existsExt(basCon.get_id()) > 0) {
									ext_update.add(grpContactExt);
								} else {
									ext_add.add(grpContactExt);
								}
								// Example: ids 5 and 9 are deleted and 9 also arrives in the
								// change list. After the deletion existsById(9) finds nothing, so
								// 9 goes to addPartList and leaves contactMap, and only 5 remains
								// there.
								if (contactMap.containsKey(basCon.get_id())) {
									contactMap.remove(basCon.get_id());
								}
							}
						}
						modibody.setAddList(addPartList);
						modibody.setAddExts(ext_add);
						modibody.setUpdateList(updatePartList);
						modibody.setUpdateExts(ext_update);
					}
				}
				// All adds, updates and extension changes gathered above go to the DAO in this
				// single applySync call.
				ContactDeptSync.this.application.getGrpContactDao().applySync(modibody);

				// Runs after applySync, so name lookups for the rebuilt chat members can read the
				// new contact data.
				ContactDeptSync.this.updateRecentsForGroups(recentList, addlist);

				SharedPreferences.Editor editor = ContactDeptSync.this.versionPrefs.edit();
				editor.putLong("entContactDataVersion", body.getDataVersion());
				editor.commit();
				new AccountDao(ContactDeptSync.this.application.getApplicationContext()).updateContactDataVer(ContactDeptSync.this.application.getEntId(), body.getDataVersion());
				ContactDeptSync.this.progressTask.setPercent(100);
				ContactDeptSync.this.progressTask.setEnabled(true);
				// The task's data names this request, which sets it apart from the full sync,
				// which sets no data.
				ContactDeptSync.this.progressTask.setData("syncContactIncrement");
				// An empty map leaves the existing bak contact map untouched. A non-empty one
				// clears the old map before the new one is set.
				if (contactMap.size() > 0) {
					ContactDeptSync.this.application.getBakContactMap().clear();
					ContactDeptSync.this.application.setBakContactMap(contactMap);
				}
				ProgressTask.flags.put("SYNC_ENT_CONTACT_KEY", true);
				synchronized (AppState.lock) {
					AppState.selectedCount--;
				}
				ContactDeptSync.this.application.grpContactCatch();
				ContactDeptSync.this.application.getUIHandler().post(ContactDeptSync.this.progressTask);
				long end = System.currentTimeMillis();
				Logger.debug(ContactDeptSync.this.logTag, "<---------------增量同步联系人完成，花费" + (end - start) + "ms--------------->");
			} catch (Exception e) {
				ContactDeptSync.this.progressTask.setPercent(100);
				ProgressTask.flags.put("SYNC_ENT_CONTACT_KEY", false);
				ContactDeptSync.this.progressTask.setEnabled(false);
				synchronized (AppState.lock) {
					AppState.selectedCount--;
				}
				ContactDeptSync.this.application.getUIHandler().post(ContactDeptSync.this.progressTask);
				Logger.error(ContactDeptSync.this.logTag, "增量同步联系人失败:" + e);
			}
		}
	}

	/**
	 * Applies incremental department changes, unless the server reports deleted departments; in
	 * that case it only requests a quick login.
	 */
	private class IncDeptSyncCallback implements ResponseCallback {
		@Override
		public void onResult(Object obj) {
			Logger.debug(ContactDeptSync.this.logTag, "<---------------开始增量同步部门--------------->");
			long start = System.currentTimeMillis();
			Message rspMsg = (Message) obj;
			MessageHeaderRsp header = (MessageHeaderRsp) rspMsg.getHeader();
			if (RespStatus.isFail(header.getStatus())) {
				ContactDeptSync.this.progressTask.setPercent(100);
				ContactDeptSync.this.progressTask.setEnabled(false);
				ProgressTask.flags.put("SYNC_ENT_DEPTS_KEY", false);
				synchronized (AppState.lock) {
					AppState.selectedCount -= 1;
				}
				ContactDeptSync.this.application.getUIHandler().post(ContactDeptSync.this.progressTask);

				return;
			}
			// The flag is set true before any work and is overwritten with false only by the catch
			// below.
			ProgressTask.flags.put("SYNC_ENT_DEPTS_KEY", true);
			DeptIncRsp205 body = (DeptIncRsp205) rspMsg.getMbody();
			DepartmentDao departmentDao = new DepartmentDao(ContactDeptSync.this.application.getApplicationContext());
			SyncDept result = new SyncDept();

			List<String> deleteList = body.getDeletedIds();

			// When deletions are present, the ids are stored in result and quickLogin is sent. No
			// table write, version update, counter decrement or task post happens on this branch.
			if (deleteList.size() > 0) {
				result.setIds(deleteList);
				ContactDeptSync.this.quickLogin();
			} else {
				try {
					if ((result.getIds() != null) && (result.getIds().size() > 0)) {
						departmentDao.deleteByIds(result.getIds());
					}
					List<DeptInc205> deptList = body.getDeptIncList();
					if ((deptList != null) && (deptList.size() > 0)) {
						// Example: local ids {1, 2} and incoming departments 2 and 7 give an
						// update list holding 2 and an add list holding 7.
						Set<Long> idset = departmentDao.getAllIds();
						List<Department> addlist = new ArrayList();
						List<Department> updatelist = new ArrayList();
						for (DeptInc205 deptlist : deptList) {
							Department dept = Department.createForm(deptlist);
							if (idset.contains(deptlist.getDeptId())) {
								updatelist.add(dept);
							} else {
								addlist.add(dept);
							}
						}
						if (addlist.size() > 0) {
							result.setAddList(addlist);
						}
						if (updatelist.size() > 0) {
							result.setUpdateList(updatelist);
						}
					}
					// Called even when the response held no changes, in which case result carries
					// no lists; the version is saved afterwards either way.
					departmentDao.applySyncDept(result);
					SharedPreferences.Editor editor = ContactDeptSync.this.versionPrefs.edit();
					editor.putLong("entDeptDataVersion", body.getDataVersion());
					editor.commit();
					new AccountDao(ContactDeptSync.this.application.getApplicationContext()).updateDeptDataVer(ContactDeptSync.this.application.getEntId(), body.getDataVersion());

					ContactDeptSync.this.progressTask.setPercent(100);
					ContactDeptSync.this.progressTask.setEnabled(true);
					ContactDeptSync.this.progressTask.setData("syncDeptIncrement");

					synchronized (AppState.lock) {
						AppState.selectedCount -= 1;
					}
					ContactDeptSync.this.application.deptCatch();
					ContactDeptSync.this.application.getUIHandler().post(ContactDeptSync.this.progressTask);
					long end = System.currentTimeMillis();
					Logger.debug(ContactDeptSync.this.logTag, "<---------------增量同步部门完成，花费" + (end - start) + "ms--------------->");
				} catch (Exception e) {
					ContactDeptSync.this.progressTask.setPercent(100);
					ProgressTask.flags.put("SYNC_ENT_DEPTS_KEY", false);
					synchronized (AppState.lock) {
						AppState.selectedCount -= 1;
					}
					ContactDeptSync.this.progressTask.setEnabled(false);
					ContactDeptSync.this.application.getUIHandler().post(ContactDeptSync.this.progressTask);
					Logger.error(ContactDeptSync.this.logTag, "增量同步部门失败:" + e);
				}
			}
		}
	}

	/**
	 * For each deleted contact, scans every recent chat whose nameType is not 2 for that contact.
	 * Matching chats have their member list rebuilt without it and their stored name recomputed,
	 * and a list-update broadcast is sent for each rewritten chat.
	 */
	private void removeDeletedFromRecents(List<Recent> recentList, List<DeletedEntContact> delList) {
		MessageDao msgDao = ContactDeptSync.this.application.getMsgDao();

		boolean isupdate = false;
		for (DeletedEntContact delCoItem : delList) {
			long contactId = delCoItem.getContactId();
			for (int i = 0; i < recentList.size(); i++) {
				Recent recentItem = recentList.get(i);
				// isupdate is reset for every recent, so only a chat that really held the deleted
				// id gets rewritten.
				isupdate = false;
				if (OfficeTextUtil.isNotBlank(recentItem.getMembers())) {
					String members = recentItem.getMembers();
					// The substring test is only a rough filter. Contact 12 passes against
					// "3_123,3_45", but the exact comparison with selected_contact_id below finds
					// no match, so isupdate stays false and nothing is written.
					if ((members.contains(String.valueOf(contactId))) && (recentItem.getNameType() != 2)) {
						ArrayList<SelectedContact> selectedContactlist = msgDao.getSelectedContacts(recentItem.getMembers().split(","));
						// If the member ids resolve to no selected contacts, the chat is skipped.
						if (selectedContactlist.size() <= 0) {
							continue;
						}
						for (int j = 0; j < selectedContactlist.size(); j++) {
							SelectedContact selectedContact = selectedContactlist.get(j);
							long contact_id = selectedContact.selected_contact_id;
							if (contact_id == contactId) {
								selectedContactlist.remove(selectedContactlist.get(j));
								isupdate = true;
							}
						}
						if (isupdate) {
							long contact_id = MainApplication.contactId;
							String[] result =buildMemberArray(selectedContactlist,msgDao,contact_id);
							String name = "";

							int uid = recentItem.getUid();
							// A conversation id containing "_" selects the true form of
							// getContactNames; any other id uses false.
							String conversationId = msgDao.getConversationId(uid);
							if (conversationId.contains("_"))
							 {
								name = msgDao.getContactNames(result, true, contact_id);
							} else {
								name = msgDao.getContactNames(result, false, contact_id);
							}
							msgDao.updateRecentMembersAndName(uid, result, name);
							// The recomputed name is written both to the recent entry and to the
							// chat record, so both show the same name.
							msgDao.updateChatName(uid, name, 1);

							Intent notifyIntent = new Intent("com.melbevex.gx.ipioffice.action_update_msg_list");

							application.getApplicationContext().sendBroadcast(notifyIntent);
						}
					}
				}
			}
		}
	}
	/**
	 * Turns selected contacts into typed member strings, "3_" plus a contact id or "1_" plus a
	 * department id, then passes them with the caller's id to resolveRecipientIds. Example:
	 * contact 42 gives "3_42" and department 7 gives "1_7". When both ids are non-zero the
	 * department form wins, and when both are 0 the slot stays null.
	 */
	private String[] buildMemberArray(List<SelectedContact> members,MessageDao msgDao,long my_id){
		String[] result = new String[members.size()];
		for (int k = 0; k < members.size(); k++) {
			SelectedContact contact = members.get(k);
			if (contact.selected_contact_id != 0L)
				result[k] = ("3_" + contact.selected_contact_id);
			if (contact.selected_dept_id != 0L)
				result[k] = ("1_" + contact.selected_dept_id);
		}
		result= msgDao.resolveRecipientIds(result,my_id);
		return result;
	}
	/**
	 * Refreshes recent group chats that include any added or updated contact. Member lists are not
	 * changed; they are rebuilt from the current selected contacts so that the chat names pick up
	 * the new contact data.
	 */
	private void updateRecentsForGroups( List<Recent> recentList,List<GrpContact> addlist) {
		MessageDao msgDao = ContactDeptSync.this.application.getMsgDao();

		boolean isupdate = false;
		for (GrpContact grpContactItem : addlist) {
			for (int i = 0; i < recentList.size(); i++) {
				Recent recentItem = recentList.get(i);
				if (OfficeTextUtil.isNotBlank(recentItem.getMembers())) {
					String members = recentItem.getMembers();
					if ((members.contains(String.valueOf(grpContactItem.get_id()))) && (recentItem.getNameType() != 2)) {
						ArrayList<SelectedContact> selectedContactlist = application.getMsgDao().getSelectedContacts(recentItem.getMembers().split(","));
						if (selectedContactlist.size() <= 0) {
							continue;
						}
						for (int j = 0; j < selectedContactlist.size(); j++) {
							SelectedContact selectedContact = selectedContactlist.get(j);
							long contact_id = selectedContact.selected_contact_id;
							if (contact_id == grpContactItem.get_id()) {
								isupdate = true;
							}
						}
						if (isupdate) {
							long contact_id = MainApplication.contactId;
							String[] result =buildMemberArray(selectedContactlist,msgDao,contact_id);
							String name = "";

							int uid = recentItem.getUid();
							String conversationId = msgDao.getConversationId(uid);
							if (conversationId.contains("_")) {
								name = msgDao.getContactNames(result, true, contact_id);
							} else {
								name = msgDao.getContactNames(result, false, contact_id);
							}
							msgDao.updateRecentMembersAndName(uid, result, name);
							msgDao.updateChatName(uid, name, 1);

							Intent notifyIntent = new Intent("com.melbevex.gx.ipioffice.action_update_msg_list");

							application.getApplicationContext().sendBroadcast(notifyIntent);
						}
					}
				}
			}
		}
	}
	/**
	 * Sends message 211 with an empty body. This is also what the incremental department callback
	 * does when departments were deleted.
	 */
	public boolean quickLogin() {
		if (!ensureQuickLogin(true)) {
			return false;
		}
		return sendMessage((short) 211, new EmptyMessageBody());
	}

	/**
	 * Asks for department changes since the stored version, 0 when none has been saved. When
	 * ensureQuickLogin fails, nothing is sent and false is returned.
	 */
	public boolean syncDeptIncrement() {
		if (!ensureQuickLogin(true)) {
			return false;
		}
		DeptIncReq deptIncReq = new DeptIncReq();
		deptIncReq.setDataVersion(this.versionPrefs.getLong("entDeptDataVersion", 0L));
		return sendMessage((short) 212, deptIncReq);
	}

	/**
	 * Requests the whole contact list with message 218; the response is handled by
	 * FullContactSyncCallback.
	 */
	public boolean syncContactFull() {
		if (!ensureQuickLogin(true)) {
			return false;
		}
		return sendMessage((short) 218, new EmptyMessageBody());
	}

	/**
	 * Asks for contact changes since the stored entContactDataVersion, 0 when none has been saved.
	 * The version only advances when an incremental or full contact callback succeeds.
	 */
	public boolean syncContactIncrement() {
		if (!ensureQuickLogin(true)) {
			return false;
		}
		EntContactIncReq entContactIncReq = new EntContactIncReq();
		entContactIncReq.setDataVersion(this.versionPrefs.getLong("entContactDataVersion", 0L));
		return sendMessage((short) 219, entContactIncReq);
	}
}
