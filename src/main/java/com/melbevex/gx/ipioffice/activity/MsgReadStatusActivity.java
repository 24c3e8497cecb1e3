package com.melbevex.gx.ipioffice.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.MsgReadStatusAdapter;
import com.melbevex.gx.ipioffice.base.BaseActivity;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.GroupContactDao;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.model.MsgReadStatus;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.gx.ipioffice.util.EmojiUtil;
import com.melbevex.gx.ipioffice.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 群发短信详情：已读/未读用户信息界面
 */
public class MsgReadStatusActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = MsgReadStatusActivity.class.getSimpleName();
    private MessageDao msgQuery;
    private GroupContactDao contactQuery;
    private Handler handler;

    private GridView notReadGrid, readGrid;
    private MsgReadStatusAdapter notReadAdapter, readAdapter;
    private List<MsgReadStatus> readList, notReadList;
    private TextView rightText, readText, notReadText;
    private StatusChangeReceiver receiver;

    private int notReadRows, readRows;// 未读人员、已读人员所占的行数 5个/行
    private int rowHeight;// 成员方格的高度，即：每行的高度
    private LinearLayout notReadContainer, readContainer;

    private int uid, msgType;
    private String msgId, content;
    private ArrayList<Long> recipientIds;// 当前、原始的成员集合

    /* 内部类，用于监听已读状态改变 */
    class StatusChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This runs on the main thread, so the lists can be changed in place here without
            // locking. Read statuses are updated before the row counts, and both before message 1
            // refreshes the views.
            updateReadStatus();
            computeRowCounts();
            // What 1 is the only code StatusHandler handles. Any other value would be ignored.
            Message msg = handler.obtainMessage(1);
            handler.sendMessage(msg);
        }
    }

    /* 操作UI 控件 */
    private void initViews() {
        showTitle(R.string.check_state);
        initBackButton().setOnClickListener(this);
        RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        rl_left.setOnClickListener(this);

        rightText = (TextView) findViewById(R.id.tv_activity_right);
        rightText.setText("短信");
        rightText.setOnClickListener(this);

        // 未读
        notReadText = (TextView) findViewById(R.id.tv_not_read);
        notReadText.setText("未读(" + notReadList.size() + ")");
        // 已读
        readText = (TextView) findViewById(R.id.tv_readed);
        readText.setText("已读(" + readList.size() + ")");

        //  未读组件
        notReadContainer = (LinearLayout) findViewById(R.id.ll_gv_not_read);
        LinearLayout.LayoutParams notReadParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight * notReadRows);
        notReadContainer.setLayoutParams(notReadParams);

        //  已读组件
        readContainer = (LinearLayout) findViewById(R.id.ll_gv_readed);
        LinearLayout.LayoutParams readParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight * readRows);
        readContainer.setLayoutParams(readParams);

        notReadGrid = (GridView) findViewById(R.id.gv_not_read_member);
        notReadAdapter = new MsgReadStatusAdapter(context, notReadList, app);
        notReadGrid.setAdapter(notReadAdapter);

        readGrid = (GridView) findViewById(R.id.gv_readed_member);
        readAdapter = new MsgReadStatusAdapter(context, readList, app);
        readGrid.setAdapter(readAdapter);

        updateVisibility();// 更新可见性
    }

    // 更新可见性
    private void updateVisibility() {
        // This is true only when notReadList is empty, which includes the case where both lists
        // are empty. The SMS button then stays hidden.
        if (readList.size() >= (readList.size() + notReadList.size())) {// 如果全部为已读，则不显示短信按钮
            rightText.setVisibility(View.GONE);
        } else if (msgType == 0) {
            rightText.setVisibility(View.VISIBLE);// 短信
        } else {
            rightText.setVisibility(View.GONE);// 站内信
        }

        // 如果只有一个人，未读、已读 只显示一个
        if (notReadList.size() == 1 && readList.size() == 0) {
            readContainer.setVisibility(View.GONE);
            readText.setVisibility(View.GONE);
            notReadContainer.setVisibility(View.VISIBLE);
            notReadText.setVisibility(View.VISIBLE);
        } else if ((notReadList.size() == 0) && (readList.size() == 1)) {
            notReadContainer.setVisibility(View.GONE);
            notReadText.setVisibility(View.GONE);
            readContainer.setVisibility(View.VISIBLE);
            readText.setVisibility(View.VISIBLE);
        }
    }

    /* 加载数据 */
    private void initData() {
        // The handler is created before any broadcast can arrive, because the receiver posts to
        // it.
        handler = new StatusHandler(MsgReadStatusActivity.this);
        readList = new ArrayList<MsgReadStatus>();
        notReadList = new ArrayList<MsgReadStatus>();
        msgQuery = new MessageDao(context);
        contactQuery = new GroupContactDao(context);
        // Each grid row is 77dp high. A section's height is rowHeight times its row count.
        rowHeight = AppUtils.dpToPx(context, 77.0F);

        Intent intent = getIntent();
        uid = intent.getIntExtra("uid", 0);
        msgId = intent.getStringExtra("msgId");
        content = intent.getStringExtra("content");
        msgType = intent.getIntExtra("type", 0);
        recipientIds = (ArrayList<Long>) intent.getSerializableExtra("ids");
        Logger.debug(TAG, "uid= " + uid + "  msgId = " + msgId + "  recipienIds = " + recipientIds);

        // With no recipient ids, both lists stay empty and both row counts come out as 0.
        if (recipientIds != null && recipientIds.size() > 0) {
            // This replaces notReadList before initViews hands the list to its adapter. After that
            // point the lists are only changed in place, so the adapters keep seeing them.
            notReadList = contactQuery.getReadStatuses(recipientIds);// 初始化：获取短信接收人，放到未读（list集合）中
            updateReadStatus();
        }
        computeRowCounts();
    }

    // 计算未读、已读状态下，需要显示多少个成员，来绘制自定义成员宫格的高度
    private void computeRowCounts() {
        // Rows are the member count divided by 5, rounded up. For example, 12 members give 3 rows,
        // 10 give 2, and 0 gives 0.
        if (notReadList.size() > 0) {
            if (notReadList.size() % 5 == 0) {
                notReadRows = notReadList.size() / 5;
            } else {
                notReadRows = (notReadList.size() / 5) + 1;
            }
        } else {
            notReadRows = 0;
        }

        if (readList.size() > 0) {
            if (readList.size() % 5 == 0) {
                readRows = readList.size() / 5;
            } else {
                readRows = (readList.size() / 5) + 1;
            }
        } else {
            readRows = 0;
        }

    }

    // 更新已读状态
    private void updateReadStatus() {
        // Entries are separated by commas, and each starts with "id_". Only the text before the
        // first underscore is parsed. A non-numeric id makes Long.parseLong throw
        // NumberFormatException.
        String readIds = msgQuery.getReadContactIds(uid, msgId);// readIds : 已读名单
        Logger.debug(TAG, "已读人员readContactIDs = " + readIds);

        if (OfficeTextUtil.isNotBlank(readIds)) {
            String deleteIds = "";// 需要被删除的已读人Id：对应的新组成员集合 不包含

            // 如果只是一个已读人员 [33_remark:修改过的姓名|null_我]
            if (!readIds.contains(",")) {
                String id = readIds.split("_")[0];
                long memberId = Long.parseLong(id);

                // 如果该人员在原始集合中
                if (recipientIds.contains(memberId)) {
                    // indexOf compares with equals, so a match depends on MsgReadStatus equality
                    // accepting a probe built from the id alone.
                    int index = notReadList.indexOf(new MsgReadStatus(memberId));
                    // A member already moved by an earlier broadcast is no longer in notReadList.
                    // This makes repeated broadcasts leave the lists unchanged.
                    if (index != -1) {
                        MsgReadStatus msReadStatus = notReadList.remove(index);
                        // Inserting at the front puts later entries of the id string ahead of
                        // earlier ones in the read grid.
                        readList.add(0, msReadStatus);
                    }
                    // From here on, readIds holds the entries not found among the recipients, and
                    // it is used only for the log below. When the single id is not a recipient,
                    // readIds keeps its original value.
                    readIds = "";
                }
            } else {// 如果有多个人已读
                String[] split = readIds.split(",");
                for (String str : split) {
                    String id = str.split("_")[0];
                    long memberId = Long.parseLong(id);

                    // 如果该人员在组成员中
                    if (recipientIds.contains(memberId)) {
                        int index = notReadList.indexOf(new MsgReadStatus(memberId));
                        if (index != -1) {
                            MsgReadStatus msReadStatus = notReadList.remove(index);
                            readList.add(0, msReadStatus);
                        }
                    } else {
                        deleteIds += str + ",";
                    }
                }

                if (OfficeTextUtil.isNotBlank(deleteIds)) {
                    // This drops the trailing comma, so "7_a,9_b," becomes "7_a,9_b".
                    deleteIds = deleteIds.substring(0, deleteIds.length() - 1);// 减一个逗号
                    readIds = deleteIds;
                } else {
                    readIds = deleteIds;
                }

            }

            Logger.debug(TAG, "已被删除的群成员集合:deleteIds = " + readIds);
        }
    }

    /* handler 类 */
    private static class StatusHandler extends Handler {
        /**
         * A weak reference lets a queued message outlive the activity without keeping it in
         * memory. Once the activity is collected, the message is dropped.
         */
        private WeakReference<MsgReadStatusActivity> str;

        public StatusHandler(MsgReadStatusActivity activity) {
            str = new WeakReference<MsgReadStatusActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MsgReadStatusActivity activity = str.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        Logger.debug(activity.TAG, "load data finish, notify refresh view");
                        // 未读
                        activity.notReadText.setText("未读(" + activity.notReadList.size() + ")");
                        // 已读
                        activity.readText.setText("已读(" + activity.readList.size() + ")");

                        LinearLayout.LayoutParams notReadParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                activity.rowHeight * activity.notReadRows);
                        activity.notReadContainer.setLayoutParams(notReadParams);

                        LinearLayout.LayoutParams readParmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                activity.rowHeight * activity.readRows);
                        activity.readContainer.setLayoutParams(readParmas);

                        // 修改未读、已读 所占用的布局高度
                        activity.notReadAdapter.notifyDataSetChanged();
                        activity.readAdapter.notifyDataSetChanged();

                        activity.updateVisibility();// 刷新gridview显示的可见性
                        break;
                }
            }
        }
    }

    /* 点击事件：返回、短信群发 */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_activity_left:                // 返回按钮
            case R.id.rl_left:
                finish();
                break;

            case R.id.tv_activity_right: {// 短信
                String phoneNumbers = "";
                for (int i = 0; i < notReadList.size(); i++) {    // 从未读中获取 手机号码
                    // Only members whose openLev is at or below the viewer's level are included.
                    // For example, a viewer at level 2 gets numbers with openLev 0 to 2.
                    if (app.getViewLev() >= notReadList.get(i).openLev) {
                        phoneNumbers += notReadList.get(i).phoneNumber + ",";
                    }
                }

                // An empty string stays empty. Otherwise the trailing comma is removed, so
                // "138,139," becomes "138,139".
                if (phoneNumbers.equals("")) {
                    phoneNumbers = "";
                } else {
                    phoneNumbers = phoneNumbers.substring(0, phoneNumbers.length() - 1);
                }

                if (msgType == 0) {
                    // The smsto: URI lists the numbers separated by commas. An empty list opens
                    // the composer without recipients.
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumbers));

                    if (EmojiUtil.countEmojis(content) > 0) // 短信包含表情 ，表情不显示，转换为空格
                    {
                        // This overwrites the content field, so later clicks reuse the converted
                        // text.
                        content = EmojiUtil.replaceEmojiText(context, content);
                    }

                    smsIntent.putExtra("sms_body", content);// 跳转指定界面，发短信  ，默认显示短信信息
                    context.startActivity(smsIntent);
                }
            }
            break;

            default:
                break;
        }
    }

    /* 周期方法 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_read_state);
        ActivityStackManager.getInstance().pushActivity(this);

        // initData must run before initViews, because initViews reads the lists, the row counts
        // and app.
        initData();

        LinearLayout parent = (LinearLayout) findViewById(R.id.layout_header_container);
        Logger.debug(TAG, "layout_header_container = " + parent);

        // Broadcasts are delivered on the main thread, so onReceive cannot run until onCreate has
        // returned and the views exist.
        registerStatusReceiver();// 注册已读状态广播
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the registration made in registerStatusReceiver during onCreate.
        unregisterReceiver(receiver);
        ActivityStackManager.getInstance().popActivity(this);
        if (recipientIds != null) {
            recipientIds.clear();
            recipientIds = null;
        }

        if (readList != null) {
            readList.clear();
            readList = null;
        }

        if (notReadList != null) {
            notReadList.clear();
            notReadList = null;
        }

        msgQuery = null;
        contactQuery = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityStackManager.getInstance().setContext(this);
    }

    // 注册已读状态广播
    private void registerStatusReceiver() {
        receiver = new StatusChangeReceiver();    // 用于刷新界面
        IntentFilter filter = new IntentFilter();
        // The receiver reacts only to this action string. A sender must use exactly the same
        // string.
        filter.addAction("com.melbevex.gx.ipioffice.action_flush_adapter");
        AppUtils.registerPrivateReceiver(this, receiver, filter);
    }
}
