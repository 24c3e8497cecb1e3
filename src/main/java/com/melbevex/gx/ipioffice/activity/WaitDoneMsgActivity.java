/*
 * Lists pending-task system messages (bus type 3 from SystemMsgStore) and opens a message's URL in
 * WebWorkStreamActivity when it is tapped. onCreate loads the list, binds it to an inner adapter
 * scrolled to the last row, and registers a receiver whose refresh broadcast reloads that same
 * list in place. onResume marks the app as in the foreground, sets the chat uid to -3, cancels
 * notification -3 and, when uid -3 has unread messages, marks them read and broadcasts count
 * resets. Leaving through back marks the app as in the background and sets the chat uid to -999.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.BaseActivity;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.dao.SystemMsgStore;
import com.melbevex.gx.ipioffice.model.SystemMsg;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.MessageNotifier;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.AppUtils;

import java.util.List;

/**
 * 类说明：待办事项
 */
public class WaitDoneMsgActivity extends BaseActivity implements View.OnClickListener{

    private ListView listView;
    private MessageAdapter messageAdapter;
    private MessageReceiver receiver;
    /**
     * The adapter holds this same list object, so refreshList must change its contents rather than
     * assign a new list.
     */
    private List<SystemMsg> messages;

    private MessageDao chatDb;
    private SystemMsgStore msgDb;// 待办事项

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_done_msg);
        ActivityStackManager.getInstance().pushActivity(this);
        // initData must run first, because initViews builds the adapter from messages.
        initData();
        initViews();
        registerReceiver3();
    }

    /**
     * 动态注册广播接收器
     */
    private void registerReceiver3() {
        receiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melbevex.gx.ipioffice.action_flush_waitdone_msg_list");//刷新待办消息列表
        AppUtils.registerPrivateReceiver(this, receiver, intentFilter);
    }	

    /**
     * 初始化视图
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.listview);
        messageAdapter = new MessageAdapter(messages);
        listView.setAdapter(messageAdapter);
        // Jumps to the last row. messages must be non-null here, since size() is called on it
        // directly.
        listView.setSelection(messages.size() - 1);

        ImageView backButton = initBackButton();
        backButton.setOnClickListener(this);
        RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        rl_left.setOnClickListener(this);

        TextView tv_title = (TextView) findViewById(R.id.tv_activity_title);
        tv_title.setText("待办事项");
    }

    private void initData() {
        // Assigns app from getApplication before onResume, the click listeners and the back
        // handlers use it.
        app = (MainApplication) getApplication();
        msgDb = new SystemMsgStore(context);
        chatDb = new MessageDao(context);
        messages = msgDb.getByBusType(3);
    }

    /**
     * 重新加载待办消息，并刷新
     */
    public void refreshList() {
        // Clearing and refilling keeps the list instance the adapter holds. If the store returns
        // null or an empty list, the screen shows no rows.
        messages.clear();
        List<SystemMsg> msgs = msgDb.getByBusType(3);
        if (msgs != null && msgs.size() > 0) {
            messages.addAll(msgs);
        }
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * 广播接收类
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.melbevex.gx.ipioffice.action_flush_waitdone_msg_list".equals(action)) { // 更新待办消息列表
                refreshList();
            }
        }
    }

    /**
     * 类说明：消息列表数据适配器
     *
     */
    private class MessageAdapter extends BaseAdapter {

        /**
         * Refers to the activity's messages list, so changes made by refreshList show after
         * notifyDataSetChanged.
         */
        private List<SystemMsg> messages;

        public MessageAdapter(List<SystemMsg> messages) {
            this.messages = messages;
        }

        @Override
        public int getCount() {
            return WaitDoneMsgActivity.this.messages == null ? 0 : messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position doubles as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row and caches its views in a ViewHolder only when there is no recycled
            // view; otherwise the holder comes from the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_wait_done_msg, parent, false);
                holder.titleTime = (TextView) convertView.findViewById(R.id.title_time);
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SystemMsg message = messages.get(position);
            holder.title.setText(message.msgContent);
            // receiverTime is formatted as a 14-digit string and then shortened for the row
            // header.
            String titleTime = OfficeTextUtil.formatTimestamp(message.receiverTime, "yyyyMMddHHmmss");
            String formatTitleTime = OfficeTextUtil.formatShortDateTime14(titleTime);
            // formatDashDateTime12 is tried first; when it yields an empty string,
            // formatDashChineseDateTime14 is used on the same msgTime.
            String time = OfficeTextUtil.formatDashDateTime12(message.msgTime);
            if(OfficeTextUtil.isEmpty(time)) {
                time = OfficeTextUtil.formatDashChineseDateTime14(message.msgTime);
            }
            holder.titleTime.setText(formatTitleTime);

            time = "时间: " + time;
            holder.time.setText(time);
            // A new listener is set on every bind, so a recycled row opens the message at its
            // current position.
            holder.content.setOnClickListener(new ItemClickListener(message));
            return convertView;
        }
    }

    /**
     * 类说明：点击监听器
     */
    private class ItemClickListener implements View.OnClickListener {

        private SystemMsg msg;

        public ItemClickListener(SystemMsg message) {
            this.msg = message;
        }

        @Override
        public void onClick(View v) {
            // Cancels the system notification only when the app tracks this message's noticeId;
            // the id is narrowed to int for the cancel call.
            if (app.getNoticeIdList().contains(msg.noticeId)) {
                NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel((int) msg.noticeId);
            }
            Intent intent = new Intent(app.getApplicationContext(), WebWorkStreamActivity.class);
            // CLEAR_TOP with the extras type 1 and pushUrl tells WebWorkStreamActivity which page
            // to load.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("type", 1);
            intent.putExtra("pushUrl", msg.url);
            context.startActivity(intent);
        }
    }

    /**
     * 类说明：缓存view 提高效率
     *
     */
    private class ViewHolder {
        TextView titleTime;
        TextView title;
        TextView time;
        RelativeLayout content;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Does the same state reset as the header back button, so both ways out leave the app
        // marked as in the background.
        app.setInBackground(true); // 标记应用正在后台运行
        app.setChatUid(-999); // 重置聊天的uid
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_activity_left:
            case R.id.rl_left:
                app.setInBackground(true); // 标记应用正在后台运行
                app.setChatUid(-999); // 重置聊天的uid
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackManager.getInstance().popActivity(this);
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityStackManager.getInstance().setContext(this);
        app.setInBackground(false); // 更新app 状态
        MessageNotifier.cancelNotification(app, -3);
        app.setChatUid(-3);

        // Only when uid -3 has unread messages are they marked read and two broadcasts sent; the
        // reset broadcast carries uid -3 so receivers know which count to clear.
        int count = chatDb.getUnreadCount(-3);
        if (count > 0) { // 更新未读确认
            chatDb.setRead(-3, 0);
            // 重置未读消息数
            Intent intent = new Intent();
            intent.setAction("com.melbevex.gx.ipioffice.action_reset_msg_count");
            intent.putExtra("uid", -3);
            sendBroadcast(intent);
            sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_flush_msg_count"));
        }
    }
}
