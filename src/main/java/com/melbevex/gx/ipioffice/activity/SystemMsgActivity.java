/*
 * Shows the stored system messages as a list and keeps it current. Each row's layout depends on
 * noticeId: 0 is a group notice, -1 is a broadcast with a sender, and any other value is a notice
 * with a title, an optional image and a tap that opens its URL in WebWorkStreamActivity. initData
 * must run before initViews, because the adapter wraps the same msgList object. The flush receiver
 * refills that list in place. On each resume, the screen cancels matching status-bar notifications
 * and marks uid -1 messages read. It also broadcasts count resets and sets the app's chat uid to
 * -1 while the screen is open and to -999 when it is left.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

/**
 * 系统消息界面
 * 
 */
public class SystemMsgActivity extends BaseActivity implements View.OnClickListener {
	private Context context;// 上下文
	private List<SystemMsg> msgList;// 系统消息列表
	private ListView listView;// 系统消息ListView
	private MsgAdapter2 adapter;// 系统消息适配器
	private SystemMsgStore msgDao;// 系统消息数据
	private MessageDao unreadDao;// 会话记录
	/**
	 * The image size is fixed at 270 by 100 dp, converted to pixels once and used to scale every
	 * downloaded picture.
	 */
	private int imageWidth;
	private int imageHeight;// 图片尺寸

	private void initViews() {
		
		listView = (ListView) findViewById(R.id.listview);
		// The adapter holds the same list object as msgList, so reloadMessages can clear and
		// refill it in place.
		adapter = new MsgAdapter2(msgList);
		listView.setAdapter(adapter);
		// The list opens at its last, newest-appended entry.
		listView.setSelection(msgList.size() - 1);

		initBackButton().setOnClickListener(this);

		RelativeLayout rlLeft = (RelativeLayout) findViewById(R.id.rl_left);
		rlLeft.setOnClickListener(this);

		TextView txtTitle = (TextView) findViewById(R.id.tv_activity_title);
		String headTitle = "系统消息";
		txtTitle.setText(headTitle);
	}

	private void initData() {
		app = (MainApplication) getApplication();
		context = this;
		msgDao = new SystemMsgStore(context);
		unreadDao = new MessageDao(context);
		msgList = msgDao.getAll();
		// The sizes are converted from dp so the scaled images match the screen density.
		imageWidth = AppUtils.dpToPx(context, 270.0F);
		imageHeight = AppUtils.dpToPx(context, 100.0F);
	}

	private void cancelNotifications() {
		// 移除通知栏消息
		NotificationManager nm = (NotificationManager) app
				.getSystemService(NOTIFICATION_SERVICE);
		for (int i = 0; i < msgList.size(); i++) {
			// Only notices whose id is in the app's notice id list have a notification to cancel,
			// and the long id is cast to int for the cancel call.
			if (app.getNoticeIdList().contains(msgList.get(i).noticeId)) {
				nm.cancel((int)msgList.get(i).noticeId);
			}
		}
	}

	private FlushReceiver receiver;// 刷新广播接收器

	/**
	 * The receiver is registered in onCreate and unregistered in onDestroy, so flushes arrive only
	 * while the screen exists.
	 */
	private void registerFlushReceiver() {
		receiver = new FlushReceiver();
		IntentFilter filter = new IntentFilter();
		// 刷新系统消息列表
		filter.addAction("com.melbevex.gx.ipioffice.action_flush_system_msg_list");
		AppUtils.registerPrivateReceiver(this, receiver, filter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_msg);
		ActivityStackManager.getInstance().pushActivity(this);
		initData();
		initViews();
		registerFlushReceiver();
	}

	private class FlushReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.melbevex.gx.ipioffice.action_flush_system_msg_list".equals(action)) {
				reloadMessages();
			}
		}
	}

	private void reloadMessages() {
		// The list is cleared and refilled rather than replaced, so the adapter's reference stays
		// valid. A null or empty result leaves the list empty.
		msgList.clear();
		final List<SystemMsg> list = msgDao.getAll();
		if (list != null && list.size() > 0) {
			msgList.addAll(list);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackManager.getInstance().popActivity(this);
		this.unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityStackManager.getInstance().setContext(this);
		app.setInBackground(false);
		// A chat uid of -1 marks system messages as the conversation on screen. Leaving sets it to
		// -999.
		app.setChatUid(-1);
		// 移除通知栏消息
		cancelNotifications();

		// 处理未读消息
		final int unreadCnt = unreadDao
				.getUnreadCount(-1);
		// Messages are marked read and the two broadcasts sent only when uid -1 has unread
		// messages, so a resume with nothing unread sends nothing.
		if (unreadCnt > 0) {
			// 将未读标志置零
			unreadDao.setRead(-1, 0);
			// 发送更新未读消息界面广播
			Intent resetIntent = new Intent();
			resetIntent.setAction("com.melbevex.gx.ipioffice.action_reset_msg_count");
			resetIntent.putExtra("uid", -1);
			sendBroadcast(resetIntent);
			// 刷新未读消息数
			sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_flush_msg_count"));
		}
	}

	private class MsgAdapter2 extends BaseAdapter {
		private List<SystemMsg> messages;

		public MsgAdapter2(List<SystemMsg> messages) {
			this.messages = messages;
		}

		@Override
		public int getCount() {
			// The count comes from the adapter's own list, which is the same object as msgList.
			return msgList == null ? 0 : messages.size();
		}

		@Override
		public Object getItem(int i) {
			return messages.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The row position is used as the item id.
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// New rows inflate the layout and cache their child views in a ViewHolder tag.
			// Recycled rows reuse that holder, so every visibility is set again below.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// 导入item
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_system_msg, parent, false);
				// 标题
				viewHolder.titleView = (TextView) convertView
						.findViewById(R.id.tv_title);
				// 正文
				viewHolder.contentView = (TextView) convertView
						.findViewById(R.id.tv_content);
				// 广播
				viewHolder.broadcastView = (TextView) convertView
						.findViewById(R.id.tv_broadcast_content);
				// 广播人
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				// 时间
				viewHolder.timeView = (TextView) convertView
						.findViewById(R.id.tv_time);
				// 图片
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.iv_image);
				viewHolder.detailLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_msg_detail);
				// 条目间隔线
				viewHolder.lineView = convertView.findViewById(R.id.line);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final SystemMsg msg = messages.get(position);
			// The 12-character format is tried first, and the 14-character format is used when
			// that yields an empty string.
			String date = OfficeTextUtil.formatDashDateTime12(msg.msgTime);
			if (OfficeTextUtil.isEmpty(date)) {
				date = OfficeTextUtil.formatDashDateTime14(msg.msgTime);
			}
			// 通知
			if (msg.noticeId != 0 && msg.noticeId != -1) {
				viewHolder.timeView.setText(date);
				viewHolder.nameView.setVisibility(View.GONE);
				viewHolder.broadcastView.setVisibility(View.GONE);
				viewHolder.contentView.setVisibility(View.VISIBLE);
				viewHolder.contentView.setText(msg.msgContent);
				viewHolder.titleView.setText(msg.title);
				viewHolder.lineView.setVisibility(View.VISIBLE);
				viewHolder.detailLayout.setVisibility(View.VISIBLE);
				viewHolder.detailLayout
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 跳转
								Intent intent = new Intent(app
										.getApplicationContext(),
										WebWorkStreamActivity.class);
								// FLAG_ACTIVITY_CLEAR_TOP brings back an existing
								// WebWorkStreamActivity and clears the screens above it, instead
								// of stacking another one. Type 13 and pushUrl are passed as
								// extras.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("type", 13);
								intent.putExtra("pushUrl", msg.url);
								context.startActivity(intent);
							}
						});
				if (OfficeTextUtil.isEmpty(msg.imageUrl)) {
					viewHolder.imageView.setVisibility(View.GONE);
				} else {
					viewHolder.imageView.setVisibility(View.VISIBLE);
					// The message is stored as the tag so a late download updates the image only
					// if this recycled row still shows the same message.
					viewHolder.imageView.setTag(msg);
					// Scaled bitmaps are cached in the application by noticeId, so each image is
					// downloaded only once per process.
					if (app.getBmpMap().containsKey(msg.noticeId)) {
						Bitmap bmp = app.getBmpMap().get(msg.noticeId);
						viewHolder.imageView.setImageBitmap(bmp);
					} else {
						final ViewHolder holderRef = viewHolder;
						// The old picture is cleared so a recycled row does not show another
						// message's image while the new one loads.
						holderRef.imageView.setImageDrawable(null);
						new AsyncTask<Void, Void, Void>() {
							Bitmap bitmap;

							@Override
							protected Void doInBackground(Void... p) {
								try {
									bitmap = BitmapUtils.loadBitmap(msg.imageUrl);
								} catch (MalformedURLException e) {
									// A bad URL or an I/O error leaves the bitmap null, and the
									// row then shows the delete placeholder.
									bitmap = null;
								} catch (IOException e) {
									bitmap = null;
								}
								return null;
							}

							protected void onPostExecute(Void p) {
								if (bitmap != null) {
									// 对图片进行缩放
									Bitmap bmp = BitmapUtils.scaleBitmap(bitmap,
											imageWidth, imageHeight);
									// The scaled bitmap is cached even when the row has since been
									// recycled, so the next bind finds it.
									app.getBmpMap().put(msg.noticeId, bmp);
									if (holderRef.imageView.getTag() == msg) {
										holderRef.imageView.setImageBitmap(bmp);
									}
								} else if (holderRef.imageView.getTag() == msg) {
									holderRef.imageView
											.setImageResource(R.drawable.chat_pic_delete);
								}
							}
						}.execute();
					}
				}
			} else {
				// 群通知
				if (msg.noticeId == 0) {
					// Group notices show only the title, the content and the time, with no sender.
					viewHolder.titleView.setText("群通知");
					viewHolder.broadcastView.setVisibility(View.GONE);
					viewHolder.contentView.setVisibility(View.VISIBLE);
					viewHolder.contentView.setText(msg.msgContent);
					viewHolder.nameView.setVisibility(View.GONE);
					viewHolder.timeView.setText(date);
				} else if (msg.noticeId == -1) {
					viewHolder.nameView.setVisibility(View.VISIBLE);
					viewHolder.titleView.setText("广播消息");
					viewHolder.broadcastView.setVisibility(View.VISIBLE);
					viewHolder.contentView.setVisibility(View.GONE);
					viewHolder.broadcastView.setText(msg.msgContent);
					// Broadcast rows put "发送人：" before the issuer and "时间：" before the date.
					viewHolder.nameView.setText("发送人："+msg.issuer);
					viewHolder.timeView.setText("时间："+date);
				}
				// Group notices and broadcasts never show an image, a divider or a detail link, so
				// all three are hidden for reused rows.
				viewHolder.imageView.setVisibility(View.GONE);
				viewHolder.lineView.setVisibility(View.GONE);
				viewHolder.detailLayout.setVisibility(View.GONE);
			}

			return convertView;
		}

		private class ViewHolder {
			// 标题
			TextView titleView;
			// 时间
			TextView timeView;
			// 正文
			TextView contentView;
			// 广播消息
			TextView broadcastView;
			// 姓名
			TextView nameView;
			// 图片
			ImageView imageView;
			// 详情
			LinearLayout detailLayout;
			// 分割线
			View lineView;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving with Back marks the app as in the background and clears the current chat uid to
		// -999.
		app.setInBackground(true);
		app.setChatUid(-999);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_activity_left:
		case R.id.rl_left:
			// The toolbar back button clears the chat uid like onBackPressed, but does not set the
			// background flag.
			app.setChatUid(-999);
			finish();
			break;

		default:
			break;
		}
	}
}
