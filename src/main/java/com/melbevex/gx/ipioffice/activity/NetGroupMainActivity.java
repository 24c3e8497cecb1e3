/*
 * Runs a group settings screen in one of two modes, chosen by the "operation" intent extra:
 * creating a new group, or viewing and managing an existing one. onCreate loads state from the
 * intent and the local DAOs, builds the views for the current mode, and registers a receiver that
 * reloads members from the database. Create, rename, add-member, quit and dissolve each build a
 * protocol request, serialize it to JSON and send it through the shared WebSocketManager. Replies
 * come back to onResult, keyed by command id. For change replies, the type of the request stored
 * in pendingChangeReq decides which local database updates and broadcasts follow. Pin,
 * do-not-disturb and clear-chat write straight to the message DAO and broadcast so other screens
 * refresh.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import com.alibaba.fastjson.JSONObject;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.PartGroupMemberAdapter;
import com.melbevex.gx.ipioffice.constants.Constants;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.DepartmentDao;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.dao.NetGroupDao;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.dialog.OkCancelDialog;
import com.melbevex.gx.ipioffice.dialog.OkCancelDialog.OkCancelListener;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.model.NetGroup;
import com.melbevex.gx.ipioffice.model.SelectedContact;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.net.ResultCallback;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.NetworkUtil;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.gx.ipioffice.util.SequenceGenerator;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.txl.protocol.message.group.GroupCreateReq;
import com.melbevex.txl.protocol.message.group.GroupCreateRsp;
import com.melbevex.txl.protocol.message.group.GroupInfoChangeReq;
import com.melbevex.txl.protocol.message.im.Response;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 群管理界面：创建新群，或查看、管理已有的群
 */

public class NetGroupMainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback {
    /**
     * Request code for the contact chooser, used in both modes; onActivityResult acts only when it
     * arrives with result code 200.
     */
    private final int requestChooseContact = 1;// 选择人的请求码
    /**
     * Change types passed to GroupInfoChangeReq.setType; onResult compares
     * pendingChangeReq.getType() against these to choose the local follow-up after a successful
     * 33048 reply. No type 2 is sent from here.
     */
    private final int typeRename = 0; //参考协议中消息类型属性中的说明
    private final int typeAddMember = 1;
    private final int typeQuit = 3;
    private final int typeDissolve = 4;

    /**
     * List backing the member grid. In view mode it is loaded from the DAO; in create mode it is
     * rebuilt from selectedContacts after each chooser return, keeping only contacts the user may
     * see. It is also handed to the members screen as an extra.
     */
    private ArrayList<SelectedContact> members = null;// 讨论组成员
    /**
     * Scratch list used only while filtering members in onActivityResult; it is cleared after each
     * use, so it is empty between calls.
     */
    private List<SelectedContact> visibleMembers = null;// 临时存储讨论组成员可见范围列表
    /**
     * Overwritten by expandContacts for every contact it builds; it holds only the last one.
     */
    private SelectedContact tempContact = null;// 缓存的联系人,作为集合的添加对象
    /**
     * Exists only in create mode. It starts with the user's own contact and grows across repeated
     * chooser returns. It is the source of the ids sent in GroupCreateReq, including contacts that
     * are hidden from the grid.
     */
    private List<SelectedContact> selectedContacts = null;// 选人界面选中的成员
    private MainApplication app;
    private Context context;
    private ImageView backImage;
    private TextView memberCountView;// 群成员数量
    private TextView groupNameView;// 群成员名称
    private GridView memberGrid;// 部分讨论组成员
    private CheckBox stickCheck;
    private CheckBox disturbingCheck;
    private SharedPreferences prefs;
    private LinearLayout memberLayout;// GV Layout
    private EditText groupNameEdit;// 创建模式下 群名称编辑框
    private RelativeLayout groupNameLayout;// 群主模式 才能点击修改
    private String operation;
    private boolean stick;// 置顶
    private boolean disturbing;// 消息免打扰
    private int conversationId;// 会话id
    private String groupName;// 群名称
    /**
     * Holds the name sent in a rename request until a successful 33048 reply copies it into
     * groupName; on failure groupName keeps its old value.
     */
    private String pendingName;// 缓存的群名称
    private long ownContactId;// 用户联系人id
    /**
     * True only when the "operation" extra equals the create label. Mode-dependent code in setup,
     * refresh, the chooser and result handling branches on it.
     */
    boolean creating;// 是否为创建新群 主逻辑依据
    private GroupRefreshReceiver refreshReceiver;
    private NetGroupDao groupDao;
    private MessageDao conversationDao;
    private NetGroup group;
    private long managerId;
    private long groupId;
    private PartGroupMemberAdapter memberAdapter;
    private WebSocketManager netClient;
    /**
     * Last change request sent. Any later send overwrites it, so a 33048 reply is always
     * interpreted using the type of the most recent request.
     */
    private GroupInfoChangeReq pendingChangeReq;
    private boolean isManager;// 是否是讨论组管理员
    private OkCancelDialog confirmDialog;
    private DataLoadingDialog loadingDialog;
    private Dialog nameDialog;
    private EditText nameDialogEdit;
    /**
     * In view mode this is the DAO member-id count; it is passed to the chooser as "groupCount" so
     * the chooser knows the current size.
     */
    private int memberCount;// 讨论组成员数量
    private DepartmentDao deptHelper;
    /**
     * Only ever set to 0 before opening the members screen, where it is forwarded as the "flag"
     * extra.
     */
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_group_main);
        // Registers this activity with the stack manager; onDestroy pops it again.
        ActivityStackManager.getInstance().pushActivity(this);
        // Must run before initViews, which reads members, stick, disturbing, creating, isManager
        // and memberAdapter as set here.
        initData();
        initViews();
        // Registered last and unregistered in onDestroy. Its broadcasts reload members from the
        // DAO.
        registerRefreshReceiver();
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.img_activity_left);
        backImage.setImageResource(R.drawable.back);
        backImage.setOnClickListener(this);
        RelativeLayout left = (RelativeLayout) findViewById(R.id.rl_left);
        left.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.tv_activity_title);
        TextView rightView = (TextView) findViewById(R.id.tv_create_or_exit);
        rightView.setOnClickListener(this);
        memberCountView = (TextView) findViewById(R.id.tv_member_number);
        RelativeLayout membersLayout = (RelativeLayout) findViewById(R.id.rl_discussion_group_members);
        membersLayout.setOnClickListener(this);
        groupNameLayout = (RelativeLayout) findViewById(R.id.rl_net_group_name);
        groupNameView = (TextView) findViewById(R.id.tv_net_group_name);
        memberLayout = (LinearLayout) findViewById(R.id.ll_gv);// 1行<--->5个
        // Each grid row is 85dp tall and holds five members. Fewer than five members get one row;
        // five or more get a fixed two-row height. Example: 4 members gives 85dp, and 12 members
        // gives 170dp.
        if (members.size() < 5) {
            memberLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 85)));
        } else {
            memberLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 85) * 2));
        }
        memberGrid = (GridView) findViewById(R.id.gv_net_group_member);// 1行<--->5个
        memberGrid.setOnItemClickListener(this);
        memberGrid.setAdapter(memberAdapter);
        LinearLayout netGroupFunctionLayout = (LinearLayout) findViewById(R.id.ll_net_group_function);// 群功能
        ImageView gNameArrowImg = (ImageView) findViewById(R.id.iv_group_name_arrow);// 修改群名称 箭头
        groupNameEdit = (EditText) findViewById(R.id.et_net_group_name);
        LinearLayout setTopLayout = (LinearLayout) findViewById(R.id.ll_msg_chat_set_top);
        setTopLayout.setOnClickListener(this);
        stickCheck = (CheckBox) findViewById(R.id.cb_msg_chat_set_top);
        stickCheck.setChecked(stick);
        LinearLayout disturbingLayout = (LinearLayout) findViewById(R.id.ll_msg_chat_no_disturbing);
        disturbingLayout.setOnClickListener(this);
        disturbingCheck = (CheckBox) findViewById(R.id.cb_msg_chat_no_disturbing);
        disturbingCheck.setChecked(disturbing);
        LinearLayout cleanLayout = (LinearLayout) findViewById(R.id.ll_clean_msg_chat);
        cleanLayout.setOnClickListener(this);
        LinearLayout qrcodeLayout = (LinearLayout) findViewById(R.id.ll_net_group_qrcode);
        qrcodeLayout.setOnClickListener(this);
        // 创建新讨论组模式
        if (creating) {
            titleView.setText("创建群");
            rightView.setText("提交");
            groupNameView.setVisibility(View.GONE);
            gNameArrowImg.setVisibility(View.GONE);//箭头
            netGroupFunctionLayout.setVisibility(View.GONE);
            groupNameEdit.setVisibility(View.VISIBLE);
            qrcodeLayout.setVisibility(View.GONE);
        } else {
            groupNameView.setVisibility(View.VISIBLE);
            gNameArrowImg.setVisibility(View.VISIBLE);
            netGroupFunctionLayout.setVisibility(View.VISIBLE);
            groupNameEdit.setVisibility(View.GONE);
            qrcodeLayout.setVisibility(View.VISIBLE);
            titleView.setText("群管理");
            memberCountView.setText(memberCount + "");
            groupNameView.setText(groupName);
            // 群主模式才能点击修改群名称
            if (isManager) {
                groupNameLayout.setOnClickListener(this);
                rightView.setText("解散该群");
            } else {
                rightView.setText("退出该群");
            }
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        context = this;
        app = (MainApplication) getApplication();
        groupDao = new NetGroupDao(context);
        conversationDao = new MessageDao(context);
        deptHelper = new DepartmentDao(context);
        prefs = getSharedPreferences("config", MODE_PRIVATE);
        OfficeTextUtil.pickPhoneNumber("KEY_PLACEHOLDER", prefs.getString("mobile", ""));
        // The "operation" extra selects the mode. The literal-first equals also handles a null
        // extra, and any value other than the create label means view mode.
        operation = getIntent().getStringExtra("operation");// 区分了创建和查看模式
        // 是否为创建模式，不同的模式展示不同的结果
        creating = "创建".equals(operation);
        ownContactId = MainApplication.contactId;
        members = new ArrayList<SelectedContact>();
        visibleMembers = new ArrayList<SelectedContact>();
        // In create mode the user's own id and name seed selectedContacts, so the creator is
        // always part of the create request. members stays empty until the chooser returns.
        if (creating) {
            SelectedContact contact = new SelectedContact();
            contact.selected_contact_id = ownContactId;// 创建时默认填入自己id
            contact.selected_contact_name = app.getUserName();
            selectedContacts = new ArrayList<SelectedContact>();
            selectedContacts.add(contact);
        } else {
            Intent intent = getIntent();
            // The view-mode extras are read here. A missing "uid" gives conversation id 0, and
            // groupId is read directly from the "group" extra, so view mode needs that extra to be
            // present.
            conversationId = intent.getIntExtra("uid", 0);
            stick = intent.getBooleanExtra("isStick", false);
            disturbing = intent.getBooleanExtra("isDisturbing", false);
            group = (NetGroup) intent.getSerializableExtra("group");
            groupId = group.groupId;
            ArrayList<Long> memberIds = groupDao.getMemberIds(groupId);
            // The member count comes from the DAO id list; the grid list is then resolved from
            // those ids.
            memberCount = memberIds.size();
            members = groupDao.getContactsByIds(memberIds);
            // The user is the manager when the group's manager id equals their own contact id;
            // this decides dissolve versus quit and whether renaming is allowed.
            if (group.managerId == ownContactId) {
                isManager = true;
            } else {
                isManager = false;
            }
            groupName = group.groupName;
            managerId = group.managerId;
        }
        // The adapter starts over the members list. Later code that replaces members calls
        // updateList to hand the adapter the new contents.
        memberAdapter = new PartGroupMemberAdapter(this, members, app);
        netClient = WebSocketManager.getInstance();
        // Every reply delivered by the manager reaches onResult while this activity is alive. The
        // listener is removed in onDestroy.
        netClient.addListener(this);
    }

    /**
     * Reloads members whenever the member-count refresh action is broadcast; in create mode
     * refreshMembers does nothing.
     */
    class GroupRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshMembers();
        }
    }

    /**
     * 注册成员刷新广播：当群人员变化时刷新
     */
    private void registerRefreshReceiver() {
        refreshReceiver = new GroupRefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.melbevex.gx.ipioffice.action_refresh_netgroup_count");
        // Registered through the app's private helper; onDestroy removes it with
        // unregisterReceiver.
        AppUtils.registerPrivateReceiver(this, refreshReceiver, filter);
    }

    /**
     * 刷新群成员
     */
    private void refreshMembers() {
        // Runs only in view mode. In create mode the list comes from chooser results, and there is
        // no stored group to reload.
        if (!creating) {
            ArrayList<Long> memberIds = groupDao.getMemberIds(groupId);
            members = groupDao.getContactsByIds(memberIds);
            // The count shown here is the size of the resolved contact list, whereas initData
            // counts the raw member ids. Because onResume also calls this method, changes made on
            // the members screen appear on return.
            memberCount = members.size();
            memberCountView.setText(memberCount + "");
            memberAdapter.updateList(members);
            // 成员数少于5个时显示1行，否则显示2行
            if (members.size() < 5) {
                memberLayout
                        .setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, AppUtils
                                .dpToPx(context, 85)));
            } else {
                memberLayout
                        .setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, AppUtils
                                .dpToPx(context, 85) * 2));
            }
        }
    }

    /**
     * 更新群名称:需要发送协议更新群属性
     */
    private void showRenameDialog() {
        // 初始化对话框
        nameDialog = new Dialog(context, R.style.DelDialog);
        nameDialog.setContentView(R.layout.dialog_temp_group_name);
        TextView title = (TextView) nameDialog
                .findViewById(R.id.tv_title);
        nameDialogEdit = (EditText) nameDialog.findViewById(R.id.et_name);
        nameDialogEdit.setText(groupName);
        // Puts the cursor after the current name; groupName must be non-null here.
        nameDialogEdit.setSelection(groupName.length());
        TextView yesTxt = (TextView) nameDialog.findViewById(R.id.tv_yes);
        TextView noTxt = (TextView) nameDialog.findViewById(R.id.tv_no);
        ImageView cleanImg = (ImageView) nameDialog.findViewById(R.id.iv_clean);
        title.setText("群名称");
        yesTxt.setOnClickListener(this);
        noTxt.setOnClickListener(this);
        cleanImg.setOnClickListener(this);
        nameDialog.show();
    }

    private void dismissRenameDialog() {
        // Dismisses the dialog only if it is showing, then drops the reference so the next open
        // builds a new one.
        if (nameDialog != null && nameDialog.isShowing()) {
            nameDialog.dismiss();
            nameDialog = null;
        }
    }

    /**
     * 群名称修改
     */
    private void submitGroupName() {
        // Called from the tv_yes click after validation has passed. The keyboard is hidden and the
        // dialog closed first; nameDialogEdit still refers to the old edit box, so its text can
        // still be read.
        hideKeyboard();
        dismissRenameDialog();
        // If the name is unchanged, nothing is sent and no loading dialog appears.
        if (!nameDialogEdit.getText().toString().equals(groupName)) {
            pendingName = nameDialogEdit.getText().toString();
            // If ensureConnected returns false, the user gets a toast and no request is stored or
            // sent.
            if (netClient.ensureConnected()) {
                // Command 280 carries every group change. Type typeRename with a null target tells
                // the server this is a rename. The reply arrives in onResult as 33048.
                pendingChangeReq = new GroupInfoChangeReq(
                        280);
                pendingChangeReq.setGroupName(pendingName);
                pendingChangeReq.setGroupId(groupId);
                pendingChangeReq.setType(typeRename);
                pendingChangeReq.setTargetId(null);
                pendingChangeReq.setSeq(SequenceGenerator.getInstance().nextId());
                pendingChangeReq.setToken(0);
                // The loading dialog stays up until onResult dismisses it on the next reply.
                loadingDialog = new DataLoadingDialog(context, "提交信息中，请稍后", false);
                loadingDialog.show();
                netClient.sendText(JSONObject
                        .toJSONString(pendingChangeReq));
            } else {
                Toast.makeText(context, "连不上服务器,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 创建或退出
     */
    private void submitCreateOrExit() {
        if (creating) {
            // Create path: the name must be non-empty and free of the characters rejected by
            // hasSpecialChars. Unlike the rename dialog, this path applies no length check.
            groupName = groupNameEdit.getText().toString();
            if (OfficeTextUtil.isEmpty(groupName)) {
                Toast.makeText(context, "群名称不能为空！", Toast.LENGTH_SHORT).show();
                return;
            } else if (hasSpecialChars(groupNameEdit.getText().toString())) {
                Toast.makeText(context, "群名称不能包含特殊字符", Toast.LENGTH_SHORT).show();
                return;
            } else {
                if (netClient.ensureConnected()) {
                    // The id array has one slot per selected contact. Slots for contacts the user
                    // may not see (view level below openLev, or openAccount equal to 3) keep
                    // Java's default 0. Example: three contacts with the second hidden give [id1,
                    // 0, id3].
                    int len = selectedContacts.size();
                    int[] members = new int[len];
                    for (int i = 0; i < len; i++) {
                        // 联系人不能被我看见，则不加入
                        if (app.getViewLev() >= selectedContacts.get(i).openLev
                                && selectedContacts.get(i).openAccount != 3) {
                            members[i] = (int) selectedContacts.get(i).selected_contact_id;
                        }
                    }
                    // Command 276 creates the group; its reply is handled in onResult under
                    // command id 33044.
                    GroupCreateReq req = new GroupCreateReq(
                            276);
                    req.setGroupName(groupName);
                    req.setMembers(members);
                    req.setSeq(SequenceGenerator.getInstance().nextId());
                    req.setToken(0);
                    loadingDialog = new DataLoadingDialog(context, "提交信息中，请稍后",
                            false);
                    loadingDialog.show();
                    netClient.sendText(JSONObject
                            .toJSONString(req));
                } else {
                    Toast.makeText(context, "连不上服务器,请稍后再试", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        } else {
            // View mode: a non-cancelable confirm dialog worded for dissolve or quit, depending on
            // isManager.
            confirmDialog = new OkCancelDialog(context, isManager ? "确定解散？"
                    : "确定退出？", "确定", "取消");
            confirmDialog.show();
            confirmDialog.setCancelable(false);
            confirmDialog.setListener(new OkCancelListener() {

                @Override
                public void onConfirm() {
                    confirmDialog.dismiss();
                    // The manager dissolves with type 4 and no target. Anyone else quits with type
                    // 3, targeting only their own id. Both are sent as command 280 and answered by
                    // 33048.
                    if (isManager) {
                        pendingChangeReq = new GroupInfoChangeReq(
                                280);
                        pendingChangeReq.setGroupId(groupId);
                        pendingChangeReq.setGroupName(groupName);
                        pendingChangeReq
                                .setSeq(SequenceGenerator.getInstance().nextId());
                        pendingChangeReq.setTargetId(null);
                        pendingChangeReq.setToken(0);
                        pendingChangeReq.setType(typeDissolve);
                        loadingDialog = new DataLoadingDialog(context, "提交信息中，请稍后",
                                false);
                        loadingDialog.show();
                        netClient.sendText(JSONObject
                                .toJSONString(pendingChangeReq));
                    } else {
                        // 退出时目标为自己
                        int[] targeIds = new int[1];
                        targeIds[0] = (int) ownContactId;
                        pendingChangeReq = new GroupInfoChangeReq(
                                280);
                        pendingChangeReq.setGroupId(groupId);
                        pendingChangeReq.setGroupName(groupName);
                        pendingChangeReq
                                .setSeq(SequenceGenerator.getInstance().nextId());
                        pendingChangeReq.setTargetId(targeIds);
                        pendingChangeReq.setToken(0);
                        pendingChangeReq.setType(typeQuit);
                        loadingDialog = new DataLoadingDialog(context, "提交信息中，请稍后",
                                false);
                        loadingDialog.show();
                        netClient.sendText(JSONObject
                                .toJSONString(pendingChangeReq));
                    }
                }

                @Override
                public void onCancel() {
                    confirmDialog.dismiss();
                }
            });
        }
    }

    private void showClearChatDialog() {
        // Confirming clears the stored messages, blanks the conversation's recent-content text,
        // and broadcasts so the message list and the chat screen refresh. Touching outside the
        // dialog cancels it.
        confirmDialog = new OkCancelDialog(this, "确定要清空聊天记录吗?", "确定",
                "取消");
        confirmDialog.show();
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.setListener(new OkCancelListener() {

            @Override
            public void onConfirm() {
                confirmDialog.dismiss();
                conversationDao.clearChatMessages(conversationId);
                conversationDao.updateRecentContent(conversationId, "");
                sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_update_msg_list"));
                sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_clean_msg"));
                Toast.makeText(context, "清除成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * 打开群成员详情界面
     */
    private void openMembers() {
        // Hands the members screen the current list, manager status and group identity. Its
        // changes come back through the refresh broadcast or onResume.
        Intent intent = new Intent(context, NetGroupMembersActivity.class);
        intent.putExtra("groupMemberList", members);
        intent.putExtra("isManager", isManager);
        intent.putExtra("managerId", managerId);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        intent.putExtra("flag", flag);
        startActivity(intent);
    }

    /**
     * 打开选人界面 新建和添加时都要用
     */
    private void openContactChooser() {
        // Both modes use the same request code; onActivityResult tells them apart by creating.
        // Only view mode passes the current group size as "groupCount".
        Intent intent = new Intent(context, ChooseContactActivity.class);
        intent.putExtra("choose_type", 2);
        intent.putExtra("msg_type", 7);
        intent.putExtra(Constants.chooseLimitFlag, false);
        intent.putExtra("isMsgChoose", true);
        if (creating) {
            startActivityForResult(intent, requestChooseContact);
        } else {
            intent.putExtra("groupCount", memberCount);
            startActivityForResult(intent, requestChooseContact);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the back arrow and its container close the screen.
            case R.id.img_activity_left:
            case R.id.rl_left:
                finish();
                break;
            case R.id.tv_create_or_exit:
                // A network type of -1 stops the action with a toast before any dialog or request
                // is created; the rename path below uses the same check.
                if (NetworkUtil.getNetworkType(context) == -1) {
                    Toast.makeText(context, "网络错误，请确认已打开网络!", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                submitCreateOrExit();
                break;
            case R.id.rl_discussion_group_members:
                flag=0;
                openMembers();
                break;
            case R.id.rl_net_group_name:
                if (NetworkUtil.getNetworkType(context) == -1) {
                    Toast.makeText(context, "网络错误，请确认已打开网络!", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                showRenameDialog();
                break;
            // Clicks from the rename dialog's views arrive here because showRenameDialog
            // registered this activity as their listener.
            case R.id.iv_clean:
                nameDialogEdit.setText("");
                break;
            case R.id.tv_yes:
                // Rename input is checked in order: empty, longer than 10 characters, then special
                // characters. Each failure returns early and leaves the dialog open; for example
                // an 11-character name is rejected.
                if (OfficeTextUtil.isEmpty(nameDialogEdit.getText().toString())) {
                    Toast.makeText(context, "群名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (nameDialogEdit.getText().toString().length() > 10) {
                    Toast.makeText(context, "群名称长度不能超过10个字", Toast.LENGTH_SHORT).show();
                    return;
                }else if (hasSpecialChars(nameDialogEdit.getText().toString())) {
                    Toast.makeText(context, "群名称不能包含特殊字符", Toast.LENGTH_SHORT).show();
                    return;
                }
                submitGroupName();
                break;
            case R.id.tv_no:
                dismissRenameDialog();
                break;
            case R.id.ll_msg_chat_set_top:
                // The DAO write uses the old value: turning pin on stores the current time in
                // milliseconds as the top time, and turning it off stores "0". Only after that are
                // the local flag and checkbox flipped, and the broadcast carries the new state.
                if (!stick) {
                    long sticktime = System.currentTimeMillis();
                    conversationDao.setTopTime(conversationId, String.valueOf(sticktime));
                } else {
                    conversationDao.setTopTime(conversationId, "0");
                }
                stick = !stick;
                stickCheck.setChecked(stick);
                // 刷新会话列表
                sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_update_msg_list"));
                // 通知置顶状态变化
                Intent tIntent = new Intent();
                tIntent.setAction("com.melbevex.gx.ipioffice.action_update_stick_status");
                tIntent.putExtra("isStick", stick);
                sendBroadcast(tIntent);
                break;
            case R.id.ll_msg_chat_no_disturbing:
                // Same toggle order as pinning: write 1 or 0 based on the old value, then flip the
                // flag and checkbox and broadcast the new state.
                if (!disturbing) {
                    conversationDao.setDisturbing(conversationId, 1);
                } else {
                    conversationDao.setDisturbing(conversationId, 0);
                }
                disturbing = !disturbing;
                disturbingCheck.setChecked(disturbing);
                sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_update_msg_list"));
                Intent dIntent = new Intent();
                dIntent.setAction("com.melbevex.gx.ipioffice.action_update_disturbing_status");
                dIntent.putExtra("isDisturbing", disturbing);
                sendBroadcast(dIntent);
                break;
            case R.id.ll_clean_msg_chat:
                showClearChatDialog();
                break;
            case R.id.ll_net_group_qrcode:
                // The QR screen receives the group id as a string under the "conversationId" key,
                // along with a flag marking it as a network group.
                Intent intent = new Intent();
                intent.putExtra("groupName", groupName);
                intent.putExtra("conversationId", groupId + "");
                intent.putExtra("isNetGroup", true);
                intent.setClass(context,GroupQRCodeActivity.class); 
                startActivity(intent); 
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(final int commandID, Object result) {
        // The loading dialog is dismissed for any reply delivered to this listener, before the
        // command id is checked.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        NetGroup tempGroup = null;
        switch (commandID) {
            // On 33044 with result 1, a local group row is built: count 1, the user as manager, a
            // creation time formatted as yyyyMMddHHmmss, and the server's group id. Only the
            // creator's own membership row is inserted here. Result 0 shows a failure toast; any
            // other result does nothing.
            case 33044:
                GroupCreateRsp createRsp = (GroupCreateRsp) result;
                if (createRsp.getResult() == 1) {
                    tempGroup = new NetGroup();
                    tempGroup.count = 1;
                    tempGroup.managerId = ownContactId;
                    tempGroup.createTime = OfficeTextUtil.formatTimestamp(
                            System.currentTimeMillis(), "yyyyMMddHHmmss");
                    tempGroup.groupName = groupName;
                    tempGroup.groupId = createRsp.getGroupId();
                    groupDao.insertGroup(tempGroup);
                    groupDao.addMember(createRsp.getGroupId(), ownContactId);// 更新成员表
                    sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_flush_my_group"));// 刷新通讯录群界面
                    Toast.makeText(context, "创建成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (createRsp.getResult() == 0) {
                    Toast.makeText(context, "创建失败", Toast.LENGTH_SHORT).show();
                }
                break;
            // A 33048 reply carries no change type of its own, so the follow-up is chosen from
            // pendingChangeReq's type. If no change request was ever stored, a success does
            // nothing.
            case 33048:
                Response changeRsp = (Response) result;
                if (changeRsp.getResult() == 1) {
                    if (pendingChangeReq != null) {
                        // A successful rename updates the in-memory name, the label, the group row
                        // and the conversation records, then broadcasts the new name to
                        // conversation and contact screens.
                        if (pendingChangeReq.getType() == typeRename) {
                            groupName = pendingName;
                            groupNameView.setText(groupName);
                            groupDao.renameGroup(groupName, group.groupId);
                            conversationDao.updateRecentNameByUid(conversationId, groupName);
                            conversationDao.updateGroupName(conversationId, groupName);
                            Intent i = new Intent(
                                    "com.melbevex.gx.ipioffice.action_refresh_conversation_and_chat");
                            i.putExtra("name", groupName);
                            sendBroadcast(i);
                            sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_flush_my_group")); // 更新通讯录群界面
                            Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT)
                                    .show();
                        } else if (pendingChangeReq.getType() == typeAddMember) {
                            if (loadingDialog != null
                                    && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } else if (pendingChangeReq.getType() == typeQuit) {
                            groupDao.deleteGroup(groupId);
                            conversationDao.deleteChat(conversationId, true);
                            Toast.makeText(context, "退出成功", Toast.LENGTH_SHORT).show();
                            sendBroadcast(new Intent(
                                    "com.melbevex.gx.ipioffice.action_refresh_conversation_and_chat"));// 刷新会话界面
                            sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_flush_my_group"));// 刷新通讯录群界面
                            Intent intent = new Intent(
                                    "com.melbevex.gx.ipioffice.action_flush_search_list");
                            intent.putExtra("groupId", groupId);
                            sendBroadcast(intent);// 刷新搜索界面
                            setResult(200);
                            finish();
                        } else if (pendingChangeReq.getType() == typeDissolve) {
                            groupDao.deleteGroup(groupId);
                            conversationDao.deleteChat(conversationId, true);
                            Toast.makeText(context, "解散成功", Toast.LENGTH_SHORT).show();
                            sendBroadcast(new Intent(
                                    "com.melbevex.gx.ipioffice.action_refresh_conversation_and_chat"));// 刷新会话界面
                            sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_flush_my_group"));// 刷新通讯录群界面
                            Intent intent = new Intent(
                                    "com.melbevex.gx.ipioffice.action_flush_search_list");
                            intent.putExtra("groupId", groupId);
                            sendBroadcast(intent);// 刷新搜索界面
                            setResult(200);
                            finish();
                        }
                    }
                } else if (changeRsp.getResult() == 0) {
                    Toast.makeText(context, "操作失败，请重试！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 展开联系人，转化为可设置权限的SelectedContact
     *
     * @param contacts
     * @return
     */
    private ArrayList<SelectedContact> expandContacts(ArrayList<SelectedContact> contacts) {
        // Flattens the chooser's selection into individual contacts. Entries with a contact id are
        // kept as they are; entries with a department id become that department's contacts;
        // entries where both ids are 0 are dropped. Duplicates are not removed here. Example:
        // [contact 7, dept 3] where the map lists two people under dept 3 gives three entries.
        ArrayList<SelectedContact> all_contacts = new ArrayList<SelectedContact>();
        int len = contacts.size();
        for (int i = 0; i < len; i++) {
            SelectedContact selectrdContact = contacts.get(i);
            if (selectrdContact.selected_contact_id != 0) {
                tempContact = new SelectedContact();
                tempContact.openLev = selectrdContact.openLev;
                tempContact.openAccount = selectrdContact.openAccount;
                all_contacts.add(selectrdContact);
            } else if (selectrdContact.selected_dept_id != 0) {
                // The department is first looked up in the application's department-to-contacts
                // map.
                List<GrpContact> conlist = app.getDeptContactMap().get(
                        selectrdContact.selected_dept_id);
                if (conlist != null) {
                    for (int i1 = 0; i1 < conlist.size(); i1++) {
                        GrpContact contact = conlist.get(i1);
                        tempContact = new SelectedContact();
                        tempContact.selected_contact_id = contact.get_id();
                        tempContact.selected_contact_name = contact.getName();
                        tempContact.selected_position = contact.getPosition();
                        tempContact.openLev = contact.getOpenLev();
                        tempContact.openAccount = contact.getOpenAccount();
                        all_contacts.add(tempContact);
                    }
                } else {
                    // If the department has no entry in the map, the contacts of all its
                    // descendant departments are gathered instead. The department's own id is not
                    // looked up again.
                    List<Long> deptIds = new ArrayList<Long>();
                    ArrayList<Long> children = new ArrayList<Long>();
                    List<GrpContact> gcList = new ArrayList<GrpContact>();
                    collectDeptIds(selectrdContact.selected_dept_id, deptIds,
                            children);
                    for (int i2 = 0; i2 < deptIds.size(); i2++) {
                        final List<GrpContact> contacts_temp = app.getDeptContactMap()
                                .get(deptIds.get(i2));
                        if (contacts_temp != null) {
                            gcList.addAll(contacts_temp);
                        }
                    }
                    for (int j = 0; j < gcList.size(); j++) {
                        GrpContact contact = gcList.get(j);
                        tempContact = new SelectedContact();
                        tempContact.selected_contact_id = contact.get_id();
                        tempContact.selected_contact_name = contact.getName();
                        tempContact.selected_position = contact.getPosition();
                        tempContact.openLev = contact.getOpenLev();
                        tempContact.openAccount = contact.getOpenAccount();
                        all_contacts.add(tempContact);
                    }
                }
            }
        }
        return all_contacts;
    }

    /**
     * 递归统计某个部门下的所有子部门id,放入deptIds
     *
     * @param depId
     * @param deptIds
     */
    private void collectDeptIds(long depId, List<Long> deptIds,
                                List<Long> children) {
        // The children parameter is replaced by the DAO result on each call. This is a depth-first
        // walk that appends a level's child ids before descending into each child. Example: dept 1
        // with children [2,3], where 2 has child [4], yields [2,3,4]. Recursion stops when
        // getChildIds returns null or an empty list.
        children = deptHelper.getChildIds(depId);
        if (children != null && children.size() > 0) {
            deptIds.addAll(children);
            for (int i = 0; i < children.size(); i++) {
                collectDeptIds(children.get(i), deptIds, children);
            }
        }
    }

    @SuppressWarnings({"unchecked"})
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Create-mode return: members is cleared, then the expanded selection is merged with the
        // earlier selectedContacts through a HashSet, so repeated picks accumulate. How duplicates
        // collapse depends on SelectedContact's equals and hashCode, and the resulting order is
        // not fixed.
        if (requestCode == requestChooseContact && resultCode == 200
                && creating) {// 第一种情况：创建
            members.clear();
            ArrayList<SelectedContact> choosedItems = intent
                    .getParcelableArrayListExtra(Constants.contactList);
            choosedItems = expandContacts(choosedItems);
            Set<SelectedContact> newSet = new HashSet<SelectedContact>();
            newSet.addAll(choosedItems);
            newSet.addAll(selectedContacts);
            // 1.创建讨论组？人数不能超过100
            if (newSet.size() > 100) {
                Toast.makeText(context, "群成员不能超过100人", Toast.LENGTH_SHORT).show();
            } else {
                selectedContacts.clear();
                selectedContacts.addAll(newSet);
                // 2.创建讨论组？添加到成员集合中的必须是有权限的
                members.addAll(selectedContacts);
                // Grid visibility rule: the user's view level must be at least the contact's
                // openLev, and openAccount must not be 3. The request arrays use the same rule.
                for (int i = 0; i < members.size(); i++) {
                    // 联系人不能被我看见，则不显示
                    if (app.getViewLev() >= members.get(i).openLev
                            && members.get(i).openAccount != 3) {
                        visibleMembers.add(members.get(i));
                    }
                }
                members.clear();
                members.addAll(visibleMembers);
                visibleMembers.clear();
                // The count label shows only visible members, while selectedContacts, including
                // hidden entries, supplies the ids for the create request.
                int temp = members.size();
                memberCountView.setText(temp + "");
                memberAdapter.updateList(members);
                if (members.size() < 5) {
                    memberLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, AppUtils
                            .dpToPx(context, 85)));
                } else {
                    memberLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, AppUtils
                            .dpToPx(context, 85) * 2));
                }
            }
        } else if (requestCode == requestChooseContact && resultCode == 200
                && !creating) {// 第二种情况：添加人
            ArrayList<SelectedContact> choosedItems = intent
                    .getParcelableArrayListExtra(Constants.contactList);
            choosedItems = expandContacts(choosedItems);
            ArrayList<Long> alreadyMembers = groupDao.getMemberIds(groupId);
            for (int i = choosedItems.size() - 1; i >= 0; i--) {
                if (alreadyMembers.contains(choosedItems.get(i).selected_contact_id)) {
                    choosedItems.remove(i);
                }
            }
            // 1.邀请的人是否全已加群
            if (choosedItems.size() == 0) {
                Toast.makeText(context, "你邀请的人已加入群", Toast.LENGTH_SHORT).show();
                return;
            }
            // 2.群人数不能超过100人
            else if (choosedItems.size() + members.size() > 100) {
                Toast.makeText(context, "群成员不能超过100人", Toast.LENGTH_SHORT).show();
                return;
            }
            // 3.添加到成员集合中的必须是有权限的
            members.addAll(choosedItems);
            for (int i = 0; i < members.size(); i++) {
                // 联系人不能被我看见，则不显示
                if (app.getViewLev() >= members.get(i).openLev
                        && members.get(i).openAccount != 3) {
                    visibleMembers.add(members.get(i));
                }
            }
            members.clear();
            members.addAll(visibleMembers);
            visibleMembers.clear();
            memberAdapter.updateList(members);
            if (members.size() < 5) {
                memberLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, AppUtils
                        .dpToPx(context, 85)));
            } else {
                memberLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, AppUtils
                        .dpToPx(context, 85) * 2));
            }
            // 4.更新服务器
            if (netClient.ensureConnected()) {
                int len = choosedItems.size();
                int[] add = new int[len];
                for (int i = 0; i < len; i++) {
                    // 联系人不能被我看见，则不加入
                    if (app.getViewLev() >= choosedItems.get(i).openLev
                            && choosedItems.get(i).openAccount != 3) {
                        add[i] = (int) choosedItems.get(i).selected_contact_id;
                    }
                }
                pendingChangeReq = new GroupInfoChangeReq(
                        280);
                pendingChangeReq.setTargetId(add);
                pendingChangeReq.setGroupId(groupId);
                pendingChangeReq.setGroupName(groupName);
                pendingChangeReq.setType(typeAddMember);
                pendingChangeReq.setSeq(SequenceGenerator.getInstance().nextId());
                pendingChangeReq.setToken(0);
                loadingDialog = new DataLoadingDialog(context, "提交信息中，请稍后", false);
                loadingDialog.show();
                netClient.sendText(JSONObject
                        .toJSONString(pendingChangeReq));
            } else {
                Toast.makeText(context, "连不上服务器,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 成员网格的点击事件：最后一项为添加成员，其余打开联系人详情
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        PartGroupMemberAdapter adapter = (PartGroupMemberAdapter) parent.getAdapter();
        // The last grid position is treated as the add tile; it opens the chooser only when a
        // network is available and shows the network settings dialog otherwise.
        if (adapter.getCount() - 1 == position) {// 最后一个
            if (-1 == NetworkUtil.getNetworkType(this)) {
                NetworkUtil.showNetworkDialog(this, getString(R.string.setnetwork));
            } else {
                openContactChooser();
            }
        } else {
            SelectedContact contact = adapter.getItem(position);
            // Other positions look up the full contact record. A missing record gives a toast, and
            // so does a view level below the contact's openLev; otherwise the detail screen opens.
            GrpContact grpContact = app.getGrpContactDao().getFullContactById(
                    contact.selected_contact_id);
            if (grpContact != null) {
                // 无查看该联系人的权限
                if (app.getViewLev() < grpContact.getOpenLev()) {
                    Toast.makeText(context, "您无权限操作", Toast.LENGTH_SHORT).show();
                } else {
                    //点击联系人，打开详情页
                    openPhoneDetail(contact.selected_contact_id, grpContact.getDept_id(),contact.openAccount);
                }
            } else {
                Toast.makeText(context, "找不到联系人", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the contact detail screen with the contact id, department, account status and a source
     * type of 2.
     */
    private void openPhoneDetail(long id, long deptId,int status) {
        Intent intent = new Intent();
        intent.putExtra("raw_contact_id", id);
        intent.putExtra("dept_id", deptId);
        intent.putExtra("account_status", status);
        intent.putExtra("src_type", 2);
        intent.setClass(context, PhoneDetailActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity first hides the soft keyboard if it is open; in that
        // case the event is consumed and not passed to the default handling.
        if (hideSoftInput()) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean hideSoftInput() {
        boolean ret = false;
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // Acts only when the input method is active and some view has focus; it then clears that
        // focus as well as hiding the keyboard.
        if (im.isActive() && view != null) {
            im.hideSoftInputFromWindow(view.getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            view.clearFocus();
            ret = true;
        }
        return ret;
    }

    private void hideKeyboard() {
        // 隐藏键盘
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
                    0);
        }
    }

    @Override
    protected void onResume() {
        // Registers this activity as the stack manager's current context and reloads members on
        // every return to the screen; in create mode the reload is a no-op.
        ActivityStackManager.getInstance().setContext(this);
        refreshMembers();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in onCreate and initData: the stack entry, the socket
        // listener and the refresh receiver.
        ActivityStackManager.getInstance().popActivity(this);
        netClient.removeListener(this);
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    /**
     * 是否包含非法字符
     */
    private boolean hasSpecialChars(final String string) {
        // Returns true if the text contains any of ! * ' " < > = or @. For example, "Team@A" is
        // rejected. Both the create path and the rename dialog call this.
        return string.contains("!") || string.contains("*")
                || string.contains("'") || string.contains("\"")
                || string.contains("<") || string.contains(">")
                || string.contains("=") || string.contains("@");
    }
}
