/*
 * Drives a checkbox list of departments whose selection lives in AppState.selectedDepts and
 * AppState.selectedGrpContacts, with AppState.pageIndex as a running total. Ticking a row marks
 * it, ticks ancestors whose children are all ticked, and drops ticked sub-departments and member
 * contacts while subtracting their sizes. It then adds the row's size and re-adds its members as
 * ticked. Unticking clears the subtree and the ancestor chain. Either way, the non-overlapping
 * selection from getSelected is turned into an id array whose length is broadcast.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.constants.AppState;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.model.Department;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.model.SelectedContact;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseGrpDeptAdapter extends BaseAdapter {

    private Context con;
    private MainApplication app;

    /**
     * One flag per row, matched to list by index; getView sets each checkbox from it, so it must
     * stay as long as list.
     */
    public List<Boolean> mChecked = new ArrayList<Boolean>();
    private List<Department> list;
    private MessageDao dao;

    private int currDeptId;

    /**
     * The list is kept by reference; setList clears and refills this same object.
     */
    public ChooseGrpDeptAdapter(Context con, List<Department> list, MainApplication app) {
        this.con = con;
        this.app = app;
        this.list = list;

        this.dao = new MessageDao(this.con);

        for (int i = 0; i < list.size(); i++) {
            mChecked.add(false);
        }
    }

    /**
     * 取消部门选中
     *
     * @param deptId
     */
    private void cancelCheck(long deptId) {
        // Unticks every descendant depth-first: direct children are gathered first, then each is
        // unticked and recursed into. Example: A has child B and B has child C; cancelCheck(A)
        // unticks B, then cancelCheck(B) unticks C. deptId itself is unticked by the click
        // handler, not here. Lookups by selected_dept_id assume selectedDepts is keyed by that
        // same id.
        Map<Long, SelectedContact> contacts = new HashMap<Long, SelectedContact>();
        for (long id : AppState.selectedDepts.keySet()) {
            if (AppState.selectedDepts.get(id).parentId == deptId) {
                contacts.put(AppState.selectedDepts.get(id).selected_dept_id,
                        AppState.selectedDepts.get(id));
            }
        }
        if (!contacts.isEmpty()) {
            for (long id : contacts.keySet()) {
                AppState.selectedDepts.get(id).setCheck(false);
                cancelCheck(AppState.selectedDepts.get(id).selected_dept_id);
            }
        }

        // 取消该部门联系人的选中
        for (long id : AppState.selectedGrpContacts.keySet()) {
            // This clears only the selected user contacts that are members of deptId; members of
            // sub-departments are cleared by the recursion above.
            if (AppState.selectedGrpContacts.get(id).dept_id == deptId) {
                AppState.selectedGrpContacts.get(id).setCheck(false);
            }
        }
    }

    /**
     * 递归取消当前子节点的父节点
     *
     * @param deptId
     */
    private void cancelParentChecked(long deptId) {
        // Unticks deptId and each ancestor by following parentId, stopping at the first id not in
        // selectedDepts; the chain must reach such an id for the recursion to end.
        if (AppState.selectedDepts.containsKey(deptId)) {
            AppState.selectedDepts.get(deptId).setCheck(false);
            cancelParentChecked(AppState.selectedDepts.get(deptId).parentId);
        }
    }

    /**
     * 递归检查所有子部门是否被选中
     *
     * @param deptId
     */
    private void dgForCheck(long deptId) {
        // Ticks deptId when every direct child in selectedDepts is ticked, then repeats the test
        // on its parent until an id is not in the map; a failed test unticks nothing. Example: P
        // has children X (ticked) and Y; ticking Y makes P ticked, and then P's parent is tested.
        boolean flag = true;

        List<SelectedContact> item = new ArrayList<SelectedContact>();
        for (long id : AppState.selectedDepts.keySet()) {
            if (AppState.selectedDepts.get(id).parentId == deptId) {
                item.add(AppState.selectedDepts.get(id));
            }
        }
        for (int i = 0; i < item.size(); i++) {
            if (!item.get(i).isCheck()) {
                flag = false;
                break;
            }
        }
        if (flag) {
            if (AppState.selectedDepts.containsKey(deptId)) {
                AppState.selectedDepts.get(deptId).setCheck(true);
            }
        }
        if (AppState.selectedDepts.containsKey(deptId)) {
            dgForCheck(AppState.selectedDepts.get(deptId).parentId);
        }
    }

    /**
     * 获得所有被选中的联系人,包括部门和个人
     *
     * @return SelectedContact
     */
    @SuppressLint("UseSparseArrays")
    private List<SelectedContact> getSelected() {
        // Collects what gets counted: ticked personal contacts, group contacts not covered by a
        // ticked department, and the top-most ticked departments.
        List<SelectedContact> mList = new ArrayList<SelectedContact>();
        // 添加个人联系人
        for (long id : AppState.selectedPerContacts.keySet()) {
            if (AppState.selectedPerContacts.get(id).isCheck()) {
                mList.add(AppState.selectedPerContacts.get(id));
            }
        }
        // A ticked group contact is left out when its own department is ticked, since the
        // department already covers it.
        for (long id : AppState.selectedGrpContacts.keySet()) {
            long deptId = AppState.selectedGrpContacts.get(id).dept_id;
            if (AppState.selectedDepts.containsKey(deptId)) {
                if (!AppState.selectedDepts.get(deptId).isCheck()) {
                    if (AppState.selectedGrpContacts.get(id).isCheck()) {
                        mList.add(AppState.selectedGrpContacts.get(id));
                    }
                }
            } else {
                if (AppState.selectedGrpContacts.get(id).isCheck()) {
                    mList.add(AppState.selectedGrpContacts.get(id));
                }
            }
        }
        // 部门
        Map<Long, SelectedContact> temp = new HashMap<Long, SelectedContact>();
        for (long id : AppState.selectedDepts.keySet()) {
            if (AppState.selectedDepts.get(id).isCheck()) {
                temp.put(id, AppState.selectedDepts.get(id));
            }
        }
        // Keeps only top-most ticked departments: if D2's parentId is D1 and both are ticked, D2
        // is dropped. Removal waits until after the loops because removing from temp while
        // iterating its keys throws ConcurrentModificationException.
        List<Long> delList = new ArrayList<Long>();
        for (long idTemp : temp.keySet()) {
            for (long idTemp2 : temp.keySet()) {
                if (temp.get(idTemp).parentId == idTemp2) {
                    delList.add(temp.get(idTemp).selected_dept_id);
                }
            }
        }
        for (int i = 0; i < delList.size(); i++) {
            temp.remove(delList.get(i));
        }
        for (long id : temp.keySet()) {
            mList.add(temp.get(id));
        }
        return mList;
    }

    /**
     * initGrpContactCache:初始化group联系人缓存.
     *
     * @param contacts void
     */
    private void initGrpContactCache(List<GrpContact> contacts) {
        // Stores each permitted contact as a ticked entry keyed by contact id, replacing any entry
        // already there; contacts whose phone equals the literal below are skipped. The photo
        // comes from the memory cache only when the photo flag is nonzero.
        if (!contacts.isEmpty()) {
            for (int index = 0; index < contacts.size(); index++) {
                SelectedContact sc = new SelectedContact();
                if (!"无权限".equals(contacts.get(index).getPhone())) {
                    sc.selected_contact_id = contacts.get(index).get_id();
                    if (contacts.get(index).getPhotoFlag() != 0) {
                        sc.selected_head = app.getBitmapFromMemCache(contacts.get(index).get_id());
                    }
                    sc.setSelected_contact_name(contacts.get(index).getName());
                    sc.selected_phone = contacts.get(index).getPhone();
                    sc.selected_position = contacts.get(index).getPosition();
                    sc.dept_id = contacts.get(index).getDept_id();
                    if (OfficeTextUtil.isNotBlank(contacts.get(index).getDeptName())) {
                        sc.setSelected_dept_name(contacts.get(index).getDeptName());
                    }
                    sc.setCheck(true);
                    AppState.selectedGrpContacts.put(contacts.get(index).get_id(), sc);
                }
            }
        }
    }

    /**
     * moveChildDept:移动子部门.
     *
     * @param parentId void
     */
    private void moveChildDept(long parentId) {
        // Removes ticked descendants of parentId, subtracting each one's selected_size from
        // pageIndex, and recurses into every child, ticked or not. Removal is deferred because the
        // recursion argument is read through selectedDepts.get(id), which would be null once the
        // entry was gone.
        Map<Long, SelectedContact> mTemp = new HashMap<Long, SelectedContact>();
        for (long id : AppState.selectedDepts.keySet()) {
            if (AppState.selectedDepts.get(id).parentId == parentId) {
                mTemp.put(AppState.selectedDepts.get(id).selected_dept_id,
                        AppState.selectedDepts.get(id));
            }
        }
        if (!mTemp.isEmpty()) {
            // 处理部门的选中问题

            List<Long> delList = new ArrayList<Long>();
            for (long id : mTemp.keySet()) {
                if (AppState.selectedDepts.get(id).isCheck()) {
                    AppState.pageIndex -= mTemp.get(id).selected_size;
                    delList.add(mTemp.get(id).selected_dept_id);
                }
                moveChildDept(AppState.selectedDepts.get(id).selected_dept_id);
            }
            for (int i = 0; i < delList.size(); i++) {
                AppState.selectedDepts.remove(delList.get(i));
            }
        }
    }

    /**
     * moveContact:移动联系人.
     *
     * @param deptId void
     */
    private void moveContact(long deptId) {
        // Drops ticked contacts of this exact department and takes one off pageIndex for each. Ids
        // are removed after the loop to avoid ConcurrentModificationException on the map being
        // iterated.
        if (!AppState.selectedGrpContacts.isEmpty()) {
            List<Long> delList = new ArrayList<Long>();
            for (long id : AppState.selectedGrpContacts.keySet()) {
                if (AppState.selectedGrpContacts.get(id).isCheck()) {
                    if (AppState.selectedGrpContacts.get(id).dept_id == deptId) {
                        AppState.pageIndex--;
                        delList.add(AppState.selectedGrpContacts.get(id).selected_contact_id);
                    }
                }
            }
            if (delList.size() > 0) {
                for (int i = 0; i < delList.size(); i++) {
                    AppState.selectedGrpContacts.remove(delList.get(i));
                }
            }
        }
    }

    /**
     * ChoosePerContactAdapter sends the same action with the same "count" extra.
     */
    private void sendBroadcast(int count) {
        Intent intent = new Intent();
        intent.setAction("com.melbevex.gx.ipioffice.action_count_selected");
        intent.putExtra("count", count);
        con.sendBroadcast(intent);
    }

    /**
     * Rows whose department id is not a key, such as departments removed by moveChildDept, keep
     * their current flag.
     */
    public void checkView() {
        for (int i = 0; i < list.size(); i++) {
            if (AppState.selectedDepts.containsKey(list.get(i).get_id())) {
                if (AppState.selectedDepts.get(list.get(i).get_id()).isCheck()) {
                    mChecked.set(i, true);
                } else {
                    mChecked.set(i, false);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    public int getCurrDeptId() {
        return currDeptId;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position, so ids follow row order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DeptViewHolder vht = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.con).inflate(
                    R.layout.choose_person_contact_item, null);
            vht = new DeptViewHolder();
            vht.checkBox = (CheckBox) convertView.findViewById(R.id.chbSelect);
            vht.icon = (ImageView) convertView.findViewById(R.id.ivIcon);
            vht.text = (TextView) convertView.findViewById(R.id.tvText);
            vht.expandIcon = (ImageView) convertView.findViewById(R.id.ivExEc);
            vht.deptIdText = (TextView) convertView.findViewById(R.id.ivDeptId);
            vht.parentIdText = (TextView) convertView.findViewById(R.id.dept_parent_id);
            convertView.setTag(vht);
        } else {
            vht = (DeptViewHolder) convertView.getTag();
        }
        final Department mShowContact = this.list.get(position);
        // Set on every bind so a recycled checkbox acts on this row's position and department.
        vht.checkBox.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("UseValueOf")
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                // isChecked already reflects this click, so true means the row was just ticked.
                // The department must be a key of selectedDepts, or get throws
                // NullPointerException.
                if (cb.isChecked()) {
                    mChecked.set(position, true);
                    // Ticked before dgForCheck so the parent's all-children test counts this row.
                    AppState.selectedDepts.get(mShowContact.get_id()).setCheck(true);
                    if (mShowContact.getParentId() != 1L) {
                        dgForCheck(mShowContact.getParentId());
                    }
                    // Children and members are subtracted before this department's size is added.
                    // Example: size 10, one ticked child of size 4 and 2 ticked members gives -4 -
                    // 2 + 10, a net rise of 4.
                    moveChildDept(mShowContact.get_id());
                    moveContact(mShowContact.get_id());
                    AppState.pageIndex += AppState.selectedDepts.get(mShowContact.get_id()).selected_size;
                    // 初始化当前deptId下面联系人缓存
                    Map<Long, List<GrpContact>> mContactMap = app.getDeptContactMap();
                    // Members removed by moveContact come back as fresh ticked entries;
                    // getSelected still skips them while this department is ticked.
                    if (mContactMap.keySet().contains(mShowContact.get_id())) {
                        List<GrpContact> datas = new ArrayList<GrpContact>();
                        datas.addAll(mContactMap.get(mShowContact.get_id()));
                        initGrpContactCache(datas);
                    }
                } else {
                    // Unticking keeps entries in the maps but clears their flags: the subtree and
                    // its members via cancelCheck, then this department and its ancestors via
                    // cancelParentChecked.
                    mChecked.set(position, false);
                    AppState.selectedDepts.get(mShowContact.get_id()).setCheck(false);
                    cancelCheck(mShowContact.get_id());
                    if (mShowContact.getParentId() != 1L) {
                        cancelParentChecked(mShowContact.get_id());
                    }
                    AppState.pageIndex -= AppState.selectedDepts.get(mShowContact.get_id()).selected_size;
                }
                // The count sent is the id array's length, not pageIndex; a null result counts as
                // 0.
                if (OfficeTextUtil.buildSelectedContactIds(getSelected(),
                        dao, MainApplication.contactId) == null) {
                    sendBroadcast(0);
                } else {
                    int selectedCount = OfficeTextUtil.buildSelectedContactIds(
                            getSelected(), dao, MainApplication.contactId).length;
                    sendBroadcast(selectedCount);
                }
            }
        });
        // 设置是否选中
        vht.checkBox.setChecked(mChecked.get(position));
        vht.deptIdText.setText(String.valueOf(mShowContact.get_id()));
        vht.parentIdText.setText(String.valueOf(mShowContact.getParentId()));
        vht.text.setText(mShowContact.getDeptName());
        return convertView;
    }

    public void setCurrDeptId(int currDeptId) {
        this.currDeptId = currDeptId;
    }

    /**
     * mList must be a different object from the held list, since clear would empty it before
     * addAll.
     */
    public void setList(List<Department> mList) {
        this.list.clear();
        this.list.addAll(mList);
        mChecked.clear();
        for (int i = 0; i < mList.size(); i++) {
            mChecked.add(false);
        }
    }

    public class DeptViewHolder {
        public CheckBox checkBox;
        public ImageView icon;
        public TextView text;
        public ImageView expandIcon;
        public TextView deptIdText;
        public TextView parentIdText;
    }
}
