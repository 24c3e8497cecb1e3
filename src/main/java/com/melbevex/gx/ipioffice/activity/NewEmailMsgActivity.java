/*
 * Lists stored system messages of bus type 5 under the title "邮件提醒", and opens a message's url in
 * WebWorkStreamActivity when its row is tapped. The list is loaded in initData and bound in
 * initViews, and refreshList reloads it in place whenever the flush broadcast arrives, so the
 * adapter and the activity share one msgs list. On resume the screen clears the notification and
 * unread state for uid -4 and broadcasts count resets. Leaving through back marks the app as in
 * background.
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

public class NewEmailMsgActivity extends BaseActivity implements View.OnClickListener {
	private ListView msgList;
	private MsgAdapter msgAdapter;
	/**
	 * The same list object the adapter holds as items; refreshList changes it in place rather than
	 * replacing it, which keeps the adapter in step.
	 */
	private List<SystemMsg> msgs;
	private SystemMsgStore msgDao;
	private FlushReceiver flushReceiver;
	private MessageDao unreadDao;
	private Context context;
	
	/**
	 * Row views cached as the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		RelativeLayout contentLayout;
		TextView titleView,titleTimeView;
		TextView contentView;
		TextView timeView;
		ImageView tagImage;
	}

	private class MsgAdapter extends BaseAdapter {
		private List<SystemMsg> items;

		public MsgAdapter(List<SystemMsg> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// Returns 0 before the list is loaded.
			return msgs == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_new_email_msg, parent, false);
				holder.titleTimeView = (TextView) convertView.findViewById(R.id.title_time);
				holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_content);
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tagImage = (ImageView) convertView.findViewById(R.id.tag_img);
				holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SystemMsg msg = items.get(position);
			// A title starting with "@" is shown without that character and with the tag image
			// visible; for example "@Report" shows "Report" plus the image. Both branches set
			// visibility because rows are recycled.
			String tag = String.valueOf(msg.title.charAt(0));
			if(tag.equals("@")){
				holder.titleView.setText(msg.title.substring(1, msg.title.length()));
				holder.tagImage.setVisibility(View.VISIBLE);
			}else{
				holder.titleView.setText(msg.title);
				holder.tagImage.setVisibility(View.GONE);
			}
			// The receive timestamp is formatted as a 14-digit yyyyMMddHHmmss string, then
			// shortened for the header.
			String titleTime = OfficeTextUtil.formatTimestamp(msg.receiverTime, "yyyyMMddHHmmss");
			titleTime = OfficeTextUtil.formatShortDateTime14(titleTime);
			String formatTime = OfficeTextUtil.formatDashDateTime12(msg.msgTime);
			// If formatDashDateTime12 gives an empty result, formatDashChineseDateTime14 is used
			// instead.
			formatTime = OfficeTextUtil.isEmpty(formatTime) ? OfficeTextUtil.formatDashChineseDateTime14(msg.msgTime) : formatTime;
			holder.titleTimeView.setText(titleTime);
			holder.contentView.setText(msg.msgContent);// 内容

			holder.timeView.setText("时间: " + formatTime);
			// A new listener on each bind ties the click to the message this recycled row now
			// shows.
			holder.contentLayout.setOnClickListener(new MsgClickListener(msg));
			return convertView;
		}
	}

	private class MsgClickListener implements View.OnClickListener {
		private SystemMsg msg;

		public MsgClickListener(SystemMsg msg) {
			super();
			this.msg = msg;
		}

		@Override
		public void onClick(View v) {
			// Cancels the system notification whose id is the message's noticeId, cast to int,
			// only if the app tracks that id.
			if (app.getNoticeIdList().contains(msg.noticeId)) {
				NotificationManager noteManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
				noteManager.cancel((int) msg.noticeId);
			}
			Intent intent = new Intent(app.getApplicationContext(), WebWorkStreamActivity.class);
			// If WebWorkStreamActivity is already in the task, the activities above it are
			// cleared.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("type", 2);
			intent.putExtra("pushUrl", msg.url);
			context.startActivity(intent);
		}

	}

	/**
	 * initData must run before initViews, which builds the adapter on msgs; the receiver is
	 * registered last and unregistered in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_email_msg);
		ActivityStackManager.getInstance().pushActivity(this);
		initData();
		initViews();
		registerFlushReceiver();
	}

	private void registerFlushReceiver() {
		flushReceiver = new FlushReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.melbevex.gx.ipioffice.action_flush_email_msg_list");
		// The flush action triggers refreshList through FlushReceiver.
		AppUtils.registerPrivateReceiver(this, flushReceiver, intentFilter);
	}

	/**
	 * 消息列表变化，刷新消息列表
	 */
	private class FlushReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.melbevex.gx.ipioffice.action_flush_email_msg_list".equals(action)) {
				refreshList();
			}
		}

	}

	private void initViews() {
		msgList = (ListView) findViewById(R.id.listview);
		msgAdapter = new MsgAdapter(msgs);
		msgList.setAdapter(msgAdapter);
		// Scrolls to the last message.
		msgList.setSelection(msgs.size() - 1);
		initBackButton().setOnClickListener(this);
		findViewById(R.id.rl_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_activity_title)).setText("邮件提醒");
	}

	private void initData() {
		// Sets app and context, which the adapter and listeners use, then loads the bus type 5
		// messages.
		app = (MainApplication) getApplication();
		context = this;
		msgDao = new SystemMsgStore(context);
		unreadDao = new MessageDao(context);
		msgs = msgDao.getByBusType(5);
	}

	/**
	 * Clears the shared list and refills it, so a null or empty query result leaves it empty, then
	 * tells the adapter to redraw.
	 */
	public void refreshList() {
		msgs.clear();
		List<SystemMsg> tmpMsgs = msgDao.getByBusType(5);
		if (tmpMsgs != null && tmpMsgs.size() > 0) {
			msgs.addAll(tmpMsgs);
		}
		msgAdapter.notifyDataSetChanged();
	}

	/**
	 * Like the title back button, this marks the app as in background and sets the chat uid to
	 * -999, replacing the -4 set in onResume.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		app.setInBackground(true);
		app.setChatUid(-999);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_activity_left:
		case R.id.rl_left:
			app.setInBackground(true);
			app.setChatUid(-999);
			finish();
			break;
		}
	}

	/**
	 * Marks uid -4 as active: its notification is cancelled and it is set as the chat uid. Only
	 * when its unread count is above zero are the messages marked read and the reset and flush
	 * broadcasts sent.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ActivityStackManager.getInstance().setContext(this);
		app.setInBackground(false);
		MessageNotifier.cancelNotification(app, -4);
		app.setChatUid(-4);
		if (unreadDao.getUnreadCount(-4) > 0) {
			unreadDao.setRead(-4, 0);
			Intent resetIt = new Intent();
			resetIt.setAction("com.melbevex.gx.ipioffice.action_reset_msg_count");
			resetIt.putExtra("uid", -4);
			sendBroadcast(resetIt);
			sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_flush_msg_count"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackManager.getInstance().popActivity(this);
		unregisterReceiver(flushReceiver);
	}

}
