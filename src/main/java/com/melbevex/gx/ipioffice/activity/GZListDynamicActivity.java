/*
 * Lists stored system messages of business type 7 as cards, each with a picture, an issuer:text
 * line and a time, scrolled to the last entry. A broadcast reloads the list in place. onResume
 * marks uid -5 as the current chat, cancels its notification and clears its unread count with two
 * broadcasts. Tapping a card opens GZListActivity. Both back paths set the application to
 * background with chat uid -999.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.dao.SystemMsgStore;
import com.melbevex.gx.ipioffice.model.SystemMsg;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.MessageNotifier;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.gx.ipioffice.util.DensityUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.util.EmojiUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 
 * 工作圈动态
 * 
 */
public class GZListDynamicActivity extends Activity implements View.OnClickListener{
	private Context context = this;
	
	/**
	 * The same List instance is handed to MsgAdapter2. reloadMsgs refills it in place rather than
	 * reassigning it, so the adapter keeps seeing the current data.
	 */
	private List<SystemMsg> msgList;
	/**
	 * The picture is the screen width minus 20 dp, and the height is 7/12 of that width. For
	 * example, a 1080 px screen at density 3 gives 1080-60 = 1020 wide and 1020*7/12 = 595 high.
	 */
	private int itemWidth;
	private int itemHeight;

	/**
	 * Used only for the unread count of uid -5 in onResume.
	 */
	private MessageDao unreadStore;
	private MsgAdapter2 adapter;
	private SystemMsgStore msgManager;

	private MainApplication mainApp;
	
	private FlushReceiver receiver;
	
	private void registerListReceiver(){
		receiver = new FlushReceiver();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.melbevex.gx.ipioffice.action_flush_gzlist_dynamic_list");
		AppUtils.registerPrivateReceiver(this, receiver, filter);
	}
	
	private void initData(){
		mainApp = (MainApplication) getApplication();
		
		itemWidth = DensityUtil.getScreenWidth(context);
		itemWidth -= AppUtils.dpToPx(context, 20.0F);
		// Multiplying before dividing matters in integer math: 1020*7/12 = 595, while 1020*(7/12)
		// would be 0.
		itemHeight = itemWidth * 7/12;
		
		msgManager = new SystemMsgStore(context);
		unreadStore = new MessageDao(context);
		
		msgList = msgManager.getByBusType(7);
		adapter = new MsgAdapter2(msgList);
	}
	
	private void initViews(){
		ImageView img_back = (ImageView) findViewById(R.id.img_activity_left);
		img_back.setImageResource(R.drawable.back_selector);
		img_back.setOnClickListener(this);
		RelativeLayout rl_left = (RelativeLayout)findViewById(R.id.rl_left);
		rl_left.setOnClickListener(this);
		
		TextView tv_title = (TextView) findViewById(R.id.tv_activity_title);
		tv_title.setText("工作圈动态");
		
		ListView listView = (ListView) findViewById(R.id.lv_gzlist_dynamic);
		listView.setAdapter(adapter);
		// Jumps to the last position so the most recent end of the list is in view.
		listView.setSelection(msgList.size()-1);
	}
	
	/**
	 * Called from FlushReceiver. A null or empty store result leaves the list empty, and the
	 * adapter is notified either way.
	 */
	public void reloadMsgs(){
		msgList.clear();
		List<SystemMsg> list = msgManager.getByBusType(7);
		
		if(list!=null && list.size()>0){
			msgList.addAll(list);
		}
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Matches the header back button, so both ways out leave the same application state.
		mainApp.setInBackground(true);
		mainApp.setChatUid(-999);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_activity_left:
		case R.id.rl_left:
			mainApp.setInBackground(true);
			mainApp.setChatUid(-999);
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gzlist_dynamic);
		ActivityStackManager.getInstance().pushActivity(this);
		
		initData();
		initViews();
		registerListReceiver();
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
		ActivityStackManager.getInstance().setContext(context);
		mainApp.setInBackground(false);
		
		// Uid -5 stands for this list in the notifier, the chat uid and the unread store alike.
		MessageNotifier.cancelNotification(mainApp, -5);
		mainApp.setChatUid(-5);
		// Clearing and the two broadcasts happen only when there are unread items, so a resume
		// with nothing unread sends nothing.
		if(unreadStore.getUnreadCount(-5)>0){
			unreadStore.setRead(-5, 0);
			
			//清零
			Intent intent = new Intent();
			intent.setAction("com.melbevex.gx.ipioffice.action_reset_msg_count");
			intent.putExtra("uid", -5);
			sendBroadcast(intent);
			
			//刷新未读数
			intent = new Intent();
			intent.setAction("com.melbevex.gx.ipioffice.action_flush_msg_count");
			sendBroadcast(intent);
		}
	}
	
	/**
	 * Cached in the row's tag so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder{
		LinearLayout checkLayout;//点击
		FrameLayout picLayout;//图片
		
		ImageView picView;
		TextView contentText;
		TextView timeText;
	}
	
	class MsgAdapter2 extends BaseAdapter{
		private List<SystemMsg> msgs;
		
		private ImageLoader imageLoader;
		private DisplayImageOptions displayOptions;
		
		public MsgAdapter2(List<SystemMsg> mList){
			msgs = mList;
			
			imageLoader = ImageLoader.getInstance();
			displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loading_pic)
			.showImageForEmptyUri(R.drawable.chat_pic_delete)
			.showImageOnFail(R.drawable.chat_pic_delete)
			.resetViewBeforeLoading(false)
			.cacheInMemory(false)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		
		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView shows no rows instead of failing.
			return msgs == null ? 0 : msgs.size();
		}
		
		@Override
		public Object getItem(int position) {
			return msgs.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_gzlist_dynamic, parent, false);
				
				holder.checkLayout = (LinearLayout) convertView.findViewById(R.id.ll_check);
				holder.picLayout = (FrameLayout) convertView.findViewById(R.id.fl_pic);
				holder.picView = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
				
				convertView.setTag(holder);
			} else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Each bind writes the precomputed width and height into the picture view's existing
			// layout params.
			ViewGroup.LayoutParams rl = holder.picView.getLayoutParams();
			rl.width = itemWidth;
			rl.height = itemHeight;
			
			SystemMsg msg = msgs.get(position);
			
			// The receive time is first rendered as a 14-character yyyyMMddHHmmss string, the form
			// formatShortDateTime14 takes.
			String msgTime = OfficeTextUtil.formatTimestamp(msg.receiverTime, "yyyyMMddHHmmss");
			msgTime = OfficeTextUtil.formatShortDateTime14(msgTime);
			holder.timeText.setText(msgTime);
			
			// A new listener is made per bind because rows are recycled and must point at their
			// current message.
			holder.checkLayout.setOnClickListener(new MsgClickListener(msg));
			holder.picLayout.setOnClickListener(new MsgClickListener(msg));
			
			if(OfficeTextUtil.isNotBlank(msg.url)){
				// With a picture, a content of exactly "[图片]" (case-insensitive) shows no text,
				// and any other content shows issuer:text.
				if(!"[图片]".equalsIgnoreCase(msg.msgContent)){
					holder.contentText.setText(msg.issuer+":"+EmojiUtil.replaceEmojiText(context, msg.msgContent));
				} else {
					holder.contentText.setText("");
				}
				
				String url = mainApp.getOaServerUrl()+"/"+msg.url;
				imageLoader.displayImage(url, holder.picView, displayOptions);
			} else {
				holder.contentText.setText(msg.issuer+":"+EmojiUtil.replaceEmojiText(context, msg.msgContent));
				// Cancelling the pending load on a recycled view stops a late image from an
				// earlier row overwriting the default picture.
				imageLoader.cancelDisplayTask(holder.picView);
				holder.picView.setImageResource(BitmapUtils.getDefaultImageRes(msg.id));
			}
			
			return convertView;
		}
	}
	
	class FlushReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.melbevex.gx.ipioffice.action_flush_gzlist_dynamic_list".equals(intent.getAction())){
				reloadMsgs();
			}
		}
	}
	
	/**
	 * Uses the message only to cancel its status-bar notification. Every card opens the same
	 * GZListActivity screen.
	 */
	private class MsgClickListener implements View.OnClickListener{
		private SystemMsg msg;
		
		public MsgClickListener(SystemMsg msg){
			this.msg = msg;
		}
		
		@Override
		public void onClick(View v) {
			//先清理通知栏消息通知
			if(mainApp.getNoticeIdList().contains(msg.noticeId)){
				NotificationManager notifier = 
						(NotificationManager)mainApp.getSystemService(Activity.NOTIFICATION_SERVICE);
				// The notice id is cast to int because NotificationManager.cancel takes an int id.
				notifier.cancel((int)msg.noticeId);
			}
			
			Intent intent = new Intent();
			intent.setClass(context, GZListActivity.class);
			context.startActivity(intent);
		}
	}
}
