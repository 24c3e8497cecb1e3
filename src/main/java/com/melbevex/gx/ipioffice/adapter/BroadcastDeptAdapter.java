/*
 * Shows one level of departments with checkboxes and keeps the selection tree in the shared
 * AppState.selectedDepts map, keyed by department id. Checking a row marks that department and,
 * through app.getDeptMap (parent id to child list), all its descendants, then marks each ancestor
 * whose children are all checked. Unchecking clears the department, its descendants and its
 * ancestor chain. mChecked mirrors the row checkboxes by position, and checkView refreshes it from
 * the map. Unchecked departments stay in the map with their flag set to false.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.constants.AppState;
import com.melbevex.gx.ipioffice.model.Department;
import com.melbevex.gx.ipioffice.model.SelectedContact;

import java.util.ArrayList;
import java.util.List;

public class BroadcastDeptAdapter extends BaseAdapter {

	private Context con;
	private List<Department> list;
	/**
	 * One flag per row, kept the same length as list by the constructor and setList.
	 */
	public List<Boolean> mChecked = new ArrayList<Boolean>();
	private int currDeptId;
	private MainApplication app;

	public int getCurrDeptId() {
		return currDeptId;
	}

	public void setCurrDeptId(int currDeptId) {
		this.currDeptId = currDeptId;
	}

	/**
	 * 构造函数
	 */
	public BroadcastDeptAdapter(Context con, List<Department> list, MainApplication app) {
		this.con = con;
		this.app = app;
		this.list = list;
		for (int i = 0; i < list.size(); i++) {
			mChecked.add(false);
		}
	}

	/**
	 * Copies into the adapter's own list and resets every flag to false; checkView restores the
	 * flags from the map afterwards.
	 */
	public void setList(List<Department> list) {
		this.list.clear();
		this.list.addAll(list);
		mChecked.clear();
		for (int i = 0; i < list.size(); i++) {
			mChecked.add(false);
		}
	}
	
	/**
	 * 改变checkbox状态
	 */
	public void checkView() {
		for (int i = 0; i < list.size(); i++) {
			Department mDept = list.get(i);
			// Rows with no map entry keep their current flag.
			if (AppState.selectedDepts.containsKey(mDept.get_id())) {
				if (AppState.selectedDepts.get(mDept.get_id()).isCheck()) {
					mChecked.set(i, true);
				} else {
					mChecked.set(i, false);
				}
			}
		}
	}

	public class DeptViewHolder {
		public CheckBox checkBox;
		public ImageView iconView;
		public TextView textView;
		public TextView deptIdView;
		public TextView parentIdView;
		public ImageView expandView;
	}

	/**
	 * 取消子部门选中
	 * 
	 * @param deptId
	 */
	private void cancelCheck(long deptId) {
		// Depth-first over app.getDeptMap, clearing the flag of each descendant that has an entry;
		// descendants without one are still visited.
		if (app.getDeptMap().containsKey(deptId)) {
			List<Department> list = app.getDeptMap().get(deptId);
			for (int i = 0; i < list.size(); i++) {
				if (AppState.selectedDepts.containsKey(list.get(i).get_id())) {
					AppState.selectedDepts.get(list.get(i).get_id()).setCheck(false);
				}
				cancelCheck(list.get(i).get_id());
			}
		}
	}
	/**
	 * 取消父部门选中
	 * 
	 * @param deptId
	 */
	private void cancelParentChecked(long deptId) {
		// Climbs through the parentId stored in each entry and stops at the first ancestor that is
		// missing from the map.
		if (AppState.selectedDepts.containsKey(deptId)) {
			AppState.selectedDepts.get(deptId).setCheck(false);
			cancelParentChecked(AppState.selectedDepts.get(deptId).parentId);
		}
	}
	/**
	 * 递归添加选中部门
	 * 
	 * @param deptId
	 */
	private void dgForCheck(long deptId) {
		// Adds a checked entry for each descendant not yet in the map, so a later uncheck finds an
		// entry to clear.
		if (app.getDeptMap().containsKey(deptId)) {
			List<Department> list = app.getDeptMap().get(deptId);
			for (int i = 0; i < list.size(); i++) {
				if (AppState.selectedDepts.containsKey(list.get(i).get_id())) {
					AppState.selectedDepts.get(list.get(i).get_id()).setCheck(true);
				} else {
					SelectedContact contact = new SelectedContact();
					contact.selected_dept_id = list.get(i).get_id();
					contact.parentId = list.get(i).getParentId();
					contact.selected_dept_name = list.get(i).getDeptName();
					contact.setCheck(true);
					AppState.selectedDepts.put(list.get(i).get_id(), contact);
				}
				dgForCheck(list.get(i).get_id());
			}
		}
	}
	/**
	 * 递归添加选中部门父部门
	 * 
	 * @param deptId
	 */
	private void dgForCheckParent(long deptId) {
		// Example: checking department 5 under parent 2, whose children are 5 and 6, marks 2 only
		// if 6 is already checked, then tests 2's parent the same way. The climb stops at the
		// first parent with an unchecked child, or after marking department 1.
		if (app.getDeptMap().containsKey(deptId)) {
			List<Department> list = app.getDeptMap().get(deptId);
			boolean isAll = true;
			for (int i = 0; i < list.size(); i++) {
				if (!AppState.selectedDepts.containsKey(list.get(i).get_id()) || !AppState.selectedDepts.get(list.get(i).get_id()).isCheck()) {
					isAll = false;
				}
			}
			if (isAll) {
				Department department = app.getAllDeptMap().get(deptId);
				if (AppState.selectedDepts.containsKey(deptId)) {
					AppState.selectedDepts.get(deptId).setCheck(true);
				} else if (department != null) {
					SelectedContact contact = new SelectedContact();
					contact.selected_dept_id = department.get_id();
					contact.parentId = department.getParentId();
					contact.selected_dept_name = department.getDeptName();
					contact.setCheck(true);
					AppState.selectedDepts.put(department.get_id(), contact);
				}
				if (department != null && department.get_id() != 1) {
					dgForCheckParent(department.getParentId());
				}
			}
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DeptViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(con).inflate(R.layout.choose_person_contact_item, null);
			viewHolder = new DeptViewHolder();
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.chbSelect);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.ivIcon);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.tvText);
			viewHolder.expandView = (ImageView) convertView.findViewById(R.id.ivExEc);
			viewHolder.deptIdView = (TextView) convertView.findViewById(R.id.ivDeptId);
			viewHolder.parentIdView = (TextView) convertView.findViewById(R.id.dept_parent_id);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DeptViewHolder) convertView.getTag();
		}
		final Department department = list.get(position);
		// Rebound on every bind so that a recycled checkbox acts on the department now at this
		// position.
		viewHolder.checkBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				setChecked(cb, department, position);
			}
		});
		// A programmatic setChecked does not fire the OnClickListener, so this only updates the
		// view and leaves the map unchanged.
		viewHolder.checkBox.setChecked(mChecked.get(position));
		viewHolder.deptIdView.setText(String.valueOf(department.get_id()));
		viewHolder.parentIdView.setText(String.valueOf(department.getParentId()));
		viewHolder.textView.setText(department.getDeptName());
		return convertView;
	}
	
	/**
	 * 添加部门选中状态
	 * 
	 * @param cb
	 * @param department
	 * @param position
	 */
	public void setChecked(CheckBox cb, Department department, int position) {
		// Reads the box's state after the click. Checked adds an entry for this department, marks
		// its subtree and then tests its ancestors; unchecked clears them.
		if (cb.isChecked()) {
			mChecked.set(position, true);
			SelectedContact contact = new SelectedContact();
			contact.selected_dept_id = department.get_id();
			contact.parentId = department.getParentId();
			contact.selected_dept_name = department.getDeptName();
			AppState.selectedDepts.put(department.get_id(), contact);
			contact.setCheck(true);
			dgForCheck(department.get_id());// 添加子部门
			// Department 1 skips the ancestor pass.
			if (department.get_id() != 1) {
				dgForCheckParent(department.getParentId());// 是否选中全部父部门
			}
		} else {
			mChecked.set(position, false);
			AppState.selectedDepts.get(department.get_id()).setCheck(false);
			cancelCheck(department.get_id());
			if (department.get_id() != 1) {
				cancelParentChecked(department.getParentId());
			}
		}

	}
}
