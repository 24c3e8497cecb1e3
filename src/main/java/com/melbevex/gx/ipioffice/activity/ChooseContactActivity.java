/*
 * Lets the user pick message recipients from personal contacts, from the enterprise and partner
 * department trees, and from frequent contacts. The user can browse, search and check entries in
 * those sources. Every check is stored in the shared AppState maps for personal contacts, group
 * contacts and departments, keyed by id. Adapters and the count receiver read and write those
 * maps, and onDestroy clears them. On confirm, collectSelected reduces the maps to a recipient
 * list, and confirmSelection applies the size limit for the msgType. The selection then goes back
 * to the caller as a result, opens a chat or SMS screen, or passes through a share dialog first.
 * onCreate must build the DAOs and views before initIntentData reads the launch extras and fills
 * the first list.
 */
package com.melbevex.gx.ipioffice.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.ChooseGrpContactAdapter;
import com.melbevex.gx.ipioffice.adapter.ChooseGrpDeptAdapter;
import com.melbevex.gx.ipioffice.adapter.ChoosePerContactAdapter;
import com.melbevex.gx.ipioffice.adapter.SelectedPerContactAdapter;
import com.melbevex.gx.ipioffice.adapter.ImageLoader;
import com.melbevex.gx.ipioffice.constants.AppState;
import com.melbevex.gx.ipioffice.constants.Constants;
import com.melbevex.gx.ipioffice.base.BaseActivity;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.DepartmentDao;
import com.melbevex.gx.ipioffice.dao.ContactDao;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.model.Department;
import com.melbevex.gx.ipioffice.model.FileSendInfo;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.model.PerContact;
import com.melbevex.gx.ipioffice.model.SelectedContact;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.ListUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.DialogUtils;
import com.melbevex.gx.ipioffice.view.NineGridImageView;
import com.melbevex.gx.ipioffice.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as its own click and item-click listener, so onClick and onItemClick dispatch on the id
 * of the view or list that fired.
 */
public class ChooseContactActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private EditText contactSearchEdit;

    private ChoosePerContactAdapter personAdapter;
    private ListView contactList;
    private List<PerContact> allPersonList;
    private ImageLoader<Long> imageAdapter;

    private ListView selectedListView;
    private SelectedPerContactAdapter selectedAdapter;
    private EditText selectedSearchEdit;
    private TextView selectedBtn;
    /**
     * Snapshot of the current selection built by showSelectedContacts. The selected-list search
     * box filters a copy of it, so this list itself stays whole.
     */
    private List<SelectedContact> selectedResults;


    private LinearLayout frequentLayout;
    private ListView frequentListView;
    private ChooseGrpContactAdapter frequentAdapter;
    private List<GrpContact> frequentContacts;
    /**
     * Department whose children or members are on screen. onClick sets it to 1 for the enterprise
     * root and 10000 for the partner root, and list taps and path moves update it.
     */
    private long currentDeptId;


    private RelativeLayout personTab;
    private RelativeLayout personGroupLayout;
    private RelativeLayout groupTab;
    private RelativeLayout listViewLayout;
    private LinearLayout topDeptLayout;

    private TextView deptNameText1, deptNameText2, deptNameText3;
    private ListView deptList, grpContactList;


    private LinearLayout partnerLayout;

    private DepartmentDao deptDao;
    private ContactDao frequentLoader;

    private ChooseGrpDeptAdapter deptAdapter;
    private ChooseGrpContactAdapter grpContactAdapter;

    private String currentDeptName;
    private List<Long> nineGridIds;

    /**
     * Breadcrumb stack of opened departments, with the current one last. goBack and the path bar
     * taps pop entries, and updateDeptPathBar redraws from it.
     */
    private List<Department> deptPath = new ArrayList<Department>();
    private List<Department> deptResult = null;

    private List<GrpContact> grpContacts = new ArrayList<GrpContact>();

    private List<PerContact> personList = new ArrayList<PerContact>();
    private List<Department> currentDepts = new ArrayList<Department>();

    private List<Department> entDepts = new ArrayList<Department>();
    private List<Department> partnerDepts = new ArrayList<Department>();
    /**
     * Result of collectSelected at confirm time, and therefore the same list object as
     * checkedSelected.
     */
    private ArrayList<SelectedContact> selectedContacts;

    /**
     * chooseTab is 1 for the personal list, 2 for the department view opened through chooseType 2,
     * and 3 after the group tab is tapped. restoreAfterSearch treats every value other than 1 as
     * the department view. groupCount is the member count of an existing group, added to the new
     * count under msgType 7.
     */
    private int selectedCount, chooseTab, chooseType, groupCount;
    /**
     * True while the frequent list is open. goBack tests it only after the department path is
     * empty.
     */
    private boolean frequentMode;
    private TextView titleText;
    /**
     * Built in confirmSelection. For msgType 2 it is kept unsent until the share dialog's confirm
     * tap starts it.
     */
    private Intent sendIntent;
    private String shareTitle;
    private boolean isOneFile;
    private Uri shareUri;
    private boolean isTranspond;
    private String imgPath;
    private ArrayList<Uri> shareUris;
    private Dialog shareDialog;
    private View viewLine;
    private View topLine;
    private EditText leaveMsgEdit;
    private String msgContent;
    /**
     * Rebuilt by each collectSelected call. showShareDialog reads it after expandSelected has
     * rewritten it in place.
     */
    private ArrayList<SelectedContact> checkedSelected = new ArrayList<SelectedContact>();
    private TextView entNameText;
    private String entName;

    private LinearLayout entNameLayout;
    private ImageView groupTabIcon, personTabIcon;
    private SharedPreferences prefs;
    private LinearLayout chooseContactLayout;

    /**
     * Visibility flags captured by the search watcher when a search begins. restoreAfterSearch
     * uses them to put the lists back.
     */
    private boolean wasGrpShown = false;
    private boolean wasDeptShown = false;
    private boolean wasChooseLayoutShown = false;


    /**
     * Current member count of a temporary group, added to the new count under msgType 6.
     */
    private int tempMemberNum = 0;

    List<Department> childDepts = null;

    private LinearLayout searchLayout;
    /**
     * When true, the frequent list keeps only entries whose entType is 1.
     */
    private boolean msgChooseOnly;
    private int msgType;
    /**
     * Read from the Constants.chooseLimitFlag extra and handed to every ChooseGrpContactAdapter
     * built here.
     */
    private boolean showMode;
    // 1: enterprise, 2: partners, 3: personal contacts, 4: all contacts
    private int searchScope;
    private MessageDao shareHelper;
    /**
     * Used only when forwarding. The value 2 means an image path is carried, and any other value
     * means a FileSendInfo.
     */
    private int sendType;
    private FileSendInfo fileSendInfo;

    /**
     * Keeps the selected-count label in step with broadcasts. It is registered in onCreate and
     * unregistered in onDestroy.
     */
    private CountSelectedReceiver countReceiver;

    /**
     * Reads the launch extras and sets up the first screen. It must run after initView because
     * each chooseType branch shows, hides or fills views. A chooseType outside 1 to 3 leaves
     * searchScope and chooseTab at 0, so the search box then changes only the layout.
     */
    private void initIntentData() {
        shareHelper = new MessageDao(context);
        Intent intent = getIntent();
        groupCount = intent.getIntExtra("groupCount", 0);
        msgType = intent.getIntExtra("msg_type", 0);
        msgContent = intent.getStringExtra("msg_content");
        msgChooseOnly = intent.getBooleanExtra("isMsgChoose", false);
        isTranspond = intent.getBooleanExtra("isTranspond", false);
        // A forward carries either an image path or file info. A share from outside carries either
        // one Uri or a list of them, and isOneFile defaults to true.
        if (isTranspond) {
            sendType = intent.getIntExtra("sendType", 0);
            if (sendType == 2) {
                imgPath = intent.getStringExtra("imgPath");
            } else {
                fileSendInfo = (FileSendInfo) intent.getSerializableExtra("fileInfo");
            }
        } else {
            isOneFile = intent.getBooleanExtra("isOneFile", true);
            if (isOneFile) {
                shareUri = (Uri) intent.getParcelableExtra("shareUri");
            } else {
                shareUris = intent.getParcelableArrayListExtra("shareUris");
            }
        }
        tempMemberNum = intent.getIntExtra("temp_member_number", 0);
        showMode = intent.getBooleanExtra(Constants.chooseLimitFlag, false);
        chooseType = intent.getIntExtra("choose_type", 0);
        // Personal-only mode shows the personal list at once and hides the department chooser, the
        // path bar and the tab bar.
        if (chooseType == 1) {
            searchScope = 3;
            chooseContactLayout.setVisibility(View.GONE);
            topDeptLayout.setVisibility(View.GONE);
            listViewLayout.setVisibility(View.VISIBLE);
            selectedBtn.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
            chooseTab = 1;
            personGroupLayout.setVisibility(View.GONE);
            loadPersonContacts();
        } else if (chooseType == 2) {
            searchScope = 1;
            chooseTab = 2;
            personGroupLayout.setVisibility(View.GONE);
            loadEntDepts();
        } else if (chooseType == 3) {
            searchScope = 3;
            chooseTab = 1;
            chooseContactLayout.setVisibility(View.GONE);
            topDeptLayout.setVisibility(View.GONE);
            listViewLayout.setVisibility(View.VISIBLE);
            selectedBtn.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
            partnerLayout.setVisibility(View.VISIBLE);
            topLine.setVisibility(View.VISIBLE);
            loadAllContacts();
        }
        // Created after the branches, since none of them uses it, but switchTab(2), openDept and
        // showChildDepts all need it. It wraps currentDepts.
        deptAdapter = new ChooseGrpDeptAdapter(context, currentDepts, app);
    }

    /**
     * Changes the display only when the department has children. For a leaf nothing is redrawn, so
     * the current list stays on screen.
     */
    private void showChildDepts(long deptId) {
        childDepts = deptDao.getChildren(deptId);
        if (childDepts != null && !childDepts.isEmpty()) {
            grpContactList.setVisibility(View.GONE);
            deptList.setVisibility(View.VISIBLE);
            deptAdapter.setList(childDepts);
            for (int i = 0; i < childDepts.size(); i++) {
                // Relies on every child already having an entry in AppState.selectedDepts, such as
                // the entries openDept writes when a department is opened.
                boolean check = AppState.selectedDepts.get(childDepts.get(i).get_id()).isCheck();
                deptAdapter.mChecked.set(i, check);
            }
            deptList.setAdapter(deptAdapter);
        }
    }

    // Expands selected departments into their contacts and keeps only visible ones
    private void expandSelected(ArrayList<SelectedContact> list) {
        int i = 0;
        ArrayList<SelectedContact> expanded = new ArrayList<SelectedContact>();
        int size = list.size();
        for (int index = 0; index < size; index++) {
            SelectedContact contact = list.get(index);
            // Individual contacts pass through unchanged. Only department entries are replaced by
            // their members.
            if (contact.selected_contact_id != 0L) {
                SelectedContact copy = new SelectedContact();
                copy.openLev = contact.openLev;
                copy.openAccount = contact.openAccount;
                expanded.add(contact);
            } else if (contact.selected_dept_id != 0L) {
                // A department with a cached member list contributes those members directly, each
                // with its visibility fields copied so the filter below can test them.
                List<GrpContact> deptContacts = app.getDeptContactMap().get(contact.selected_dept_id);
                if (deptContacts != null) {
                    for (int j = 0; j < deptContacts.size(); j++) {
                        GrpContact grpContact = deptContacts.get(j);
                        SelectedContact item = new SelectedContact();
                        item.selected_contact_id = grpContact.get_id();
                        item.selected_contact_name = grpContact.getName();
                        item.selected_position = grpContact.getPosition();
                        item.openLev = grpContact.getOpenLev();
                        item.openAccount = grpContact.getOpenAccount();
                        expanded.add(item);
                    }
                } else {
                    // With no cached list, the department's descendant ids are collected and the
                    // members of each cached descendant are gathered. For example, if department 7
                    // has no entry but its children 8 and 9 do, their members are added.
                    List<Long> deptIds = new ArrayList<Long>();
                    ArrayList<Long> otherIds = new ArrayList<Long>();
                    List<GrpContact> subContacts = new ArrayList<GrpContact>();
                    deptDao.collectDescendants(contact.selected_dept_id, deptIds, otherIds);
                    for (int j = 0; j < deptIds.size(); j++) {
                        List<GrpContact> deptContactList = app.getDeptContactMap().get(deptIds.get(j));
                        if (deptContactList != null) {
                            subContacts.addAll(deptContactList);
                        }
                    }
                    for (int j = 0; j < subContacts.size(); j++) {
                        GrpContact grpContact = subContacts.get(j);
                        SelectedContact item = new SelectedContact();
                        item.selected_contact_id = grpContact.get_id();
                        item.selected_contact_name = grpContact.getName();
                        item.selected_position = grpContact.getPosition();
                        item.openLev = grpContact.getOpenLev();
                        item.openAccount = grpContact.getOpenAccount();
                        expanded.add(item);
                    }
                }
            }
        }
        // Keeps only entries the viewer may see, meaning openLev is at most app.getViewLev() and
        // openAccount is not 3. For example, with a view level of 2, contacts at openLev 1 and 3
        // leave only the first.
        list.clear();
        for (; i < expanded.size(); i++) {
            if (app.getViewLev() >= expanded.get(i).openLev
                    && expanded.get(i).openAccount != 3) {
                list.add(expanded.get(i));
            }
        }
        expanded.clear();
    }

    /**
     * Rebuilds the stored entry for each shown group contact and copies its check state into the
     * adapter. A checked department overrides the contact's own flag. For example, contact 42 in
     * checked department 7 is marked checked. If department 7 has no entry, the contact keeps its
     * stored flag, or false if it has none. The map entry is replaced by a fresh object, and the
     * photo is taken from the memory cache when photoFlag is nonzero. The adapter's mChecked must
     * have an index for every list position.
     */
    private void syncGrpContactChecks(List<GrpContact> list) {
        if (!list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                SelectedContact contact = new SelectedContact();
                contact.selected_contact_id = list.get(i).get_id();
                if (list.get(i).getPhotoFlag() != 0) {
                    contact.selected_head = app.getBitmapFromMemCache(list.get(i).get_id());
                }
                contact.setSelected_contact_name(list.get(i).getName());
                contact.selected_phone = list.get(i).getPhone();
                contact.selected_position = list.get(i).getPosition();
                contact.dept_id = list.get(i).getDept_id();
                if (OfficeTextUtil.isNotBlank(list.get(i).getDeptName())) {
                    contact.setSelected_dept_name(list.get(i).getDeptName());
                }
                boolean check;
                if (AppState.selectedDepts.containsKey(list.get(i).getDept_id())) {
                    check = AppState.selectedDepts.get(list.get(i).getDept_id()).isCheck();
                } else {
                    check = false;
                }
                if (!check && AppState.selectedGrpContacts.containsKey(list.get(i).get_id())) {
                    check = AppState.selectedGrpContacts.get(list.get(i).get_id()).isCheck();
                }
                contact.setCheck(check);
                grpContactAdapter.mChecked.set(i, check);
                AppState.selectedGrpContacts.put(list.get(i).get_id(), contact);
            }
        }
    }

    /**
     * Listens for the selected-count broadcast that updates the counter label. The receiver is
     * registered with priority 10000 and released in onDestroy.
     */
    private void registerCountReceiver() {
        countReceiver = new CountSelectedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.melbevex.gx.ipioffice.action_count_selected");
        filter.setPriority(10000);
        AppUtils.registerPrivateReceiver(this, countReceiver, filter);
    }

    /**
     * Turns each entry into a typed id before the ids are resolved against
     * MainApplication.contactId. A contact 42 becomes "3_42" and a department 7 becomes "1_7". A
     * nonzero department id wins over a contact id. A contact whose openLev is above the viewer's
     * level, with no department id, leaves its slot null.
     */
    private String[] getMemberIds(List<SelectedContact> list) {
        String[] ids = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            SelectedContact contact = list.get(i);
            if (contact.selected_contact_id != 0L && app.getViewLev() >= contact.openLev) {
                ids[i] = "3_" + contact.selected_contact_id;
            }
            if (contact.selected_dept_id != 0L) {
                ids[i] = "1_" + contact.selected_dept_id;
            }
        }
        return shareHelper.resolveRecipientIds(ids, MainApplication.contactId);
    }

    /**
     * Looks up the views and wires the listeners. It must run before initIntentData. The
     * enterprise name comes from the "config" preferences under "entName".
     */
    private void initView() {
        listViewLayout = (RelativeLayout) findViewById(R.id.rl_list_view_layout);
        topDeptLayout = (LinearLayout) findViewById(R.id.ll_top_dept_name);
        deptNameText1 = (TextView) findViewById(R.id.tv_dept_name1);
        deptNameText1.setOnClickListener(this);
        deptNameText2 = (TextView) findViewById(R.id.tv_dept_name2);
        deptNameText2.setOnClickListener(this);
        deptNameText3 = (TextView) findViewById(R.id.tv_dept_name3);
        chooseContactLayout = (LinearLayout) findViewById(R.id.ll_choose_contact_layout);
        entNameText = (TextView) findViewById(R.id.tv_ent_name);
        entName = prefs.getString("entName", "");
        entNameText.setText(entName);
        entNameLayout = (LinearLayout) findViewById(R.id.ll_ent_name_layout);
        entNameLayout.setOnClickListener(this);
        frequentLayout = (LinearLayout) findViewById(R.id.ll_frequently_contact_layout);
        frequentLayout.setOnClickListener(this);
        partnerLayout = (LinearLayout) findViewById(R.id.ll_partner_layout);
        partnerLayout.setOnClickListener(this);
        topLine = findViewById(R.id.line);
        ImageView backImage = (ImageView) findViewById(R.id.img_activity_left);
        backImage.setImageResource(R.drawable.back_selector);
        backImage.setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_left)).setOnClickListener(this);
        personGroupLayout = (RelativeLayout) findViewById(R.id.person_group_choose);
        personTabIcon = (ImageView) findViewById(R.id.table_person);
        groupTabIcon = (ImageView) findViewById(R.id.table_group);
        personTab = (RelativeLayout) findViewById(R.id.ry_tab_person_two);
        groupTab = (RelativeLayout) findViewById(R.id.ry_tab_group_two);
        personTab.setOnClickListener(this);
        groupTab.setOnClickListener(this);
        contactList = (ListView) findViewById(R.id.contact_list);
        selectedListView = (ListView) findViewById(R.id.seleted_list);
        deptList = (ListView) findViewById(R.id.dept_list);
        grpContactList = (ListView) findViewById(R.id.grp_contact_list);
        frequentListView = (ListView) findViewById(R.id.contacts_list);
        frequentListView.setOnItemClickListener(this);
        grpContactList.setOnItemClickListener(this);
        deptList.setOnItemClickListener(this);
        contactList.setOnItemClickListener(this);
        selectedListView.setOnItemClickListener(this);
        // The group adapter built here wraps grpContacts. openDept replaces it with a new one for
        // each leaf department opened.
        personAdapter = new ChoosePerContactAdapter(personList, context);
        grpContactAdapter = new ChooseGrpContactAdapter(context, grpContacts, app.getViewLev(), showMode);
        grpContactList.setAdapter(grpContactAdapter);
        TextView rightText = (TextView) findViewById(R.id.tv_activity_right);
        rightText.setText(getString(R.string.ok));
        rightText.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_activity_title);
        titleText.setText(getString(R.string.chooseContact));
        contactSearchEdit = (EditText) findViewById(R.id.choose_contact_search);
        // Shows search results while text is present. Each searchScope value picks its own data
        // source: the full personal list, enterprise users, partner users or all contacts.
        // Clearing the box restores the view saved before the search.
        contactSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    grpContactAdapter.isSearch = true;
                    listViewLayout.setVisibility(View.VISIBLE);
                    chooseContactLayout.setVisibility(View.GONE);
                    if (searchScope == 3) {
                        personAdapter.searchContact(allPersonList, editable.toString());
                        personAdapter.checkView();
                    } else if (searchScope == 1) {
                        deptList.setVisibility(View.GONE);
                        grpContactList.setVisibility(View.VISIBLE);
                        grpContactAdapter.searchContact(app.getGrpUserForSearch(), editable.toString());
                        grpContactAdapter.checkView();
                    } else if (searchScope == 2) {
                        deptList.setVisibility(View.GONE);
                        grpContactList.setVisibility(View.VISIBLE);
                        grpContactAdapter.searchContact(app.getGrpCollaborateForSearch(), editable.toString());
                        grpContactAdapter.checkView();
                    } else if (searchScope == 4) {
                        deptList.setVisibility(View.GONE);
                        grpContactList.setVisibility(View.VISIBLE);
                        grpContactAdapter.searchContact(app.getAllContactForSearch(), editable.toString());
                        grpContactAdapter.checkView();
                    }
                } else {
                    restoreAfterSearch();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                // Remember which lists were visible before the search started
                if (OfficeTextUtil.isEmpty(sequence.toString())) {
                    // This block runs only when the text before the edit was empty, that is, on
                    // the first character typed. Later keystrokes therefore cannot overwrite the
                    // saved state with the search layout.
                    if (chooseContactLayout.isShown()) {
                        wasChooseLayoutShown = true;
                    } else if (!chooseContactLayout.isShown()) {
                        wasChooseLayoutShown = false;
                    }
                    if (grpContactList.isShown()) {
                        wasGrpShown = true;
                    } else if (!grpContactList.isShown()) {
                        wasGrpShown = false;
                    }
                    if (deptList.isShown()) {
                        wasDeptShown = true;
                    } else if (!deptList.isShown()) {
                        wasDeptShown = false;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        });
        selectedSearchEdit = (EditText) findViewById(R.id.selected_contact_search);
        // Filters a copy of the snapshot so selectedResults stays whole. Clearing the box rebuilds
        // the snapshot from AppState through showSelectedContacts.
        selectedSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    if (!selectedResults.isEmpty()) {
                        List<SelectedContact> list = new ArrayList<SelectedContact>();
                        list.addAll(selectedResults);
                        selectedAdapter.searchContact(list, editable.toString());
                    }
                } else {
                    showSelectedContacts();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        });
        // Starts hidden and is shown whenever a list is opened. The receiver sets its label.
        selectedBtn = (TextView) findViewById(R.id.btn_selected);
        viewLine = findViewById(R.id.view_line);
        selectedBtn.setVisibility(View.GONE);
        viewLine.setVisibility(View.GONE);
        searchLayout = (LinearLayout) findViewById(R.id.choose_contact_search_layout);
    }

    /**
     * Tab 1 shows the personal list. Tab 2 shows the department list, using the enterprise roots
     * for searchScope 1 and the partner roots for searchScope 2; any other scope keeps whatever
     * list the adapter already holds. The tab icons switch only in chooseType 3.
     */
    private void switchTab(int tab) {
        if (tab == 1) {
            titleText.setText("\u9009\u62e9\u8054\u7cfb\u4eba");
            if (chooseType == 3) {
                personTabIcon.setVisibility(View.VISIBLE);
                groupTabIcon.setVisibility(View.GONE);
            }
            deptList.setVisibility(View.GONE);
            contactList.setVisibility(View.VISIBLE);
            grpContactList.setVisibility(View.GONE);
            frequentListView.setVisibility(View.GONE);
            contactList.setAdapter(personAdapter);
        } else if (tab == 2) {
            // currentDepts is emptied before the adapter list is replaced, and syncDeptChecks then
            // walks currentDepts.
            currentDepts.clear();
            if (searchScope == 1) {
                deptAdapter.setList(entDepts);
            } else if (searchScope == 2) {
                deptAdapter.setList(partnerDepts);
            }
            if (chooseType == 3) {
                personTabIcon.setVisibility(View.GONE);
                groupTabIcon.setVisibility(View.VISIBLE);
            }
            deptList.setVisibility(View.VISIBLE);
            contactList.setVisibility(View.GONE);
            frequentListView.setVisibility(View.GONE);
            grpContactList.setVisibility(View.GONE);
            frequentListView.setVisibility(View.GONE);
            deptList.setAdapter(deptAdapter);
            syncDeptChecks();
        }
    }

    /**
     * Clears the adapter's search state and returns to the pre-search view. Tab 1 simply reloads
     * the personal list. Otherwise the saved flags are applied in order and a later flag wins:
     * with both wasGrpShown and wasDeptShown true, the department list ends up visible.
     */
    private void restoreAfterSearch() {
        grpContactAdapter.str = null;
        grpContactAdapter.oldSearchStr = null;
        grpContactAdapter.isSearch = false;
        if (chooseTab == 1) {
            loadPersonContacts();
            personAdapter.checkView();
        } else {
            if (wasChooseLayoutShown) {
                listViewLayout.setVisibility(View.GONE);
                chooseContactLayout.setVisibility(View.VISIBLE);
            }
            if (wasGrpShown) {
                chooseContactLayout.setVisibility(View.GONE);
                listViewLayout.setVisibility(View.VISIBLE);
                grpContactList.setVisibility(View.VISIBLE);
                deptList.setVisibility(View.GONE);
                // Reloads the members of currentDeptId from the department cache, dropping the
                // search results, and re-applies the stored checks.
                grpContacts.clear();
                List<GrpContact> list = app.getDeptContactMap().get(currentDeptId);
                if (list != null && list.size() > 0) {
                    grpContacts.addAll(list);
                }
                grpContactAdapter.setList(grpContacts);
                grpContactAdapter.notifyDataSetChanged();
                grpContactAdapter.checkView();
            }
            if (wasDeptShown) {
                chooseContactLayout.setVisibility(View.GONE);
                listViewLayout.setVisibility(View.VISIBLE);
                deptList.setVisibility(View.VISIBLE);
                grpContactList.setVisibility(View.GONE);
                deptAdapter.notifyDataSetChanged();
                deptAdapter.checkView();
            }
        }
    }

    /**
     * Builds a new snapshot and a new adapter on each call, then swaps the contact search box for
     * the selected-list search box.
     */
    private void showSelectedContacts() {
        selectedResults = new ArrayList<SelectedContact>();
        selectedResults.addAll(collectSelected());
        selectedAdapter = new SelectedPerContactAdapter(selectedResults, context);
        selectedListView.setAdapter(selectedAdapter);
        contactSearchEdit.setVisibility(View.GONE);
        selectedSearchEdit.setVisibility(View.VISIBLE);
    }

    /**
     * Gathers the final selection from the three shared maps. Checked personal contacts are added
     * first, then group contacts, then departments. Each call replaces checkedSelected with a new
     * list and returns it.
     */
    @SuppressLint("UseSparseArrays")
    private ArrayList<SelectedContact> collectSelected() {
        checkedSelected = new ArrayList<SelectedContact>();
        for (Long key : AppState.selectedPerContacts.keySet()) {
            long id = key;
            if (AppState.selectedPerContacts.get(id).isCheck()) {
                checkedSelected.add(AppState.selectedPerContacts.get(Long.valueOf(id)));
            }
        }
        // A group contact is skipped when its department has an entry that is checked, because the
        // department then stands for it. If the department entry exists but is unchecked, or there
        // is no entry, the contact's own flag decides.
        for (Long key : AppState.selectedGrpContacts.keySet()) {
            long id = key;
            long deptId = AppState.selectedGrpContacts.get(id).dept_id;
            if (AppState.selectedDepts.containsKey(deptId)) {
                if (!AppState.selectedDepts.get(deptId).isCheck() && AppState.selectedGrpContacts.get(id).isCheck()) {
                    checkedSelected.add(AppState.selectedGrpContacts.get(Long.valueOf(id)));
                }
                continue;
            }
            if (AppState.selectedGrpContacts.get(id).isCheck()) {
                checkedSelected.add(AppState.selectedGrpContacts.get(Long.valueOf(id)));
            }
        }
        Map<Long, SelectedContact> checkedDepts = new HashMap<Long, SelectedContact>();
        for (Long key : AppState.selectedDepts.keySet()) {
            long id = key;
            if (AppState.selectedDepts.get(id).isCheck()) {
                checkedDepts.put(id, AppState.selectedDepts.get(id));
            }
        }
        // Drop departments whose parent department is selected as well
        List<Long> childIds = new ArrayList<Long>();
        // Only the direct parent is compared. For example, with department 5 (parent 1) and
        // department 1 both checked, 5 is dropped and 1 remains. Ids are gathered first and
        // removed after the loops, because removing keys while iterating the key set would throw
        // ConcurrentModificationException.
        for (Long key : checkedDepts.keySet()) {
            long id = key;
            for (Long otherKey : checkedDepts.keySet()) {
                long otherId = otherKey;
                if (checkedDepts.get(Long.valueOf(id)).parentId == otherId) {
                    childIds.add(Long.valueOf(checkedDepts.get(Long.valueOf(id)).selected_dept_id));
                }
            }
        }
        for (int i = 0; i < childIds.size(); i++) {
            checkedDepts.remove(childIds.get(i));
        }
        for (Long key : checkedDepts.keySet()) {
            long id = key;
            checkedSelected.add(checkedDepts.get(Long.valueOf(id)));
        }
        return checkedSelected;
    }

    /**
     * Adds an unchecked entry only for contacts not yet in the map, so earlier checks survive a
     * reload such as the one after a search is cleared. A null or empty result leaves the list
     * empty.
     */
    private void loadPersonContacts() {
        personList.clear();
        List<PerContact> list = app.getPerDao().getAllContacts();
        if (list != null && list.size() > 0) {
            personList.addAll(list);
        }
        // allPersonList is the unfiltered source that the search box passes to searchContact.
        allPersonList.clear();
        allPersonList.addAll(personList);
        personAdapter.setList(personList);
        for (PerContact contact : personList) {
            if (AppState.selectedPerContacts.get(contact.getContact_id()) == null) {
                SelectedContact selected = new SelectedContact();
                selected.selected_per_id = contact.getContact_id();
                selected.photo_contact_id = contact.getPhoto_contact_id();
                selected.setSelected_contact_name(contact.getContact_name());
                selected.selected_phone = contact.getContact_phone();
                selected.setCheck(false);
                AppState.selectedPerContacts.put(selected.selected_per_id, selected);
            }
        }
        switchTab(1);
    }

    private void loadEntDepts() {
        entDepts = deptDao.getChildren(1L);
    }

    /**
     * Unlike loadPersonContacts, it overwrites every personal entry as unchecked. It also loads
     * the children of both roots, 1 for enterprise and 10000 for partners, so either tree can be
     * opened later.
     */
    private void loadAllContacts() {
        personList.clear();
        personList.addAll(app.getPerDao().getAllContacts());
        allPersonList.clear();
        allPersonList.addAll(personList);
        personAdapter.setList(personList);
        for (PerContact contact : personList) {
            SelectedContact selected = new SelectedContact();
            selected.selected_per_id = contact.getContact_id();
            selected.photo_contact_id = contact.getPhoto_contact_id();
            selected.setSelected_contact_name(contact.getContact_name());
            selected.selected_phone = contact.getContact_phone();
            selected.setCheck(false);
            AppState.selectedPerContacts.put(selected.selected_per_id, selected);
        }
        entDepts = deptDao.getChildren(1L);
        partnerDepts = deptDao.getChildren(10000L);
        switchTab(1);
    }

    /**
     * Empties the shared selection maps and the count. It runs from onDestroy so that the next
     * chooser opened starts with nothing checked.
     */
    private void clearSelection() {
        AppState.selectedDepts.clear();
        AppState.selectedPerContacts.clear();
        AppState.selectedGrpContacts.clear();
        AppState.selectedCount = 0;
    }

    /**
     * Adds an unchecked entry for any department in currentDepts that is not yet known, and copies
     * the stored state into the adapter for those that are.
     */
    private void syncDeptChecks() {
        for (int i = 0; i < currentDepts.size(); i++) {
            if (!AppState.selectedDepts.containsKey(currentDepts.get(i).get_id())) {
                SelectedContact contact = new SelectedContact();
                contact.selected_dept_id = currentDepts.get(i).get_id();
                contact.parentId = currentDepts.get(i).getParentId();
                contact.selected_size = currentDepts.get(i).getSize();
                contact.setSelected_dept_name(currentDepts.get(i).getDeptName());
                contact.setCheck(false);
                AppState.selectedDepts.put(contact.selected_dept_id, contact);
            } else {
                deptAdapter.mChecked.set(i, AppState.selectedDepts.get(currentDepts.get(i).get_id()).isCheck());
            }
        }
    }

    /**
     * If currentDeptId has child departments they are listed, each written to selectedDepts as a
     * fresh entry. A leaf department instead shows its member contacts from the department cache.
     */
    private void openDept() {
        int i = 0;
        deptResult = deptDao.getChildren(currentDeptId);
        if (deptResult != null && !deptResult.isEmpty()) {
            listViewLayout.setVisibility(View.VISIBLE);
            grpContactList.setVisibility(View.GONE);
            deptList.setVisibility(View.VISIBLE);
            deptAdapter.setList(deptResult);
            boolean checked = false;
            for (; i < deptResult.size(); i++) {
                SelectedContact contact = new SelectedContact();
                contact.selected_dept_id = deptResult.get(i).get_id();
                contact.parentId = deptResult.get(i).getParentId();
                contact.selected_size = deptResult.get(i).getSize();
                contact.setSelected_dept_name(deptResult.get(i).getDeptName());
                contact.selected_head = BitmapFactory.decodeResource(getResources(),
                        R.drawable.group_manager_groups);
                // A checked parent marks every child checked. Otherwise a child takes its stored
                // flag when an entry exists. The flag is not reset between iterations, so a child
                // with no stored entry keeps the value left by the child before it.
                if (AppState.selectedDepts.get(currentDeptId) != null && AppState.selectedDepts.get(currentDeptId).isCheck()) {
                    checked = true;
                } else if (AppState.selectedDepts.containsKey(deptResult.get(i).get_id())) {
                    checked = AppState.selectedDepts.get(deptResult.get(i).get_id()).isCheck();
                }
                contact.setCheck(checked);
                AppState.selectedDepts.put(contact.selected_dept_id, contact);
                deptAdapter.mChecked.set(i, checked);
            }
            deptList.setAdapter(deptAdapter);
        } else {
            grpContacts.clear();
            List<GrpContact> list = app.getDeptContactMap().get(currentDeptId);
            if (list != null && list.size() > 0) {
                grpContacts.addAll(list);
            }
            listViewLayout.setVisibility(View.VISIBLE);
            deptList.setVisibility(View.GONE);
            grpContactList.setVisibility(View.VISIBLE);
            // The new adapter must exist before syncGrpContactChecks, which writes into
            // grpContactAdapter.mChecked. It is attached to the list afterwards.
            grpContactAdapter = new ChooseGrpContactAdapter(context, grpContacts, app.getViewLev(), showMode);
            syncGrpContactChecks(grpContacts);
            grpContactList.setAdapter(grpContactAdapter);
        }
    }

    /**
     * The back action undoes one step, in this order: an active search, one department level, the
     * root level, frequent mode, and finally the screen itself.
     */
    private void goBack() {
        if (contactSearchEdit.getText().toString().length() > 0 && grpContactAdapter.isSearch) {
            contactSearchEdit.setText("");
            restoreAfterSearch();
        } else if (deptPath.size() > 1) {
            selectedBtn.setTextColor(getResources().getColor(R.color.all_top_bg));
            selectedListView.setVisibility(View.GONE);
            // With a path of three entries, the index is 1. The title becomes the name of entry 1,
            // the last entry is removed and entry 1 becomes current.
            int index = deptPath.size() - 2;
            titleText.setText(deptPath.get(index).getDeptName());
            deptPath.remove(deptPath.size() - 1);
            currentDeptId = deptPath.get(index).get_id();
            deptAdapter.notifyDataSetChanged();
            deptAdapter.checkView();
            showChildDepts(currentDeptId);
            updateDeptPathBar();
        } else if (deptPath.size() == 1) {
            chooseContactLayout.setVisibility(View.VISIBLE);
            listViewLayout.setVisibility(View.GONE);
            selectedBtn.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
            deptPath.remove(0);
            titleText.setText(getString(R.string.chooseContact));
        } else if (frequentMode) {
            frequentMode = false;
            chooseContactLayout.setVisibility(View.VISIBLE);
            listViewLayout.setVisibility(View.GONE);
            frequentListView.setVisibility(View.GONE);
            selectedBtn.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
            titleText.setText(getString(R.string.chooseContact));
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    // Shows the last three levels of the department path
    private void updateDeptPathBar() {
        // With a path of A, B, C, D the bar shows B, C and D, and the first two can be tapped.
        // With two entries it shows the root and the current level, the second being black and not
        // tappable, and the third text is hidden. One entry or none hides the bar.
        int size = deptPath.size();
        if (size <= 1) {
            topDeptLayout.setVisibility(View.GONE);
        } else if (size == 2) {
            topDeptLayout.setVisibility(View.VISIBLE);
            deptNameText3.setVisibility(View.GONE);
            deptNameText1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_r, 0);
            deptNameText1.setText(deptPath.get(0).getDeptName());
            deptNameText1.setTextColor(getResources().getColor(R.color.all_top_bg));
            deptNameText2.setText(deptPath.get(1).getDeptName());
            deptNameText2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            deptNameText2.setTextColor(getResources().getColor(R.color.black));
            deptNameText2.setClickable(false);
        } else if (size >= 3) {
            topDeptLayout.setVisibility(View.VISIBLE);
            deptNameText3.setVisibility(View.VISIBLE);
            deptNameText1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_r, 0);
            deptNameText1.setText(deptPath.get(size - 3).getDeptName());
            deptNameText1.setTextColor(getResources().getColor(R.color.all_top_bg));
            deptNameText2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_r, 0);
            deptNameText2.setText(deptPath.get(size - 2).getDeptName());
            deptNameText2.setTextColor(getResources().getColor(R.color.all_top_bg));
            deptNameText2.setClickable(true);
            deptNameText3.setText(deptPath.get(size - 1).getDeptName());
        }
    }

    /**
     * Reloads the frequent contacts from ContactDao on each call and builds a new adapter over
     * them. In message-only mode only entries with entType 1 are kept.
     */
    private void showFrequentContacts() {
        contactList.setVisibility(View.GONE);
        selectedListView.setVisibility(View.GONE);
        deptList.setVisibility(View.GONE);
        grpContactList.setVisibility(View.GONE);
        frequentListView.setVisibility(View.VISIBLE);
        List<GrpContact> list = frequentLoader.getFrequentContacts();
        frequentContacts.clear();
        if (msgChooseOnly) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getEntType() == 1) {
                    frequentContacts.add(list.get(i));
                }
            }
        } else {
            frequentContacts.addAll(list);
        }
        frequentAdapter = new ChooseGrpContactAdapter(this, frequentContacts, app.getViewLev(), showMode);
        frequentListView.setAdapter(frequentAdapter);
    }

    /**
     * Collects the selection and counts the ids that buildSelectedContactIds produces, treating
     * null as 0. It then applies the limit for the msgType and routes the result.
     */
    private void confirmSelection() {
        selectedContacts = collectSelected();
        int count;
        if (OfficeTextUtil.buildSelectedContactIds(selectedContacts, shareHelper, MainApplication.contactId) == null) {
            count = 0;
        } else {
            count = OfficeTextUtil.buildSelectedContactIds(selectedContacts, shareHelper, MainApplication.contactId).length;
        }
        if (count == 0) {
            DialogUtils.showToast(context, "\u8bf7\u9009\u62e9\u8054\u7cfb\u4eba");
        } else if (msgType != 1 && msgType != 3 || count <= 50) {
            if (msgType == 4 && count > 50) {
                DialogUtils.showToast(context, "\u4e00\u6b21\u4e0d\u80fd\u8d85\u8fc750\u4eba,\u8bf7\u91cd\u65b0\u9009\u62e9\uff01");
            } else if (msgType == 7 && count > 100) {
                DialogUtils.showToast(context, "\u7fa4\u6210\u5458\u4e0d\u80fd\u8d85\u8fc7100\u4eba,\u8bf7\u91cd\u65b0\u9009\u62e9\uff01");
            } else if (msgType == 7 && groupCount + count > 100) {
                DialogUtils.showToast(context, "\u7fa4\u6210\u5458\u4e0d\u80fd\u8d85\u8fc7100\u4eba,\u8bf7\u91cd\u65b0\u9009\u62e9\uff01");
            } else {
                // A new chat (msgType 0) allows at most 100 recipients. Adding to a temporary
                // group (msgType 6) counts its existing tempMemberNum members too.
                if (msgType == 0) {
                    if (count > 100) {
                        DialogUtils.showToast(context, "\u4e34\u65f6\u7ec4\u6210\u5458\u6570\u4e0d\u80fd\u8d85\u8fc7100\u4eba,\u8bf7\u91cd\u65b0\u9009\u62e9\uff01");
                        return;
                    }
                } else if (msgType == 6 && count + tempMemberNum > 100) {
                    DialogUtils.showToast(context, "\u4e34\u65f6\u7ec4\u6210\u5458\u6570\u4e0d\u80fd\u8d85\u8fc7100\u4eba,\u8bf7\u91cd\u65b0\u9009\u62e9\uff01");
                    return;
                }
                sendIntent = new Intent();
                if (msgType == 0) {
                    sendIntent.setClass(this, MsgChatActivity.class);
                } else {
                    // Types 4, 7 and 6 hand the list back to the caller with result code 200 and
                    // open no new screen.
                    if (msgType == 4) {
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra(Constants.contactList, selectedContacts);
                        setResult(200, intent);
                        finish();
                        return;
                    }
                    if (msgType == 7) {
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra(Constants.contactList, selectedContacts);
                        setResult(200, intent);
                        finish();
                        return;
                    }
                    if (msgType == 6) {
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra(Constants.contactList, selectedContacts);
                        setResult(200, intent);
                        finish();
                        return;
                    }
                    // A share or forward carries its payload forward, then waits for the share
                    // dialog's confirm tap instead of starting the chat screen here.
                    if (msgType == 2) {
                        sendIntent.setClass(this, MsgChatActivity.class);
                        if (isTranspond) {
                            sendIntent.putExtra("isTranspond", true);
                            sendIntent.putExtra("sendType", sendType);
                            if (sendType == 2) {
                                sendIntent.putExtra("imgPath", imgPath);
                            } else {
                                sendIntent.putExtra("fileInfo", fileSendInfo);
                            }
                        } else {
                            sendIntent.putExtra("isOneFile", isOneFile);
                            if (isOneFile) {
                                sendIntent.putExtra("shareUri", shareUri);
                            } else {
                                sendIntent.putParcelableArrayListExtra("shareUris", shareUris);
                            }
                        }
                        sendIntent.putParcelableArrayListExtra(Constants.contactList, selectedContacts);
                        sendIntent.putExtra("msg_type", msgType);
                        sendIntent.putExtra("count_contact", AppState.selectedCount);
                        showShareDialog();
                        return;
                    }
                    // Every other type, including 1 and 3, goes to the SMS screen.
                    sendIntent.setClass(this, SmsActivity.class);
                }
                sendIntent.putParcelableArrayListExtra(Constants.contactList, selectedContacts);
                sendIntent.putExtra("msg_type", msgType);
                sendIntent.putExtra("count_contact", AppState.selectedCount);
                // The message text is passed on only when it is not blank.
                if (OfficeTextUtil.isNotBlank(msgContent)) {
                    sendIntent.putExtra("msg_content", msgContent);
                }
                startActivity(sendIntent);
                finish();
            }
        } else {
            DialogUtils.showToast(context, "\u77ed\u4fe1\u63a5\u53d7\u8005\u8d85\u8fc750\u4eba,\u8bf7\u91cd\u65b0\u9009\u62e9\uff01");
        }
    }

    /**
     * Fills the share dialog with a note box, an image grid and a title naming the recipients. The
     * note is prefilled with any text the launching intent carried.
     */
    private void showShareDialog() {
        shareDialog = new Dialog(context, R.style.DelDialog);
        shareDialog.setContentView(R.layout.dialog_share);
        leaveMsgEdit = (EditText) shareDialog.findViewById(R.id.et_send_leave_msg);
        // a text shared into the app goes as the note
        leaveMsgEdit.setText(getIntent().getStringExtra(Intent.EXTRA_TEXT));
        ((TextView) shareDialog.findViewById(R.id.tv_sure)).setOnClickListener(this);
        ((TextView) shareDialog.findViewById(R.id.tv_cancel)).setOnClickListener(this);
        NineGridImageView gridImage = (NineGridImageView) shareDialog.findViewById(R.id.img_nine);
        TextView nameText = (TextView) shareDialog.findViewById(R.id.tv_name);
        nineGridIds = new ArrayList<Long>();
        imageAdapter = new ImageLoader<Long>() {
            @Override
            public void bindImage(Context context, ImageView view, Long id) {
                view.setImageBitmap(app.getBitmapFromMemCache(id.longValue()));
            }
        };
        // expandSelected rewrites selectedContacts in place. That is the same list object as
        // checkedSelected, so getMemberIds below sees the expanded members.
        expandSelected(selectedContacts);
        String[] ids = ListUtil.removeDuplicates(getMemberIds(checkedSelected));
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].contains("_")) {
                // Each id keeps the part after the underscore as the grid key. For example, "3_42"
                // yields 42, and images are fetched from the memory cache by that id.
                nineGridIds.add(Long.valueOf(Long.parseLong(ids[i].split("_")[1])));
            }
        }
        // The flag passed to getContactNames is true only when exactly two distinct ids remain.
        boolean isTwo = ids.length == 2;
        shareTitle = shareHelper.getContactNames(ids, isTwo, MainApplication.contactId);
        nameText.setText(shareTitle);
        gridImage.setVisibility(View.VISIBLE);
        gridImage.setAdapter(imageAdapter);
        gridImage.setImagesData(nineGridIds);
        shareDialog.show();
    }

    /**
     * Routes taps on the header, entries, tabs, path bar and share dialog by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_activity_left:
            case R.id.rl_left:
                goBack();
                break;
            // searchScope must be set before switchTab(2) so the enterprise roots are chosen. The
            // enterprise root, id 1, is then pushed as the first path entry.
            case R.id.ll_ent_name_layout:
                {
                    searchScope = 1;
                    switchTab(2);
                    deptPath.add(new Department(1L, entName));
                    chooseContactLayout.setVisibility(View.GONE);
                    listViewLayout.setVisibility(View.VISIBLE);
                    selectedBtn.setVisibility(View.VISIBLE);
                    viewLine.setVisibility(View.VISIBLE);
                    titleText.setText(entName);
                    currentDeptId = 1L;
                    break;
                }
            // The path is cleared so that goBack reaches the frequent-mode branch. Search is
            // hidden while this list is open.
            case R.id.ll_frequently_contact_layout:
                chooseContactLayout.setVisibility(View.GONE);
                topDeptLayout.setVisibility(View.GONE);
                listViewLayout.setVisibility(View.VISIBLE);
                selectedBtn.setVisibility(View.VISIBLE);
                viewLine.setVisibility(View.VISIBLE);
                deptPath.clear();
                frequentMode = true;
                titleText.setText("\u5e38\u7528\u8054\u7cfb\u4eba");
                searchLayout.setVisibility(View.GONE);
                showFrequentContacts();
                break;
            // Mirrors the enterprise entry, but for the partner tree rooted at id 10000.
            case R.id.ll_partner_layout:
                {
                    searchScope = 2;
                    switchTab(2);
                    String phoneBookName = getString(R.string.ent_phone_book);
                    deptPath.add(new Department(10000L, phoneBookName));
                    chooseContactLayout.setVisibility(View.GONE);
                    listViewLayout.setVisibility(View.VISIBLE);
                    selectedBtn.setVisibility(View.VISIBLE);
                    viewLine.setVisibility(View.VISIBLE);
                    titleText.setText(phoneBookName);
                    currentDeptId = 10000L;
                    break;
                }
            // Switches to the all-contacts search scope and shows the chooser entries. chooseTab
            // becomes 3, not 2, so the test passes again on a later tap.
            case R.id.ry_tab_group_two:
                if (chooseTab != 2) {
                    deptPath.clear();
                    searchScope = 4;
                    chooseTab = 3;
                    switchTab(2);
                    chooseContactLayout.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.VISIBLE);
                    listViewLayout.setVisibility(View.GONE);
                    selectedBtn.setVisibility(View.GONE);
                    viewLine.setVisibility(View.GONE);
                }
                break;
            // The path bar is hidden on each tap. The personal list is rebuilt only when coming
            // from another tab.
            case R.id.ry_tab_person_two:
                topDeptLayout.setVisibility(View.GONE);
                if (chooseTab != 1) {
                    chooseTab = 1;
                    searchScope = 3;
                    switchTab(chooseTab);
                    chooseContactLayout.setVisibility(View.GONE);
                    listViewLayout.setVisibility(View.VISIBLE);
                    selectedBtn.setVisibility(View.VISIBLE);
                    viewLine.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_activity_right:
                confirmSelection();
                break;
            case R.id.tv_cancel:
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                    shareDialog = null;
                }
                break;
            // Jumps to the level shown in the first path text. With a path of A, B, C, D it shows
            // B, so two entries are removed and B becomes current. With two entries it returns to
            // the root.
            case R.id.tv_dept_name1:
                if (deptPath.size() == 2) {
                    deptPath.remove(1);
                    titleText.setText(deptNameText1.getText().toString());
                } else if (deptPath.size() >= 3) {
                    if (deptPath.size() == 3) {
                        titleText.setText(deptNameText1.getText().toString());
                    } else {
                        titleText.setText(deptNameText1.getText().toString() + "\u25b2");
                    }
                    deptPath.remove(deptPath.size() - 1);
                    deptPath.remove(deptPath.size() - 1);
                }
                currentDeptId = deptPath.get(deptPath.size() - 1).get_id();
                updateDeptPathBar();
                showChildDepts(currentDeptId);
                break;
            // Jumps one level up to the entry shown in the second path text. With exactly two
            // entries this text is not clickable.
            case R.id.tv_dept_name2:
                if (deptPath.size() >= 3) {
                    deptPath.remove(deptPath.size() - 1);
                    titleText.setText(deptNameText2.getText().toString() + "\u25b2");
                }
                currentDeptId = deptPath.get(deptPath.size() - 1).get_id();
                updateDeptPathBar();
                showChildDepts(currentDeptId);
                break;
            // sendIntent was built in the msgType 2 branch of confirmSelection. The stacked
            // activities are finished before it starts, and the note is added only when it is not
            // blank.
            case R.id.tv_sure:
                setResult(200);
                ActivityStackManager.getInstance().finishAll();
                if (OfficeTextUtil.isNotBlank(leaveMsgEdit.getText().toString())) {
                    sendIntent.putExtra("leaveMsg", leaveMsgEdit.getText().toString());
                }
                startActivity(sendIntent);
                shareDialog.dismiss();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Order matters here. The DAOs, the list and the preferences must exist before initView reads
     * "entName" and builds adapters. initIntentData must come last because it uses those views and
     * adapters.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.choose_contact);
        deptDao = new DepartmentDao(context);
        frequentLoader = new ContactDao(context);
        allPersonList = new ArrayList<PerContact>();
        prefs = getSharedPreferences("config", MODE_PRIVATE);
        ActivityStackManager.getInstance().pushActivity(this);
        frequentContacts = new ArrayList<GrpContact>();
        registerCountReceiver();
        initView();
        initIntentData();
    }

    /**
     * Drops the list references, clears the shared selection, and unregisters the receiver that
     * onCreate registered.
     */
    @Override
    protected void onDestroy() {
        currentDepts = null;
        allPersonList = null;
        personList = null;
        checkedSelected = null;
        deptPath = null;
        grpContacts = null;
        clearSelection();
        selectedResults = null;
        unregisterReceiver(countReceiver);
        ActivityStackManager.getInstance().popActivity(this);
        super.onDestroy();
    }

    /**
     * Toggles the tapped entry through its adapter. A department tap opens it instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.contact_list:
                {
                    PerContact item = (PerContact) personAdapter.getItem(position);
                    personAdapter.doCheck(item.getContact_id(), position);
                    personAdapter.notifyDataSetChanged();
                    break;
                }
            case R.id.contacts_list:
                {
                    GrpContact item = (GrpContact) frequentAdapter.getItem(position);
                    frequentAdapter.doCheck(item, position);
                    frequentAdapter.notifyDataSetChanged();
                    break;
                }
            case R.id.dept_list:
                {
                    Department item = (Department) deptAdapter.getItem(position);
                    // openDept reads currentDeptId, so it must be set first. The path entry is
                    // pushed after the children or members are shown.
                    currentDeptId = item.get_id();
                    openDept();
                    currentDeptName = item.getDeptName();
                    titleText.setText(currentDeptName);
                    deptPath.add(new Department(currentDeptId, currentDeptName));
                    updateDeptPathBar();
                    break;
                }
            case R.id.grp_contact_list:
                {
                    GrpContact item = (GrpContact) grpContactAdapter.getItem(position);
                    grpContactAdapter.doCheck(item, position);
                    grpContactAdapter.notifyDataSetChanged();
                    break;
                }
            case R.id.seleted_list:
                {
                    SelectedContact item = (SelectedContact) selectedAdapter.getItem(position);
                    selectedAdapter.doCheck(item, position);
                    selectedAdapter.notifyDataSetChanged();
                    break;
                }
            default:
                break;
        }
    }

    /**
     * The back key goes through the same stepwise undo as the header back button and is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            goBack();
            return true;
        }
        // Other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Records this activity as the stack manager's current context each time it resumes.
        super.resumeAndCheck(1);
        ActivityStackManager.getInstance().setContext(this);
    }

    /**
     * Updates the selected-count label whenever a matching broadcast arrives.
     */
    public class CountSelectedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.melbevex.gx.ipioffice.action_count_selected")) {
                // The count defaults to 0 when the broadcast carries no "count" extra.
                selectedCount = intent.getIntExtra("count", 0);
                selectedBtn.setText("\u5df2\u9009(" + selectedCount + ")\u4eba");
            }
        }

    }
}
