package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.BaseActivity;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.constants.AppConfig;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.dao.MsgRemindDao;
import com.melbevex.gx.ipioffice.net.NetworkSyncTask;
import com.melbevex.gx.ipioffice.net.ResultCallback;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.service.NotifyService;
import com.melbevex.gx.ipioffice.sync.ServerUrlRequest;
import com.melbevex.gx.ipioffice.sync.TokenRequest;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.gx.ipioffice.util.HttpUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.SequenceGenerator;
import com.melbevex.gx.ipioffice.util.WorkCircleRemindPoller;
import com.melbevex.txl.protocol.message.im.GetTokenReq;
import com.melbevex.txl.protocol.message.login.GetTokenRsp;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The main screen: the bar of the four tabs (0 messages, 1 contacts, 2 work, 3 me) and the
 * session's start: it restores the logged-in user, starts NotifyService and the work-circle
 * poller, and after a saved login (isQuickLogin false) logs in again in the background.
 *
 * Each tab is an activity of its own, brought to the front by showTab; the bar (layout main_tab)
 * ends each tab's layout and is bound here whenever a tab resumes, so it shows the unread count,
 * the work dot and the tab on screen. The tabs leave Back unhandled, so it does nothing there.
 */
public class MainActivity extends Activity implements View.OnClickListener, ResultCallback {

	private static final Class<?>[] TABS = { MsgMainActivity.class, GroupMainActivity.class,
			WorkActivity.class, PersonMainActivity.class };
	private static final int[] TAB_IDS = { R.id.rl_tab_msg, R.id.rl_tab_contact, R.id.rl_tab_work,
			R.id.rl_tab_me };
	/** NexusActivity's sign for each tab's part: messages, contacts (group), work (OA), me (person). */
	private static final int[] LOCK_SIGNS = { 6, 5, 7, 8 };

	/** Set by WorkActivity when the OA server reports new mail. */
	public static boolean firstRun;

	/** Weibo share, used by PersonMainActivity. */
	public static IWeiboShareAPI weiboApi;

	/** The content of the tab on screen; MsgMainActivity lays its search over it. */
	public static ViewGroup mainLayout;

	/** The release of HttpUtil's wait when no token reply comes. */
	private static TimerTask tokenTimeout;

	private MainApplication app;
	private final Handler handler = new Handler();
	private MainReceiver receiver;
	private View tabBar;
	private int unreadCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		app = (MainApplication) getApplication();
		mainLayout = (ViewGroup) findViewById(android.R.id.content);
		ActivityStackManager.getInstance().pushActivity(this);
		ActivityStackManager.getInstance().setContext(this);
		weiboApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");

		restoreSession();
		WebSocketManager.getInstance().addListener(this);
		startService(new Intent(this, NotifyService.class));
		WorkCircleRemindPoller poller = WorkCircleRemindPoller.getInstance();
		poller.setApp(app);
		poller.setEid(String.valueOf(app.getEntId()));
		poller.setStopped(false);
		poller.start3();

		receiver = new MainReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.melbevex.gx.ipioffice.action_flush_msg_count");
		filter.addAction("com.melbevex.gx.ipioffice.action_flush_work_msg_for_main");
		filter.addAction("com.melbevex.gx.ipioffice.action_quick_login_failed");
		filter.addAction("com.melbevex.gx.ipioffice.action_show_receiver_tabhost");
		AppUtils.registerPrivateReceiver(this, receiver, filter);
		getApplication().registerActivityLifecycleCallbacks(tabWatcher);

		bindTabBar(findViewById(R.id.ll_main_tab), -1);
		if (!getIntent().getBooleanExtra("isQuickLogin", false)) {
			quickLogin();
		}
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * The user of the saved login (Splash) or of the login just made, with the caches and
	 * settings the screens and NotifyService read.
	 */
	private void restoreSession() {
		SharedPreferences prefs = getSharedPreferences("config", Context.MODE_PRIVATE);
		MainApplication.contactId = prefs.getLong("contactId", 0);
		MainApplication.mobile = OfficeTextUtil.pickPhoneNumber("KEY_PLACEHOLDER",
				prefs.getString("mobile", ""));
		app.setEntId(prefs.getLong("enterpriseID", 0));
		app.setViewLev(app.getGrpContactDao().getViewLevById(MainApplication.contactId));
		app.setUserName(app.getGrpContactDao().getNameById(MainApplication.contactId));
		app.setDeviceId(AppUtils.getDeviceId2(this));
		MsgRemindDao remindDao = new MsgRemindDao(this);
		if (!remindDao.hasRemind()) {
			remindDao.insertDefaultRemind();
		}
		app.setMsgRemind(remindDao.getRemind());
		WebSocketManager.getInstance().setApp(app);

		app.deptCatch();
		final List<Integer> uids = new MessageDao(this).getRecentUids();
		final long now = System.currentTimeMillis();
		new Thread() {
			@Override
			public void run() {
				app.grpContactCatch();
				app.msgDataCatch(uids, now);
			}
		}.start();
	}

	/** tabId (0 unless given), files and text shared to the app, and the lock screen's flag and chat. */
	private void handleIntent(Intent intent) {
		app.setLockScreen(false);
		String action = intent.getAction();
		if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
			Intent share = new Intent(this, SystemShareActivity.class);
			boolean isOneFile = Intent.ACTION_SEND.equals(action);
			share.putExtra("isOneFile", isOneFile);
			share.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra(Intent.EXTRA_TEXT));
			if (isOneFile) {
				share.putExtra("shareUri", (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
			} else {
				ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				share.putParcelableArrayListExtra("shareUris", uris);
			}
			showTab(0);
			startActivity(share);
		} else {
			showTab(intent.getIntExtra("tabId", 0));
			if (intent.getIntExtra("uid", 0) > 0) {
				// a chat tapped on the lock screen opens over the messages tab
				startActivity(new Intent(this, MsgChatActivity.class).putExtras(intent));
			}
		}
	}

	/** Brings tab index (0 messages, 1 contacts, 2 work, 3 me) to the front. */
	public void showTab(int index) {
		Intent intent = new Intent(this, TABS[index]);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (v.getId() == TAB_IDS[i]) {
				if (!lockPending(i)) {
					showTab(i);
				} else if (i == 0) {
					showTab(0);
					askForPattern();
				} else {
					startActivityForResult(new Intent(this, NexusActivity.class).putExtra("safety_sign", LOCK_SIGNS[i]), i);
				}
			}
		}
	}

	/** A part the gesture lock holds opens once its pattern is drawn: NexusActivity answers signs 5, 7 and 8 with 103, 115 and 117. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 103 || resultCode == 115 || resultCode == 117) {
			showTab(requestCode);
		}
	}

	/** The whole app's check (NexusActivity's sign 6), which only the right pattern ends. */
	private void askForPattern() {
		startActivity(new Intent(this, NexusActivity.class).putExtra("safety_sign", 6).putExtra("safety_run", true));
	}

	/** Whether tab index is locked and its pattern not yet drawn since the locks were loaded. */
	private static boolean lockPending(int index) {
		switch (index) {
		case 0:
			return AppConfig.safetyMessageSign && AppConfig.safetyPending;
		case 1:
			return AppConfig.safetyGroupSign && AppConfig.safetyGroupPending;
		case 2:
			return AppConfig.safetyOaSign && AppConfig.safetyOaPending;
		default:
			return AppConfig.safetyPersonSign && AppConfig.safetyPersonPending;
		}
	}

	/** Binds the bar of a tab's screen, marks the tab on screen and shows the counts. */
	private void bindTabBar(View bar, int index) {
		tabBar = bar;
		if (bar == null) {
			return;
		}
		for (int i = 0; i < TAB_IDS.length; i++) {
			View tab = bar.findViewById(TAB_IDS[i]);
			tab.setOnClickListener(this);
			tab.setSelected(i == index);
		}
		showCounts();
	}

	private void showCounts() {
		if (tabBar == null) {
			return;
		}
		TextView countView = (TextView) tabBar.findViewById(R.id.tv_msg_count);
		countView.setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
		countView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
		boolean workNews = app.isHasUpdate() || app.isHasNewEmail();
		tabBar.findViewById(R.id.iv_work_dot).setVisibility(workNews ? View.VISIBLE : View.GONE);
	}

	private final Application.ActivityLifecycleCallbacks tabWatcher = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityResumed(Activity activity) {
			for (int i = 0; i < TABS.length; i++) {
				if (TABS[i] == activity.getClass()) {
					if (BaseActivity.reloadSafetyAfterPause(activity) && AppConfig.safetySign) {
						askForPattern();
					}
					BaseActivity.stampTime();
					mainLayout = (ViewGroup) activity.findViewById(android.R.id.content);
					unreadCount = new MessageDao(MainActivity.this).getTotalUnreadExcludingSystem();
					bindTabBar(activity.findViewById(R.id.ll_main_tab), i);
				}
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
			// the tabs are no BaseActivity: their pauses are stamped here
			if (Arrays.asList(TABS).contains(activity.getClass())) {
				BaseActivity.stampTime();
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	};

	private class MainReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.melbevex.gx.ipioffice.action_flush_msg_count".equals(action)) {
				unreadCount = new MessageDao(context).getTotalUnreadExcludingSystem();
				showCounts();
			} else if ("com.melbevex.gx.ipioffice.action_flush_work_msg_for_main".equals(action)) {
				showCounts();
			} else if ("com.melbevex.gx.ipioffice.action_quick_login_failed".equals(action)) {
				showLoginError(app.getQuickLoginFailedCode());
			} else if ("com.melbevex.gx.ipioffice.action_show_receiver_tabhost".equals(action)) {
				askForPattern();
			}
		}
	}

	private void showLoginError(int status) {
		String msg;
		if (status == 101 || status == 102) {
			msg = "用户名或密码错误";
		} else if (status == 103) {
			msg = "用户已被禁止登录";
		} else if (status == 104) {
			msg = "动态密码已过期";
		} else {
			msg = "登录失败";
		}
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		ActivityStackManager.getInstance().finishAll();
		startActivity(new Intent(this, LoginActivity.class));
	}

	/**
	 * Quick login (102) over the saved login, then the server addresses (111), the SSO token and
	 * the WebSocket. The message list's banner follows it (topType 3 connected, 2 not); a
	 * failure tries again in 10 s.
	 */
	private void quickLogin() {
		new Thread() {
			@Override
			public void run() {
				new NetworkSyncTask(app, new QuickLoginResultTask()).checkNetworkAndSync(null);
			}
		}.start();
	}

	private final Runnable retry = new Runnable() {
		@Override
		public void run() {
			quickLogin();
		}
	};

	private class QuickLoginResultTask extends ProgressTask {
		@Override
		public void run() {
			if (app.isQuickLoginFailed()) {
				showLoginError(app.getQuickLoginFailedCode());
				return;
			}
			Intent intent = new Intent("com.melbevex.gx.ipioffice.action_flush_top_status");
			if (getStatus() == 1) {
				new ServerUrlRequest(app, new TokenFetchTask()).requestServerUrl(3);
				intent.putExtra("topType", 3);
			} else {
				app.setCurrStatus(0);
				intent.putExtra("topType", 2);
				handler.postDelayed(retry, 10 * 1000);
			}
			sendBroadcast(intent);
		}
	}

	private class TokenFetchTask extends ProgressTask {
		@Override
		public void run() {
			if (getStatus() == 1) {
				new TokenRequest(app, new WebSocketConnectTask()).quickLogin();
			}
		}
	}

	private class WebSocketConnectTask extends ProgressTask {
		@Override
		public void run() {
			if (getStatus() == 1) {
				WebSocketManager.getInstance().connect();
			}
		}
	}

	/**
	 * Asks the IM server for a new SSO token (605) for HttpUtil, which waits until loginDone.
	 * The reply, or its absence for 30 s, or no connection, releases that wait.
	 */
	public static void requestToken() {
		TimerTask timeout = new TimerTask() {
			@Override
			public void run() {
				releaseHttpUtil(false);
			}
		};
		synchronized (MainActivity.class) {
			tokenTimeout = timeout;
		}
		new Timer(true).schedule(timeout, 30 * 1000);
		MainApplication app = MainApplication.instance;
		WebSocketManager socket = WebSocketManager.getInstance();
		if (app == null || !socket.ensureConnected()) {
			releaseHttpUtil(false);
			return;
		}
		GetTokenReq req = new GetTokenReq();
		req.setCmd(605);
		req.setMobile(MainApplication.mobile);
		req.setEntId(app.getEntId());
		req.setSeq(SequenceGenerator.getInstance().nextId());
		socket.sendText(new Gson().toJson(req));
	}

	private static synchronized void releaseHttpUtil(boolean success) {
		if (tokenTimeout != null) {
			tokenTimeout.cancel();
			tokenTimeout = null;
		}
		HttpUtil.loginSuccess = success;
		HttpUtil.loginDone = true;
	}

	/** A token reply (-32163), to whichever screen asked: kept, announced, and HttpUtil released. */
	@Override
	public void onResult(int cmdId, Object rsp) {
		if (cmdId == -32163) {
			String token = ((GetTokenRsp) rsp).getToken();
			boolean success = OfficeTextUtil.isNotBlank(token);
			if (success) {
				app.setSSOToken(token);
				sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_get_token_back"));
			}
			releaseHttpUtil(success);
		} else if (cmdId == 1001 || cmdId == 1002) {
			// WebSocketManager's IM connection closed (1001) or opened (1002): the message list's banner follows it
			sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_flush_top_status").putExtra("topType", cmdId == 1001 ? 2 : 3));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityStackManager.getInstance().setContext(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(retry);
		unregisterReceiver(receiver);
		getApplication().unregisterActivityLifecycleCallbacks(tabWatcher);
		WebSocketManager.getInstance().removeListener(this);
		ActivityStackManager.getInstance().popActivity(this);
	}
}
