/*
 * Lists system messages of business type 1 from SystemMsgStore and opens a tapped message's url in
 * WebWorkStreamActivity. onCreate loads the list before building the adapter, which keeps that
 * same List instance, then registers a receiver for the flush-notice broadcast. refreshList
 * refills the shared list in place so the adapter sees the change. onResume treats the screen as
 * chat uid -2: it cancels that uid's notification, marks its unread messages read and broadcasts
 * count resets. Leaving through back or the header button sets the app to background with chat uid
 * -999.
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
import android.view.View.OnClickListener;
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

public class NoticeInformMsgActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * msgDao supplies the message rows; unreadDao only tracks unread counts for uid -2.
	 */
	private SystemMsgStore msgDao;
	private MessageDao unreadDao;
	/**
	 * The adapter holds this same instance, so it must be changed in place and never reassigned.
	 */
	private List<SystemMsg> msgList;

	private MsgReceiver msgReceiver;
	private ListView listView;

	private MsgAdapter2 msgAdapter;

	private void registerMsgReceiver() {
		msgReceiver = new MsgReceiver();
		IntentFilter mFilter;
		mFilter = new IntentFilter();
		// The only action MsgReceiver responds to; on it the list is reloaded from the store.
		mFilter.addAction("com.melbevex.gx.ipioffice.action_flush_notice_msg_list");
		AppUtils.registerPrivateReceiver(this, msgReceiver, mFilter);
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.listview);
		msgAdapter = new MsgAdapter2(msgList);
		listView.setAdapter(msgAdapter);
		// Selects the last row so the end of the list is in view first.
		listView.setSelection(msgList.size() - 1);
		ImageView backButton = initBackButton();
		backButton.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.rl_left)).setOnClickListener(this);
		TextView mTitleView = (TextView) findViewById(R.id.tv_activity_title);
		mTitleView.setText("公告通知");
	}

	private void initData() {
		app = (MainApplication) this.getApplication();
		msgDao = new SystemMsgStore(context);
		unreadDao = new MessageDao(context);
		// Loaded before initViews, which hands this list to the adapter.
		msgList = msgDao.getByBusType(1);
	}

	private class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String mAction = intent.getAction();
			if ("com.melbevex.gx.ipioffice.action_flush_notice_msg_list".equals(mAction)) {
				refreshList();
			}
		}
	}

	private class MsgAdapter2 extends BaseAdapter {

		private List<SystemMsg> messages;

		public MsgAdapter2(List<SystemMsg> messages) {
			// Keeps a reference, not a copy, so refreshList's clear and addAll show up here.
			this.messages = messages;
		}

		@Override
		public int getCount() {
			return msgList == null ? 0 : messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated once and their child views cached in a ViewHolder tag; recycled
			// rows reuse them.
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_notice_inform_msg, parent, false);
				viewHolder.timeTitleView = (TextView) convertView
						.findViewById(R.id.title_time);

				viewHolder.contentLayout = (RelativeLayout) convertView
						.findViewById(R.id.rl_content);
				viewHolder.titleView = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder.contentView = (TextView) convertView
						.findViewById(R.id.tv_content);
				viewHolder.timeView = (TextView) convertView
						.findViewById(R.id.tv_time);
				viewHolder.tagView = (ImageView) convertView
						.findViewById(R.id.iv_tag);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			SystemMsg msg = messages.get(position);

			// 标题以 @ 开头时去掉前缀并显示标记
			String s = String.valueOf(msg.title.charAt(0));
			if (s.equals("@")) {
				// Example: title "@Meeting" shows as "Meeting" with the tag icon visible;
				// "Meeting" shows unchanged with the tag gone.
				viewHolder.titleView.setText(msg.title.substring(1,
						msg.title.length()));
				viewHolder.tagView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tagView.setVisibility(View.GONE);
				viewHolder.titleView.setText(msg.title);
			}

			// receiverTime is formatted as yyyyMMddHHmmss, then turned into the short header shown
			// above the row.
			String dateTitle = OfficeTextUtil
					.formatShortDateTime14(OfficeTextUtil.formatTimestamp(
							msg.receiverTime, "yyyyMMddHHmmss"));
			String times = OfficeTextUtil.formatDashDateTime12(msg.msgTime);
			// msgTime is first tried as a 12-digit dash format; if that gives an empty string, the
			// 14-digit Chinese format is used.
			if (OfficeTextUtil.isEmpty(times)) {
				times = OfficeTextUtil
						.formatDashChineseDateTime14(msg.msgTime);
			}
			viewHolder.timeTitleView.setText(dateTitle);
			viewHolder.contentView.setText(msg.msgContent);
			viewHolder.timeView.setText("时间: " + times);
			// A fresh listener on each bind ties the row to its current message, so recycled rows
			// open the right url.
			viewHolder.contentLayout.setOnClickListener(new MsgClickListener(
					msg));
			return convertView;
		}

	}

	private class MsgClickListener implements OnClickListener {

		private SystemMsg msg;

		public MsgClickListener(SystemMsg msg) {
			this.msg = msg;
		}

		@Override
		public void onClick(View v) {
			// The notification id is the noticeId cast to int, and it is cancelled only if the app
			// recorded that id.
			if (app.getNoticeIdList().contains(msg.noticeId)) {
				NotificationManager nm = (NotificationManager) app.getSystemService(NOTIFICATION_SERVICE);
				nm.cancel((int)msg.noticeId);
			}
			Intent mIntent = new Intent(app.getApplicationContext(),
					WebWorkStreamActivity.class);
			// The page opens as type 6 with the message url; CLEAR_TOP removes activities above an
			// existing WebWorkStreamActivity.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.putExtra("type", 6);
			mIntent.putExtra("pushUrl", msg.url);
			context.startActivity(mIntent);
		}
	}

	private static class ViewHolder {
		TextView timeTitleView;
		TextView titleView;
		TextView contentView;
		TextView timeView;
		RelativeLayout contentLayout;
		ImageView tagView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_inform_msg);
		// Pushed here and popped in onDestroy.
		ActivityStackManager.getInstance().pushActivity(this);
		initData();
		initViews();
		registerMsgReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityStackManager.getInstance().setContext(this);
		// -2 is the uid this screen uses for notices, both for notifications and for unread
		// counts.
		MessageNotifier.cancelNotification(app, -2);
		app.setInBackground(false);
		app.setChatUid(-2);
		int unreadCount = unreadDao.getUnreadCount(-2);
		// The read-marking and both broadcasts happen only when unread messages exist.
		if (unreadCount > 0) {
			unreadDao.setRead(-2, 0);
			Intent mIntent = new Intent();
			mIntent.setAction("com.melbevex.gx.ipioffice.action_reset_msg_count");
			mIntent.putExtra("uid", -2);
			sendBroadcast(mIntent);
			sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_flush_msg_count"));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		app.setInBackground(true);
		app.setChatUid(-999);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackManager.getInstance().popActivity(this);
		unregisterReceiver(msgReceiver);
	}

	private void refreshList() {
		// Cleared first so a null or empty query leaves an empty list rather than stale rows.
		msgList.clear();
		List<SystemMsg> list = msgDao.getByBusType(1);
		if (list != null && list.size() > 0) {
			msgList.addAll(list);
		}
		msgAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_activity_left:
		case R.id.rl_left:
			// Same background state as onBackPressed, so both exits leave the app alike.
			app.setInBackground(true);
			app.setChatUid(-999);
			finish();
			break;
		}
	}
}
