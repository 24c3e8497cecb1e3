/*
 * Shows the members of a temporary discussion group and lets its manager tick members and remove
 * them. onCreate opens the DAOs, reads the intent into a sorted member list with the manager (when
 * found) moved to the front, builds the views, and registers a receiver for member-list updates
 * and self-removal. Removal runs through onClick's two-state right button ("remove", then
 * "commit"), a confirm dialog and sendRemoveRequest. When the conversation has stored messages,
 * the change goes over the shared WebSocket connection and finishRemoval runs only after onResult
 * sees a success code; otherwise finishRemoval runs at once. finishRemoval rewrites the stored
 * members and names and broadcasts refreshes.
 */
package com.melbevex.gx.ipioffice.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.TempMembersAdapter;
import com.melbevex.gx.ipioffice.base.BaseActivity;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.GroupContactDao;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.dialog.OkCancelDialog;
import com.melbevex.gx.ipioffice.model.Chat;
import com.melbevex.gx.ipioffice.model.SelectedContact;
import com.melbevex.gx.ipioffice.model.TranObject;
import com.melbevex.gx.ipioffice.net.ResultCallback;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.NetworkUtil;
import com.melbevex.gx.ipioffice.util.ListUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.SequenceGenerator;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.txl.protocol.message.group.TempGroupChange;
import com.melbevex.txl.protocol.message.group.TempGroupChangeReq;
import com.melbevex.txl.protocol.message.group.TempGroupChangeRsp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 类说明：临时讨论组成员管理
 */
public class TempGroupMembersActivity extends BaseActivity implements View.OnClickListener, ResultCallback,AdapterView.OnItemClickListener {
    /**
     * Set from chatDb.hasMessages(uid) in readIntent. When true, a removal is sent to the server
     * first and a removal notice is saved to the chat.
     */
    private boolean isServerGroup;              // 是否已有聊天记录
    private long selfId;                        // 存储自己的id
    private ListView membersList;
    private TextView leftButton;
    private TextView rightButton;
    private ImageView backImage;
    private List<SelectedContact> members;      // 全部成员
    /**
     * Sent as the recipient ids of the server request. After a removal it is replaced by the
     * sorted keys of the remaining members, so the next request uses the new membership.
     */
    private String[] memberIds;               //成员id
    private String conversationId;              // 会话id
    private TempMembersAdapter membersAdapter;
    private int uid;
    private int flag;                           //为1时直接进入删除模式
    private long managerId;
    private SelectedContact managerContact;
    /**
     * Together with a conversationId that has no "_", this decides whether the manage button is
     * shown.
     */
    private boolean isManager = false;
    private OkCancelDialog confirmDialog;
    private DataLoadingDialog progressDialog;
    private MembersChangeReceiver receiver;
    private MessageDao chatDb;                  // 聊天记录操作类
    private GroupContactDao contactNameHelper;  // 存储及获取通讯录联系人名字
    private int[] removedIds;                   // 要删除人员的id
    /**
     * Each entry is "3_" followed by a contact id; for example, contact 1057 gives "3_1057".
     */
    private String[] removedIdKeys;              // 删除后剩余人员的id
    private List<SelectedContact> selectedMembers;  // 被选中人员
    private List<SelectedContact> unselectedMembers;    // 未被选中人员，删除后保留的人员
    private int viewLevel;
    private String groupName;           //临时组名称
    private int nameType;

    /**
     * Built in sendRemoveRequest. It holds one TempGroupChange item and is serialized with Gson
     * before sending.
     */
    private TempGroupChangeReq changeRequest;
    private WebSocketManager connection;

    @Override
    protected void onResume() {
        super.resumeAndCheck(2);
        ActivityStackManager.getInstance().setContext(this);
    }

    // 读取传过来的数据
    private void readIntent() {
        // Used as the sender id of the change request and passed to getContactNames when the group
        // name is rebuilt.
        selfId = MainApplication.contactId;
        // 从intent中取数据
        Intent intent = getIntent();
        // The caller must supply this extra, because addAll on a null list throws.
        ArrayList<SelectedContact> memberList = intent.getParcelableArrayListExtra("memberList");
        members = new ArrayList<SelectedContact>();
        members.addAll(memberList);
        // Sorting uses SelectedContact's natural ordering, and reloadMembers applies the same
        // ordering so both paths list members alike.
        Collections.sort(members);
        isManager = intent.getBooleanExtra("isManager", false);
        conversationId = intent.getStringExtra("conversationId");
        memberIds = intent.getStringArrayExtra("memberIds");
        uid = intent.getIntExtra("uid", 0);
        nameType = intent.getIntExtra("nameType",1);
        groupName = intent.getStringExtra("groupName");
        flag = intent.getIntExtra("flag",0);
        managerId = intent.getLongExtra("managerId", 0);
        // A managerId of 0 means no manager was passed, so the search is skipped.
        if (managerId != 0) {
            for (SelectedContact member : members) {
                if (managerId == member.selected_contact_id) {
                    managerContact = member;
                    break;
                }
            }
        }
        // Moves the manager to index 0 so the adapter lists the manager first; remove relies on
        // the same object found in the loop above.
        if(managerContact != null) {
            members.remove(managerContact);
            members.add(0,managerContact);
        }
        // This needs app and viewLevel, so onCreate must set both before calling readIntent.
        membersAdapter = new TempMembersAdapter(this, members, managerId,app,viewLevel);

        isServerGroup = chatDb.hasMessages(uid);

        // Registers this activity so that server responses arrive in onResult. onDestroy removes
        // the listener.
        connection = WebSocketManager.getInstance();
        connection.addListener(this);
    }

    /**
     * 注册广播
     */
    private void registerReceiver2() {
        receiver = new MembersChangeReceiver();
        //添加只有本Activity才需要接收的广播
        IntentFilter intentFilter2 = new IntentFilter();
        //更新成员列表
        intentFilter2.addAction("com.melbevex.gx.ipioffice.action_update_member_list");
        // When this broadcast arrives, the receiver closes the activity.
        intentFilter2.addAction("com.melbevex.gx.ipioffice.action_removed_self");
        AppUtils.registerPrivateReceiver(this, receiver, intentFilter2);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        backImage = initBackButton();
        backImage.setOnClickListener(this);
        RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        rl_left.setOnClickListener(this);

        TextView tv_title = (TextView) findViewById(R.id.tv_activity_title);
        tv_title.setText(getString(R.string.temp_group_member_info_title));

        leftButton = (TextView) findViewById(R.id.tv_activity_left);
        leftButton.setText("取消");
        leftButton.setOnClickListener(this);
        leftButton.setVisibility(View.GONE);

        rightButton = (TextView) findViewById(R.id.tv_activity_right);
        rightButton.setText("管理");
        rightButton.setOnClickListener(this);
        // The tag drives onClick: "remove" means the next tap enters delete mode, and "commit"
        // means the next tap submits the ticked members.
        rightButton.setTag("remove");
        // 设置adapter，item
        membersList = (ListView) findViewById(R.id.lv_members);
        membersList.setOnItemClickListener(this);
        membersList.setAdapter(membersAdapter);
        // The manage button is hidden for non-managers and for conversation ids that contain "_".
        if (!isManager||conversationId.contains("_")) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }
        // A flag of 1 opens directly in delete mode, matching what a tap on manage does, without
        // the single-member check that onClick makes.
        if(flag == 1) {
            membersAdapter.showDelCheckBox();
            rightButton.setTag("commit");
            rightButton.setTag("commit");
            rightButton.setText("删除");
            leftButton.setVisibility(View.VISIBLE);
            backImage.setVisibility(View.GONE);
        }
    }

    /**
     * 发送删除人员的请求
     */
    private void sendRemoveRequest() {
        // selectedMembers and unselectedMembers must already be filled by the commit branch of
        // onClick. Contact ids are narrowed from long to int here.
        removedIds = new int[selectedMembers.size()];
        for (int i = 0; i < selectedMembers.size(); i++) {
            SelectedContact member = selectedMembers.get(i);
            removedIds[i] = (int) member.selected_contact_id;
        }
        removedIdKeys = new String[unselectedMembers.size()];
        for (int i = 0; i < unselectedMembers.size(); i++) {
            SelectedContact member = unselectedMembers.get(i);
            removedIdKeys[i] = 3 + "_" + member.selected_contact_id;
        }
        // Without stored messages no server request is made, and the removal is applied to local
        // data only.
        if (!isServerGroup) { // 没有记录，只在本地更新
            finishRemoval();
        } else {
            // 有聊天记录时，向服务器发送成员变更请求
            int seq = SequenceGenerator.getInstance().nextId();
            TempGroupChange imGroupCreate = new TempGroupChange();
            imGroupCreate.setSeq(seq);
            imGroupCreate.setConversationId(conversationId);
            imGroupCreate.setType(2);
            imGroupCreate.setRecipientIds(memberIds);
            imGroupCreate.setTargetId(removedIds);
            imGroupCreate.setSenderId((int)selfId);
            imGroupCreate.setImGroupName(groupName);
            imGroupCreate.setImGroupNameType(nameType);
            // The request carries its own sequence number, taken from a second nextId call, apart
            // from the item's sequence number.
            changeRequest = new TempGroupChangeReq(275);
            List<TempGroupChange> list = new ArrayList<>();
            list.add(imGroupCreate);
            changeRequest.setSeq(SequenceGenerator.getInstance().nextId());
            changeRequest.setList(list);
            // If no connection can be made, only a toast is shown: the member list and memberIds
            // stay unchanged and the checkboxes stay visible.
            if (connection.ensureConnected()) {
                // onResult dismisses this dialog when the response arrives.
                progressDialog = new DataLoadingDialog(context, "正在移除成员，请稍等", false);
                progressDialog.setCancelable(true);
                progressDialog.show();
                // 发送到服务器
                changeRequest.setToken(0);
                connection.sendText(new Gson().toJson(changeRequest));
            } else {
                Toast.makeText(this, "连不上服务器,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 确认完成删除操作
    private void finishRemoval() {
        // Returns the screen to manage mode and hides the checkboxes before the list is swapped.
        rightButton.setText("管理");
        rightButton.setTag("remove");
        membersAdapter.hideDelCheckBox();
        // members now points at the list of remaining members, so later size checks in onClick see
        // the reduced count.
        members = unselectedMembers;
        membersAdapter.updateMembers(members);
        removedIdKeys = ListUtil.sortStrings(removedIdKeys);
        memberIds = removedIdKeys;
        // 有聊天记录时，保存一条移除成员的提示消息
        if (isServerGroup) {
            ArrayList<Chat> chatList = new ArrayList<>(); // 创建聊天记录
            // Builds the removed members' names for both the notice text and the chat's name
            // field.
            String removedName = contactNameHelper.getNamesByIds(removedIds);
            Chat chat = new Chat();
            chat.setIsRead(1);
            chat.setType(6);
            chat.setContent(removedName + " 被移出了讨论组");
            chat.setId(uid);
            chat.setCid(0);
            chat.setName(removedName);
            chat.setSeq(1);
            chat.setTbId(uid);
            // The chat date is the current time as a 12-digit yyMMddHHmmss string.
            chat.setDate(OfficeTextUtil.formatTimestamp(System.currentTimeMillis(), "yyMMddHHmmss"));
            chat.setIsCome(1);
            chatList.add(chat);
            chatDb.saveChatList(uid, chatList);
            // The broadcast carries the saved notice so listeners can show it without reading the
            // database.
            Intent refreshIntent = new Intent("com.melbevex.gx.ipioffice.action_update_temp_group");
            refreshIntent.putExtra("chatList", chatList);
            sendBroadcast(refreshIntent);
        } else {
            sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_update_temp_group"));
        }
        // names stays null for nameType 2, so the stored member keys change but the group name
        // does not.
        String names= null;
        if(nameType == 2) {
            chatDb.updateChatMembersByConversation(conversationId, removedIdKeys, names);
            chatDb.updateRecentMembers(uid,removedIdKeys);
        } else {
            // With one member left, the group takes the user's own name; otherwise names are
            // rebuilt from the remaining keys.
            if(members.size() == 1) {
                names = app.getUserName();
            } else {
                names = chatDb.getContactNames(removedIdKeys,false,selfId); // 获取删除后人员的名字
            }
            chatDb.updateChatMembersByConversation(conversationId, removedIdKeys, names);
            chatDb.updateRecentMembersAndName(uid, removedIdKeys, names);
        }
        // 更新记录
        sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_update_msg_list"));
        // This activity's own receiver also gets this broadcast and reloads the list from the
        // database through reloadMembers.
        sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_update_member_list"));

    }

    /**
     * 重新加载成员信息，并刷新
     */
    public void reloadMembers() {
        // Reads the stored conversation, turns its recipient ids into contacts with photos, and
        // applies the same sort and manager-first order as readIntent. Only the adapter's list is
        // replaced.
        TranObject conversation = chatDb.getChatByConversation(conversationId);
        List<SelectedContact> tempMembers = chatDb.getSelectedContactsWithPhoto(conversation.getRecipientIds());
        Collections.sort(tempMembers);
        // The manager id is refreshed from storage, so a manager change saved elsewhere shows up
        // here.
        managerId = conversation.getManagerId();
        managerContact = null;
        if(managerId != 0){
            for(SelectedContact member : tempMembers) {
                if(managerId == member.selected_contact_id) {
                    managerContact = member;
                    break;
                }
            }
        }
        if(managerContact != null) {
            tempMembers.remove(managerContact);
            tempMembers.add(0,managerContact);
        }
        membersAdapter.updateMembers(tempMembers);
    }

    @Override
    public void onResult(int requestType, Object response) {
        // Only this response type is handled; any other request type is ignored.
        switch (requestType) {
            case 33043: //参与人员改变应答数据处理
                TempGroupChangeRsp imGroupCreateRsp = (TempGroupChangeRsp) response;
                progressDialog.dismiss();
                // Only a result of 1 applies the removal locally; any other value keeps the list
                // and shows a failure toast.
                if (imGroupCreateRsp.getResult() == 1) {
                    finishRemoval();
                } else {
                    Toast.makeText(this, "移除成员失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 类说明：广播接收类
     */
    private class MembersChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //更新成员列表
            if (action.equals("com.melbevex.gx.ipioffice.action_update_member_list")) {
                reloadMembers();
            } else if (action.equals("com.melbevex.gx.ipioffice.action_removed_self")) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_activity_left: // 返回上一层
            case R.id.rl_left:
                finish();
                break;
            case R.id.tv_activity_left:
                // Cancel clears every tick and restores the normal header, so a later delete
                // starts with nothing selected.
                for (int i = 0; i < membersAdapter.getCount(); i++) {
                    if (membersAdapter.getItem(i).isCheck())
                        membersAdapter.getItem(i).setCheck(false); // 将打上√的全去掉
                }
                membersAdapter.hideDelCheckBox();
                backImage.setVisibility(View.VISIBLE);
                leftButton.setVisibility(View.GONE);
                rightButton.setTag("remove");
                rightButton.setText("管理");
                break;

            case R.id.tv_activity_right:
                String tag = (String) rightButton.getTag(); // 管理/提交
                if ("remove".equals(tag)) {
                    // Delete mode needs at least two members; with one member the tap does
                    // nothing.
                    if (members.size() != 1) { // 只剩一个人，不能删
                        membersAdapter.showDelCheckBox();
                        rightButton.setTag("commit");
                        rightButton.setTag("commit");
                        rightButton.setText("删除");
                        leftButton.setVisibility(View.VISIBLE);
                        backImage.setVisibility(View.GONE);
                    }
                } else if ("commit".equals(tag)) {
                    // A network type of -1 is treated as offline: a settings dialog is shown and
                    // the screen stays in delete mode.
                    if (-1 == NetworkUtil.getNetworkType(this)) {
                        NetworkUtil.showNetworkDialog(this, getString(R.string.setnetwork));
                        return;
                    }
                    // 获取选中的移除人员，并从新生成员名单
                    selectedMembers = new ArrayList<>();
                    unselectedMembers = new ArrayList<>();
                    // Splits the adapter's current items by their check flag, keeping the
                    // adapter's order. The unchecked list becomes the remaining membership.
                    for (int i = 0; i < membersAdapter.getCount(); i++) {
                        SelectedContact contact = membersAdapter.getItem(i);
                        if (contact.isCheck()) {
                            selectedMembers.add(contact);
                        } else {
                            unselectedMembers.add(contact);
                        }
                    }
                    // 判断人员删除个数
                    if (selectedMembers.size() == 0) {
                        Toast.makeText(this, "请选择要删除的成员", Toast.LENGTH_SHORT).show();
                    } else {
                        confirmDialog = new OkCancelDialog(context, "确认删除" + selectedMembers.size() + "个组员吗?", "确定", "取消");
                        confirmDialog.show();
                        // Back cannot dismiss the dialog, so the user must choose confirm or
                        // cancel.
                        confirmDialog.setCancelable(false);
                        confirmDialog.setListener(new OkCancelDialog.OkCancelListener() {
                            @Override
                            public void onConfirm() { // 发送删除消息
                                confirmDialog.dismiss();
                                sendRemoveRequest();
                                // The header is restored as soon as the user confirms, before any
                                // server reply.
                                backImage.setVisibility(View.VISIBLE);
                                leftButton.setVisibility(View.GONE);
                            }

                            @Override
                            public void onCancel() {
                                confirmDialog.dismiss();
                            }
                        });
                    }

                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackManager.getInstance().pushActivity(this);
        setContentView(R.layout.discussion_members_layout);
        // The DAOs must exist before readIntent, which calls chatDb.hasMessages. readIntent must
        // run before initViews, which uses the adapter and conversationId.
        chatDb = new MessageDao(this);
        contactNameHelper = new GroupContactDao(this);
        viewLevel = app.getViewLev();
        readIntent();
        initViews();
        registerReceiver2();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackManager.getInstance().popActivity(this);
        // Unhooks the listener added in readIntent, so the shared connection stops calling
        // onResult on a finished activity.
        connection.removeListener(this);
        unregisterReceiver(receiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Taps only toggle while the delete checkbox is visible. The model's check flag, read at
        // commit, and the checkbox's selected state are flipped together.
        CheckBox cb = (CheckBox) view.findViewById(R.id.cb_delete_member);
        if(cb.getVisibility() == View.VISIBLE) {
            TempMembersAdapter adapter = (TempMembersAdapter) parent.getAdapter();
            SelectedContact contact = adapter.getItem(position);
            contact.setCheck(!contact.isCheck());
            cb.setSelected(!cb.isSelected());
        }
    }
}
