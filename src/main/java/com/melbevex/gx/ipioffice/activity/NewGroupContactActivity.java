/*
 * Shows a drill-down browser of departments and their group-phone contacts, with a breadcrumb path
 * and call, SMS, chat and detail actions for each contact. onCreate reads the type and starting
 * department from the launching Intent and seeds deptStack; when type is 1 it first adds a made-up
 * root with id -2 named after the enterprise. It then loads the children of currentDept: a
 * department with sub-departments shows the department list, and a leaf shows its contacts from
 * the application's department-to-contact map. Clicking a department pushes it onto deptStack, and
 * back, the back key and breadcrumb taps pop it. Tapping a contact expands its row and binds
 * button listeners to that row, and a broadcast receiver refreshes whichever list is visible.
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
import android.os.Parcelable;
import android.util.Log;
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
import com.melbevex.gx.ipioffice.util.NetworkUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.SmsThreadUtils;
import com.melbevex.gx.ipioffice.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类为通讯录中集团电话。
 */
public class NewGroupContactActivity extends Activity implements OnClickListener {
    /** app */
    private MainApplication app;

    /**
     * Holds the activity itself so the anonymous listeners and adapters below can pass it wherever
     * a Context is needed.
     */
    private Context context = this;

    /** 标题 */
    private TextView titleView;

    /** 部门路径第一级 */
    private TextView deptName1View;

    /** 部门路径第二级 */
    private TextView deptName2View;

    /**
     * Third breadcrumb slot, shown only when deptStack has three or more entries; it names the
     * current department and gets no click listener.
     */
    private TextView deptName3View;

    /** 顶部部门根布局 */
    private LinearLayout topDeptLayout;

    /**
     * Shown when currentDept has child departments, hidden otherwise; UpdateReceiver checks its
     * visibility to decide whether to reload departments.
     */
    private ListView deptListView;

    /**
     * Shown when currentDept has no child departments; UpdateReceiver checks its visibility to
     * decide whether to reload contacts.
     */
    private ListView contactListView;

    /**
     * Used only by loadDepts to read the child departments of a parent id.
     */
    private DepartmentDao deptDao;

    /** 局部刷新 */
    private UpdateReceiver receiver;

    /**
     * Backing list of deptAdapter. It is cleared and refilled in place, never reassigned, so the
     * adapter keeps reading the same instance.
     */
    private List<Department> depts = new ArrayList<Department>();

    /**
     * Backing list of contactAdapter, refilled in place by showContacts; click positions in
     * contactClickListener index this list.
     */
    private List<GrpContact> contacts = new ArrayList<GrpContact>();

    /**
     * Path from the top of the breadcrumb to currentDept. While the screen stays open, currentDept
     * is its last entry after every navigation step, and for type 1 its first entry is the made-up
     * root with id -2.
     */
    private List<Department> deptStack;

    /** 当前部门 */
    private Department currentDept;

    /** 部门适配器 */
    private GroupDeptAdapter deptAdapter;

    /** 员工适配器 */
    private GrpContactAdapter contactAdapter;

    /** 配置参数 */
    private SharedPreferences prefs;

    /** 1-本单位集团电话，2-合作单位集团电话 */
    private int type;

    /** 本单位名称 */
    private String entName;

    /**
     * Adapter for the phone chooser dialog, rebuilt each time a chooser is opened from the call or
     * SMS buttons.
     */
    private NewCreatePersonListAdapter personListAdapter;

    /**
     * Copied once from MainApplication.contactId at creation, so later changes to that static
     * field are not seen here. The click handler compares it with tapped contact ids for the
     * permission check and to block chatting with oneself.
     */
    private long currentContactId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_group_contact_activity);
        // Registers this screen with ActivityStackManager; onDestroy pops it again.
        ActivityStackManager.getInstance().pushActivity(this);
        // initData must run before initViews, which reads currentDept for the title and deptStack
        // for the breadcrumb; initViews must run before loadDepts, which toggles the list views
        // and notifies the adapters that initViews creates.
        initData();
        initViews();
        registerUpdateReceiver();
        loadDepts();
    }

    private void initData() {
        app = (MainApplication) getApplication();
        deptDao = new DepartmentDao(context);
        deptStack = new ArrayList<Department>();
        // A primitive copy, taken once, that stays fixed for the life of this screen.
        currentContactId = MainApplication.contactId;
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent. With 0, neither the row expansion in the click
        // handler nor the is_partner_contact extra in openPhoneDetail is applied.
        type = intent.getIntExtra("type", 0);
        // The starting department must be supplied, because initViews calls getDeptName on it and
        // loadDepts calls get_id on it at once.
        currentDept = (Department) intent.getSerializableExtra("dept");
        // For the own-unit view, a made-up department named after the enterprise is placed below
        // the starting one, so the breadcrumb shows the enterprise name; going back onto this
        // entry (id -2) finishes the screen instead of loading its children.
        if (type == 1) {
            prefs = getSharedPreferences("config", Context.MODE_PRIVATE);
            // Falls back to an empty string when no enterprise name is stored in the config
            // preferences.
            entName = prefs.getString("entName", "");
            Department dept = new Department();
            dept.setDeptName(entName);
            dept.set_id(-2);
            deptStack.add(dept);
        }
        // Appended last, so the stack starts with size 2 for type 1 and the breadcrumb shows at
        // once; for any other type it starts with size 1 and the breadcrumb stays hidden.
        deptStack.add(currentDept);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_activity_title);
        titleView.setText(currentDept.getDeptName());
        ImageView imgLeft = (ImageView) findViewById(R.id.img_activity_left);
        imgLeft.setImageResource(R.drawable.back_selector);
        imgLeft.setOnClickListener(this);
        RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        rl_left.setOnClickListener(this);

        deptAdapter = new GroupDeptAdapter(context, depts, 2);
        deptListView = (ListView) findViewById(R.id.group_dept_list);
        deptListView.setOnItemClickListener(deptClickListener);
        deptListView.setAdapter(deptAdapter);

        // The same view level from the application that the contact click handler compares against
        // each contact's openLev.
        contactAdapter = new GrpContactAdapter(context, contacts, app.getViewLev());
        contactListView = (ListView) findViewById(R.id.group_contact_list);
        contactListView.setAdapter(contactAdapter);
        contactListView.setOnItemClickListener(contactClickListener);

        topDeptLayout = (LinearLayout) findViewById(R.id.ll_top_dept_name);
        deptName1View = (TextView) findViewById(R.id.tv_dept_name1);
        // Only the first two breadcrumb slots react to clicks; both are handled in onClick.
        deptName1View.setOnClickListener(this);
        deptName2View = (TextView) findViewById(R.id.tv_dept_name2);
        deptName2View.setOnClickListener(this);
        deptName3View = (TextView) findViewById(R.id.tv_dept_name3);

        ImageView imgRight = (ImageView) findViewById(R.id.img_activity_right);
        imgRight.setImageResource(R.drawable.img_msg_search);
        imgRight.setOnClickListener(this);
        RelativeLayout rl_right = (RelativeLayout) findViewById(R.id.rl_right);
        rl_right.setOnClickListener(this);

        // Draws the starting breadcrumb from the stack that initData built.
        updateDeptPath();
    }

    /**
     * Listens for the two contact and department update actions; onDestroy unregisters the same
     * receiver.
     */
    private void registerUpdateReceiver() {
        receiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.melbevex.gx.ipioffice.action_update_all_contact");
        filter.addAction("com.melbevex.gx.ipioffice.action_update_all_dept");
        AppUtils.registerPrivateReceiver(this, receiver, filter);
    }

    /**
     * 加载当前部门下的所有子部门信息。
     */
    private void loadDepts() {
        // An empty child list marks a leaf department, which then shows its contacts; otherwise
        // the sub-departments are listed. For example, a department with three sub-departments
        // shows three rows, and one with none shows its staff.
        List<Department> data = deptDao.getChildren(currentDept.get_id());
        // Clearing and refilling, rather than assigning a new list, keeps deptAdapter bound to the
        // list it already holds.
        depts.clear();
        depts.addAll(data);
        if (depts == null || depts.isEmpty()) {
            showContacts();
        } else {
            showDepts();
        }
    }

    /**
     * Swaps to the department list; UpdateReceiver later relies on these visibility flags.
     */
    private void showDepts() {
        contactListView.setVisibility(View.GONE);
        deptListView.setVisibility(View.VISIBLE);
        deptAdapter.notifyDataSetChanged();
    }

    private void showContacts() {
        deptListView.setVisibility(View.GONE);
        contactListView.setVisibility(View.VISIBLE);
        contacts.clear();
        // Contacts come from the application's in-memory map keyed by department id, not from
        // deptDao; a department missing from the map shows an empty list.
        List<GrpContact> list = app.getDeptContactMap().get(currentDept.get_id());
        if (list != null) {
            contacts.addAll(list);
        }
        // Resets the adapter's lastPosition to -1 before redrawing, so a position remembered from
        // the previous department's list is not carried into the new one.
        contactAdapter.lastPosition = -1;
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * Shows at most the last three entries of deptStack. With size 1 the strip is hidden. With
     * size 2, slot 1 holds the first entry and slot 2 the current one. With size 4 such as
     * [A,B,C,D], slot 1 shows B (size-3), slot 2 shows C and slot 3 shows D.
     */
    private void updateDeptPath() {
        int size = deptStack.size();
        if (size <= 1) {
            topDeptLayout.setVisibility(View.GONE);
        } else if (size == 2) {
            topDeptLayout.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the space of the third slot in the layout.
            deptName3View.setVisibility(View.INVISIBLE);

            deptName1View.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_r, 0);
            deptName1View.setText(deptStack.get(0).getDeptName());
            deptName1View.setTextColor(getResources().getColor(R.color.all_top_bg));
            deptName2View.setText(deptStack.get(1).getDeptName());
            deptName2View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            deptName2View.setTextColor(getResources().getColor(R.color.black));
            // With two entries, slot 2 is the current department, so it is made non-clickable; the
            // size-3 branch re-enables it, because there it names a parent.
            deptName2View.setClickable(false);
        } else if (size >= 3) {
            topDeptLayout.setVisibility(View.VISIBLE);
            deptName3View.setVisibility(View.VISIBLE);

            deptName1View.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_r, 0);
            deptName1View.setText(deptStack.get(size - 3).getDeptName());
            deptName1View.setTextColor(getResources().getColor(R.color.all_top_bg));
            deptName2View.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_r, 0);
            deptName2View.setText(deptStack.get(size - 2).getDeptName());
            deptName2View.setTextColor(getResources().getColor(R.color.all_top_bg));
            deptName2View.setClickable(true);
            deptName3View.setText(deptStack.get(size - 1).getDeptName());
        }
    }

    private OnItemClickListener deptClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes depts, the same list the adapter draws from.
            Department department = depts.get(position);
            deptStack.add(department);
            currentDept = department;
            titleView.setText(currentDept.getDeptName());
            // The breadcrumb is redrawn from the pushed stack before loadDepts decides which list
            // to show.
            updateDeptPath();
            loadDepts();
        }
    };

    private OnItemClickListener contactClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

            // Both values come from the contacts list at the tapped position; openAccount is
            // captured for the detail button.
            int openLev = contacts.get(position).getOpenLev();
            final int openAccount = contacts.get(position).getOpenAccount();
            // 点击项为其他人且其公开级别高于当前用户的查看权限时，提示无权限
            if (currentContactId != contacts.get(position).get_id() && app.getViewLev() < openLev) {
                Toast.makeText(context, "您无权限操作", Toast.LENGTH_SHORT).show();
            } else {
                final View expandLayout = itemView.findViewById(R.id.item_expand_layout);

                // temp counts how many rows below the tapped one are still visible. If fewer than
                // two remain and the row is about to expand, the list scrolls down. For example,
                // with rows 10 to 17 visible and a tap on row 16, temp is 1 and the selection
                // becomes 2-1+10 = 11; a tap on row 17 gives 12.
                int temp = contactListView.getLastVisiblePosition() - position;
                if (temp < 2) {
                    if (expandLayout.getVisibility() == View.GONE) {
                        contactListView.setSelection(2 - temp + contactListView.getFirstVisiblePosition());
                    }
                }

                //设置选择项的展开与收回
                if (type == 1) {
                    // The third argument is true only for partner-unit contacts (type 2); with
                    // type 0 the row is not toggled at all.
                    contactAdapter.changeVisibitily(itemView, position, false);
                } else if (type == 2) {
                    contactAdapter.changeVisibitily(itemView, position, true);
                }

                // The ids are read from text views in the row and parsed; a row text that is not a
                // number makes Long.parseLong throw NumberFormatException.
                TextView contactIdView = (TextView) itemView.findViewById(R.id.contact_id);
                TextView deptIdView = (TextView) itemView.findViewById(R.id.dept_id);
                // The displayed number and name are kept for the SMS button's path when no
                // group-phone detail is found.
                final String phone = ((TextView) itemView.findViewById(R.id.personCallNum)).getText().toString();
                final String personName = ((TextView) itemView.findViewById(R.id.personPhoneName)).getText().toString();
                final long contactIdValue = Long.parseLong(contactIdView.getText().toString());
                final long deptIdValue = Long.parseLong(deptIdView.getText().toString());
                // Looked up for each tap by contact and department id. Each listener below
                // branches on whether this is null: null uses the personal phoneList, and non-null
                // uses the group-phone data.
                final GrpContact contact = app.getGrpContactDao().getContactDetail(contactIdValue,
                        deptIdValue);

                // The extended-info fetch is skipped when getNetworkType returns -1.
                int networkType = NetworkUtil.getNetworkType(context);
                if (-1 != networkType) {
                    // A fetch also needs a found contact whose sync status differs from
                    // Constants.typeSingle.
                    if (contact != null && (contact.getSync_status() != Constants.typeSingle)) {

                        // Runs off the UI thread; the listeners bound below are set at once and do
                        // not wait for it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                NetworkSyncTask com_task = new NetworkSyncTask(app, new ContactInfoTask(contactIdValue,
                                        deptIdValue));
                                // The timeout task is set up only when checkNetworkAndSync returns
                                // true; it just logs once its percent reaches 100.
                                if (com_task.checkNetworkAndSync(null)) {
                                    TimeoutNotifier.initialize(app,new ProgressTask() {

                                        @Override
                                        public void run() {
                                            if (getPercent() == 100) {
                                                Log.i("FINISHED", "连接服务器超时，扩展信息获取失败");
                                            }
                                        }
                                    });
                                }
                            }
                        }).start();
                    }

                }


                // The adapter's item at this position supplies the id for the personal phone
                // lookup and, in the detail button, the raw contact id.
                final GrpContact grpContact = (GrpContact) parent.getAdapter().getItem(position);
                // Personal numbers for this contact; the call, SMS and detail buttons use them
                // only when contact is null.
                final List<String> phoneList = app.getPerDao().getPhoneNumbers(grpContact.get_id());

                // 电话集团电话
                OnClickListener callListener = new OnClickListener() {
                    public void onClick(View v) {
                        // With no group-phone detail, one personal number is dialled directly,
                        // several open a chooser in mode 1, and none shows a toast.
                        if (contact == null) {
                            if (phoneList == null || phoneList.size() == 0) {
                                Toast.makeText(context, R.string.noPhoneNum, Toast.LENGTH_SHORT).show();
                            } else {
                                if (phoneList.size() == 1) {
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                                            + phoneList.get(0)));
                                    startActivity(intent);
                                } else {
                                    personListAdapter = new NewCreatePersonListAdapter(context, phoneList);
                                    DialogUtils.showPhoneChooser(context, null, phoneList, 1, personListAdapter);
                                }
                            }
                        } else {
                            // A stored phone equal to the text 无权限 refuses the call with a toast
                            // before any number is looked up.
                            if ("无权限".equalsIgnoreCase(contact.getPhone())) {
                                Toast.makeText(context, R.string.no_permission_oper, Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                // entType is set before any of the dial paths below runs.
                                if (type == 1) {
                                    app.setEntType(1);// 本单位
                                } else if (type == 2) {
                                    app.setEntType(2);// 合作单位
                                }

                                // This local list shadows the outer personal phoneList and holds
                                // the group-phone numbers for this contact and department pair.
                                List<String> phoneList = app.getGrpContactDao()
                                        .getPhonesByIdAndDept(contactIdValue, deptIdValue);
                                // Only a null list falls back to the contact's single phone field;
                                // a non-null list of any other size than one goes to the chooser
                                // branch.
                                if (phoneList == null) {
                                    if (OfficeTextUtil.isEmpty(contact.getPhone())) {
                                        Toast.makeText(context, R.string.noPhoneNum, Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Stores this contact's id and department id in
                                        // PhoneCallReceiver's static fields before the call is
                                        // started; the single-number branch below does the same.
                                        PhoneCallReceiver.pendingRangeStart = contact.get_id();
                                        PhoneCallReceiver.pendingRangeEnd = contact.getDept_id();
                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                                                + contact.getPhone()));
                                        startActivity(intent);
                                    }
                                } else if (phoneList.size() == 1) {
                                    PhoneCallReceiver.pendingRangeStart = contact.get_id();
                                    PhoneCallReceiver.pendingRangeEnd = contact.getDept_id();
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                                            + phoneList.get(0)));
                                    intent.putExtra("android.intent.extra.UID", "hello");
                                    startActivity(intent);
                                } else {
                                    // Several group numbers open the group chooser, which also
                                    // receives the contact.
                                    personListAdapter = new NewCreatePersonListAdapter(context, phoneList);
                                    DialogUtils.showGroupPhoneChooser(context, phoneList, 1, contact,
                                            personListAdapter);
                                }
                            }
                        }
                    }
                };

                // 短信集团电话
                OnClickListener smsListener = new OnClickListener() {
                    public void onClick(View v) {
                        if (contact == null) {
                            // With no group-phone detail, a single personal number opens
                            // SmsActivity with the number and name read from the row text rather
                            // than from phoneList; several numbers open a chooser in mode 2.
                            if (phoneList == null || phoneList.size() == 0) {
                                Toast.makeText(context, R.string.noPhoneNum, Toast.LENGTH_SHORT).show();
                            } else {
                                if (phoneList.size() == 1) {
                                    // getThreadId may throw IllegalArgumentException; it is caught
                                    // and shown as a toast asking for SMS permission.
                                    try {
                                        Intent intent = new Intent(context, SmsActivity.class);
                                        intent.putExtra("thread_id", SmsThreadUtils.getThreadId(context,
                                                phone));
                                        intent.putExtra("address", phone);
                                        intent.putExtra("person", personName);
                                        startActivity(intent);
                                    } catch (IllegalArgumentException e) {
                                        Toast.makeText(context, "无法获取短信会话，请检查是否给予短信权限",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    personListAdapter = new NewCreatePersonListAdapter(context, phoneList);
                                    DialogUtils.showPhoneChooser(context, personName, phoneList, 2,
                                            personListAdapter);
                                }
                            }
                        } else {
                            // The same 无权限 text check as the call button blocks sending.
                            if ("无权限".equalsIgnoreCase(contact.getPhone())) {
                                Toast.makeText(context, R.string.no_permission_oper, Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                // With group-phone detail, the extended phone list decides the
                                // target; if it is missing or empty, the contact's own phone field
                                // is used, and an empty field shows the no-number toast.
                                if (contact.getContactExt() == null
                                        || contact.getContactExt().getPhones().size() == 0) {
                                    if (OfficeTextUtil.isEmpty(contact.getPhone())) {
                                        Toast.makeText(context, R.string.noPhoneNum, Toast.LENGTH_SHORT).show();
                                    } else {
                                        try {
                                            Intent intent = new Intent(NewGroupContactActivity.this,
                                                    SmsActivity.class);
                                            intent.putExtra("thread_id", SmsThreadUtils.getThreadId(context,
                                                    contact.getPhone()));
                                            intent.putExtra("address", contact.getPhone());
                                            intent.putExtra("person", contact.getName());
                                            startActivity(intent);
                                        } catch (IllegalArgumentException e) {
                                            Toast.makeText(context, "无法获取短信会话，请检查是否给予短信权限",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    List<String> phones = contact.getContactExt().getPhones();
                                    // With exactly one extended phone, the SMS goes to that number.
                                    if (phones.size() == 1) {
                                        try {
                                            Intent intent = new Intent(NewGroupContactActivity.this,
                                                    SmsActivity.class);
                                            intent.putExtra("thread_id", SmsThreadUtils.getThreadId(context,
                                                    phones.get(0)));
                                            intent.putExtra("address", phones.get(0));
                                            intent.putExtra("person", contact.getName());
                                            startActivity(intent);
                                        } catch (IllegalArgumentException e) {
                                            Toast.makeText(context, "无法获取短信会话，请检查是否给予短信权限",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        // Several extended numbers open the chooser in mode 2,
                                        // titled with the contact's name.
                                        personListAdapter = new NewCreatePersonListAdapter(context, phones);
                                        DialogUtils.showPhoneChooser(context, contact.getName(), phones, 2,
                                                personListAdapter);
                                    }
                                }
                            }
                        }
                    }
                };

                // 即时通信集团电话
                OnClickListener commitListener = new OnClickListener() {
                    public void onClick(View v) {
                        // With AppConfig.safetyEnabled set, every tap goes to NexusActivity with
                        // request code 110 instead of opening a chat.
                        if (AppConfig.safetyEnabled) {
                            Intent intent = new Intent(NewGroupContactActivity.this, NexusActivity.class);
                            intent.putExtra("safety_sign", 110);
                            startActivityForResult(intent, 110);
                        } else {
                            // Compares against the user's own contact id so that a message cannot
                            // be addressed to oneself.
                            if (contactIdValue == currentContactId) {
                                Toast.makeText(context, "暂不支持向自己发送消息", Toast.LENGTH_SHORT).show();
                            } else {
                                // A single selected contact is wrapped in an ArrayList, which
                                // makes the cast for putParcelableArrayListExtra hold, and is
                                // passed to MsgChatActivity under Constants.contactList.
                                List<SelectedContact> list = new ArrayList<SelectedContact>();
                                SelectedContact selectedContact = new SelectedContact();
                                selectedContact.selected_contact_id = contactIdValue;
                                list.add(selectedContact);
                                Intent intent = new Intent(context, MsgChatActivity.class);
                                intent.putParcelableArrayListExtra(Constants.contactList,
                                        (ArrayList<? extends Parcelable>) list);
                                startActivity(intent);
                            }
                        }
                    }
                };

                // 查看详情
                OnClickListener detailListener = new OnClickListener() {
                    public void onClick(View v) {
                        // Without group-phone detail, the personal-contact detail screen is opened
                        // from the adapter item; otherwise the group-phone detail screen is opened
                        // with the parsed ids.
                        if (contact == null) {
                            final GrpContact grpContact = (GrpContact) parent.getAdapter().getItem(position);
                            openContactDetail(grpContact.getRawContactId(), grpContact.get_id(),
                                    grpContact.getOpenAccount());
                        } else {
                            openPhoneDetail(contactIdValue, deptIdValue, openAccount);
                        }
                    }
                };

                // Listeners are rebound on every tap, replacing the previous ones, so the buttons
                // always act on the ids captured for this tap.
                itemView.findViewById(R.id.item_btn_call).setOnClickListener(callListener);
                itemView.findViewById(R.id.item_btn_sms).setOnClickListener(smsListener);
                itemView.findViewById(R.id.item_btn_commit).setOnClickListener(commitListener);
                itemView.findViewById(R.id.item_btn_detail).setOnClickListener(detailListener);
            }
        }
    };

    /**
     * 打开联系人详情，src_type 为 1。
     */
    private void openContactDetail(long rowContactId, long contactId, int openAccount) {
        // The rowContactId parameter goes under raw_contact_id and the contact id under
        // contact_id, with isNexus false.
        Intent intent = new Intent();
        intent.putExtra("contact_id", contactId);
        intent.putExtra("raw_contact_id", rowContactId);
        intent.putExtra("account_status", openAccount);
        intent.putExtra("src_type", 1);
        intent.setClass(context, PhoneDetailActivity.class);
        intent.putExtra("isNexus", false);
        startActivity(intent);
    }

    /**
     * 打开集团电话联系人详情，src_type 为 2。
     */
    private void openPhoneDetail(long contactId, long deptId, int openAccount) {
        // Here the contact id is passed under the raw_contact_id key. is_partner_contact is false
        // for type 1 and true for type 2, and it is not set for any other type.
        Intent intent = new Intent();
        intent.putExtra("raw_contact_id", contactId);
        intent.putExtra("dept_id", deptId);
        intent.putExtra("account_status", openAccount);
        intent.putExtra("src_type", 2);
        if (type == 1) {
            intent.putExtra("is_partner_contact", false);
        } else if (type == 2) {
            intent.putExtra("is_partner_contact", true);
        }
        intent.setClass(context, PhoneDetailActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Back first peeks at the entry below the top. If that is the made-up root (id -2), the
        // screen finishes instead of showing it; otherwise the top is popped and the parent is
        // reloaded. For example, type 1 with stack [root, start] finishes, and type 2 with stack
        // [start] also finishes.
        switch (v.getId()) {
            case R.id.img_activity_left:
            case R.id.rl_left:
                if (deptStack.size() > 1) {
                    currentDept = deptStack.get(deptStack.size() - 2);
                    if (currentDept.get_id() == -2) {
                        finish();
                    } else {
                        deptStack.remove(deptStack.size() - 1);
                        loadDepts();
                        updateDeptPath();
                        titleView.setText(currentDept.getDeptName());
                    }
                } else {
                    finish();
                }
                break;
            case R.id.img_activity_right:
            case R.id.rl_right:
                // The search screen gets the same type, so it can tell an own-unit view from a
                // partner one.
                Intent intent = new Intent();
                intent.putExtra("type", type);
                intent.setClass(context, ContactSearchActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_dept_name1:
                // Jumps to the department shown in slot 1: with two entries one is popped, and
                // with three or more two are popped. For example, [A,B,C,D] becomes [A,B] with B
                // current.
                if (deptStack.size() == 2) {
                    currentDept = deptStack.get(0);
                    deptStack.remove(deptStack.size() - 1);
                } else if (deptStack.size() >= 3) {
                    currentDept = deptStack.get(deptStack.size() - 3);
                    deptStack.remove(deptStack.size() - 1);
                    deptStack.remove(deptStack.size() - 1);
                }
                // Landing on id -2 or id 10000 finishes the screen instead of loading that
                // department.
                if (currentDept.get_id() == -2 || currentDept.get_id() == 10000) {
                    finish();
                } else {
                    loadDepts();
                    updateDeptPath();
                    titleView.setText(currentDept.getDeptName());
                }
                break;

            case R.id.tv_dept_name2:
                // Slot 2 is clickable only when the stack has three or more entries, and then one
                // entry is popped to reach the slot's department; otherwise the current department
                // is simply reloaded.
                if (deptStack.size() >= 3) {
                    currentDept = deptStack.get(deptStack.size() - 2);
                    deptStack.remove(deptStack.size() - 1);
                }
                loadDepts();
                updateDeptPath();
                titleView.setText(currentDept.getDeptName());
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in registerUpdateReceiver.
        unregisterReceiver(receiver);
        ActivityStackManager.getInstance().popActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs the same navigation as the back button, and returns true so the event
        // is consumed. Other keys keep their default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Repeats the back-button branch in onClick, so both stay in step when either is changed.
        if (deptStack.size() > 1) {
            currentDept = deptStack.get(deptStack.size() - 2);
            if (currentDept.get_id() == -2) {
                finish();
            } else {
                deptStack.remove(deptStack.size() - 1);
                loadDepts();
                updateDeptPath();
                titleView.setText(currentDept.getDeptName());
            }
        } else {
            finish();
        }
        return true;
    }

    /**
     * Refreshes only the list that is currently visible: a department update while contacts are
     * shown is ignored, and so is a contact update while departments are shown.
     */
    class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.melbevex.gx.ipioffice.action_update_all_dept")) { // 更新部门
                if (deptListView.getVisibility() == View.VISIBLE) {
                    // loadDepts may switch to the contact list if the current department has no
                    // children left.
                    loadDepts();
                }
            } else if (intent.getAction().equals("com.melbevex.gx.ipioffice.action_update_all_contact")) { // 更新联系人
                if (contactListView.getVisibility() == View.VISIBLE) {
                    showContacts();
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // 将Activity传递给ActivityStackManager中的context
        ActivityStackManager.getInstance().setContext(this);
    }

    /**
     * This is handed to NetworkSyncTask. It fetches the extended info for the captured contact and
     * dept pair, and only when getStatus() returns 1.
     */
    class ContactInfoTask extends ProgressTask {
        /**
         * Contact and department ids captured at tap time, so later taps do not change which pair
         * this task fetches.
         */
        private long contactId;

        private long deptId;

        public ContactInfoTask(long contactId, long deptId) {
            this.contactId = contactId;
            this.deptId = deptId;
        }

        @Override
        public void run() {
            if (getStatus() == 1) {
                // A new IdleCallback is passed to ContactExtFetcher for each fetch.
                new ContactExtFetcher(app, new IdleCallback()).fetchContactExt(contactId, deptId);
            }
        }
    }

    /**
     * The callback that ContactInfoTask hands to ContactExtFetcher.
     */
    class IdleCallback extends ProgressTask {

        @Override
        public void run() {
            if (isConnected()) {
                if (getStatus() == 1) {
                }
            }
        }
    }
}
