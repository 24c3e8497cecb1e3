package com.melbevex.gx.ipioffice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.MsgAdapter;
import com.melbevex.gx.ipioffice.backup.MsgSearchView;
import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.constants.AppConfig;
import com.melbevex.gx.ipioffice.constants.Constants;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.dao.SystemMsgStore;
import com.melbevex.gx.ipioffice.dialog.MessageDialog;
import com.melbevex.gx.ipioffice.dialog.OkCancelDialog;
import com.melbevex.gx.ipioffice.model.Recent;
import com.melbevex.gx.ipioffice.model.SystemMsg;
import com.melbevex.gx.ipioffice.model.TranObject;
import com.melbevex.gx.ipioffice.net.NetworkSyncTask;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.sync.ServerUrlRequest;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.gx.ipioffice.util.FileCache;
import com.melbevex.gx.ipioffice.util.ListUtil;
import com.melbevex.gx.ipioffice.util.MessageNotifier;
import com.melbevex.gx.ipioffice.util.NetworkUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.view.RefreshableView;
import com.melbevex.gx.ipioffice.view.swipemenulistview.SwipeMenu;
import com.melbevex.gx.ipioffice.view.swipemenulistview.SwipeMenuCreator;
import com.melbevex.gx.ipioffice.view.swipemenulistview.SwipeMenuItem;
import com.melbevex.gx.ipioffice.view.swipemenulistview.SwipeMenuListView;
import com.melbevex.gx.ipioffice.view.swipemenulistview.SwipeMenuView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint({"SimpleDateFormat", "ResourceAsColor"})
@SuppressWarnings("deprecation")
public class MsgMainActivity extends Activity implements View.OnClickListener {

	private Context context;
	private MainApplication app;
	private MessageDao conversationDao;
	private SwipeMenuListView listView;
	private RelativeLayout topStatusLayout;
	private RefreshableView refreshView;
	private MsgAdapter adapter;
	private IntentFilter receiverFilter;
	private MsgReceiver receiver;
	private List<Recent> recentList;
	private List<Recent> tempList;
	
	private ImageView addButton;
	private PopupWindow popupWindow;
	private View popupView;
	private long currentContactId;
	private MessageDialog memberLimitDialog;

	private boolean notifyEnabled = true;
	
	// Static so dismissSearchPopup can close it without an activity instance. Each search tap
	// replaces it.
	private static MsgSearchView searchPopup;
	
	private RelativeLayout emptyLayout;
	
	private int topType;  //0初始状态    2未连接       3已连接  
	private SystemMsgStore systemMsgHelper;
	
	// Clearing the field after closing makes repeat calls do nothing.
	public static void dismissSearchPopup(){
		if(searchPopup!=null){
			searchPopup.releaseSpeech();
			searchPopup = null;
		}
	}
    
	// initData must run before initViews because it builds the adapter that initViews attaches.
	// The receiver is registered last so no broadcast reaches the list before the views exist.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_main);
		ActivityStackManager.getInstance().pushActivity(this);
		initData();
		initViews();
		registerMsgReceiver();
	}
	
	private void initData() {
		context = this;
		app = (MainApplication) getApplication();
		conversationDao = new MessageDao(context);
		systemMsgHelper = new SystemMsgStore(context);
		tempList = new ArrayList<Recent>();

		// Captured once here. The pin path uses this copy, while the refresh broadcasts read
		// MainApplication.contactId afresh.
		currentContactId = MainApplication.contactId; 
		recentList = conversationDao.getRecentList(currentContactId);
		// Collections.sort is stable, so sorting by date first and then by top time puts pinned
		// rows first, latest pin on top, and keeps newest-first date order inside each group.
		sortByDate(recentList);
		sortByTopTime(recentList);
		adapter = new MsgAdapter(context, recentList, conversationDao);
	}

	private void registerMsgReceiver() {
		receiverFilter = new IntentFilter();
		receiverFilter.addAction("com.melbevex.gx.ipioffice.action_flush_msg_list");
		receiverFilter.addAction("com.melbevex.gx.ipioffice.action_reset_msg_count");
		receiverFilter.addAction("com.melbevex.gx.ipioffice.action_reset_notification_msg_count");
		receiverFilter.addAction("com.melbevex.gx.ipioffice.action_remove_msg_list");
		receiverFilter.addAction("com.melbevex.gx.ipioffice.action_update_msg_list");
		receiverFilter.addAction("com.melbevex.gx.ipioffice.action_flush_top_status");
		receiverFilter.addAction("com.melbevex.gx.ipioffice.action_refresh_conversation_and_chat");
		receiver = new MsgReceiver();
		AppUtils.registerPrivateReceiver(context, receiver, receiverFilter);
	}
	
	/**
	 * 更新消息列表接收器
	 */
	private class MsgReceiver extends BroadcastReceiver{
		/**
		 * Every branch ends with updateEmptyView, so the empty layout follows the list after any
		 * action.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.melbevex.gx.ipioffice.action_flush_msg_list")) {
				Recent recent = (Recent)intent.getSerializableExtra("recent");
				int type = intent.getIntExtra("type", 0);
				updateRecent(recent, type);
			}else if(action.equals("com.melbevex.gx.ipioffice.action_reset_msg_count")) {
				int uid = intent.getIntExtra("uid", 0);
				int read = intent.getIntExtra("read", 0);
				updateReadCount(uid, read);
			}else if(action.equals("com.melbevex.gx.ipioffice.action_reset_notification_msg_count")) {
				int uid = intent.getIntExtra("uid", 0);  
				clearUnreadCount(uid);
			}else if(action.equals("com.melbevex.gx.ipioffice.action_remove_msg_list")) {
				int uid = intent.getIntExtra("uid", 0);  
				removeRecentByUid(uid);
			}else if(action.equals("com.melbevex.gx.ipioffice.action_update_msg_list")) {
				//更新消息列表
				recentList.clear();
				// Reloads from the DAO into the same list object the adapter was given. Only
				// top-time sorting is applied, so unpinned rows keep the DAO's order.
				List<Recent> list = conversationDao.getRecentList(MainApplication.contactId);
				if(list !=null && list.size()>0){
					recentList.addAll(list);
				}
				sortByTopTime(recentList);
				adapter.updateList(recentList);
			}else if("com.melbevex.gx.ipioffice.action_refresh_conversation_and_chat".equals(action)){
				//更新数据库记录和聊天页面
				recentList.clear();
				List<Recent> list = conversationDao.getRecentList(MainApplication.contactId);
				if(list !=null && list.size()>0){
					recentList.addAll(list);
				}
				sortByTopTime(recentList);
				adapter.updateList(recentList);			
			}else if(action.equals("com.melbevex.gx.ipioffice.action_flush_top_status")){
				int topType = intent.getIntExtra("topType", 0);
				// Views are touched only when the state changes. Values other than 2 and 3 are
				// stored but change no visibility.
				if(MsgMainActivity.this.topType != topType){
					MsgMainActivity.this.topType = topType;
					setTopStatusVisibility(MsgMainActivity.this.topType);	
				}
				
			}
			updateEmptyView();
		}
	}
	
	private void initViews() {
		((RelativeLayout)findViewById(R.id.rl_search)).setOnClickListener(this);
		((ImageView)findViewById(R.id.iv_search)).setOnClickListener(this);
		
		addButton = (ImageView) findViewById(R.id.img_add);
		addButton.setOnClickListener(this);
		
		listView = (SwipeMenuListView) findViewById(R.id.listView);		
		topStatusLayout = (RelativeLayout) findViewById(R.id.rl_top_status);
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// Items are indexed in the order they are added: 0 is pin and 1 is delete,
				// matching the switch in the click listener.
				SwipeMenuItem openItem = new SwipeMenuItem(context);
				openItem.setBackground(new ColorDrawable(Color.rgb(0xE2, 0xEB,
						0xF9)));
				// 90dp becomes 180px at density 2.0.
				openItem.setWidth(dpToPx(90));  //90
				openItem.setTitle("置顶");
				openItem.setTitleSize(16);
				openItem.setTitleColor(Color.parseColor("#707E94"));
				menu.addMenuItem(openItem);
				SwipeMenuItem deleteItem = new SwipeMenuItem(context);
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFB, 0x67,
						0x67)));
				deleteItem.setWidth(dpToPx(90));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(16);
				deleteItem.setTitleColor(Color.parseColor("#ffffff"));
				menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(SwipeMenuView menuView, final int position, SwipeMenu menu, int index) {
				final Recent recent = recentList.get(position);
				switch (index) {
				case 0:
					//置顶-取消置顶
					TextView textView = menuView.getTextView();
					CharSequence text = textView.getText();
					// The title decides the action: exactly "置顶" pins, and any other text unpins.
					if(text.toString().equals("置顶")){
						//置顶
						long timeStampSec = System.currentTimeMillis();
					    conversationDao.setTopTime(recent.getUid(), String.valueOf(timeStampSec));
					    // Reloads and resorts, then copies into recentList with clear and addAll
					    // so the adapter keeps the same list object.
					    tempList = conversationDao.getRecentList(currentContactId);
					    sortByTopTime(tempList);
					    recentList.clear();
					    recentList.addAll(tempList);
					    tempList.clear();
						adapter.notifyDataSetChanged();	
						updateEmptyView();
					}else{
						//取消置顶
						conversationDao.setTopTime(recent.getUid(), "0");
						tempList = conversationDao.getRecentList(currentContactId);
						sortByTopTime(tempList);
						recentList.clear();
						recentList.addAll(tempList);
						tempList.clear();
						adapter.notifyDataSetChanged();
						updateEmptyView();	
					}
					break;
				case 1:
					// 删除
					int status = conversationDao.getSendStatus(recent.getUid());
					if (status == 1) {
						Toast.makeText(context, "有文件正在处理，不能删除", Toast.LENGTH_SHORT).show();
					} else if (status == 2) {
						final OkCancelDialog dialog = new OkCancelDialog(context, "有文件未处理完成，删除会话可能会造成处理失败", "确定", "取消");
						dialog.show();
						dialog.setCancelable(false);
						dialog.setListener(new OkCancelDialog.OkCancelListener() {
							@Override
							public void onConfirm() {
								dialog.dismiss();
								// The row is removed by its uid before the database is
								// touched.
								removeRecentByUid(recent.getUid());
								if (recent.getRead() > 0) {
									conversationDao.setRead(recent.getUid(), 0);
								}
								//清理缓存
								if(notifyEnabled){
									// The cache is deleted only when notifyEnabled is set, and the
									// same flag is passed to deleteChat.
									FileCache.getInstance().deleteCacheDir(context,conversationDao.getConversationId(recent.getUid()));
								}
								conversationDao.deleteChat(recent.getUid(), notifyEnabled);
								// Notification 999 is cancelled only when it belongs to this
								// conversation.
								if (app.getNotifyUid() == recent.getUid()) {
					               NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
					               notificationManager.cancel(999);
								}
								// Deleting the row named "系统消息" also empties the whole system
								// message store.
								if("系统消息".equals(recent.getName())){
									SystemMsgStore systemMsgHelper = new SystemMsgStore(MsgMainActivity.this);
									systemMsgHelper.deleteAll();
								}
								// Lets other screens recount unread messages after the delete.
								context.sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_flush_msg_count"));
								adapter.notifyDataSetChanged();
								updateEmptyView();
							}
							@Override
							public void onCancel() {
								dialog.dismiss();
							}
						});
					} else {
						recentList.remove(position);
						if (recent.getRead() > 0) {
							conversationDao.setRead(recent.getUid(), 0);
						}
						//清理缓存
						if(notifyEnabled){
							FileCache.getInstance().deleteCacheDir(context,conversationDao.getConversationId(recent.getUid()));
						}
						conversationDao.deleteChat(recent.getUid(), notifyEnabled);
						if (app.getNotifyUid() == recent.getUid()) {
				               NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
				               notificationManager.cancel(999);
						}
						if("系统消息".equals(recent.getName())){
							SystemMsgStore systemMsgHelper = new SystemMsgStore(MsgMainActivity.this);
							systemMsgHelper.deleteAll();
						}
						context.sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_flush_msg_count"));
						adapter.notifyDataSetChanged();
						updateEmptyView();
					}
					break;
				}
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Recent recent = (Recent) parent.getAdapter().getItem(position);
				int uid = recent.getUid();
				int read = recent.getRead();
				// Negative uids are built-in feed rows, not chats. Their unread count is cleared
				// before the screen opens.
				if(uid < 0) {
					if(read > 0) {
						conversationDao.setRead(uid, 0);
						Intent intent = new Intent();
						intent.setAction("com.melbevex.gx.ipioffice.action_reset_msg_count");
						intent.putExtra("uid", uid);
						context.sendBroadcast(intent);
						context.sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_flush_msg_count"));
					}
					if(-1 == uid) {
						Intent intent = new Intent(context, SystemMsgActivity.class);
						startActivity(intent);
					}else if(-2 == uid) {
						Intent intent = new Intent(context, NoticeInformMsgActivity.class);
						startActivity(intent);
					}else if(-3 == uid) {
						Intent intent = new Intent(context, WaitDoneMsgActivity.class);
						startActivity(intent);
					}else if(-4 == uid) {
						Intent intent = new Intent(context, NewEmailMsgActivity.class);
						startActivity(intent);
					}else if(-5 == uid) {
						Intent intent = new Intent(context, GZListDynamicActivity.class);
						startActivity(intent);
					}else if(-6==uid){
						int type = 8;
						MessageNotifier.cancelNotification(app, uid);
						SystemMsg m = systemMsgHelper.getLatestByBusType(type);
						Intent intent = new Intent();
						intent.putExtra("type",type);
						intent.putExtra("pushUrl",m.url);
						intent.setClass(context, WebWorkStreamActivity.class);
						startActivity(intent);
					}else if(-7==uid){
						int type = 9;
						MessageNotifier.cancelNotification(app, uid);
						SystemMsg m = systemMsgHelper.getLatestByBusType(type);
						Intent intent = new Intent();
						intent.putExtra("type",type);
						intent.putExtra("pushUrl",m.url);
						intent.setClass(context, WebWorkStreamActivity.class);
						startActivity(intent);
					}else if(-8==uid){
						int type = 10;
						MessageNotifier.cancelNotification(app, uid);
						SystemMsg m = systemMsgHelper.getLatestByBusType(type);
						Intent intent = new Intent();
						intent.putExtra("type",type);
						intent.putExtra("pushUrl",m.url);
						intent.setClass(context, WebWorkStreamActivity.class);
						startActivity(intent);
					}else if(-9==uid){
						int type = 11;
						MessageNotifier.cancelNotification(app, uid);
						SystemMsg m = systemMsgHelper.getLatestByBusType(type);
						Intent intent = new Intent();
						intent.putExtra("type",type);
						intent.putExtra("pushUrl",m.url);
						intent.setClass(context, WebWorkStreamActivity.class);
						startActivity(intent);
					}else{
						int type = 0;
						MessageNotifier.cancelNotification(app, uid);
						SystemMsg m = systemMsgHelper.getLatestByBusType(type);
						Intent intent = new Intent();
						intent.putExtra("type",type);
						intent.putExtra("pushUrl",m.url);
						intent.setClass(context, WebWorkStreamActivity.class);
						startActivity(intent);
					}
				} else {
					// The 100-member cap applies only to stored chats that are not net groups and
					// whose member list contains a comma.
					if(!isNetGroupOrMissing(recent)){
						if(OfficeTextUtil.isNotBlank(recent.getMembers())&&recent.getMembers().contains(",")){
							String[] mids = conversationDao.resolveRecipientIds(recent.getMembers().split(","), currentContactId);
							// More than 100 resolved recipients blocks opening the chat.
							if(mids!=null&&mids.length>100){
								showMemberLimitDialog();
								return;
							}
						}
					}
					Intent intent = new Intent(context, MsgChatActivity.class);
					intent.putExtra("uid", uid);
					intent.putExtra("read", read);
					intent.putExtra("isStick",recent.isStick());
					intent.putExtra("isDisturbing",recent.isDisturbing());
					startActivity(intent);
				}
			}
		});
		listView.setAdapter(adapter, 0);
		emptyLayout = (RelativeLayout) findViewById(R.id.rl_no_msg_layout);
		emptyLayout.setClickable(true);
		refreshView = (RefreshableView) findViewById(R.id.refreshableView);
		refreshView.setOnRefreshListener(new RefreshableView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The pull indicator closes at once. A server check runs only while topType is 2.
				refreshView.finishRefreshing();
				if(topType==2){
					refreshFromServer();
				}
			}
		}, R.id.refreshableView);
		updateEmptyView();
		popupView = LayoutInflater.from(context).inflate(R.layout.popup_msg_main, null);
		((RelativeLayout)popupView.findViewById(R.id.rl_qrcode)).setOnClickListener(this);
		((RelativeLayout)popupView.findViewById(R.id.rl_start_chat)).setOnClickListener(this);
		((RelativeLayout)popupView.findViewById(R.id.rl_send_action)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_qrcode:
			popupWindow.dismiss();
			// A network type of -1 is treated as no network.
			if (NetworkUtil.getNetworkType(context) == -1) {
				Toast.makeText(context, "无法连接服务器，请检查您的网络", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent();
			intent.setClass(context, MipcaCaptureActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_start_chat:
			popupWindow.dismiss();
			// With safetyEnabled, the flow goes through NexusActivity with request code 106
			// instead of opening contact selection directly.
			if(AppConfig.safetyEnabled){
				Intent cardIntent = new Intent(this,NexusActivity.class);
				cardIntent.putExtra("safety_sign",106);
				startActivityForResult(cardIntent, 106);
			}else{
				Intent chooseContactIntent = new Intent(this, ChooseContactActivity.class);
				chooseContactIntent.putExtra("choose_type", 2);
				chooseContactIntent.putExtra("msg_type", 0);
				chooseContactIntent.putExtra(Constants.chooseLimitFlag,false);
				chooseContactIntent.putExtra("isMsgChoose",true);
				startActivity(chooseContactIntent);
			}
			break;
		case R.id.img_add:
			showAddPopup();
			break;
		case R.id.rl_search:
		case R.id.iv_search: //搜索
			searchPopup = new MsgSearchView(context,recentList);
			searchPopup.createView(MainActivity.mainLayout);
			break;
		case R.id.rl_send_action:
			popupWindow.dismiss();
			startActivity(new Intent(context, SelectDeptActivity.class));
			break;
		}
	}
	
	// Applies a message update to its row. A row already at index 0 is changed in place and not
	// resorted. Any other match is moved to index 0 and the list is resorted. An unknown uid adds
	// r itself.
	private void updateRecent(final Recent r, final int type) {
		if(r != null) {
			int uid = r.getUid();
			Recent temp = null;
			boolean isFirstItem = false;
			for(int i=0; i<recentList.size(); i++) {
				if(recentList.get(i).getUid() == uid) {
					if(i == 0) {
						isFirstItem = true;
						temp = recentList.get(i);
					} else {
						temp = recentList.remove(i);
					}
					temp.setType(r.getType());
					temp.setContent(r.getContent());
					temp.setDate(r.getDate());
					break;
				}
			}
			if(temp == null) {
				if(OfficeTextUtil.isNotBlank(r.getMembers())){
					// Members made only of "3_" plus digits mark a single chat: "3_42" is single,
					// "3_42,3_7" is not.
					r.setSingle(r.getMembers().matches("(3_)\\d+"));
					r.setIdList(ListUtil.parseLatestIds(r.getMembers()));
				}
				temp = r;
			}
			// Type 0 takes the incoming count, except that an existing -1 becomes 1. Types 1 and
			// -2 clear it, -1 stores -1, and any other type leaves it unchanged.
			switch (type) {
			case 0:  //累加
				if(-1 == temp.getRead()){
					temp.setRead(1);
				}else{
					temp.setRead(r.getRead());
				}
				break;
			case 1:   //清零
				temp.setRead(0);
				break;
			case -1:  
				temp.setRead(type);
				break;
			case -2: //已读回执
				temp.setRead(0);
				break;
			}
			if(!isFirstItem) {
				recentList.add(0, temp);
				sortByDate(recentList);
				sortByTopTime(recentList);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	// Only the first row with the uid is updated, and nothing is redrawn if no row matches.
	private void updateReadCount(int uid, int read) {
		for(int i=0; i<recentList.size(); i++) {
			Recent recent = recentList.get(i);
			if(recent.getUid() == uid) {
				recent.setRead(read);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	// 删除item
	private void removeRecentByUid(int uid) {
		// Removes only the first row with the uid. The adapter is notified even when nothing
		// matched.
		for (int i = 0; i < recentList.size(); i++) {
			if(recentList.get(i).getUid() == uid) {
				recentList.remove(i);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	// Orders by top time, largest first. A blank top time counts as 0, so unpinned rows share one
	// key and keep the order they already had.
	private void sortByTopTime(List<Recent> recentList) {
		Collections.sort(recentList, new Comparator() {
			public int compareByTop(Recent o1, Recent o2) {
				long topTime1 = 0;
				long topTime2 = 0;
				if(OfficeTextUtil.isNotBlank(o1.getTopTime())){
					topTime1 = Long.valueOf(o1.getTopTime());
				}
				if(OfficeTextUtil.isNotBlank(o2.getTopTime())){
					topTime2 = Long.valueOf(o2.getTopTime());	
				}
				if(topTime2>topTime1){
					return 1;
				}else if(topTime2<topTime1){
					return -1;
				}else{
					return 0;
				}
			}
			
			@Override
			public int compare(Object obj1,Object obj2){
				
				return compareByTop((Recent)obj1,(Recent)obj2);
			}
		});
	}

	// 时间排序
	private void sortByDate(List<Recent> recentList) {
		// Newest first. A 12-digit value gets "20" put in front so it compares with 14-digit
		// values. A null or non-numeric date makes the pair compare as equal.
		Collections.sort(recentList, new Comparator() {
			public int compareByDate(Recent r1, Recent r2) {
				long d1 = 0;
				long d2 = 0;
				int rs = 0;
				try {
					String date1 = r1.getDate();
					String date2 = r2.getDate();
					if(date1.length() == 12) d1 = Long.valueOf("20"+date1);
					else d1 = Long.valueOf(date1);
					if(date2.length() == 12) d2 = Long.valueOf("20"+date2);
					else d2 = Long.valueOf(date2);
					if(d2 > d1) rs = 1;
					else if(d2 < d1) rs = -1;
				} catch (Exception e) {
				}
				return rs;
			}
			
			@Override
			public int compare(Object obj1,Object obj2){
				
				return compareByDate((Recent)obj1,(Recent)obj2);
			}
		});
	}
	
	// True when no chat record exists for the uid or the chat is a net group. Both cases skip the
	// member cap.
	private boolean isNetGroupOrMissing(Recent recent){
		TranObject chat = conversationDao.getChatById(recent.getUid());
		if(chat==null||chat.getIsNetGroup()==1){
			return true;
		}
		return false;
	}

	// 更新界面,如果recent为0，则显示no msg界面
	private void updateEmptyView() {
		if (recentList.size() > 0) {
			emptyLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}
	
    /**
	 * 显示创建群聊组成员人数限制提示框
	 */
	private void showMemberLimitDialog(){
		// The dialog is built once and reused, and its listener is set again on each show.
		if(memberLimitDialog==null){
			memberLimitDialog = new MessageDialog(context,"临时组成员最大人数不能超过100人！");
		}
		memberLimitDialog.show();
		memberLimitDialog.setListener(new MessageDialog.MessageListener() {
			@Override
			public void onConfirm() {
				memberLimitDialog.dismiss();
			}
		});
	}
    
	/**
	 * 显示添加popup
	 */
    private void showAddPopup(){
    	
    	if(popupWindow == null){
    		popupWindow = new PopupWindow(context);
    		// A background lets the popup dismiss on outside touches on older Android versions.
    		popupWindow.setBackgroundDrawable(new BitmapDrawable());
    		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
    		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
    		popupWindow.setOutsideTouchable(true);
    		popupWindow.setFocusable(true);
    		popupWindow.setContentView(popupView);
    	}
    	// Anchored top-right, 10px in from the edge and below the title bar. At density 2.0 with a
    	// 50px status bar, y is 96 + 50 - 5 = 141px.
    	popupWindow.showAtLocation(addButton, Gravity.TOP | Gravity.RIGHT , 10, AppUtils.dpToPx(context, 48.0f)+AppUtils.getStatusBarHeight(context)-5);
    }
	
	private class SyncTask extends ProgressTask {
		@Override
		public void run() {
			super.run();
			// Opens the WebSocket only when the status is 1.
			int st = getStatus();
			if (st == 1) {
				WebSocketManager.getInstance().connect();
			}
		}
	}
	
	private void requestStatus() {
		ServerUrlRequest request = new ServerUrlRequest(app, new SyncTask());
		request.requestServerUrl(5);
	}

	@Override
	public void onDestroy() {
		context.unregisterReceiver(receiver);
		super.onDestroy();
		ActivityStackManager.getInstance().popActivity(this);
	}

	// Not calling super skips Activity's default key handling, and returning false leaves every
	// key unconsumed.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    return false;
	}

	@Override
	public void onResume() {
		// Redraws on every return, since other screens may change counts while this one is hidden.
		adapter.notifyDataSetChanged();
		updateEmptyView();
		ActivityStackManager.getInstance().setContext(this);
		super.onResume();
	}
	
	
	// For uids above -6 the unread count drops by one, so 3 becomes 2 and 0 becomes -1. For -6 and
	// below it becomes 0. A uid not in the list writes 0 to the database.
	private void clearUnreadCount(int uid){
		int read=0;
		for(int i=0; i<recentList.size(); i++) {
			Recent recent = recentList.get(i);
			if(recent.getUid() == uid) {
				if(uid > -6){
					read = recent.getRead() - 1;
				}
				recent.setRead(read);
				adapter.notifyDataSetChanged();
				break;
			}
		}
		conversationDao.setRead(uid, read);
		context.sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_flush_msg_count"));
	}
	
	/**
	 * dp转px
	 */
	private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    } 
	
	/**
	 * 刷新服务状态
	 */
	private void setTopStatusVisibility(int topType){
		// Only 2 shows the banner and only 3 hides it. Other values leave it unchanged.
		switch(topType){
		   case 2:
			   topStatusLayout.setVisibility(View.VISIBLE);
			   break;
		   case 3:
			   topStatusLayout.setVisibility(View.GONE);
			   
			   break;
		}
	}
	
	// The network request runs off the main thread.
	private void refreshFromServer() {
		new Thread() {
			@Override
			public void run() {
				new NetworkSyncTask(app, new ServerStatusTask()).checkNetworkAndSync(null);
			}
		}.start();
	}
	
	
	class ServerStatusTask extends ProgressTask {
		@Override
		public void run() {
			// Only a complete request with status 1 counts as connected: it sets the temp status,
			// requests the server url and hides the banner. Anything else resets the current
			// status and shows the banner.
			int percent = getPercent();
			if (percent == 100) {
				int st = getStatus(); 
				if (st == 1) {
					app.setTempStatus((short) 1);
					requestStatus();
					topType=3;
					setTopStatusVisibility(3);
				} else {
					app.setCurrStatus(0);
					topType=2;
					setTopStatusVisibility(2);
				}
				
			} else {
				app.setCurrStatus(0);
				topType=2;
				setTopStatusVisibility(2);
			}
		}
	}
}
