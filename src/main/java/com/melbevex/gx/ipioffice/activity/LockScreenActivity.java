/*
 * Shows the contact's recent read conversations over the lock screen and closes itself when the
 * user unlocks (ACTION_USER_PRESENT) or taps close. initData must run before initViews because it
 * loads the list and builds the adapter that initViews attaches. Each later resume reloads the
 * list from MessageDao, and a double tap on one row within 500 ms opens MainActivity at that chat.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.LockScreenMsgAdapter;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.model.Recent;

import java.util.List;

/**
 * 屏幕锁定时桌面显示的最新信息
 */
public class LockScreenActivity extends Activity implements View.OnClickListener, ListView.OnItemClickListener {
	private Context context;
	private MainApplication app;
	private UserPresentReceiver unlockReceiver;// 解锁广播接收者
	private RelativeLayout topLayout;// 隐藏最近联系人列表（无消息时）
	private ListView msgListView;// 最近联系人列表
	private List<Recent> recents;
	private List<Recent> refreshedRecents;// 刷新数据
	private LockScreenMsgAdapter msgAdapter;// 最近联系人表适配器
	private MessageDao recentDao;
	private long contactId;// 联系人ID,默认自己
	private boolean firstResume = true;// 第一次执行onResume方法
	private long lastClickTime;// 最后点击时间
	/**
	 * -1 matches no row, so the first tap always takes the first branch of onItemClick.
	 */
	private int selectedPosition = -1;// 列表选中项
	private PowerManager powerManager;// 电源管理对象
	private PowerManager.WakeLock wakeLock;// 亮屏对象

	// 屏幕解锁广播接收
	private class UserPresentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}

	private void registerUnlockReceiver() {
		unlockReceiver = new UserPresentReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(unlockReceiver, intentFilter);
	}
	private void initViews() {
		topLayout = (RelativeLayout) findViewById(R.id.rl_top_layout);
		ImageView closeBtn = (ImageView) findViewById(R.id.iv_close);
		closeBtn.setOnClickListener(this);
		msgListView = (ListView) findViewById(R.id.lv_msg_list);
		msgListView.setAdapter(msgAdapter);
		msgListView.setOnItemClickListener(this);
	}

	private void initData() {
		context = this;
		app=(MainApplication) getApplication();
		recentDao = new MessageDao(context);
		contactId = MainApplication.contactId;
		recents = recentDao.getReadRecentList(contactId);
		msgAdapter = new LockScreenMsgAdapter(context, recents, recentDao);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:// 关闭锁屏桌面
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);// 锁屏时显示并点亮屏幕
		// These window flags let the window appear above the keyguard and turn the screen on when
		// it shows.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		setContentView(R.layout.activity_lock_screen);
		initData();
		initViews();
		// 监听屏幕解锁动作
		registerUnlockReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(unlockReceiver);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap on a new row only arms it; a second tap on the same row opens the app if it comes
		// under 500 ms later, otherwise it re-arms. Example: taps on row 2 at 0 ms and 300 ms open
		// the chat; taps at 0 ms and 800 ms only restart the timer from 800 ms.
		if (selectedPosition != position) {
			selectedPosition = position;
			lastClickTime = System.currentTimeMillis();
			Toast.makeText(context, "双击解锁后进入应用", Toast.LENGTH_SHORT).show();
		} else {
			long clickTime = System.currentTimeMillis();
			if ((clickTime - lastClickTime) < 500) {// 两次点击间隔小于500ms则进入应用
				// The lock-screen flag is set on the application before MainActivity starts, and
				// this screen finishes so it is not left behind.
				app.setLockScreen(true);
				Intent intent = new Intent();
				intent.setClass(context, MainActivity.class);
				// the app opens at the tapped chat, as the messages tab opens it
				Recent recent = recents.get(position);
				intent.putExtra("uid", recent.getUid()).putExtra("read", recent.getRead())
						.putExtra("isStick", recent.isStick()).putExtra("isDisturbing", recent.isDisturbing());
				startActivity(intent);
				finish();
			} else {
				lastClickTime = System.currentTimeMillis();
				Toast.makeText(context, "双击解锁后进入应用", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 从桌面再次进入锁屏桌面
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);// 点亮屏幕
		// The wake lock is taken only when the screen is off; ACQUIRE_CAUSES_WAKEUP turns the
		// screen on at acquire, so it is released at once.
		powerManager=(PowerManager)getSystemService(Context.POWER_SERVICE);
		if(!powerManager.isScreenOn()){
			wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
			wakeLock.acquire();
			wakeLock.release();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume skips the reload because initData has just filled the list; later
		// resumes replace the contents of the same list object the adapter was built with.
		if (!firstResume) {// 非第一次执行
			refreshedRecents = recentDao.getReadRecentList(contactId);
			recents.clear();
			recents.addAll(refreshedRecents);
			msgAdapter.notifyDataSetChanged();
		} else {
			firstResume = false;
		}
		// An empty list hides both the header and the list.
		if (recents.size()>0) {
			topLayout.setVisibility(View.VISIBLE);
			msgListView.setVisibility(View.VISIBLE);
		} else {
			topLayout.setVisibility(View.GONE);
			msgListView.setVisibility(View.GONE);
		}
	}
}
