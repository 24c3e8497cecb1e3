/*
 * Shows a company directory one department at a time, starting from the department id passed in
 * the launching intent, and lets the user drill into sub-departments or act on the contacts of a
 * department that has none. deptPath is the breadcrumb stack shared by every navigation path: item
 * clicks push onto it, while the back key and the breadcrumb labels pop it, and each change is
 * followed by refreshDepartments and updateTopNav. onCreate must run initData, initViews, receiver
 * registration, the first load and the breadcrumb update in that order. Tapping a contact expands
 * its row, may start a background fetch of extended details, and wires call, SMS, chat and detail
 * buttons on that row. A broadcast receiver reloads whichever list is visible when department or
 * contact data changes.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.GroupDeptAdapter;
import com.melbevex.gx.ipioffice.adapter.GrpContactAdapter;
import com.melbevex.gx.ipioffice.adapter.NewCreatePersonListAdapter;
import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.constants.AppConfig;
import com.melbevex.gx.ipioffice.constants.Constants;
import com.melbevex.gx.ipioffice.dao.DepartmentDao;
import com.melbevex.gx.ipioffice.model.Department;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.model.SelectedContact;
import com.melbevex.gx.ipioffice.net.NetworkSyncTask;
import com.melbevex.gx.ipioffice.receiver.PhoneCallReceiver;
import com.melbevex.gx.ipioffice.sync.ContactExtFetcher;
import com.melbevex.gx.ipioffice.sync.TimeoutNotifier;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.DialogUtils;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.NetworkUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.SmsThreadUtils;
import com.melbevex.gx.ipioffice.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so the header back icon, the search bar and the two clickable
 * breadcrumb labels all land in the single onClick switch below.
 */
public class DeptOrContactActivity extends Activity implements OnClickListener {

    private MainApplication app;

    /**
     * Breadcrumb stack: index 0 is a synthetic root, index 1 is the starting department, and the
     * last element is always currentDept after any navigation. No pop path ever removes the first
     * two entries, because each one stops at size 2.
     */
    public List<Department> deptPath;
    private DeptUpdateReceiver receiver;
    /**
     * Used as the Context for adapters, dialogs, toasts and intents built inside the anonymous
     * listeners, where this would refer to the listener instead.
     */
    private Context context = this;
    private TextView deptNameView1;
    private TextView deptNameView2;
    private TextView deptNameView3;
    private DepartmentDao departmentDao;
    private Department currentDept;
    /**
     * Department id read from the launching intent; it is 0 when the extra is absent.
     */
    private long deptId;
    /**
     * Backing list shared with deptAdapter; it is cleared and refilled in place so the adapter
     * sees new data, and assigning a new list here would leave the adapter showing the old one.
     */
    private List<Department> depts = new ArrayList();
    /**
     * Backing list shared with contactAdapter, refilled in place by showContactList for the same
     * reason as depts.
     */
    private List<GrpContact> contacts = new ArrayList();
    private GroupDeptAdapter deptAdapter;
    private GrpContactAdapter contactAdapter;
    private ListView deptListView;
    private ListView contactListView;
    private LinearLayout topDeptLayout;
    /**
     * Copied once from MainApplication.contactId; the chat button compares against it to refuse
     * messaging yourself.
     */
    private long selfContactId;
    /**
     * The user's view level, compared against each contact's openLev to decide whether a row may
     * be opened; re-read from the application every time the contact list is shown.
     */
    private int viewLevel;
    /**
     * 一条信息 多个号列 表单适配器
     */
    private NewCreatePersonListAdapter personListAdapter;

    /**
     * Must run before initViews, because the contact adapter is built with viewLevel and later
     * loads need departmentDao and currentDept.
     */
    private void initData() {
        deptId = getIntent().getLongExtra("deptId", 0);
        app = (MainApplication) getApplication();
        departmentDao = new DepartmentDao(context);
        selfContactId = MainApplication.contactId;
        deptPath = new ArrayList<Department>();
        // The department is looked up from the database, so currentDept can be null; the load
        // methods skip their work when it is.
        currentDept = departmentDao.getDepartment(deptId);//根据选择的部门id，查询部门数据
        SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        String entName = sp.getString("entName", "");
        Department all = new Department();
        all.setDeptName(entName);
        // Id -2 tags the root entry, which is only ever a breadcrumb label: no navigation path
        // sets it as currentDept, since tapping it finishes the screen instead.
        all.set_id(-2);
        deptPath.add(all);

        deptPath.add(currentDept);
        viewLevel = app.getViewLev();
    }

    /**
     * Both adapters are bound to the depts and contacts lists held by this activity, so every
     * later refresh only mutates those lists and calls notifyDataSetChanged. deptNameView3 gets no
     * click listener because it always shows the current level.
     */
    private void initViews() {
        ImageView back = (ImageView) findViewById(R.id.img_activity_left);
        back.setImageResource(R.drawable.back_selector);
        back.setOnClickListener(this);
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_left);
        rl_back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_activity_title);
        title.setText("通讯录");
        RelativeLayout search = (RelativeLayout) findViewById(R.id.rl_search);
        search.setOnClickListener(this);

        deptAdapter = new GroupDeptAdapter(context, depts,2);
        deptListView = (ListView) findViewById(R.id.group_dept_list);
        deptListView.setOnItemClickListener(deptItemClickListener);
        deptListView.setAdapter(deptAdapter);
        contactAdapter = new GrpContactAdapter(context, contacts, viewLevel);
        contactListView = (ListView) findViewById(R.id.group_contact_list);
        contactListView.setAdapter(contactAdapter);
        contactListView.setOnItemClickListener(contactItemClickListener);

        topDeptLayout = (LinearLayout) findViewById(R.id.ll_top_dept_name);
        deptNameView1 = (TextView) findViewById(R.id.tv_dept_name1);
        deptNameView1.setOnClickListener(this);
        deptNameView2 = (TextView) findViewById(R.id.tv_dept_name2);
        deptNameView2.setOnClickListener(this);
        deptNameView3 = (TextView) findViewById(R.id.tv_dept_name3);
    }

    /**
     * 部门列表项目点击监听
     */
    private OnItemClickListener deptItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // The click position indexes depts directly, which works because deptAdapter was built
            // on that same list.
            Department dept = depts.get(arg2);
            // Pushing the chosen department and making it current before the refresh means a
            // department with no children switches the screen to its contact list.
            deptPath.add(dept);
            currentDept = dept;
            updateTopNav();
            refreshDepartments();
        }

    };
    /**
     * 部门员工列表项目点击监听
     */
    private OnItemClickListener contactItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, final View arg1, int arg2, long arg3) {

            // Both values are read before the permission check, and openAccount is captured for
            // the chat and detail buttons wired further down.
            final int openLev = contacts.get(arg2).getOpenLev();
            final int openAccount = contacts.get(arg2).getOpenAccount();
            //在这里先判断权限
            if (MainApplication.contactId != contacts.get(arg2).get_id() && viewLevel < openLev) {
                Toast.makeText(context, "您无权限操作", Toast.LENGTH_SHORT).show();
            } else {
                // If the tapped row is one of the last two visible rows and is still collapsed,
                // the list scrolls so the expanded part has room. For example, with rows 10 to 18
                // visible and row 17 tapped, posSub is 1 and the selection moves to 2 - 1 + 10 =
                // 11.
                int lastPosition = contactListView.getLastVisiblePosition();
                int posSub = lastPosition - arg2;
                if (posSub < 2 && arg1.findViewById(R.id.item_expand_layout).getVisibility() == View.GONE) {
                    contactListView.setSelection(2 - posSub + contactListView.getFirstVisiblePosition());
                }
                contactAdapter.changeVisibitily(arg1, arg2, false);
                // The contact and department ids are read back from hidden TextViews in the row;
                // Long.parseLong throws NumberFormatException if that text is not a number.
                TextView contactIdView = (TextView) arg1.findViewById(R.id.contact_id);
                TextView deptIdView = (TextView) arg1.findViewById(R.id.dept_id);
                TextView numberTv = (TextView) arg1.findViewById(R.id.personCallNum);
                final String number = numberTv.getText().toString();
                TextView numberHead = (TextView) arg1.findViewById(R.id.personPhoneName);
                final String numberParam = numberHead.getText().toString();
                final long contactId = Long.parseLong(contactIdView.getText().toString());
                final long deptId = Long.parseLong(deptIdView.getText().toString());

                // A null result sends each button below into its fallback branch, which uses the
                // adapter item and the numbers from getPerDao instead of group-contact data.
                final GrpContact contact = app.getGrpContactDao().getContactDetail(contactId, deptId);

                // The extended fetch needs a network type other than -1, a found contact, and a
                // sync status that differs from Constants.typeSingle. It runs on a new thread so
                // the sync work stays off the UI thread.
                if (-1 != NetworkUtil.getNetworkType(context) && contact != null) {
                    if (contact.getSync_status() != Constants.typeSingle) { // 获取扩展信息
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                NetworkSyncTask conn = new NetworkSyncTask(app, new LoadContactTask(contactId, deptId));
                                // checkNetworkAndSync runs LoadContactTask; only when it returns
                                // true is a TimeoutNotifier started, and that notifier's task just
                                // logs once its percent reaches 100.
                                if (conn.checkNetworkAndSync(null)) {
                                    TimeoutNotifier.initialize(app, new ProgressTask() {
                                        @Override
                                        public void run() {
                                            if (this.getPercent() == 100) {
                                                Logger.info("FINISHED", "连接服务器超时，扩展信息获取失败");
                                            }
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                }

                // The adapter item at the same position supplies the id for a phone lookup done
                // once per row click; the button listeners capture this list, so they see the
                // numbers as they were at that click.
                final GrpContact contactItem = (GrpContact) arg0.getAdapter().getItem(arg2);
                final List<String> phones = app.getPerDao().getPhoneNumbers(contactItem.get_id());

                // The four button listeners are reassigned on every tap of the row, each time
                // replacing the previous ones on that view with closures over the current contact
                // data.
                arg1.findViewById(R.id.item_btn_call).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Without a group contact: one number dials at once, several open a
                        // chooser in mode 1 (the mode every call path uses), and none shows a
                        // toast.
                        if (contact == null) {
                            if (phones != null && phones.size() != 0) {
                                if (phones.size() == 1) {
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                                            + phones.get(0)));
                                    startActivity(intent);
                                } else {
                                    personListAdapter = new NewCreatePersonListAdapter(context, phones);
                                    DialogUtils.showPhoneChooser(context, null, phones, 1, personListAdapter);
                                }
                            } else {
                                Toast.makeText(context, R.string.noPhoneNum, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A phone field equal to "无权限", compared ignoring case, is treated as
                            // a no-permission marker rather than a number.
                            if ("无权限".equalsIgnoreCase(contact.getPhone())) {
                                Toast.makeText(context, R.string.no_permission_oper, Toast.LENGTH_SHORT).show();
                            } else {
                                app.setEntType(1);
                                // The numbers are queried again at click time; this local list
                                // hides the captured phones list inside this branch.
                                List<String> phones = app.getGrpContactDao().getPhonesByIdAndDept(contactId, deptId);
                                // A null result falls back to the single phone on the contact
                                // record. An empty list is not null, so it reaches the chooser
                                // branch instead.
                                if (phones == null) {
                                    if (OfficeTextUtil.isEmpty(contact.getPhone())) {
                                        Toast.makeText(context, R.string.noPhoneNum, Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Contact id and department id are stored in
                                        // PhoneCallReceiver's static fields immediately before the
                                        // call intent is fired.
                                        PhoneCallReceiver.pendingRangeStart = contact.get_id();
                                        PhoneCallReceiver.pendingRangeEnd = contact.getDept_id();
                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contact.getPhone()));
                                        startActivity(intent);
                                    }
                                } else if (phones.size() == 1) {
                                    PhoneCallReceiver.pendingRangeStart = contact.get_id();
                                    PhoneCallReceiver.pendingRangeEnd = contact.getDept_id();
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phones.get(0)));
                                    intent.putExtra(Intent.EXTRA_UID, "hello");
                                    startActivity(intent);
                                } else {
                                    personListAdapter = new NewCreatePersonListAdapter(context, phones);
                                    DialogUtils.showGroupPhoneChooser(context, phones, 1, contact, personListAdapter);
                                }
                            }
                        }
                    }
                });
                // The SMS button mirrors the call button's branching, but every chooser opens in
                // mode 2. Each direct send resolves the SMS thread id first and turns an
                // IllegalArgumentException into a permission toast.
                arg1.findViewById(R.id.item_btn_sms).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (contact == null) {
                            if (phones != null && phones.size() != 0) {
                                if (phones.size() == 1) {

                                    try {
                                        // 发送短信
                                        Intent intent = new Intent(context,
                                                SmsActivity.class);
                                        // In the fallback branch the address and display name come
                                        // from the row's text views, not from the phones list.
                                        long thread_id = SmsThreadUtils
                                                .getThreadId(context,
                                                        number);

                                        intent.putExtra("thread_id", thread_id);
                                        intent.putExtra("address", number);
                                        intent.putExtra("person", numberParam);
                                        startActivity(intent);
                                    } catch (IllegalArgumentException e) {
                                        Toast.makeText(context, "无法获取短信会话，请检查是否给予短信权限", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    personListAdapter = new NewCreatePersonListAdapter(context, phones);
                                    // 发送短信弹出窗口
                                    DialogUtils.showPhoneChooser(context, numberParam, phones, 2, personListAdapter);
                                }

                            } else {
                                Toast.makeText(context, R.string.noPhoneNum, Toast.LENGTH_SHORT).show();
                            }
                        } else {

                            if ("无权限".equalsIgnoreCase(contact.getPhone())) {
                                Toast.makeText(context, R.string.no_permission_oper, Toast.LENGTH_SHORT).show();
                            } else {

                                // With a group contact, the extended phone list is used when it
                                // has entries; otherwise the code falls back to the single phone
                                // on the contact record.
                                if (contact.getContactExt() == null || contact.getContactExt().getPhones().size() == 0) {
                                    if (OfficeTextUtil.isEmpty(contact.getPhone())) {
                                        Toast.makeText(context, R.string.noPhoneNum, Toast.LENGTH_SHORT).show();
                                    } else {

                                        try {
                                            // 发送短信
                                            Intent intent = new Intent(
                                                    DeptOrContactActivity.this,
                                                    SmsActivity.class);
                                            long thread_id = SmsThreadUtils
                                                    .getThreadId(
                                                            context,
                                                            contact.getPhone());

                                            intent.putExtra("thread_id", thread_id);
                                            intent.putExtra("address",
                                                    contact.getPhone());
                                            intent.putExtra("person", contact.getName());
                                            startActivity(intent);
                                        } catch (IllegalArgumentException e) {
                                            Toast.makeText(context, "无法获取短信会话，请检查是否给予短信权限", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                } else if (contact.getContactExt().getPhones()
                                        .size() == 1) {
                                    try {
                                        // 发送短信
                                        Intent intent = new Intent(
                                                DeptOrContactActivity.this,
                                                SmsActivity.class);
                                        long thread_id = SmsThreadUtils
                                                .getThreadId(
                                                        context,
                                                        contact.getContactExt().getPhones().get(0));

                                        intent.putExtra("thread_id", thread_id);
                                        intent.putExtra("address",
                                                contact.getContactExt().getPhones().get(0));
                                        intent.putExtra("person", contact.getName());
                                        startActivity(intent);
                                    } catch (IllegalArgumentException e) {
                                        Toast.makeText(context, "无法获取短信会话，请检查是否给予短信权限", Toast.LENGTH_SHORT).show();
                                    }

                                } else {

                                    // Several extended numbers open the chooser with the contact's
                                    // name passed as the display name.
                                    List<String> phones = contact.getContactExt().getPhones();
                                    personListAdapter = new NewCreatePersonListAdapter(context, phones);
                                    // 发送短信弹出窗口
                                    DialogUtils.showPhoneChooser(context, contact.getName(), phones, 2, personListAdapter);
                                }

                            }

                        }
                    }
                });

                arg1.findViewById(R.id.item_btn_commit).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // openAccount 3 is refused with a toast before any other check.
                        if(openAccount==3){
                            Toast.makeText(context, "不能给未开户的联系人发消息", Toast.LENGTH_SHORT).show();
                        }else{
                            // With safety mode off, the chat opens directly with a one-element
                            // list holding a SelectedContact for this id. With it on,
                            // NexusActivity is started for a result instead, using 110 as both the
                            // extra and the request code.
                            if (!AppConfig.safetyEnabled) {

                                if (contactId == selfContactId) {
                                    Toast.makeText(context, "暂不支持向自己发送消息", Toast.LENGTH_SHORT).show();
                                } else {
                                    List chat_phones = new ArrayList();
                                    SelectedContact selectContact = new SelectedContact();
                                    selectContact.selected_contact_id = contactId;
                                    chat_phones.add(selectContact);
                                    Intent intent = new Intent(context, MsgChatActivity.class);
                                    intent.putParcelableArrayListExtra(Constants.contactList, (ArrayList) chat_phones);
                                    startActivity(intent);
                                }

                            } else {
                                Intent intent = new Intent(DeptOrContactActivity.this, NexusActivity.class);
                                intent.putExtra("safety_sign", 110);
                                startActivityForResult(intent, 110);
                            }
                        }

                    }
                });

                arg1.findViewById(R.id.item_btn_detail).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The two detail paths differ in their ids: without a group contact the
                        // adapter item's raw contact id and id are used, otherwise the ids parsed
                        // from the row.
                        if (contact == null) {
                            GrpContact contactItem = (GrpContact) arg0.getAdapter().getItem(arg2);
                            startContactDetail(contactItem.getRawContactId(), contactItem.get_id(), contactItem.getOpenAccount());
                        } else {
                            startDeptDetail(contactId, deptId, openAccount);
                        }
                    }
                });
            }
        }
    };

    /**
     * 启动部门联系人详情Activity
     */
    private void startDeptDetail(long rawContactId, long dept_id, int openAccount) {
        Intent intent = new Intent();
        intent.putExtra("raw_contact_id", rawContactId);
        intent.putExtra("dept_id", dept_id);
        intent.putExtra("account_status", openAccount);
        intent.putExtra("src_type", 2);
        intent.putExtra("is_partner_contact", false);// 非合作伙伴联系人
        intent.setClass(context, PhoneDetailActivity.class);
        startActivity(intent);
    }

    /**
     * 启动联系人详情Activity
     */
    private void startContactDetail(long contactId, long deptId, int openAccount) {
        Intent intent = new Intent();
        intent.putExtra("contact_id", deptId);
        intent.putExtra("raw_contact_id", contactId);
        intent.putExtra("account_status", openAccount);
        intent.putExtra("src_type", 1);
        intent.setClass(context, PhoneDetailActivity.class);
        intent.putExtra("isNexus", false);
        startActivity(intent);
    }

    /**
     * Listens for the all-contact and all-department update actions; the registration is paired
     * with unregisterReceiver in onDestroy.
     */
    private void registerUpdateReceiver() {
        receiver = new DeptUpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.melbevex.gx.ipioffice.action_update_all_contact");
        filter.addAction("com.melbevex.gx.ipioffice.action_update_all_dept");
        AppUtils.registerPrivateReceiver(this, receiver, filter);
    }

    /**
     * Copies the children of currentDept into depts, then shows the department list if there are
     * any and the contact list otherwise. When currentDept is null nothing changes at all.
     */
    private void loadDepartments() {
        if (currentDept != null) {
            List<Department> datas = departmentDao.getChildren(currentDept.get_id());
            depts.clear();
            depts.addAll(datas);
            if (depts == null || depts.isEmpty()) {
                showContactList();
            } else {
                showDeptList();
            }
        }
    }

    /**
     * Same steps as loadDepartments; it is the version called after every navigation step and on
     * department broadcasts.
     */
    private void refreshDepartments() {
        if (currentDept != null) {
            List<Department> datas = departmentDao.getChildren(currentDept.get_id());
            depts.clear();
            depts.addAll(datas);
            if (depts == null || depts.isEmpty()) {
                showContactList();
            } else {
                showDeptList();
            }
        }
    }

    /**
     * Only toggles visibility and notifies the adapter; depts must already hold the new children.
     */
    private void showDeptList() {
        contactListView.setVisibility(View.GONE);
        deptListView.setVisibility(View.VISIBLE);
        deptAdapter.notifyDataSetChanged();
    }

    /**
     * Contacts come from the application's in-memory map, keyed by the current department's id. A
     * missing entry leaves the list empty rather than failing.
     */
    private void showContactList() {
        if (currentDept != null) {
            deptListView.setVisibility(View.GONE);
            contactListView.setVisibility(View.VISIBLE);
            contacts.clear();
            Map deptContactMap = app.getDeptContactMap();
            List<GrpContact> contactList = (List) deptContactMap.get(currentDept.get_id());
            if (contactList != null) {
                contacts.addAll(contactList);
            }
            // The level is re-read so the permission check in the row click follows any change
            // made elsewhere in the app.
            viewLevel = app.getViewLev();
            contactAdapter.notifyViewLev(app.getViewLev());
            // Resetting lastPosition to -1 clears the adapter's record of the previously expanded
            // row, so a reloaded list starts with every row collapsed.
            contactAdapter.lastPosition = -1;
            contactAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Shows at most the last three levels of deptPath. At size 2 it shows root > start, with the
     * second label black and not clickable and the third hidden but still taking space. At size 4
     * it shows A > B > C, with B clickable.
     */
    private void updateTopNav() {
        int length = deptPath.size();
        if (length <= 1) {
            topDeptLayout.setVisibility(View.GONE);
        } else if (length == 2) {
            topDeptLayout.setVisibility(View.VISIBLE);
            deptNameView3.setVisibility(View.INVISIBLE);
            deptNameView1
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_r,
                            0);

            deptNameView1.setText(deptPath.get(0).getDeptName());
            deptNameView1.setTextColor(getResources().getColor(R.color.all_top_bg));
            deptNameView2.setText(deptPath.get(1).getDeptName());
            deptNameView2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            deptNameView2.setTextColor(getResources().getColor(R.color.black));
            // Because this runs after initViews, the setClickable(false) here overrides the
            // clickable state that setOnClickListener turned on.
            deptNameView2.setClickable(false);
        } else if (length >= 3) {
            topDeptLayout.setVisibility(View.VISIBLE);
            deptNameView3.setVisibility(View.VISIBLE);
            deptNameView1
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_r,
                            0);
            deptNameView1.setText(deptPath.get(length - 3).getDeptName());
            deptNameView1.setTextColor(getResources().getColor(R.color.all_top_bg));
            deptNameView2
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_r,
                            0);
            deptNameView2.setText(deptPath.get(length - 2).getDeptName());
            deptNameView2.setTextColor(getResources().getColor(R.color.all_top_bg));
            deptNameView2.setClickable(true);
            deptNameView3.setText(deptPath.get(length - 1).getDeptName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_activity_left:
            case R.id.rl_left:
                finish();
                break;
            case R.id.rl_search:
                Intent intent = new Intent();
                intent.putExtra("type", 1);
                intent.setClass(context, ContactSearchActivity.class);
                DeptOrContactActivity.this
                        .startActivity(intent);
                break;
            // The first label shows the root when the size is 2 or 3, so tapping it closes the
            // screen. Deeper, it jumps back two levels: [root, A, B, C, D] becomes [root, A, B],
            // with B current.
            case R.id.tv_dept_name1:
                if (deptPath.size() == 2 || deptPath.size() == 3)
                    finish();
                else if (deptPath.size() > 3) {
                    currentDept = deptPath.get(deptPath.size() - 3);
                    deptPath.remove(deptPath.size() - 1);
                    deptPath.remove(deptPath.size() - 1);
                    refreshDepartments();
                    updateTopNav();
                }
                break;
            // The second label is the parent of the current level, so one pop is enough. Below
            // size 3 nothing is popped and only a refresh runs.
            case R.id.tv_dept_name2:
                if (deptPath.size() >= 3) {
                    currentDept = deptPath.get(deptPath.size() - 2);
                    deptPath.remove(deptPath.size() - 1);
                }
                refreshDepartments();
                updateTopNav();
                break;
            default:
                break;
        }
    }

    /**
     * The order matters: initData prepares viewLevel and the DAO that initViews and the load use,
     * and initViews must create the list views and adapters before loadDepartments touches them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept_or_contact);
        ActivityStackManager.getInstance().pushActivity(this);

        initData();
        initViews();
        registerUpdateReceiver();
        loadDepartments();
        updateTopNav();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the receiver registered in onCreate and removes this activity from the stack
        // it was pushed onto there.
        unregisterReceiver(receiver);
        ActivityStackManager.getInstance().popActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each step back pops one level until only the root and the starting department remain,
        // then the screen closes. Only the back key is handled and consumed here.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (deptPath.size() > 2) {
            // For example, [root, A, B, C] makes B current and leaves [root, A, B].
            currentDept = deptPath.get(deptPath.size() - 2);
            deptPath.remove(deptPath.size() - 1);
            refreshDepartments();
            updateTopNav();
        } else {
            finish();
        }
        return true;
    }


    /**
     * Only the list currently on screen is reloaded; a hidden list picks up new data the next time
     * it is shown through navigation.
     */
    class DeptUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.melbevex.gx.ipioffice.action_update_all_dept")) {
                if (deptListView.getVisibility() == View.VISIBLE) {
                    refreshDepartments();
                }
            } else if (intent.getAction().equals("com.melbevex.gx.ipioffice.action_update_all_contact")) {
                if (contactListView.getVisibility() == View.VISIBLE) {
                    showContactList();
                }
            }
        }
    }

    /**
     * Carries the contact and department ids into the ProgressTask that NetworkSyncTask runs on
     * the background thread started by the row click.
     */
    class LoadContactTask extends ProgressTask {

        private long contactId;
        private long deptId;

        public LoadContactTask(long contactId, long deptId) {

            this.contactId = contactId;
            this.deptId = deptId;
        }

        @Override
        public void run() {
            // The extension fetch runs only when getStatus() reports 1.
            if (getStatus() == 1) {
                // ContactExtFetcher receives NoopTask as its progress task and loads the extended
                // details for the ids captured at construction.
                ContactExtFetcher fetcher = new ContactExtFetcher(app, new NoopTask());
                fetcher.fetchContactExt(contactId, deptId);
            }
        }
    }

    class NoopTask extends ProgressTask {

        @Override
        public void run() {
            if (this.isConnected()) {
                if (this.getStatus() == 1) {

                }
            }
        }
    }

    /**
     * Each time the activity comes to the foreground it makes itself the context held by
     * ActivityStackManager, in addition to the push done in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        ActivityStackManager.getInstance().setContext(this);
    }
}
