/*
 * Lists saved accounts with status 1, marks the current one and puts it first, and lets the user
 * switch account, clear an entry by swiping, or log out. Switching ends the current session,
 * writes the chosen account's identity and data versions into preferences, reorders the list and
 * reloads caches. It then broadcasts refreshes and starts a quick login. That login runs as a
 * chain of result tasks: quick login, server address, token, then a websocket connect that closes
 * the waiting dialog. A failed quick login retries after 10 seconds. The destroyed flag and
 * retryTimer are shared between timer threads and onDestroy under the activity lock.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.AccountDao;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.dao.MsgRemindDao;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.dialog.OkCancelDialog;
import com.melbevex.gx.ipioffice.model.EntLoginInfo;
import com.melbevex.gx.ipioffice.net.NetworkSyncTask;
import com.melbevex.gx.ipioffice.net.ServerSession;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.sync.ServerUrlRequest;
import com.melbevex.gx.ipioffice.sync.TokenRequest;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.AesUtil;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.SequenceGenerator;
import com.melbevex.gx.ipioffice.view.swipemenulistview.SwipeMenu;
import com.melbevex.gx.ipioffice.view.swipemenulistview.SwipeMenuCreator;
import com.melbevex.gx.ipioffice.view.swipemenulistview.SwipeMenuItem;
import com.melbevex.gx.ipioffice.view.swipemenulistview.SwipeMenuListView;
import com.melbevex.gx.ipioffice.view.swipemenulistview.SwipeMenuView;
import com.melbevex.txl.protocol.message.im.StatusChangeReq;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AccountManageActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private String TAG = AccountManageActivity.class.getName() ;
	private Context context = this;
	private MainApplication app;
	/**
	 * Starts as MainApplication.contactId and is replaced on a switch. The adapter compares
	 * against it to place the check mark.
	 */
	private long currentContactId; // 当前使用的contactId

	private List<EntLoginInfo> loginInfos;
	private LoginInfoAdapter adapter;

	private SharedPreferences configPrefs;
	private AccountDao loginInfoDao; // 数据库
	private WebSocketManager socketManager;
	private DataLoadingDialog loadingDialog ;
	private SharedPreferences dataVersionPrefs;
	private OkCancelDialog exitDialog; // 退出框
	/**
	 * Holds the newest retry timer, so onDestroy can cancel it.
	 */
	private Timer retryTimer;
	/**
	 * Once set in onDestroy, no further retry is scheduled.
	 */
	private boolean destroyed;
	
	/**
	 * Codes 101 and 102 share one message, and any unlisted code gets the generic one. Every path
	 * then closes all tracked activities and opens the login screen.
	 */
	private void showLoginError(int status) {
		String msg = "" ;
        if (status == 101) {
        	msg = "用户名或密码错误" ;
        } else if(status == 102){
        	msg = "用户名或密码错误" ;
        }else if (status == 103) {
        	msg = "用户已被禁止登录" ;
        }
        else if (status == 104) {
        	msg = "动态密码已过期" ;
        }else{
        	msg = "登录失败" ;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        ActivityStackManager.getInstance().finishAll() ;
        Intent mainIntent = new Intent() ;
		mainIntent.setClass(context, LoginActivity.class) ;
		startActivity(mainIntent);
	}

	private void initData() {
		 app = (MainApplication) getApplication();
		 currentContactId = MainApplication.contactId;
		 configPrefs = getSharedPreferences("config", Context.MODE_APPEND);
		 dataVersionPrefs = getSharedPreferences("dataversin", Context.MODE_APPEND);
		 socketManager = WebSocketManager.getInstance() ;
		 loginInfos = new ArrayList<EntLoginInfo>();
		 loginInfoDao = new AccountDao(context) ;
		 // The current account is inserted at index 0 and the rest keep their stored order. For
		 // example, A, B (current), C becomes B, A, C.
		 List<EntLoginInfo> selects = loginInfoDao.getLoginInfosByStatus(1) ;
		 for(int i = 0; i < selects.size(); i++){
			 if(selects.get(i).getContactId() == currentContactId){
				 loginInfos.add(0, selects.get(i)) ;
			 }else{
				 loginInfos.add(selects.get(i)) ;
			 }
		 }

		 adapter = new LoginInfoAdapter(loginInfos);
	}
	
	private void changeStatus(int status){
		// The status is stored locally first and then read back from app for the request, so the
		// two values match.
		app.setCurrStatus(status) ;
		StatusChangeReq req = new StatusChangeReq();
		req.setCmd(266);
		req.setSeq(SequenceGenerator.getInstance().nextId());
		req.setContactId(currentContactId);
		req.setStatus(app.getCurrStatus());
		req.setToken(0);
		String json = new Gson().toJson(req);
		socketManager.sendText(json);
	}

	private void initViews() {
		ImageView ivBack = (ImageView) findViewById(R.id.img_activity_left);
        ivBack.setImageResource(R.drawable.back_selector);
        ivBack.setOnClickListener(this);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_left);
        rl.setOnClickListener(this);
        TextView tv = (TextView) findViewById(R.id.tv_activity_title);
        tv.setText(getString(R.string.account_manage));
        
        TextView exit = (TextView) findViewById(R.id.tv_exit);
        exit.setOnClickListener(this);

		// Each row gets one swipe button, which becomes index 0 in the click listener.
		SwipeMenuListView listView = (SwipeMenuListView) findViewById(R.id.lv_login_ent);
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "clear" item
				SwipeMenuItem openItem = new SwipeMenuItem(
						context);
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xfb,
						0x67, 0x67)));
				// set item width
				openItem.setWidth(AppUtils.dpToPx(context, 90));
				// set item title
				openItem.setTitle("清除");
				// set item title fontsize
				openItem.setTitleSize(16);
				// set item title font color
				openItem.setTitleColor(Color.parseColor("#FFFFFF"));
				// add to menu
				menu.addMenuItem(openItem);
			}
		};

		// set creator
		listView.setMenuCreator(creator);

		// listener item click event
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(SwipeMenuView menuView, int position,
					SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// clear
					EntLoginInfo info = loginInfos.remove(position) ;
					loginInfoDao.deleteByContactId(info.getContactId()) ;
					adapter.notifyDataSetChanged() ;
					break;
				}
				return false;
			}
		});

		listView.setAdapter(adapter, LoginInfoAdapter.login_info);
		listView.setOnItemClickListener(AccountManageActivity.this);
	}
	
	private void loadCachedData(){
		app.deptCatch();
		// The current time serves as the token handed to msgDataCatch.
		final long token = System.currentTimeMillis() ;
		
		MessageDao msgDao = new MessageDao(context) ;
		// Recent uids are read on the calling thread before the background thread starts, and the
		// department cache loads here too; group contacts and messages load off this thread.
		final List<Integer> inuids = msgDao.getRecentUids() ;
		
		Thread thread = new Thread(new Runnable() {
			public void run() {
				app.grpContactCatch();
				app.msgDataCatch(inuids, token);
			}
		}) ;
		thread.start();
	}

	private void clearUserData(){ 
		app.getMyFileMap().clear() ;
		app.getNoticeSeq().clear() ;
		// The offline status is sent while the socket is still connected, before disconnect and
		// session stop.
		changeStatus(0);
		socketManager.disconnect();
		ServerSession.stopSession() ;
	}
	
	private void fetchAddressInfo() {
		Logger.debug(TAG, "============== 获取地址信息 ==============") ;
		ServerUrlRequest req = new ServerUrlRequest(app, new TokenFetchTask()) ;
		req.requestServerUrl(3);
	}

	private void fetchToken() {
		TokenRequest req = new TokenRequest(app, new WebSocketConnectTask());
		req.quickLogin() ;
	}


   /**
    * Only status 1 continues to the token step. Otherwise the chain stops and the loading dialog
    * stays until its 30-second timer closes it.
    */
   private class TokenFetchTask extends ProgressTask {

		public void run() {
			super.run();

			if (getStatus() == 1) {
				Logger.debug(TAG, "============== 获取token ==============") ;
				fetchToken();
			}
		}
	}

	private class WebSocketConnectTask extends ProgressTask {

		@Override
		public void run() {
			super.run();
			if (this.getStatus() == 1) {
				// The last link of the chain. After a successful token it connects the socket and
				// closes the switch dialog.
				socketManager.connect() ;
				dismissLoadingDialog() ;
				Logger.debug(TAG, "============== 连接websockt ==============") ;
			}
		}
	}
	
	 /**
	  * Called by both the connect task and the 30-second timer. Whichever runs first dismisses and
	  * clears the dialog, and later calls find null and do nothing.
	  */
	 private void dismissLoadingDialog(){
	    	if(loadingDialog != null && loadingDialog.isShowing()){
	    		loadingDialog.dismiss() ;
	    		loadingDialog = null ;
	    	}	
	    }
	 
	 public void quickLogin(){
	    	// Each call starts a new thread, and the result arrives in QuickLoginResultTask.
	    	new Thread() {
					@Override
					public void run() {
						NetworkSyncTask syncTask = new NetworkSyncTask(app, new QuickLoginResultTask() );
						syncTask.checkNetworkAndSync(null) ;
						Logger.debug(TAG, "============== 快速登录 ==============") ;
					}
				}.start() ;
	    }
	 
	 /**
	  * A percent below 100 is treated like a failed status: the top bar gets type 2, the status
	  * becomes 0 and a retry is scheduled. At 100, a quick-login failure flag shows the error and
	  * returns with no broadcast. Status 1 sends type 3 and starts the address step.
	  */
	 class QuickLoginResultTask extends ProgressTask {
			@Override
			public void run() {
				Intent intent = new Intent() ;
				if(this.getPercent() == 100){
					if(app.isQuickLoginFailed()){
						showLoginError(app.getQuickLoginFailedCode()) ;
						return ;
					}
					
					if(this.getStatus() == 1){
						Logger.debug(TAG, "============== 快速登录返回成功 ==============") ;
						fetchAddressInfo();
						intent.putExtra("topType", 3) ;
					}else{
						app.setCurrStatus(0) ;
						intent.putExtra("topType", 2) ;
						scheduleQuickLoginRetry() ;
					}
				}else{
					intent.putExtra("topType", 2) ;
					app.setCurrStatus(0) ;
					scheduleQuickLoginRetry() ;
				}
				intent.setAction("com.melbevex.gx.ipioffice.action_flush_top_status") ;
				sendBroadcast(intent); 
			}
		}

	 /**
	  * Under the lock, a retry is never scheduled after onDestroy. Each retry gets its own Timer,
	  * which replaces retryTimer.
	  */
	 private void scheduleQuickLoginRetry(){
	    	synchronized (this) {
	    		if (destroyed) {
	    			return ;
	    		}
	    		final Timer timer = new Timer() ;
	    		retryTimer = timer ;
			
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// The timer is one-shot, so its task cancels it to let its thread end
						// before starting the next login.
						timer.cancel() ;
						quickLogin() ;
						Logger.debug(TAG, "============== 快速登录失败，重新进行快速登录 ==============") ;
					}
				}, 10*1000) ;
	    	}
	    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_left:
		case R.id.img_activity_left:
            finish();
            break;
        case R.id.tv_exit:
        	exitDialog = new OkCancelDialog(context, "确定退出当前用户?", "确定",
					"取消");
			exitDialog.show();
			exitDialog
					.setListener(new OkCancelDialog.OkCancelListener() {
						public void onConfirm() {
							exitDialog.dismiss();
							// The session is torn down before the positiveExit flag is committed
							// and every activity is finished.
							clearUserData();
							configPrefs = getSharedPreferences("config", 0);
							configPrefs.edit().putBoolean("positiveExit", true)
									.commit();
							NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					        // Clears every notification this app posted, so none remain for the
					        // account that is logging out.
					        nm.cancelAll() ;
							ActivityStackManager.getInstance()
									.finishAll();
							Intent mainIntent = new Intent(context, LoginActivity.class) ;
							startActivity(mainIntent);
						}

						public void onCancel() {
							exitDialog.dismiss();
						}
					});
        	break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_account_manage);
		ActivityStackManager.getInstance().pushActivity(this) ;

		initData();
		initViews();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Shares the lock with scheduleQuickLoginRetry, so a retry is either stored before this
		// runs and cancelled here, or sees destroyed and is skipped.
		synchronized (this) {
			destroyed = true ;
			if (retryTimer != null) {
				retryTimer.cancel() ;
			}
		}
		ActivityStackManager.getInstance().popActivity(this) ;
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		EntLoginInfo info = loginInfos.get(position) ;
		
		// Tapping the account already in use does nothing.
		if(info.getContactId() == currentContactId){
			return ;
		}
		
		if(info.getLoginStatus() == 0){
			// A row with login status 0 wipes both preference files and sends the user to the
			// login screen.
			ActivityStackManager.getInstance().finishAll() ;
			SharedPreferences.Editor configEditor = configPrefs.edit();
			configEditor.clear();
			configEditor.commit();
			
			SharedPreferences.Editor dataEditor = dataVersionPrefs.edit();
			dataEditor.clear();
			dataEditor.commit();
			
			Intent mainIntent = new Intent() ;
			mainIntent.setClass(context, LoginActivity.class) ;
			startActivity(mainIntent);
		}else if(info.getLoginStatus() == 1){
			// Not cancelable, so it closes only through WebSocketConnectTask or the 30-second
			// timer below.
			loadingDialog = new DataLoadingDialog(context, 
		 			 "请稍候...", false) ;
			loadingDialog.setCancelable(false) ;
			loadingDialog.show() ;
			
			final Timer timer = new Timer() ;
			
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					timer.cancel() ;
					dismissLoadingDialog() ;
				}
			}, 30*1000) ;
			
			// Runs while currentContactId still holds the old account, so the offline status is
			// sent for the account being left.
			clearUserData();
			
			MainApplication.contactId = info.getContactId() ;
			MainApplication.mobile = info.getPhone() ;
			app.setEntId(info.getEntId()) ;
			currentContactId = info.getContactId() ;
			
			// The view level is looked up for the new contact only after currentContactId has been
			// replaced.
			int topType = app.getGrpContactDao().getViewLevById(currentContactId) ;
			app.setViewLev(topType) ;
			
			MsgRemindDao msgRemindDao = new MsgRemindDao(context) ;
	    	// A default remind row is inserted first, so getRemind has a row to read.
	    	if(!msgRemindDao.hasRemind()){
	    		msgRemindDao.insertDefaultRemind() ;
	    	}
	    	app.setMsgRemind(msgRemindDao.getRemind()) ;
			
			// The new identity overwrites the config keys. Mobile and password go through
			// AesUtil.encrypt, and the other values are stored as they are.
			SharedPreferences.Editor editor = configPrefs.edit() ;
			editor.putLong("contactId", info.getContactId());
			editor.putString("mobile", AesUtil.encrypt("KEY_PLACEHOLDER", info.getPhone())) ;
			editor.putString("password", AesUtil.encrypt("KEY_PLACEHOLDER", info.getPassWord())) ; // 添加加密
			editor.putLong("enterpriseID", info.getEntId());
			editor.putLong("userId", info.getUserId());
			editor.putString("entName", info.getEntName());
			editor.commit() ;
			
			// The chosen account's saved data versions replace the previous account's values.
			SharedPreferences.Editor versionEditor = dataVersionPrefs.edit();
			versionEditor.putLong("entDeptDataVersion", info.getEntDeptDataVer());
			versionEditor.putLong("entContactDataVersion", info.getEntContactDataVer());
			versionEditor.putLong("perGroupDataVersion", info.getPerGroupDataVer());
			versionEditor.putLong("perContactDataVersion", info.getPerContactDataVer());
			versionEditor.commit() ;
			
			// Rebuilt from a copy so the newly current account moves to the front and the rest
			// keep their order. The adapter shares this list, so one notify redraws it.
			List<EntLoginInfo> temps = new ArrayList<EntLoginInfo>() ;
			temps.addAll(loginInfos) ;
			loginInfos.clear() ;
			
			for(int i = 0; i < temps.size(); i++){
				if(temps.get(i).getContactId() == currentContactId){
					loginInfos.add(0, temps.get(i)) ;
				}else{
					loginInfos.add(temps.get(i)) ;
				}
			}
			adapter.notifyDataSetChanged() ;
			loadCachedData() ;
			
			// The department, message-list and name broadcasts follow the cache reload, so other
			// screens refresh for the new account.
			sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_update_user_dept")) ;
			
			sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_update_msg_list")) ;
			
			// 刷新name
            sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_flush_name")) ;
			
			// Starts the login chain that ends by connecting the websocket and closing the dialog.
			quickLogin() ;
		}
	}

	/**
	 * Wraps the activity's own loginInfos list rather than a copy, so changes made by the activity
	 * show after notifyDataSetChanged.
	 */
	private class LoginInfoAdapter extends BaseAdapter {
		protected static final int login_info = 1;

		private List<EntLoginInfo> items;

		public LoginInfoAdapter(List<EntLoginInfo> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, so it changes whenever rows are removed or reordered.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when none is recycled. Its views are kept in a ViewHolder
			// tag so reuse skips the findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = LayoutInflater.from(context).inflate(R.layout.item_ent_longin_list, parent, false);
				holder.userNameView = (TextView)convertView.findViewById(R.id.tv_user_name);
				holder.entNameView = (TextView)convertView.findViewById(R.id.tv_ent_name);
				holder.photoView = (ImageView)convertView.findViewById(R.id.iv_photo);
				holder.selectView = (ImageView)convertView.findViewById(R.id.iv_select);
			
				convertView.setTag(holder);	
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			EntLoginInfo info = items.get(position);

			holder.userNameView.setText(info.getUserName());
			
			holder.entNameView.setText(info.getEntName());

			if (info.getContactId() == currentContactId) {
				holder.selectView.setVisibility(View.VISIBLE);
			} else {
				holder.selectView.setVisibility(View.GONE);
			}
			
			// Contact id 0 always gets the default avatar chosen from the phone number. Other ids
			// use the memory-cached bitmap and fall back to the same default when it is missing.
			if(info.getContactId() == 0){
				holder.photoView.setImageResource(BitmapUtils.getAvatarResId(info.getPhone()));
			} else {
				Bitmap bitmap = app.getBitmapFromMemCache(info.getContactId()) ;
				if(bitmap == null){
					holder.photoView.setImageResource(BitmapUtils.getAvatarResId(info.getPhone()));
				}else{
					holder.photoView.setImageBitmap(bitmap);
				}
			}
			
			return convertView;
		}

		class ViewHolder{
			TextView userNameView;
			TextView entNameView;
			ImageView photoView;
			ImageView selectView;
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen comes to front, so the stack manager's context follows the
		// visible activity.
		ActivityStackManager.getInstance().setContext(this) ;
	}
	

}
