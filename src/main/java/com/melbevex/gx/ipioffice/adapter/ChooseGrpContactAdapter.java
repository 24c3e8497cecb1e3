/*
 * Backs a checkbox list of group contacts for choosing recipients, keeping each row's check state
 * both in the positional list mChecked and in the shared AppState maps selectedGrpContacts and
 * selectedDepts. getView binds a row, registers its contact as a SelectedContact, queues a photo
 * download when one is pending, and wires the checkbox to doCheck. doCheck toggles a contact, then
 * marks its department fully selected through checkDept and dgForCheck, or clears the department
 * and its ancestors, and broadcasts the updated AppState.pageIndex. searchContact filters and
 * ranks contacts against a query and tags each with a match type that getView uses to decide which
 * field to highlight.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.constants.AppState;
import com.melbevex.gx.ipioffice.constants.Constants;
import com.melbevex.gx.ipioffice.dao.DepartmentDao;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.model.SelectedContact;
import com.melbevex.gx.ipioffice.sync.PhotoRequest;
import com.melbevex.gx.ipioffice.util.BitmapCache;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseGrpContactAdapter extends BaseAdapter {

	private  Context context;
	private LayoutInflater mInflater;
	private List<GrpContact> list;
	private  DepartmentDao dao;
	/**
	 * Accumulator filled by the recursive getParentDeptId; it lives across calls, so it must be
	 * cleared before each walk.
	 */
	private List<Long> parentDeptIdList = new ArrayList<Long>();
	/**
	 * Scratch value for getParentDeptId's recursion, overwritten at every level.
	 */
	private long parentId;
	/**
	 * Visibility level of the viewer: a contact whose openLev is at most viewLev shows its phone
	 * and can be checked.
	 */
	private  int  viewLev;
	private  MainApplication app;
	private ProgressTask callback;
	private PhotoRequest manager;
	public List<Boolean> mChecked;
	/**
	 * Chooses the search layout in getView (nameText, callNum, namePinyin, nick) over the plain
	 * one (tv_name, tv_phone, tv_position).
	 */
	public boolean isSearch;
	/**
	 * Current query from searchContact; getView highlights against it when it is non-empty.
	 */
	public String str;
	/**
	 * Previous query, kept so that a query extending it can narrow the already filtered rows.
	 */
	public String oldSearchStr;

	public ChooseGrpContactAdapter(Context context, List<GrpContact> list, int viewLev, boolean isSearchModel) {
		this.context = context;
		this.dao = new DepartmentDao(context);
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.viewLev = viewLev;
		
		app = (MainApplication) context.getApplicationContext();
		manager = new PhotoRequest(app, null);
		callback = new PhotoCallback();
		
		// mChecked runs parallel to list, and getView reads it by position, so both must keep the
		// same length. setList pads mChecked when the new list is longer.
		this.mChecked = new ArrayList<Boolean>();
		for (int i = 0; i < list.size(); i++) {
			mChecked.add(false);
		}
	}
	
	/**
	 * Resyncs mChecked from the shared maps: a checked department checks every row in it,
	 * otherwise the contact's own entry decides, and rows found in neither map keep their value.
	 * mChecked must be at least as long as list.
	 */
	public void checkView() {
		for (int i = 0; i < this.list.size(); i++) {
			long dept_id = list.get(i).getDept_id();
			if(AppState.selectedDepts.containsKey(dept_id) && AppState.selectedDepts.get(dept_id).isCheck()) {
				mChecked.set(i, true);
			} else {
				 long contactId = list.get(i).get_id();
				 if (AppState.selectedGrpContacts.containsKey(contactId)) {
			   		 mChecked.set(i, AppState.selectedGrpContacts.get(contactId).isCheck());
			   	}
			}
		}
	}

	/**
	 * Toggles one row: the viewer's own contact, or any contact with openLev <= viewLev, may be
	 * toggled unless openAccount is 3. It relies on getView having already put the contact into
	 * selectedGrpContacts, which always happens before the click listener exists. pageIndex goes
	 * up or down by one per toggle and is broadcast afterwards.
	 */
	public void doCheck(GrpContact contact, int position) {

			if(MainApplication.contactId == contact.get_id() || contact.getOpenLev() <= viewLev) {
				if (contact.getOpenAccount() == 3) {
					Toast.makeText(context, "不能给未开户的联系人发消息", Toast.LENGTH_SHORT).show();
				} else {
					if (!mChecked.get(position)) {
						mChecked.set(position, true);
						AppState.selectedGrpContacts.get(contact.get_id()).setCheck(true);
						// Checking may complete the department, and checkDept then propagates the
						// full check upward.
						checkDept(contact.getDept_id());
						AppState.pageIndex ++;
					} else {
						mChecked.set(position, false);
						AppState.selectedGrpContacts.get(contact.get_id()).setCheck(false);
						// Unchecking a member means its department and every ancestor can no
						// longer be fully selected, so their check flags are cleared.
						if (AppState.selectedDepts.containsKey(contact.getDept_id())) {
							if(AppState.selectedDepts.get(contact.getDept_id()).isCheck()) {
								AppState.selectedDepts.get(contact.getDept_id()).setCheck(false);
							}
						}
						// getParentDeptId appends to this shared field, so ids from an earlier
						// walk would otherwise remain.
						this.parentDeptIdList.clear();
						long dept_id = contact.getDept_id();
						// Ids 1 and -1 skip the ancestor walk; 1 is the root department at which
						// getParentDeptId stops.
						if (dept_id != 1 && dept_id != -1) {
							List<Long> parentDeptId = getParentDeptId(contact.getDept_id());
							for (Long id : parentDeptId) {
								if (AppState.selectedDepts.containsKey(id) && AppState.selectedDepts.get(id).isCheck()) {
									AppState.selectedDepts.get(id).setCheck(false);
								}
							}
						}
						AppState.pageIndex --;
					}
					sendBroadcast(AppState.pageIndex);
				}
			} else {
				Toast.makeText(context, "您无权限操作！", Toast.LENGTH_SHORT).show();
			}
		
    }
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id; rows carry no stable id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.choose_grp_contact_item, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.personPhoneName);
			holder.namePinyin = (TextView) convertView.findViewById(R.id.namePinyin);
			holder.callNum = (TextView) convertView.findViewById(R.id.personCallNum);
			holder.nick = (TextView) convertView.findViewById(R.id.personNick);
			holder.photoView = (ImageView) convertView.findViewById(R.id.personPhonePhoto);
			holder.contactIdText = (TextView) convertView.findViewById(R.id.contact_id);
			holder.alphaText = (TextView) convertView.findViewById(R.id.alpha);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.chbSelect);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.phoneTextView = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.positionText = (TextView) convertView.findViewById(R.id.tv_position);
			holder.accountStatusText = (TextView) convertView.findViewById(R.id.tv_account_status);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final GrpContact contact = list.get(position);
		
		// In search mode the phone is shown only when viewLev >= openLev; the switch below may
		// then replace the plain texts with highlighted ones.
		if (isSearch) {
			holder.nameText.setText(contact.getName());
			if (viewLev >= contact.getOpenLev()) {
				holder.callNum.setText(contact.getPhone());
				holder.callNum.setVisibility(View.VISIBLE);
			} else {
				holder.callNum.setText("");
				holder.callNum.setVisibility(View.INVISIBLE);
			}
			holder.namePinyin.setText(contact.fullNamePy);
			// With an empty query the plain name, phone and full pinyin set above stay as they
			// are.
			if (!OfficeTextUtil.isEmpty(str)) {
				// The type comes from searchContact: 0 and 1 are first-letter digit matches, 2 a
				// full-name digit match, 3 a phone match, 4 a name match, 5 a full-pinyin match
				// and 6 a first-letter pinyin match. In every case the viewer's own contact always
				// shows its highlighted phone.
				switch (contact.getType()) {
				case 0:
				case 1:
					if (MainApplication.contactId != contact.get_id()) {
						if (viewLev >= contact.getOpenLev()) {
							holder.callNum.setText(OfficeTextUtil.highlightByMode(contact.getPhone(), null, str, null, 3));
							holder.callNum.setVisibility(View.VISIBLE);
						} else {
							holder.callNum.setVisibility(View.INVISIBLE);
						}
					} else {
						holder.callNum.setText(OfficeTextUtil.highlightByMode(contact.getPhone(), null, str, null, 3));
						holder.callNum.setVisibility(View.VISIBLE);
					}
					holder.namePinyin.setText(OfficeTextUtil.highlightByMode(contact.firstNamePy, contact.fullNamePy, str, contact.firstNameToNumber, contact.getType()));
					holder.accountStatusText.setVisibility(View.GONE);
					break;
				case 2:
					if (MainApplication.contactId != contact.get_id()) {
						if (viewLev >= contact.getOpenLev()) {
							holder.callNum.setText(OfficeTextUtil.highlightByMode(contact.getPhone(), null, str, null, 3));
							holder.callNum.setVisibility(View.VISIBLE);
						} else {
							holder.callNum.setVisibility(View.INVISIBLE);
						}
					} else {
						holder.callNum.setText(OfficeTextUtil.highlightByMode(contact.getPhone(), null, str, null, 3));
						holder.callNum.setVisibility(View.VISIBLE);
					}
					holder.namePinyin.setText(OfficeTextUtil.highlightByMode(contact.fullNamePy, null, str, contact.fullNameToNumber, contact.getType()));
					holder.accountStatusText.setVisibility(View.GONE);
					break;
				case 3:
					if (MainApplication.contactId != contact.get_id()) {
						if (viewLev >= contact.getOpenLev()) {
							holder.callNum.setText(OfficeTextUtil.highlightByMode(contact.getPhone(), null, str, null, 3));
							holder.callNum.setVisibility(View.VISIBLE);
						} else {
							holder.callNum.setVisibility(View.INVISIBLE);
						}
					} else {
						holder.callNum.setText(OfficeTextUtil.highlightByMode(contact.getPhone(), null, str, null, 3));
						holder.callNum.setVisibility(View.VISIBLE);
					}
					holder.namePinyin.setText(contact.fullNamePy);
					holder.accountStatusText.setVisibility(View.GONE);
					break;
				// Highlights the matched name; the full pinyin set here is then replaced by case
				// 5's highlighted text because this case has no break.
				case 4:
					holder.nameText.setText(OfficeTextUtil.highlightByMode(contact.getName(), null, str, null, 3));
					if (MainApplication.contactId != contact.get_id()) {
						if (viewLev >= contact.getOpenLev()) {
							holder.callNum.setText(OfficeTextUtil.highlightByMode(contact.getPhone(), null, str, null, 3));
							holder.callNum.setVisibility(View.VISIBLE);
						} else {
							holder.callNum.setVisibility(View.INVISIBLE);
						}
					} else {
						holder.callNum.setText(OfficeTextUtil.highlightByMode(contact.getPhone(), null, str, null, 3));
						holder.callNum.setVisibility(View.VISIBLE);
					}
					holder.namePinyin.setText(contact.fullNamePy);
					holder.accountStatusText.setVisibility(View.GONE);
					// falls through to the full pinyin highlighting
				case 5:
					if (MainApplication.contactId != contact.get_id()) {
						if (viewLev >= contact.getOpenLev()) {
							holder.callNum.setText(OfficeTextUtil.highlightByMode(contact.getPhone(), null, str, null, 3));
							holder.callNum.setVisibility(View.VISIBLE);
						} else {
							holder.callNum.setVisibility(View.INVISIBLE);
						}
					} else {
						holder.callNum.setText(OfficeTextUtil.highlightByMode(contact.getPhone(), null, str, null, 3));
						holder.callNum.setVisibility(View.VISIBLE);
					}
					holder.namePinyin.setText(OfficeTextUtil.highlightByMode(contact.fullNamePy, null, str.toLowerCase(), null, 5));
					holder.accountStatusText.setVisibility(View.GONE);
					break;
				case 6:
					if (MainApplication.contactId != contact.get_id()) {
						if (viewLev >= contact.getOpenLev()) {
							holder.callNum.setText(OfficeTextUtil.highlightByMode(contact.getPhone(), null, str, null, 3));
							holder.callNum.setVisibility(View.VISIBLE);
						} else {
							holder.callNum.setVisibility(View.INVISIBLE);
						}
					} else {
						holder.callNum.setText(OfficeTextUtil.highlightByMode(contact.getPhone(), null, str, null, 3));
						holder.callNum.setVisibility(View.VISIBLE);
					}
					holder.namePinyin.setText(OfficeTextUtil.highlightByMode(contact.firstNamePy, contact.fullNamePy, str.toLowerCase(), null, 6));
					holder.accountStatusText.setVisibility(View.GONE);
					break;
				default:
					if (MainApplication.contactId != contact.get_id()) {
						if (viewLev >= contact.getOpenLev()) {
							holder.callNum.setText(OfficeTextUtil.highlightByMode(contact.getPhone(), null, str, null, 3));
							holder.callNum.setVisibility(View.VISIBLE);
						} else {
							holder.callNum.setVisibility(View.INVISIBLE);
						}
					} else {
						holder.callNum.setText(OfficeTextUtil.highlightByMode(contact.getPhone(), null, str, null, 3));
						holder.callNum.setVisibility(View.VISIBLE);
					}
					holder.namePinyin.setText(contact.fullNamePy);
					holder.accountStatusText.setVisibility(View.GONE);
					break;
				}
			}
			holder.nick.setText(contact.getPosition());
			holder.nameText.setVisibility(View.VISIBLE);
			holder.namePinyin.setVisibility(View.VISIBLE);
			holder.nick.setVisibility(View.VISIBLE);

			holder.nameTextView.setVisibility(View.GONE);
			holder.phoneTextView.setVisibility(View.GONE);
			holder.positionText.setVisibility(View.GONE);
		} else {
			holder.nameText.setVisibility(View.GONE);
			holder.callNum.setVisibility(View.GONE);
			holder.namePinyin.setVisibility(View.GONE);
			holder.nick.setVisibility(View.GONE);

			holder.nameTextView.setVisibility(View.VISIBLE);
			holder.positionText.setVisibility(View.VISIBLE);
			holder.nameTextView.setText(contact.getName());
			holder.positionText.setText(contact.getPosition());
			if (viewLev >= contact.getOpenLev()) {
				holder.phoneTextView.setVisibility(View.VISIBLE);
				holder.phoneTextView.setText(contact.getPhone());
			} else {
				holder.phoneTextView.setVisibility(View.GONE);
			}
			holder.accountStatusText.setVisibility(View.GONE);
		}
		holder.contactIdText.setText(String.valueOf(contact.get_id()));

		// Photo flag 0 means the default avatar, chosen from the phone number; any other value
		// reads the bitmap from the application's memory cache.
		if (contact.getPhotoFlag() == 0) {
			holder.photoView.setImageResource(BitmapUtils.getAvatarResId(contact.getPhone()));
		} else {
			holder.photoView.setImageBitmap(app.getBitmapFromMemCache(contact.get_id()));
		}

		// PhotoCallback sets sync_photo to Constants.typeSingle after a successful download, so a
		// contact is requested again on each bind only until that happens.
		if (Constants.typeSingle != contact.getSync_photo()) {
			getPhoto(contact.get_id());
		}
		
		// A fresh snapshot is built on every bind, and the check state of the existing entries is
		// carried over.
		SelectedContact selectedContact = new SelectedContact();
		selectedContact.selected_contact_id = contact.get_id();
		selectedContact.setSelected_contact_name(contact.getName());
		if (contact.getPhotoFlag() == 0) {
			selectedContact.selected_head = BitmapUtils.decodeDefaultAvatar(context, BitmapUtils.getAvatarResId(contact.getPhone()));
		} else {
			selectedContact.selected_head = app.getBitmapFromMemCache(contact.get_id());
		}
		selectedContact.selected_phone = contact.getPhone();
		selectedContact.selected_position = contact.getPosition();
		selectedContact.dept_id = contact.getDept_id();
		if (OfficeTextUtil.isNotBlank(contact.getDeptName())) {
			selectedContact.setSelected_dept_name(contact.getDeptName());
		}
        if (AppState.selectedDepts.containsKey(contact.getDept_id())) {
        	selectedContact.setCheck(AppState.selectedDepts.get(contact.getDept_id()).isCheck());
        }
        
        if(AppState.selectedGrpContacts.containsKey(contact.get_id())) {
        	selectedContact.setCheck(AppState.selectedGrpContacts.get(selectedContact.selected_contact_id).isCheck());
        }
		// Binding a row registers its contact in selectedGrpContacts and keeps any earlier check
		// state; the contact's own entry is applied after its department's, so it wins. doCheck
		// and checkDept look contacts up in that map.
		AppState.selectedGrpContacts.put(selectedContact.selected_contact_id, selectedContact);

		// The viewer's own contact is always checkable; others are disabled, with the no-view
		// drawable, when openLev exceeds viewLev or openAccount is 3, which mirrors the checks in
		// doCheck.
		if (MainApplication.contactId != contact.get_id()) {
			if (contact.getOpenLev() > viewLev) {
				holder.checkBox.setEnabled(false);
				holder.checkBox.setButtonDrawable(R.drawable.no_view_checkbox);
			} else if (contact.getOpenAccount() == 3) {
				holder.checkBox.setEnabled(false);
				holder.checkBox.setButtonDrawable(R.drawable.no_view_checkbox);
			} else {
				holder.checkBox.setEnabled(true);
				holder.checkBox.setButtonDrawable(R.drawable.checkbox);
			}
		} else {
			holder.checkBox.setEnabled(true);
			holder.checkBox.setButtonDrawable(R.drawable.checkbox);
		}

		// The listener is set again on each bind because recycled views would otherwise keep the
		// previous row's contact and position.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doCheck(contact, position);
			}
		});
		// setChecked does not fire the click listener, so restoring the state here never calls
		// doCheck.
		holder.checkBox.setChecked(mChecked.get(position));
		return convertView;
	}

	/**
	 * Holds the looked-up child views of one row; it is stored as the row's tag so that recycled
	 * rows skip findViewById.
	 */
	public class ViewHolder {
		public ImageView photoView;
		public TextView nameText;
		public TextView namePinyin;
		public TextView nick;
		public TextView contactIdText;
		public CheckBox checkBox;
		public TextView callNum;
		public TextView nameTextView;
		public TextView phoneTextView;
		public TextView positionText;
		public TextView accountStatusText;
		public  TextView alphaText;
	}

	/**
	 * One instance serves every queued download, so the contact is identified by the extra rather
	 * than by the callback. Status 1 carries the image bytes as data and the contact id as the
	 * extra.
	 */
	class PhotoCallback extends ProgressTask{
		@Override
		public void run() {
			int status = getStatus();
			if(status == 1) {
				byte[] bytes = (byte[]) getData();
				long contactId = (Long) getExtra();
				for (int i = 0; i < list.size(); i++) {
					GrpContact contact = list.get(i);
					if( contact.get_id() == contactId) {
						// Marking the contact as synced stops getView from queuing it again, and
						// photoFlag 1 makes rows use the cached bitmap instead of the default
						// avatar.
						contact.setSync_photo(Constants.typeSingle);
						contact.setPhotoFlag(1);
						BitmapCache.getInstance().put(String.valueOf(contact.get_id()), BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
						// The list redraws only when PhotoRequest.quickLogin() returns true;
						// otherwise the new photo appears at the next bind.
						if (PhotoRequest.quickLogin()) {
							notifyDataSetChanged();
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Queues the download with the shared callback; the result arrives in PhotoCallback.run.
	 */
	private void getPhoto(long contactId) {
		manager.queuePhotoDownload(contactId, callback);
	}

	private void cancelCheckDept(long deptId) {
		Map<Long, SelectedContact> deptMap = new HashMap<Long, SelectedContact>();
		for (long id : AppState.selectedDepts.keySet()) {
			if (AppState.selectedDepts.get(id).selected_dept_id == deptId) {
				deptMap.put(AppState.selectedDepts.get(id).selected_dept_id, AppState.selectedDepts.get(id));
			}
		}
		if (!deptMap.isEmpty()) {
			for (long id : deptMap.keySet()) {
				AppState.selectedDepts.get(id).setCheck(false);
				cancelCheckDept(AppState.selectedDepts.get(id).parentId);
			}
		}
	}

	/**
	 * Walks upward from deptId: if every child department of deptId in selectedDepts is checked,
	 * deptId is checked too, and the walk then continues to its parent while the current id is in
	 * the map. A department with no child entries counts as complete. Example: children 7 and 8 of
	 * department 5 are both checked, so 5 is checked and the walk moves to 5's parent.
	 */
	private void dgForCheck(long deptId) {
		List<SelectedContact> childNodes = new ArrayList<SelectedContact>();
		for (long childId : AppState.selectedDepts.keySet()) {
			if (AppState.selectedDepts.get(childId).parentId == deptId) {
				childNodes.add(AppState.selectedDepts.get(childId));
			}
		}
		boolean flag = true;
		for (int i = 0; i < childNodes.size(); i++) {
			if (!childNodes.get(i).isCheck()) {
				flag = false;
				break;
			}
		}
		// A department missing from selectedDepts cannot be marked, and the walk stops there.
		if (flag) {
			if (AppState.selectedDepts.containsKey(deptId)) {
				AppState.selectedDepts.get(deptId).setCheck(true);
			}
		}
		if (AppState.selectedDepts.containsKey(deptId)) {
			dgForCheck(AppState.selectedDepts.get(deptId).parentId);
		}
	}

	// Collects the ancestor department ids up to the root department (id 1).
	private List<Long> getParentDeptId(long deptId) {
		// Example: department 7 has parent 5, whose parent is 1, so the list becomes [5], and the
		// root itself is never added.
		parentId = dao.getParentId(deptId);
		if (parentId == 1) {
		} else {
			parentDeptIdList.add(parentId);
			getParentDeptId(parentId);
		}
		return parentDeptIdList;
	}

	/**
	 * Decides whether a contact's department is now fully selected: the scan stops at the first
	 * unchecked registered member, and otherwise counts the checked members. Example:
	 * selected_size 3 with three bound and checked members marks the department and calls
	 * dgForCheck, while two bound members leave it unchecked.
	 */
	private void checkDept(long deptId) {
		// Keyed by contact id, so each checked member is counted once.
		Map<Long, SelectedContact> usersMap = new HashMap<Long, SelectedContact>();
		boolean flag = true;
		for (long s_contact_id : AppState.selectedGrpContacts.keySet()) {
			if (AppState.selectedGrpContacts.get(s_contact_id).dept_id == deptId) {
				if (AppState.selectedGrpContacts.get(s_contact_id).isCheck()) {
					usersMap.put(AppState.selectedGrpContacts.get(s_contact_id).selected_contact_id, AppState.selectedGrpContacts.get(s_contact_id));
				} else {
					flag = false;
					break;
				}
			}
		}
		// A department counts as fully selected only when every registered member is checked and
		// their number equals its selected_size. Members not yet bound into selectedGrpContacts
		// keep it unchecked.
		if (AppState.selectedDepts.containsKey(deptId) && AppState.selectedDepts.get(deptId).selected_size != usersMap.size()) {
			flag = false;
		}
		if (flag) {
			if (AppState.selectedDepts.containsKey(deptId)) {
				AppState.selectedDepts.get(deptId).setCheck(true);
				dgForCheck(deptId);
			}
		}

	}

	/**
	 * Receivers read the number of selected contacts from the "count" extra.
	 */
	private void sendBroadcast(int count) {
		Intent intent = new Intent();
		intent.setAction("com.melbevex.gx.ipioffice.action_count_selected");
		intent.putExtra("count", count);
		context.sendBroadcast(intent);
	}

	/**
	 * Rebuilds this.list in place from the query, tagging each match with a type for getView. When
	 * the query extends the previous one, only the rows already filtered are searched, so typing
	 * more letters narrows without rescanning the full list.
	 */
	public void searchContact(List<GrpContact> list, String str) {
		this.str = str;
		List<GrpContact> searchMainList = new ArrayList<GrpContact>();
		Log.i("log", oldSearchStr+"*****+"+ this.list.size()+"+****"+this.str);
		if (OfficeTextUtil.isEmpty(oldSearchStr)) {
			oldSearchStr = this.str;
		} else if (OfficeTextUtil.isNotBlank(oldSearchStr) && OfficeTextUtil.isNotBlank(this.str)
				 && this.str.startsWith(oldSearchStr)) {
			oldSearchStr = this.str;
			// The current rows are copied because this.list is cleared below before the loop reads
			// them.
			searchMainList.addAll(this.list);
			list = searchMainList;
		} else {
			oldSearchStr = this.str;
		}
		int size = list.size();
		Log.i("log", "*********"+size);
		this.list.clear();
		mChecked.clear();
		for (int i = 0; i < size; i++) {
			GrpContact contact = list.get(i);
			// The branches are tried in order and the first match wins; an exact full-pinyin match
			// goes to the front, and every other match is appended in scan order.
			if (contact.fullNamePy != null && contact.fullNamePy.trim().equalsIgnoreCase(this.str.trim())) {
				contact.setType(5);
				this.list.add(0, contact);
			} else if (contact.getName().equals(this.str) || contact.getName().contains(this.str)) {
				contact.setType(4);
				this.list.add(contact);
			} else if (contact.getPhone().contains(this.str) && viewLev >= contact.getOpenLev()) {
				contact.setType(3);
				this.list.add(contact);
			} else {
				// firstNamePy is compared with the upper-cased query, so only upper-case letters
				// stored in it can match.
				if (contact.firstNamePy.contains(this.str.toUpperCase())) {
					contact.setType(6);
					this.list.add(contact);
				} else if (contact.fullNamePy.toUpperCase().contains(this.str.toUpperCase())) {
					contact.setType(5);
					this.list.add(contact);
				} else if (contact.firstNameToNumber.equals(this.str)) {
					contact.setType(0);
					this.list.add(contact);
				} else if (contact.firstNameToNumber.contains(this.str)) {
					contact.setType(1);
					this.list.add(contact);
				} else if (contact.fullNameToNumber.contains(this.str)) {
					// Sets type 2 and records where the digit query starts: for fullNameToNumber
					// 74264 and query 426, matchIndex is 1.
					char[] charArray = contact.fullNameToNumber.toCharArray();
					for (char c : charArray) {
						if (c == this.str.toCharArray()[0]) {
							contact.setType(2);
							contact.matchIndex = contact.fullNameToNumber.indexOf(this.str);
						}
					}
					this.list.add(contact);
				}
			}
		}
		// mChecked is rebuilt in step with the new rows, and its values are read from
		// AppState.selectedPerContacts.
		for (GrpContact contact : this.list) {
			if (null == AppState.selectedPerContacts.get(contact.get_id())) {
				mChecked.add(false);
			} else {
				mChecked.add(AppState.selectedPerContacts.get(contact.get_id()).isCheck());
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Swaps the data without notifying the list view. mChecked is only ever grown, so entries from
	 * an earlier, longer list remain by position until checkView or searchContact rewrites them.
	 */
	public void setList(List<GrpContact> contactList) {
		this.list = contactList;
		while (mChecked.size() < contactList.size()) {
			mChecked.add(false);
		}
	}
}
