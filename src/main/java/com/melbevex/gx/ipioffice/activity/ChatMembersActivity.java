/*
 * Settings screen for one conversation, either a single chat or a temporary discussion group. It
 * shows the member grid, the name, the pin and do-not-disturb switches, clear history, the QR code
 * and exit. onCreate creates the DAOs, then setAction reads the intent extras and loads and
 * de-duplicates the members, then initViews binds the views. Adding members starts at the grid's
 * last cell and goes to ChooseContactActivity. onActivityResult expands departments, filters by
 * permission and removes ids already in recipientIds, then msgChat picks one of three paths: open
 * a new chat, add locally, or send a TempGroupChangeReq over the WebSocket. Socket replies arrive
 * in onResult, which uses actionType and newName1 to know which request is pending. Broadcasts
 * keep other screens in step, and MemberListReceiver reacts to outside changes.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.PartGroupMemberAdapter;
import com.melbevex.gx.ipioffice.constants.Constants;
import com.melbevex.gx.ipioffice.base.BaseActivity;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.DepartmentDao;
import com.melbevex.gx.ipioffice.dao.GroupContactDao;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.dialog.OkCancelDialog;
import com.melbevex.gx.ipioffice.model.Chat;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.model.SelectedContact;
import com.melbevex.gx.ipioffice.model.TranObject;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.net.ResultCallback;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.NetworkUtil;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.gx.ipioffice.util.SequenceGenerator;
import com.melbevex.gx.ipioffice.util.ListUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.txl.protocol.message.group.TempGroupChange;
import com.melbevex.txl.protocol.message.group.TempGroupChangeInfoRsp;
import com.melbevex.txl.protocol.message.group.TempGroupChangeReq;
import com.melbevex.txl.protocol.message.group.TempGroupChangeRsp;
import com.melbevex.txl.protocol.message.group.TempGroupInfoChange;
import com.melbevex.txl.protocol.message.group.TempGroupInfoChangeReq;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatMembersActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback {

    private TextView tvGroupName, tvGroupMemberCount;
    private CheckBox cbMsgChatNoDisturbing, cbMsgChatSetTop;
    /**
     * Both start from intent extras and are flipped locally by onClick, which writes each change
     * to MessageDao before updating the checkbox.
     */
    private boolean isDisturbing, isStick;
    /**
     * 1 means the group name is built from member names and is rebuilt when members are added; 2
     * means a custom name, set after a successful rename, which addMember leaves unchanged.
     */
    private int nameType;
    private GridView memberGridView;
    private Dialog renameDialog;
    private EditText etName;
    private PartGroupMemberAdapter groupMemberAdapter;
    /**
     * memberList is the list the grid adapter shows. filterMemberList is scratch space for the
     * permission filter and is cleared after each use.
     */
    private ArrayList<SelectedContact> memberList, filterMemberList;
    private GroupContactDao groupNameHelper;
    private MessageDao dataManager;
    private DepartmentDao deptHelper;
    private String discussionName, conversationId;
    /**
     * Member ids in "type_id" form; addMember appends new contacts as "3_" plus the numeric id,
     * and handleNewMemberIds compares against these strings exactly.
     */
    private String[] recipientIds;
    /**
     * The -1 default is always replaced in setAction, whose intent default is 0; 0 is treated as
     * "no manager".
     */
    private long managerId = -1L, currentUserId;
    private boolean isManager; // 是否为讨论组管理员
    private WebSocketManager socketConnection;
    /**
     * Each loading dialog belongs to one kind of request (add members, exit, rename) and is
     * dismissed by the matching branch of onResult.
     */
    private DataLoadingDialog dataLoadingDialog, exitDialog, renameDataLoadingDialog;
    private OkCancelDialog okCancelDialog;
    /**
     * Numeric ids of contacts that are not yet members, filled by handleNewMemberIds and read by
     * msgChat, addMember and the add request.
     */
    private int[] newMember;
    private int uid;
    private boolean isSingleChat;
    /**
     * Filled from the "canRename" extra; when true, initViews hides the QR code row and onClick
     * does not open the rename dialog.
     */
    private boolean readOnly = false;
    /**
     * Whether the conversation already has stored messages; this picks between a server round trip
     * and a purely local update when members are added or the user exits.
     */
    private boolean hasChat = false;
    private MainApplication instance;
    /**
     * Contacts resolved for the ids newly added, set in handleNewMemberIds and filtered again
     * before they are appended to the displayed list.
     */
    private ArrayList<SelectedContact> tmps = new ArrayList<SelectedContact>();
    /**
     * Scratch object that getSubDeptMembers1 reassigns for each contact it builds.
     */
    private SelectedContact tmp = null;
    private RelativeLayout rlMembers, rlGroupName;
    private TempGroupChangeReq tempGroupChangeReq;
    private TempGroupInfoChangeReq tempRoomChangeInfoReq;
    private LinearLayout layoutGV;
    private MemberListReceiver memberListReceiver;

    /**
     * 初始化视图
     */
    private void initViews() {
        initBackButton().setOnClickListener(this);
        RelativeLayout rlLeft = (RelativeLayout) findViewById(R.id.rl_left);
        rlLeft.setOnClickListener(this);
        TextView tvActivityTitle = (TextView) findViewById(R.id.tv_activity_title);
        rlGroupName = (RelativeLayout) findViewById(R.id.rl_discussion_group_name);
        rlGroupName.setOnClickListener(this);
        tvGroupName = (TextView) findViewById(R.id.tv_discussion_group_name);
        tvGroupName.setText(discussionName);
        View lineViewName = findViewById(R.id.line_1);
        View lineViewMemberCount1 = findViewById(R.id.line_2);
        View lineViewMemberCount2 = findViewById(R.id.line_3);
        View lineViewClean = findViewById(R.id.line_4);
        View lineViewHistory = findViewById(R.id.line_5);
        TextView btExit = (TextView) findViewById(R.id.bt_exit_discussion_group);
        btExit.setOnClickListener(this);
        // A single chat has no name, exit button or separator lines, so these rows are hidden; the
        // other branch makes them visible again.
        if (isSingleChat) {
            tvActivityTitle.setText(getString(R.string.signle_temp_group_title));
            rlGroupName.setVisibility(View.GONE);
            btExit.setVisibility(View.GONE);
            lineViewName.setVisibility(View.GONE);
            lineViewMemberCount1.setVisibility(View.GONE);
            lineViewMemberCount2.setVisibility(View.GONE);
            lineViewClean.setVisibility(View.GONE);
            lineViewHistory.setVisibility(View.GONE);
        } else {
            tvActivityTitle.setText(getString(R.string.discussion_group_members_list));
            rlGroupName.setVisibility(View.VISIBLE);
            btExit.setVisibility(View.VISIBLE);
            lineViewName.setVisibility(View.VISIBLE);
            lineViewMemberCount1.setVisibility(View.VISIBLE);
            lineViewMemberCount2.setVisibility(View.VISIBLE);
            lineViewClean.setVisibility(View.VISIBLE);
            lineViewHistory.setVisibility(View.VISIBLE);
        }
        tvGroupMemberCount = (TextView) findViewById(R.id.tv_discussion_group_member_count);
        tvGroupMemberCount.setText("" + memberList.size());
        layoutGV = (LinearLayout) findViewById(R.id.ll_gv);
        // The grid box height depends on the member count: fewer than five members get 85dp, five
        // or more get twice that. For example, 4 members give 85dp and 6 members give 170dp.
        // addMember and refreshMembers repeat the same rule.
        if (memberList.size() < 5) {
            layoutGV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 85.0F)));
        } else {
            layoutGV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2 * AppUtils.dpToPx(context, 85.0F)));
        }
        memberGridView = (GridView) findViewById(R.id.gv_discussion_group_member);
        memberGridView.setOnItemClickListener(this);
        memberGridView.setAdapter(groupMemberAdapter);
        rlMembers = (RelativeLayout) findViewById(R.id.rl_discussion_group_members);
        rlMembers.setOnClickListener(this);
        LinearLayout llMsgChatSetTop = (LinearLayout) findViewById(R.id.ll_msg_chat_set_top);
        llMsgChatSetTop.setOnClickListener(this);
        cbMsgChatSetTop = (CheckBox) findViewById(R.id.cb_msg_chat_set_top);
        cbMsgChatSetTop.setChecked(isStick);
        LinearLayout llMsgChatNoDisturbing = (LinearLayout) findViewById(R.id.ll_msg_chat_no_disturbing);
        llMsgChatNoDisturbing.setOnClickListener(this);
        cbMsgChatNoDisturbing = (CheckBox) findViewById(R.id.cb_msg_chat_no_disturbing);
        cbMsgChatNoDisturbing.setChecked(isDisturbing);
        LinearLayout llCleanMsgChat = (LinearLayout) findViewById(R.id.ll_clean_msg_chat);
        llCleanMsgChat.setOnClickListener(this);
        LinearLayout llTmpRoomQrCode = (LinearLayout) findViewById(R.id.ll_temp_group_qrcode);
        llTmpRoomQrCode.setOnClickListener(this);
        View lineView5 = findViewById(R.id.line_qrcode);
        // A conversation id containing "_" is treated as a single chat throughout this class, the
        // same test setAction uses for isSingleChat.
        if (readOnly || conversationId.contains("_")) {//只读或单聊时隐藏二维码
            llTmpRoomQrCode.setVisibility(View.GONE);
            lineView5.setVisibility(View.GONE);
        } else {
            llTmpRoomQrCode.setVisibility(View.VISIBLE);
            lineView5.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 从消息页跳通讯录
     */
    private void openContactDetail(long contactId, long deptId, int openAccount) {
        // src_type 2 tells PhoneDetailActivity that it was opened from the chat side.
        Intent intent = new Intent();
        intent.putExtra("raw_contact_id", contactId);
        intent.putExtra("dept_id", deptId);
        intent.putExtra("account_status", openAccount);
        intent.putExtra("src_type", 2);
        intent.setClass(context, PhoneDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Depth-first walk of the department tree: it appends the children of deptId to deptIds, then
     * recurses into each child. The starting department itself is never added. For example, with
     * dept 1 having children 2 and 3 and dept 2 having child 4, the result is [2, 3, 4].
     */
    private void saveSubDeptId(long deptId, List<Long> deptIds, List<Long> cDeptIds) {
        List<Long> child = deptHelper.getChildIds(deptId);
        if (child != null && child.size() > 0) {
            deptIds.addAll(child);
            for (int i = 0; i < child.size(); i++) {
                saveSubDeptId(child.get(i), deptIds, child);
            }
        }
    }

    /**
     * Rejects names containing any of ! * ' " < > = @; onClick runs this after the empty and
     * length checks.
     */
    private boolean containSpecialChar(String name) {
        return name.contains("!") || name.contains("*") || name.contains("'") || name.contains("\"") || name.contains("<") || name
                .contains(">") || name.contains("=") || name.contains("@");
    }

    /**
     * Turns picked contacts into member ids that are not yet in the group. Each pick becomes
     * "3_contactId" or "1_deptId", and a department wins if both are set because it is assigned
     * second. MessageDao resolves these for the current user, then ids already in recipientIds are
     * dropped. For example, a resolved ["3_12","3_40"] with "3_12" already a member leaves
     * ["3_40"], which returns [40]. The result is null for a null or empty input and an empty
     * array when every id already exists.
     */
    private int[] handleNewMemberIds(ArrayList<SelectedContact> newMemberList) {
        String newSelectedStr[] = null;
        int[] newMemberIds = null;
        if (newMemberList != null && newMemberList.size() > 0) {
            String newSelectedIds[] = new String[newMemberList.size()];
            for (int i = 0; i < newMemberList.size(); i++) {
                SelectedContact contact = newMemberList.get(i);
                // If both ids are 0 this slot stays null before it is passed to
                // resolveRecipientIds.
                if (contact.selected_contact_id != 0) {
                    newSelectedIds[i] = "3_" + contact.selected_contact_id;
                }
                if (contact.selected_dept_id != 0) {
                    newSelectedIds[i] = "1_" + contact.selected_dept_id;
                }
            }
            String result[] = dataManager.resolveRecipientIds(newSelectedIds, currentUserId);
            ArrayList<String> list = new ArrayList<String>();
            boolean isExist = false;
            for (int j = 0; j < result.length; j++) {
                isExist = false;
                for (int k = 0; k < recipientIds.length; k++) {
                    String memberIdInDb = recipientIds[k];
                    if (memberIdInDb.equals(result[j])) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    list.add(result[j]);
                }
            }
            // tmps is replaced here so that msgChat and addMember later show exactly the contacts
            // behind the returned ids.
            tmps = dataManager.getSelectedContacts(list.toArray(new String[list.size()]));
            newSelectedStr = new String[list.size()];
            list.toArray(newSelectedStr);
            newMemberIds = new int[newSelectedStr.length];
            for (int i = 0; i < newSelectedStr.length; i++) {
                String[] tmp = newSelectedStr[i].split("_");
                // The id is the part after the first "_"; parseInt throws if that part is not a
                // decimal int.
                newMemberIds[i] = Integer.parseInt(tmp[1]);
            }
        }
        return newMemberIds;
    }

    /**
     * Expands the picked entries into single contacts. Contacts pass through unchanged. A
     * department takes the cached contact list for that exact id if one exists; otherwise it
     * gathers the contacts of every descendant department found by saveSubDeptId. Duplicates are
     * not removed here; the id comparison in handleNewMemberIds filters out existing members
     * later.
     */
    private ArrayList<SelectedContact> getSubDeptMembers1(ArrayList<SelectedContact> list) {
        ArrayList<SelectedContact> tmpList = new ArrayList<SelectedContact>();
        for (int i = 0, size = list.size(); i < size; i++) {
            SelectedContact contact = list.get(i);
            if (contact.selected_contact_id != 0) {
                tmp = new SelectedContact();
                tmp.openLev = contact.openLev;
                tmp.openAccount = contact.openAccount;
                // The contact itself is added, not the tmp built just above.
                tmpList.add(contact);
            } else if (contact.selected_dept_id != 0) {
                // The cache map is keyed by department id; a null entry means no direct list is
                // cached, which triggers the descendant walk below.
                List<GrpContact> memberList = instance.getDeptContactMap().get(contact.selected_dept_id);
                if (memberList != null) {
                    for (int j = 0; j < memberList.size(); j++) {
                        GrpContact grpContact = memberList.get(j);
                        tmp = new SelectedContact();
                        tmp.selected_contact_id = grpContact.get_id();
                        tmp.selected_contact_name = grpContact.getName();
                        tmp.selected_position = grpContact.getPosition();
                        tmp.openLev = grpContact.getOpenLev();
                        tmp.openAccount = grpContact.getOpenAccount();
                        tmpList.add(tmp);
                    }
                } else {
                    List<Long> deptIds = new ArrayList<>();
                    ArrayList<Long> child = new ArrayList<Long>();
                    List<GrpContact> contactList = new ArrayList<GrpContact>();
                    saveSubDeptId(contact.selected_dept_id, deptIds, child);
                    for (int j = 0; j < deptIds.size(); j++) {
                        List<GrpContact> department = instance.getDeptContactMap().get(deptIds.get(j));
                        if (department != null) {
                            contactList.addAll(department);
                        }
                    }
                    for (int j = 0; j < contactList.size(); j++) {
                        GrpContact model = contactList.get(j);
                        tmp = new SelectedContact();
                        tmp.selected_contact_id = model.get_id();
                        tmp.selected_contact_name = model.getName();
                        tmp.selected_position = model.getPosition();
                        tmp.openLev = model.getOpenLev();
                        tmp.openAccount = model.getOpenAccount();
                        tmpList.add(tmp);
                    }
                }
            }
        }
        return tmpList;
    }

    private void setAction() {
        currentUserId = MainApplication.contactId;
        filterMemberList = new ArrayList<SelectedContact>();
        Intent intent = getIntent();
        if (intent != null) {
            discussionName = intent.getStringExtra("groupName");
            // The defaults apply when an extra is absent: nameType 1 (generated name), uid 0, not
            // pinned, not muted and not read-only.
            nameType = intent.getIntExtra("nameType", 1);
            recipientIds = (String[]) intent.getSerializableExtra("recipientIds");
            managerId = intent.getLongExtra("managerId", 0);
            conversationId = intent.getStringExtra("conversationId");
            uid = intent.getIntExtra("uid", 0);
            isStick = intent.getBooleanExtra("isStick", false);
            isDisturbing = intent.getBooleanExtra("isDisturbing", false);
            readOnly = intent.getBooleanExtra("canRename", false);
            // conversationId must be present here; its "_" marks a single chat, as in initViews.
            if (conversationId.contains("_")) {
                isSingleChat = true;
            } else {
                isSingleChat = false;
            }
        }
        // The user is a manager only when a non-zero managerId matches the logged-in contact id.
        if (managerId != 0 && currentUserId == managerId) {
            isManager = true;
        } else {
            isManager = false;
        }
        memberList = dataManager.getSelectedContacts(recipientIds);
        // De-duplicating must happen before the adapter wraps memberList, because removeDuplicate
        // edits the list in place.
        removeDuplicate(); // 去除群组成员中key相同的成员，并拼接其所在部门的名字供显示。
        groupMemberAdapter = new PartGroupMemberAdapter(this, memberList, instance);
        socketConnection = WebSocketManager.getInstance();
        // Registers this activity for socket results delivered to onResult; onDestroy removes it.
        socketConnection.addListener(this);
        hasChat = dataManager.hasMessages(uid);
    }

    /**
     * Listens for member list refreshes and "all members deleted"; the receiver is unregistered in
     * onDestroy.
     */
    private void registerBoradcastReceiver() {
        memberListReceiver = new MemberListReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.melbevex.gx.ipioffice.action_update_member_list");
        filter.addAction("com.melbevex.gx.ipioffice.action_delete_all_member");
        AppUtils.registerPrivateReceiver(this, memberListReceiver, filter);
    }

    /**
     * 重命名请求
     */
    private void renameRequest() {
        hideKeyboard();
        dissmissDialogAndRemoveObj();
        // Nothing is sent when the text equals the current name; the dialog is still closed above.
        if (!etName.getText().toString().equals(discussionName)) {
            String newName = etName.getText().toString();
            // The reply arrives asynchronously in onResult (code 33062), so the requested name is
            // kept here until it is confirmed.
            newName1 = newName;
            if (socketConnection.ensureConnected()) {
                // One sequence id goes to the change entry and a separate one to the request
                // envelope.
                int seq = SequenceGenerator.getInstance().nextId();
                TempGroupInfoChange change = new TempGroupInfoChange();
                change.setSeq(seq);
                change.setConversationId(conversationId);
                change.setRecipientIds(recipientIds);
                change.setSenderId((int) currentUserId);
                change.setImGroupName(newName);
                tempRoomChangeInfoReq = new TempGroupInfoChangeReq(294);
                List<TempGroupInfoChange> changeList = new ArrayList<TempGroupInfoChange>();
                changeList.add(change);
                tempRoomChangeInfoReq.setSeq(SequenceGenerator.getInstance().nextId());
                tempRoomChangeInfoReq.setToken(0);
                tempRoomChangeInfoReq.setList(changeList);
                // Shown before sending so that onResult always has a dialog to dismiss when the
                // rename reply arrives.
                renameDataLoadingDialog = new DataLoadingDialog(this, "提交信息中，请稍后", false);
                renameDataLoadingDialog.show();
                socketConnection.sendText(new Gson().toJson(tempRoomChangeInfoReq));
            } else {
                Toast.makeText(context, "连不上服务器,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 去除重复成员
     */
    private void removeDuplicate() {
        // Merges entries that share a positive contact id: the first stays, the department names
        // of later copies are joined onto it, and the copies are removed. For example, [A(deptX),
        // B, A(deptY)] becomes [A(deptX,deptY), B]. Entries with id 0 or less are never merged.
        Map<Long, SelectedContact> hashMap = new HashMap<Long, SelectedContact>();
        for (int i = 0; i < memberList.size(); i++) {
            SelectedContact c = memberList.get(i);
            if (c.selected_contact_id > 0) {
                SelectedContact tmp = hashMap.get(c.selected_contact_id);
                if (tmp == null) {
                    hashMap.put(c.selected_contact_id, c);
                } else {
                    tmp.selected_dept_name = tmp.selected_dept_name + "," + c.selected_dept_name;
                    memberList.remove(i);
                    // Steps the index back after remove so the element that moved into slot i is
                    // still checked.
                    i--;
                }
            }
        }
        hashMap.clear();
    }

    /**
     * 弹出重命名dialog
     */
    private void showRenameDialog() {
        renameDialog = new Dialog(context, R.style.DelDialog);
        renameDialog.setContentView(R.layout.dialog_temp_group_name);
        etName = (EditText) renameDialog.findViewById(R.id.et_name);
        etName.setText(discussionName);
        // Places the cursor after the current name.
        etName.setSelection(discussionName.length());
        TextView tvYes = (TextView) renameDialog.findViewById(R.id.tv_yes);
        TextView tvNo = (TextView) renameDialog.findViewById(R.id.tv_no);
        ImageView ivClean = (ImageView) renameDialog.findViewById(R.id.iv_clean);
        tvYes.setOnClickListener(this);
        tvNo.setOnClickListener(this);
        ivClean.setOnClickListener(this);
        renameDialog.show();
    }

    /**
     * 关闭重命名Dialog
     */
    private void dissmissDialogAndRemoveObj() {
        // The field is set to null so that a later call does nothing until showRenameDialog builds
        // a new dialog.
        if (renameDialog != null && renameDialog.isShowing()) {
            renameDialog.dismiss();
            renameDialog = null;
        }
    }

    /**
     * Rename value waiting for confirmation, read by the 33062 branch of onResult.
     */
    private String newName1;

    /**
     * 点击退出
     */
    private void showExistDialog() {
        okCancelDialog = new OkCancelDialog(this, "确定要退出讨论组吗?", "确定", "取消");
        okCancelDialog.show();
        okCancelDialog.setCanceledOnTouchOutside(true);
        okCancelDialog.setListener(new OkCancelDialog.OkCancelListener() {

            @Override
            public void onConfirm() {
                okCancelDialog.dismiss();
                // With stored messages the exit goes through the server and waits for its reply;
                // without them only the local conversation is removed.
                if (hasChat) {
                    exitRequest();
                } else {
                    exitTempRoom();
                }
            }

            @Override
            public void onCancel() {
                okCancelDialog.dismiss();
            }
        });

    }

    /**
     * 点击清空消息
     */
    private void showCleanMsgDialog() {
        okCancelDialog = new OkCancelDialog(this, "确定要清空聊天记录吗?", "确定", "取消");
        okCancelDialog.show();
        okCancelDialog.setCanceledOnTouchOutside(true);
        okCancelDialog.setListener(new OkCancelDialog.OkCancelListener() {

            @Override
            public void onConfirm() {
                okCancelDialog.dismiss();
                // Clears the stored messages and the conversation's summary text, then broadcasts
                // so the message list and any open chat screen refresh.
                dataManager.clearChatMessages(uid);
                dataManager.setContent(uid, "");
                sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_update_msg_list"));
                sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_clean_msg"));
                Toast.makeText(context, "清除成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                okCancelDialog.dismiss();
            }
        });
    }

    /**
     * 退出讨论组，删除本地会话
     */
    private void exitTempRoom() {
        // Shared end step of every exit path: after a server-confirmed exit, after a confirmed
        // exit with no messages, and after the "delete all members" broadcast. It deletes the
        // local conversation, tells listeners to drop it and closes the screen.
        dataManager.deleteChat(uid, true);
        Intent temp = new Intent("com.melbevex.gx.ipioffice.action_exit_temp_group");
        sendBroadcast(temp);
        temp = new Intent("com.melbevex.gx.ipioffice.action_remove_msg_list");
        temp.putExtra("uid", uid);
        sendBroadcast(temp);
        finish();
    }

    /**
     * 添加成员并更新本地数据
     */
    private void addMember() {
        // Only contacts whose openLev is within the user's view level and whose openAccount is not
        // 3 are shown; the same filter runs in onActivityResult and msgChat.
        for (int i = 0; i < tmps.size(); i++) {
            if (instance.getViewLev() >= tmps.get(i).openLev && tmps.get(i).openAccount != 3) {
                filterMemberList.add(tmps.get(i));
            }
        }
        tmps.clear();
        tmps.addAll(filterMemberList);
        memberList.addAll(tmps);
        filterMemberList.clear();
        tvGroupMemberCount.setText("" + memberList.size());
        groupMemberAdapter.notifyDataSetChanged();
        if (memberList.size() < 5) {
            layoutGV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 85.0F)));
        } else {
            layoutGV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2 * AppUtils.dpToPx(context, 85.0F)));
        }
        // Keeps the old ids at the front and appends the new ones as "3_" ids. For example,
        // ["3_5","3_7"] plus newMember [9] gives ["3_5","3_7","3_9"].
        String result[] = new String[recipientIds.length + newMember.length];
        int y = recipientIds.length;
        for (int i = 0; i < newMember.length; i++) {
            result[y + i] = "3_" + newMember[i];
        }
        for (int i = 0; i < recipientIds.length; i++) {
            result[i] = recipientIds[i];
        }
        recipientIds = result;
        // With a generated name (type 1), the name is rebuilt from the new member set and stored;
        // with a custom name (type 2), only the members are stored.
        if (nameType == 1) {
            String name = dataManager.getContactNames(recipientIds, isSingleChat, currentUserId);
            tvGroupName.setText(name);
            dataManager.updateChatMembersByConversation(conversationId, recipientIds, name.toString());
            dataManager.updateRecentMembersAndName(uid, recipientIds, name.toString());
        } else if (nameType == 2) {
            dataManager.updateChatMembersByConversation(conversationId, recipientIds, null);
            dataManager.updateRecentMembers(uid, recipientIds);
        }
        // Sorted after the DAO writes above, which receive the unsorted array; later requests send
        // this sorted array.
        recipientIds = ListUtil.sortStrings(recipientIds);
        // When the conversation has messages, a local notice (type 6, already read) naming the
        // invited contacts is saved and sent with the update broadcast so an open chat screen can
        // show it.
        if (hasChat) {
            ArrayList<Chat> array2 = new ArrayList<Chat>();
            String name = groupNameHelper.getNamesByIds(newMember);
            Chat chat = new Chat();
            chat.setIsRead(1);
            chat.setType(6);
            chat.setContent("您邀请" + name + "加入讨论组");
            chat.setId(uid);
            chat.setCid(0L);
            chat.setName(name);
            chat.setSeq(1);
            chat.setTbId(uid);
            chat.setDate(OfficeTextUtil.formatTimestamp(System.currentTimeMillis(), "yyMMddHHmmss"));
            chat.setIsCome(1);
            array2.add(chat);
            dataManager.saveChatList(uid, array2);
            Intent temp = new Intent("com.melbevex.gx.ipioffice.action_update_temp_group");
            temp.putExtra("chatList", array2);
            sendBroadcast(temp);
        } else {
            sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_update_temp_group"));
        }
        sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_update_msg_list"));
    }

    /**
     * 刷新成员列表
     */
    private void refreshMembers() {
        // Reloads everything from the stored conversation, so changes made elsewhere replace the
        // local state. The count label uses recipientIds.length, and this list is not passed
        // through removeDuplicate.
        TranObject tmpObj = dataManager.getChatById(uid);
        recipientIds = tmpObj.getRecipientIds();
        discussionName = tmpObj.getName();
        nameType = tmpObj.getNameType();
        tvGroupName.setText(discussionName);
        tvGroupMemberCount.setText("" + recipientIds.length);
        memberList = dataManager.getSelectedContacts(recipientIds);
        groupMemberAdapter.updateList(memberList);
        if (memberList.size() < 5) {
            layoutGV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 85.0F)));
        } else {
            layoutGV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2 * AppUtils.dpToPx(context, 85.0F)));
        }
    }

    /**
     * 选择要添加的成员
     */
    private void chooseContact() {
        Intent intent = new Intent(this, ChooseContactActivity.class);
        intent.putExtra("choose_type", 2);
        intent.putExtra("msg_type", 6);
        intent.putExtra(Constants.chooseLimitFlag, false);
        intent.putExtra("temp_member_number", memberList.size());
        intent.putExtra("isMsgChoose", true);
        // Request code 1 is the one onActivityResult handles; the current member count goes to the
        // picker.
        startActivityForResult(intent, 1);
    }

    /**
     * 跳转到成员列表
     */
    private void memberList() {
        Intent intent = new Intent(this, TempGroupMembersActivity.class);
        intent.putExtra("memberList", memberList);
        intent.putExtra("isManager", isManager);
        intent.putExtra("managerId", managerId);
        intent.putExtra("conversationId", conversationId);
        intent.putExtra("memberIds", recipientIds);
        intent.putExtra("nameType", nameType);
        intent.putExtra("groupName", discussionName);
        intent.putExtra("uid", uid);
        // flag is set to 0 by the click handler before this call.
        intent.putExtra("flag", flag);
        startActivity(intent);
    }

    /**
     * Kind of change request in progress: 1 adds members, 3 exits. onResult reads it to route the
     * shared 33043 reply.
     */
    private int actionType;

    /**
     * 发送退出讨论组请求
     */
    private void exitRequest() {
        // Exit is a type 3 change whose only target is the user's own id, sent in a 275 request
        // envelope.
        actionType = 3;
        int seq = SequenceGenerator.getInstance().nextId();
        TempGroupChange tempGroupChange = new TempGroupChange();
        tempGroupChange.setSeq(seq);
        tempGroupChange.setConversationId(conversationId);
        tempGroupChange.setType(actionType);
        tempGroupChange.setRecipientIds(recipientIds);
        tempGroupChange.setTargetId(new int[]{(int) currentUserId});
        tempGroupChange.setSenderId((int) currentUserId);
        tempGroupChange.setImGroupName(discussionName);
        tempGroupChange.setImGroupNameType(nameType);
        tempGroupChangeReq = new TempGroupChangeReq(275);
        List<TempGroupChange> changeList = new ArrayList<TempGroupChange>();
        changeList.add(tempGroupChange);
        tempGroupChangeReq.setList(changeList);
        tempGroupChangeReq.setSeq(SequenceGenerator.getInstance().nextId());
        if (socketConnection.ensureConnected()) {
            exitDialog = new DataLoadingDialog(this, "正在退出讨论组", false);
            exitDialog.show();
            // The dialog can be cancelled, but a reply arriving later is still handled by
            // onResult.
            exitDialog.setCancelable(true);
            tempGroupChangeReq.setToken(0);
            socketConnection.sendText(new Gson().toJson(tempGroupChangeReq));
        } else {
            Toast.makeText(this, "连不上服务器,请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

    // 单聊转为新的聊天，或向讨论组添加成员
    private void msgChat() {
        // Adding people to a single chat does not change it; it opens a new chat with the current
        // members plus the permitted new contacts, and closes the current message screen and this
        // one.
        if (conversationId.contains("_") && newMember.length > 0) {
            if (instance.getMsgAct() != null) {
                instance.getMsgAct().finish();
            }
            ArrayList<SelectedContact> array = new ArrayList<SelectedContact>();
            filterMemberList = new ArrayList<>();
            array.addAll(memberList);
            for (int i = 0; i < tmps.size(); i++) {
                if (instance.getViewLev() >= tmps.get(i).openLev && tmps.get(i).openAccount != 3) {
                    filterMemberList.add(tmps.get(i));
                }
            }
            tmps.clear();
            tmps.addAll(filterMemberList);
            filterMemberList.clear();
            array.addAll(tmps);
            Intent intent = new Intent();
            intent.setClass(this, MsgChatActivity.class);
            intent.putExtra(Constants.contactList, array);
            startActivity(intent);
            finish();
        } else {
            // A group without messages is updated locally at once; otherwise a type 1 change
            // targeting newMember is sent, and addMember runs only after onResult sees a success
            // reply.
            if (!hasChat) {
                addMember();
            } else {
                actionType = 1;
                int seq = SequenceGenerator.getInstance().nextId();
                TempGroupChange tempGroupChange = new TempGroupChange();
                tempGroupChange.setSeq(seq);
                tempGroupChange.setConversationId(conversationId);
                tempGroupChange.setType(actionType);
                tempGroupChange.setRecipientIds(recipientIds);
                tempGroupChange.setTargetId(newMember);
                tempGroupChange.setSenderId((int) currentUserId);
                tempGroupChange.setImGroupName(discussionName);
                tempGroupChange.setImGroupNameType(nameType);
                tempGroupChangeReq = new TempGroupChangeReq(275);
                List<TempGroupChange> changeList = new ArrayList<TempGroupChange>();
                changeList.add(tempGroupChange);
                tempGroupChangeReq.setList(changeList);
                tempGroupChangeReq.setSeq(SequenceGenerator.getInstance().nextId());
                if (socketConnection.ensureConnected()) {
                    dataLoadingDialog = new DataLoadingDialog(this, "正在添加成员...", false);
                    dataLoadingDialog.show();
                    dataLoadingDialog.setCancelable(true);
                    tempGroupChangeReq.setToken(0);
                    socketConnection.sendText(new Gson().toJson(tempGroupChangeReq));
                } else {
                    Toast.makeText(this, "连不上服务器,请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // peekDecorView returns null if the window has no decor view yet, in which case nothing is
        // hidden.
        View view = this.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Passed to TempGroupMembersActivity; set to 0 before each launch.
     */
    private int flag;

    @Override
    public void onResult(int what, Object response) {
        // 33043 answers the member change request (add or exit) and 33062 answers the rename;
        // other codes sent to this listener are ignored.
        switch (what) {
            case 33043:
                TempGroupChangeRsp tempGroupChangeRsp = (TempGroupChangeRsp) response;
                // Result 1 means success. The matching loading dialog is dismissed in either case,
                // chosen by actionType.
                if (tempGroupChangeRsp.getResult() == 1) {
                    switch (actionType) {
                        case 1:
                            dataLoadingDialog.dismiss();
                            addMember();
                            break;
                        case 3:
                            exitDialog.dismiss();
                            Toast.makeText(this, "退出成功", Toast.LENGTH_SHORT).show();
                            exitTempRoom();
                            break;
                        default:
                            break;
                    }
                } else {
                    if (actionType == 1) {
                        dataLoadingDialog.dismiss();
                        Toast.makeText(this, "添加成员失败", Toast.LENGTH_SHORT).show();
                    } else if (actionType == 3) {
                        exitDialog.dismiss();
                        Toast.makeText(this, "退出讨论组失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 33062:
                TempGroupChangeInfoRsp tempGroupChangeInfoRsp = (TempGroupChangeInfoRsp) response;
                if (tempGroupChangeInfoRsp.getResult() == 1) {
                    // A successful rename switches to a custom name (type 2), so later member
                    // additions stop regenerating it.
                    nameType = 2;
                    discussionName = newName1;
                    tvGroupName.setText(discussionName);
                    dataManager.updateRecentName(discussionName, uid, 2);
                    dataManager.updateChatName(uid, discussionName, 2);
                    if (hasChat) {
                        ArrayList<Chat> array = new ArrayList<Chat>();
                        Chat chat = new Chat();
                        chat.setIsRead(1);
                        chat.setType(6);
                        chat.setContent("你修改讨论组名称为:" + discussionName);
                        chat.setId(uid);
                        chat.setCid(0L);
                        chat.setName(instance.getUserName());
                        chat.setSeq(1);
                        chat.setTbId(uid);
                        chat.setDate(OfficeTextUtil.formatTimestamp(System.currentTimeMillis(), "yyMMddHHmmss"));
                        chat.setIsCome(1);
                        array.add(chat);
                        // The rename notice is stored through insertChatWithFile, while the member
                        // notice in addMember uses saveChatList.
                        dataManager.insertChatWithFile(uid, chat, null);
                        Intent temp = new Intent("com.melbevex.gx.ipioffice.action_update_temp_group");
                        temp.putExtra("chatList", array);
                        sendBroadcast(temp);
                    } else {
                        sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_update_temp_group"));
                    }
                    sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_update_msg_list"));
                    renameDataLoadingDialog.dismiss();
                    Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                } else {
                    // On failure the label is set back to the last confirmed name.
                    tvGroupName.setText(discussionName);
                    renameDataLoadingDialog.dismiss();
                    Toast.makeText(this, "讨论组名称修改失败", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker's success code is 200; any other result, including a plain back press, is
        // ignored.
        if (resultCode == 200) {
            switch (requestCode) {
                case 1:
                    ArrayList<SelectedContact> newMemberList = data.getParcelableArrayListExtra(Constants.contactList);
                    ArrayList<SelectedContact> allMembers = getSubDeptMembers1(newMemberList);
                    // The picked list is reused to hold only the contacts that pass the permission
                    // filter, before the ids are compared against existing members.
                    newMemberList.clear();
                    for (int i = 0; i < allMembers.size(); i++) {
                        if (instance.getViewLev() >= allMembers.get(i).openLev && allMembers.get(i).openAccount != 3) {
                            newMemberList.add(allMembers.get(i));
                        }
                    }
                    allMembers.clear();
                    newMember = handleNewMemberIds(newMemberList);
                    // An empty result means every pick was already a member or was filtered out
                    // for permissions; nothing is sent.
                    if (newMember == null || newMember.length == 0) {
                        Toast.makeText(this, "您邀请的成员已经在该讨论组内或无法添加无权限未开户的联系人", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    msgChat();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_activity_left:
            case R.id.rl_left:
                finish();
                break;
            case R.id.rl_discussion_group_members:
                flag = 0;
                memberList();
                break;
            case R.id.rl_discussion_group_name:
                if (!readOnly) {
                    showRenameDialog();
                }
                break;
            case R.id.bt_exit_discussion_group:
                // Network type -1 is treated as offline, so a network dialog is shown instead of
                // the exit dialog; onItemClick does the same before adding members.
                if (NetworkUtil.getNetworkType(ChatMembersActivity.this) == -1) {
                    NetworkUtil.showNetworkDialog(ChatMembersActivity.this, getString(R.string.setnetwork));
                } else {
                    showExistDialog();
                }
                break;
            case R.id.ll_msg_chat_no_disturbing:
                // Mute is stored as 1 or 0, then the list and the chat screen are told the new
                // state.
                if (!isDisturbing) {
                    dataManager.setDisturbing(uid, 1);
                } else {
                    dataManager.setDisturbing(uid, 0);
                }
                isDisturbing = !isDisturbing;
                cbMsgChatNoDisturbing.setChecked(isDisturbing);
                sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_update_msg_list"));
                Intent intent0 = new Intent();
                intent0.setAction("com.melbevex.gx.ipioffice.action_update_disturbing_status");
                intent0.putExtra("isDisturbing", isDisturbing);
                sendBroadcast(intent0);
                break;
            case R.id.ll_msg_chat_set_top:
                // Pinning stores the current time in milliseconds as the top time, and unpinning
                // stores "0".
                if (!isStick) {
                    long currentTime = System.currentTimeMillis();
                    dataManager.setTopTime(uid, String.valueOf(currentTime));
                } else {
                    dataManager.setTopTime(uid, "0");
                }
                isStick = !isStick;
                cbMsgChatSetTop.setChecked(isStick);
                sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_update_msg_list"));
                Intent intent = new Intent();
                intent.setAction("com.melbevex.gx.ipioffice.action_update_stick_status");
                intent.putExtra("isStick", isStick);
                sendBroadcast(intent);
                break;
            case R.id.ll_clean_msg_chat:
                showCleanMsgDialog();
                break;
            case R.id.ll_temp_group_qrcode:
                Intent intent2 = new Intent();
                intent2.putExtra("groupName", discussionName);
                intent2.putExtra("recipientIds", (Serializable) recipientIds);
                intent2.putExtra("conversationId", conversationId);
                intent2.putExtra("nameType", nameType);
                intent2.putExtra("isNetGroup", false);
                intent2.setClass(context, GroupQRCodeActivity.class);
                startActivity(intent2);
                break;
            case R.id.tv_yes:
                // Checks run in order: not empty, at most 10 characters, no special character. For
                // example, "Team<1>" passes the length check but is rejected for "<".
                if (OfficeTextUtil.isEmpty(etName.getText().toString())) {
                    Toast.makeText(context, "讨论组名称不能为空", Toast.LENGTH_SHORT).show();
                } else if (etName.getText().toString().length() > 10) {
                    Toast.makeText(context, "讨论组名称长度不能超过10个字", Toast.LENGTH_SHORT).show();
                } else {
                    if (containSpecialChar(etName.getText().toString())) {
                        Toast.makeText(context, "讨论组名称不能包含特殊字符", Toast.LENGTH_SHORT).show();
                    } else {
                        renameRequest();
                    }
                }
                break;
            case R.id.tv_no:
                dissmissDialogAndRemoveObj();
                break;
            case R.id.iv_clean:
                etName.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with popActivity in onDestroy.
        ActivityStackManager.getInstance().pushActivity(this);
        setContentView(R.layout.discussion_info_layout);
        instance = (MainApplication) getApplication();
        dataManager = new MessageDao(this);
        deptHelper = new DepartmentDao(this);
        groupNameHelper = new GroupContactDao(this);
        // setAction must run before initViews, because the views read memberList,
        // discussionName and conversationId. The DAOs must exist before setAction.
        setAction();
        initViews();
        // The receiver is registered last because refreshMembers writes to views that initViews
        // creates.
        registerBoradcastReceiver();
    }

    @Override
    protected void onDestroy() {
        ActivityStackManager.getInstance().popActivity(this);
        // Stops socket replies from reaching this activity after it is destroyed.
        socketConnection.removeListener(this);
        unregisterReceiver(memberListReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PartGroupMemberAdapter adpater = (PartGroupMemberAdapter) parent.getAdapter();
        // The adapter's last position is treated as the "add member" cell; every other position is
        // a member.
        if (adpater.getCount() - 1 == position) {
            if (NetworkUtil.getNetworkType(this) == -1) {
                NetworkUtil.showNetworkDialog(this, getString(R.string.setnetwork));
            } else {
                chooseContact();
            }
        } else {
            SelectedContact contact = adpater.getItem(position);
            // Uses the full contact record for the permission check and department id; the contact
            // is not opened if it is missing or its openLev is above the user's view level.
            GrpContact model = instance.getGrpContactDao().getFullContactById(contact.selected_contact_id);
            if (model == null) {
                Toast.makeText(context, "找不到联系人", Toast.LENGTH_SHORT).show();
            } else {
                if (instance.getViewLev() < model.getOpenLev()) {
                    Toast.makeText(context, "您无权限操作!", Toast.LENGTH_SHORT).show();
                } else {
                    openContactDetail(contact.selected_contact_id, model.getDept_id(), contact.openAccount);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Uses BaseActivity's resumeAndCheck with argument 2, then makes this activity the stack
        // manager's current context.
        super.resumeAndCheck(2);
        ActivityStackManager.getInstance().setContext(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Handles outside changes: a member list update reloads the stored conversation, and "delete
     * all members" leaves the group locally through exitTempRoom.
     */
    private class MemberListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.melbevex.gx.ipioffice.action_update_member_list".equals(action)) {
                refreshMembers();
            } else if ("com.melbevex.gx.ipioffice.action_delete_all_member".equals(action)) {
                // 删除所有成员，退出讨论组
                exitTempRoom();
            }
        }
    }
}
