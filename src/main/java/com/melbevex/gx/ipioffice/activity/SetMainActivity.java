/*
 * Settings screen for the contact book. It saves the auto-sync switch in the "config" preferences,
 * runs a manual incremental sync, starts contact backup and restore threads, opens the reminder
 * settings and can wipe all user data. Manual sync is a chain: SyncThread asks ContactDeptSync for
 * contact changes and hands it LocalSyncTask. LocalSyncTask then asks for department changes with
 * ServerSyncTask, which acknowledges the server and broadcasts refreshes. The sync threads, the
 * timeout timer and the UI thread all share one progress dialog, reached only through synchronized
 * methods. Clearing data is confirmed in an overlay added to the layout, then runs on a worker
 * thread and ends by opening LoginActivity.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.backup.ContactBackup;
import com.melbevex.gx.ipioffice.backup.ContactRestorer;
import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.constants.AppConfig;
import com.melbevex.gx.ipioffice.constants.AppState;
import com.melbevex.gx.ipioffice.dao.UserDataCleaner;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.net.ServerSession;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.sync.ContactDeptSync;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.DialogUtils;
import com.melbevex.gx.ipioffice.util.NetworkUtil;
import com.melbevex.gx.ipioffice.util.SequenceGenerator;
import com.melbevex.txl.protocol.message.im.Response;
import com.melbevex.txl.protocol.message.im.StatusChangeReq;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 通讯录设置
 */
public class SetMainActivity extends Activity implements View.OnClickListener {
	private Context context = SetMainActivity.this;
	/**
	 * Created on the main thread along with the activity, so work that sync threads and the timer
	 * post to it runs on the UI thread.
	 */
	private Handler handler = new Handler();
	
	private WebSocketManager client;
	private MainApplication app;
	private SharedPreferences prefs;
	private CheckBox autoSyncCheckBox;
	/**
	 * A single timer holds all sync timeouts; onDestroy cancels it.
	 */
	private Timer syncTimer;
	private View dialogView;
	/**
	 * Root layout that hosts the clear-data overlay kept in dialogView.
	 */
	private ViewGroup vg;
	private DataLoadingDialog progressDialog;
	/**
	 * Copied once at creation from MainApplication.contactId; the status request and the name
	 * lookup both use this copy.
	 */
	private long currentContactId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.getInstance().pushActivity(this);
		setContentView(R.layout.set_main);
		initFields();
		initViews();
	}

	/**
	 * 初始化成员变量
	 */
	private void initFields() {
		app = (MainApplication) getApplication();
		prefs = getSharedPreferences("config", Context.MODE_APPEND);

		currentContactId = MainApplication.contactId;
		syncTimer = new Timer();
		client = WebSocketManager.getInstance();
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		vg = (ViewGroup) findViewById(R.id.vg_main);

		ImageView back = (ImageView) findViewById(R.id.img_activity_left);
		back.setImageResource(R.drawable.back_selector);
		back.setOnClickListener(this);
		RelativeLayout leftLayout = (RelativeLayout) findViewById(R.id.rl_left);
		leftLayout.setOnClickListener(this);
		
		((TextView)findViewById(R.id.tv_activity_title)).setText(getString(R.string.setting));

		LinearLayout autoSyncLayout = (LinearLayout) findViewById(R.id.linear_set_group_automate);
		autoSyncLayout.setOnClickListener(this);
		autoSyncCheckBox = (CheckBox) autoSyncLayout.findViewById(R.id.cb_set_automate);
		autoSyncCheckBox.setChecked(prefs.getBoolean("autoSync", false));
		autoSyncCheckBox.setOnClickListener(this);
		// With the checkbox not clickable, taps land on its row, though onClick still handles both
		// ids.
		autoSyncCheckBox.setClickable(false);

		LinearLayout manualSyncLayout = (LinearLayout) findViewById(R.id.linear_set_group_manual);
		manualSyncLayout.setOnClickListener(this);

		LinearLayout backupsLayout = (LinearLayout) findViewById(R.id.linear_set_group_backups);
		backupsLayout.setOnClickListener(this);
		LinearLayout recoveryLayout = (LinearLayout) findViewById(R.id.linear_set_group_recover);
		recoveryLayout.setOnClickListener(this);
		
		LinearLayout clearData = (LinearLayout) findViewById(R.id.linear_set_clear_data);
		clearData.setOnClickListener(this);
		//加载提醒设置组件
		LinearLayout remindLayout = (LinearLayout) findViewById(R.id.linear_set_group_remind);
		remindLayout.setOnClickListener(this);
	}

	/**
	 * 共有的点击事件处理方法
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_set_group_automate:
		case R.id.cb_set_automate:
			// Flips the box, then saves the new state under "autoSync" with a synchronous commit.
			autoSyncCheckBox.setChecked(!autoSyncCheckBox.isChecked());
			saveBooleanPref("autoSync", autoSyncCheckBox.isChecked());
			break;
		case R.id.linear_set_group_manual:// 手动同步
			// Starts the sync thread directly, so this path skips the network check in startSync.
			new SyncThread().start();
			break;
		case R.id.linear_set_group_backups:
			startSync(2);
			break;
		case R.id.linear_set_group_recover:
			startSync(4);
			break;
		case R.id.linear_set_group_remind:
			startActivity(new Intent(this, RemindSetActivity.class));
			break;
		case R.id.img_activity_left:
			finish();
			break;
		case R.id.rl_left:
			finish();
			break;
		// 清空数据
		case R.id.linear_set_clear_data:
			showClearDataDialog();
			break;
		case R.id.tv_cancel:
			vg.removeView(dialogView);
			break;
		case R.id.view_gray:
			vg.removeView(dialogView);
			break;
		case R.id.tv_top:
			vg.removeView(dialogView);
			// The overlay is removed and a progress dialog with no timeout is shown on the UI
			// thread before the wipe starts on its own thread.
			showProgressDialog("正在清除数据，请稍候...", false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					clearAllData();
				}
			}).start();
		default:
			break;
		}
	}

	/**
	 * 清空用户数据
	 */
	private void clearAllData() {
		app.setClearDataFlag(true);// 让所有数据的操作失效
		UserDataCleaner cleaner = new UserDataCleaner(this);
		cleaner.clearAllUserData();//清空所有创建表的数据
		SharedPreferences dataVersionPreferences = context.getSharedPreferences("dataversin", Context.MODE_PRIVATE);
		SharedPreferences.Editor dataVersionEditor = dataVersionPreferences.edit();
		dataVersionEditor.clear();
		dataVersionEditor.commit();//清空数据版本信息
		
		SharedPreferences config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.clear();
		// Config is cleared whole and then these two keys are written back, so they are the only
		// values left in it.
		configEditor.putBoolean("firstUsed", false);
		configEditor.putBoolean("showBackgroundDialog", true);
		configEditor.commit();//清空配置信息
		
		SharedPreferences safetyPreferences = getSharedPreferences("SHARED_SAFETY", Context.MODE_PRIVATE);
		SharedPreferences.Editor otherEditor = safetyPreferences.edit();
		// The in-memory AppConfig flags are reset along with the stored copies below, so the
		// running process and the saved state agree.
		AppConfig.safetyGroupSign = false;
		AppConfig.safetyMessageSign = false;
		AppConfig.safetyOaSign = false;
		AppConfig.safetyPersonSign = false;
		AppConfig.safetySign = false;
		
		otherEditor.putBoolean("SAFETY_GROUP_SIGN", false);
		otherEditor.putBoolean("SAFETY_MESSAGE_SIGN", false);
		otherEditor.putBoolean("SAFETY_OA_SIGN", false);
		otherEditor.putBoolean("SAFETY_PERSON_SIGN", false);
		otherEditor.putBoolean("SAFETY_SIGN", false);
		// Putting a null string through SharedPreferences.Editor removes the key, so the stored
		// password is dropped.
		otherEditor.putString("SAFETY_PASS", null);
		otherEditor.commit();

		app.getMyFileMap().clear();//清空文件夹信息
		app.getNoticeSeq().clear();//清空通知消息
		// The offline status goes out over the socket before client.logout() and
		// ServerSession.stopSession() run.
		updateStatus(0);
		client.logout();// 退出登录
		ServerSession.stopSession();
		// 清除Activity的通知栏图标
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();

		dismissProgressDialog();
		// Tracked activities are finished first, and then LoginActivity is started from this
		// context.
		ActivityStackManager.getInstance().finishAll();
		startActivity(new Intent(SetMainActivity.this, LoginActivity.class));
	}

	/**
	 * @param type
	 *            1, 手动同步； 2, 通讯录备份； 4, 恢复通讯录
	 */
	private void startSync(int type) {
		// A network type of -1 counts as no connection; a type other than 1, 2 or 4 does nothing.
		boolean networkConn = (-1 != NetworkUtil.getNetworkType(this));
		if (!networkConn) {
			DialogUtils.showToast(this, "网络连接失败，请检查网络！");
		} else {
			switch (type) {
			case 1:
				new SyncThread().start();
				break;
			case 2:
				// The backup and restore threads are given the UI-thread handler.
				new ContactBackup.BackupThread(this, handler).start();
				break;
			case 4:
				new ContactRestorer.RestoreStarter(this, handler).start();
				break;
			}
		}
	}

	/**
	 * 更新用户的在线状态信息
	 * @param status
	 */
	private void updateStatus(int status) {
		// The status is stored on the application first, and the request reads it back from there;
		// it is sent as JSON with cmd 266, a fresh sequence id and token 0.
		app.setCurrStatus(status);
		StatusChangeReq request = new StatusChangeReq();
		request.setCmd(266);
		request.setSeq(SequenceGenerator.getInstance().nextId());
		request.setContactId(currentContactId);
		request.setStatus(app.getCurrStatus());
		request.setToken(0);
		client.sendText(new Gson().toJson(request));
	}

	/**
	 * 增量同步任务
	 */
	private class SyncThread extends Thread {
		public void run() {
			// The dialog has to be shown on the UI thread, so it is posted; the sync below starts
			// without waiting for it.
			handler.post(new Runnable() {
				@Override
				public void run() {
					showProgressDialog("正在同步", true);
				}
			});
			AppState.selectedCount = 0;
			// A false return means the HTTP request failed. On true, the LocalSyncTask handed in
			// carries the next step, and this thread posts nothing more.
			boolean isHttpOK = new ContactDeptSync(app, new LocalSyncTask()).syncContactIncrement();
			if (!isHttpOK) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						DialogUtils.showToast(context, getString(R.string.unConnectToServer));
					}

				});
			}
		}
	}

	/**
	 * 联系人同步完成后继续同步部门
	 */
	private class LocalSyncTask extends ProgressTask {

		@Override
		public void run() {
			// When isEnabled is false, the contact step is treated as failed and the dialog is
			// closed.
			if (!isEnabled()) {
				dismissProgressDialog();
				DialogUtils.showToast(context, "同步失败");
				return;
			}

			// Department sync goes on with ServerSyncTask as its next step; a false return closes
			// the dialog here.
			boolean isHttpOK = new ContactDeptSync(app, new ServerSyncTask()).syncDeptIncrement();
			if (!isHttpOK) {
				dismissProgressDialog();
				DialogUtils.showToast(context, "同步失败");
			}
		}
	}

	/**
	 * 部门同步完成后回复服务端并刷新页面
	 */
	class ServerSyncTask extends ProgressTask {

		@Override
		public void run() {
			// This is the last step of the chain, so the dialog is closed first, whatever the
			// outcome.
			dismissProgressDialog();
			if (isEnabled()) {
				Response response = new Response();
				// Acknowledges the sync to the server with cmd 33029, seq 0 and result 1.
				response.setCmd(33029);
				response.setSeq(0);
				response.setResult(1);
				client.sendText(new Gson().toJson(response));

				sendUpdateBroadcasts();
				DialogUtils.showToast(context, "同步成功");
			} else {
				DialogUtils.showToast(context, "同步失败");
			}
		}
	}

	/**
	 * 同步数据成功，发送广播，更新所有页面数据
	 */
	private void sendUpdateBroadcasts() {
		// Each broadcast has its own Intent: a receiver may read the action after the next one is sent.
		sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_update_all_dept"));
		sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_update_user_dept"));
		sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_flush_name"));
		sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_update_all_contact"));
		sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_show_backups_dialog"));

		// After the sync, the user's name is read again by currentContactId and stored on the
		// application.
		String oid = app.getGrpContactDao().getNameById(currentContactId);

		app.setUserName(oid);
	}

	/**
	 * 显示进度条对话框
	 * 
	 * @param content
	 *            提示内容
	 * @return 对话框
	 */
	private synchronized DataLoadingDialog showProgressDialog(String content, boolean isTimeout) {
		// Only one dialog exists at a time; while one is up, a later call returns it unchanged and
		// schedules no new timeout.
		if (!isProgressShowing()) {
			progressDialog = new DataLoadingDialog(this, content, false);
			progressDialog.setCancelable(false);
			progressDialog.show();
			if (isTimeout) {
				// Kept so that a timeout closes only the dialog it was scheduled for. Example: a
				// dialog opens at 0 s and closes at 30 s, and another opens at 60 s. The first
				// task fires at 120 s, finds a different instance and does nothing; the second
				// keeps its own deadline at 180 s.
				final DataLoadingDialog timedDialog = progressDialog;
				// The task fires after 120000 ms, so a timed dialog still up after two minutes is
				// closed and a timeout toast is posted to the UI thread. Scheduling on syncTimer
				// after onDestroy has cancelled it throws IllegalStateException.
				syncTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (progressDialog != null && progressDialog == timedDialog && progressDialog.isShowing()) {
							dismissProgressDialog();
							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(SetMainActivity.this, "增量同步超时", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}, 120000);
			}
		}
		return progressDialog;
	}

	/**
	 * 隐藏进度条对话框
	 */
	private synchronized void dismissProgressDialog() {
		if (isProgressShowing()) {
			progressDialog.dismiss();
			// isProgressShowing tests only this null, so a dialog counts as showing until this
			// line runs.
			progressDialog = null;
		}
	}

	/**
	 * 判断进度条对话框是否在显示，是则返回true，否则返回false
	 * 
	 * @return 是否显示
	 */
	private synchronized boolean isProgressShowing() {
		return null != progressDialog;
	}

	private void saveBooleanPref(String key, boolean val) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, val);
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending timeout task so it cannot fire after the activity is gone.
		syncTimer.cancel();
		ActivityStackManager.getInstance().popActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		ActivityStackManager.getInstance().setContext(this);
		super.onResume();
	}

	/**
	 * 显示清除数据提示框
	 */
	private void showClearDataDialog() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Each call inflates a fresh overlay and replaces dialogView. The cancel, confirm and grey
		// backdrop views all route back to onClick.
		dialogView = inflater.inflate(R.layout.view_dialog, null);
		vg.addView(dialogView);

		((TextView) dialogView.findViewById(R.id.tv_cancel)).setOnClickListener(this);
		((TextView) dialogView.findViewById(R.id.tv_top)).setOnClickListener(this);
		dialogView.findViewById(R.id.view_gray).setOnClickListener(this);
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back closes the overlay only while it is attached to vg, and consumes the key; any other
		// key, or back with no overlay, gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && null != dialogView && -1 != vg.indexOfChild(dialogView)) {
			vg.removeView(dialogView);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
