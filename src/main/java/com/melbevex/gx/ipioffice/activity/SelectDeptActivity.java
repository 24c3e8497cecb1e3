/*
 * Lets the user walk a department tree one level at a time, tick departments that have no
 * children, and pass the contact ids of the ticked departments to BroadcastActivity. initData
 * seeds a single root department and records it, unchecked, in the shared AppState.selectedDepts
 * map. collectSelectedIds later reads the checked entries of that map. Tapping a department that
 * has children pushes it onto navStack and lists those children, and going back pops one level.
 * onDestroy clears the shared AppState selections, so no choice made here carries over to the next
 * screen that uses them.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.BroadcastDeptAdapter;
import com.melbevex.gx.ipioffice.constants.AppState;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.DepartmentDao;
import com.melbevex.gx.ipioffice.model.Department;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.model.SelectedContact;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectDeptActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context context = this;

    private BroadcastDeptAdapter deptAdapter;

    private MainApplication app;

    private DepartmentDao departmentDao;

    // 存放的是根节点集合
    private List<Department> rootDepts;

    // 存放当前点击的节点及其所有父节点
    private List<Department> navStack;

    /**
     * Top node, with id 1. Its name comes from the "entName" entry in the "config" preferences, or
     * is empty if that entry is missing.
     */
    private Department rootDept;

    private TextView titleView;

    /**
     * initialize data
     */
    private void initData() {
        // onCreate calls this before initViews, because initViews hands deptAdapter to the
        // ListView and needs it to exist.
        app = (MainApplication) getApplication();
        departmentDao = new DepartmentDao(context);
        rootDepts = new ArrayList<Department>();
        navStack = new ArrayList<Department>();

        SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
        rootDept = new Department();
        rootDept.set_id(1L);
        rootDept.setDeptName(sp.getString("entName", ""));
        rootDepts.add(rootDept);
        // The adapter starts out showing only the root node.
        deptAdapter = new BroadcastDeptAdapter(context, rootDepts, app);
        addRootSelection();
    }

    /**
     * 获取deptId的部门下的所有子部门
     */
    private void loadDepts(long deptId) {
        // The DAO is queried again on every call. A null or empty result returns early and leaves
        // the current list and its check marks as they were.
        List<Department> depts = departmentDao.getChildren(deptId);
        if (depts == null || depts.isEmpty()) {
            return;
        }
        deptAdapter.setList(depts);
        // Same order as in goBack and onItemClick: set the list, then checkView, then
        // notifyDataSetChanged.
        deptAdapter.checkView();
        deptAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化控件并设置监听器
     */
    private void initViews() {
        ImageView bnLeft = (ImageView) findViewById(R.id.img_activity_left);
        bnLeft.setImageResource(R.drawable.back_selector);
        bnLeft.setOnClickListener(this);

        RelativeLayout rlLeft = (RelativeLayout) findViewById(R.id.rl_left);
        rlLeft.setOnClickListener(this);

        RelativeLayout rlRight = (RelativeLayout) findViewById(R.id.rl_right);
        rlRight.setOnClickListener(this);
        // 确定按钮
        TextView tvRight = (TextView) findViewById(R.id.tv_activity_right);
        tvRight.setText(getString(R.string.ok));
        tvRight.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_activity_title);
        titleView.setText("选择部门");

        ListView deptList = (ListView) findViewById(R.id.lv_dept);
        deptList.setAdapter(deptAdapter);
        deptList.setOnItemClickListener(this);
    }

    /**
     * 收集已勾选部门中openAccount为10的联系人id
     */
    private String[] collectSelectedIds() {
        // Only entries whose isCheck is true are copied, so the unchecked root added by
        // addRootSelection is skipped.
        Map<Long, SelectedContact> dept_selections = new HashMap<Long, SelectedContact>();

        for (long key : AppState.selectedDepts.keySet())
            if (AppState.selectedDepts.get(key).isCheck()) {
                dept_selections.put(key, AppState.selectedDepts.get(key));
            }

        // Maps a department id to its contacts. A checked department that has no key in this map
        // adds nothing.
        Map<Long, List<GrpContact>> deptContactsMap = app.getDeptContactMap();
        List<Long> ids = new ArrayList<>();

        for (Long id : dept_selections.keySet()) {
            if (deptContactsMap.keySet().contains(id)) {
                List<GrpContact> list = new ArrayList<GrpContact>();
                List<GrpContact> dept = deptContactsMap.get(id);
                list.addAll(dept);
                for (int j = 0; j < list.size(); j++) {
                    // Only contacts with openAccount 10 are kept. ids is a list, so a contact
                    // found in two checked departments appears twice.
                    if (list.get(j).getOpenAccount() == 10)
                        ids.add(list.get(j).get_id());
                }
            }
        }
        // Each id becomes a decimal string, so 42 becomes "42". The order follows HashMap
        // iteration.
        String[] contacId = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            contacId[i] = "" + ids.get(i);
        }

        return contacId;
    }

    /**
     * 向选择缓存中添加根节点
     */
    private void addRootSelection() {
        // The entry is keyed by the root id (1). put replaces any earlier entry for that key.
        SelectedContact sc = new SelectedContact();
        sc.selected_dept_id = rootDept.get_id();
        sc.parentId = rootDept.getParentId();
        sc.setSelected_dept_name(rootDept.getDeptName());
        sc.setCheck(false);
        // 向选择缓存中放入根节点
        AppState.selectedDepts.put(sc.selected_dept_id, sc);
    }

    /**
     * 点击左箭头父节点或删除根目录或退出
     */
    private void goBack() {
        // Example: with navStack [A, B] the list shows B's children. Back sets the title to A,
        // drops B and reloads A's children.
        if (navStack.size() > 1) {
            int index = navStack.size() - 2;
            titleView.setText(navStack.get(index).getDeptName());

            navStack.remove(navStack.size() - 1);

            loadDepts(navStack.get(index).get_id());
        } else if (navStack.size() == 1) {
            titleView.setText("选择部门");
            navStack.remove(navStack.size() - 1);
            List<Department> roots = new ArrayList<Department>();
            roots.add(rootDept);
            deptAdapter.setList(roots);
            deptAdapter.checkView();
            deptAdapter.notifyDataSetChanged();
        } else {
            // An empty stack means the user is already at the root, so back closes the screen.
            this.finish();
        }
    }

    /**
     * 清空选择的联系人
     */
    private void clearSelections() {
        // Empties all three shared selection maps and resets pageIndex, because AppState outlives
        // this activity.
        AppState.selectedDepts.clear();
        AppState.selectedPerContacts.clear();
        AppState.selectedGrpContacts.clear();
        AppState.pageIndex = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // BroadcastActivity is started with request code 1. A result of 200 closes this screen as
        // well.
        if (requestCode == 1 && resultCode == 200) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_activity_left:
            case R.id.rl_left:
                goBack();
                break;
            case R.id.rl_right:
            case R.id.tv_activity_right:
                String[] ids = collectSelectedIds();
                // An empty array means either nothing is checked or no checked department has an
                // openAccount-10 contact. A toast is shown and the screen stays open.
                if (ids.length == 0) {
                    Toast.makeText(context, "请选择部门",
                            Toast.LENGTH_SHORT).show();
                    break;
                }

                Intent intent = new Intent();
                intent.putExtra("ids", ids);
                intent.setClass(context, BroadcastActivity.class);
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_dept);
        // The activity is pushed here and popped in onDestroy.
        ActivityStackManager.getInstance().pushActivity(this);
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackManager.getInstance().popActivity(this);
        // 清空选择联系人缓存
        clearSelections();
    }

    // 点击部门item响应
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // A department without children counts as a leaf and toggles its checkbox. Any other
        // department is drilled into.
        Department dept = (Department) deptAdapter.getItem(position);
        List<Department> depts = departmentDao.getChildren(dept.get_id());
        if (depts == null || depts.isEmpty()) {
            // 改变勾选状态
            CheckBox chb = (CheckBox) view.findViewById(R.id.chbSelect);
            chb.setChecked(!chb.isChecked());
            // The adapter receives the checkbox after it has already been flipped.
            deptAdapter.setChecked(chb, dept, position);
        } else {
            navStack.add(dept);
            deptAdapter.setList(depts);
            deptAdapter.checkView();
            deptAdapter.notifyDataSetChanged();
            titleView.setText(dept.getDeptName());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key uses the same level-by-level navigation as the arrow. The method
        // returns false without calling super.onKeyDown.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            goBack();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity as the current context with ActivityStackManager on each resume.
        ActivityStackManager.getInstance().setContext(this);
    }

}
