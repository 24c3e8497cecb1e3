/*
 * Security settings screen: it shows whether the privacy space is on, toggles the saved-password
 * preference, and leads to the password change, privacy space and do-not-disturb screens. onCreate
 * loads the SHARED_SAFETY and config preferences, builds the views from them, then registers a
 * receiver. safetyOn comes from SAFETY_SIGN at load and is reread whenever the
 * "action_update_open" broadcast arrives, which keeps the status label in step with changes made
 * in SafetyManagerActivity. safetyOn also decides which screen the privacy-space row opens.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.AppUtils;

/**
 * 安全设置活动页面
 * 
 */
public class SafetyMainActivity extends Activity implements View.OnClickListener {

	/**
	 * 安全广播更新
	 * 
	 */
	class SafetyUpdateReceiver extends BroadcastReceiver {

		/**
		 * Rereads SAFETY_SIGN from preferences rather than taking anything from the intent. The
		 * label then shows "已开启" (enabled) or is blanked.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.melbevex.gx.ipioffice.action_update_open")) {
				safetyOn = safetyPrefs.getBoolean(
						"SAFETY_SIGN", false);
				if (safetyOn == true) {
					statusText.setText("已开启");
				} else {
					statusText.setText("");
				}
			}
		}

	}

	/**
	 * Application object; it supplies the enterprise id passed to the password change screen.
	 */
	private MainApplication app;
	private CheckBox safetyCheckBox, savePasswordCheckBox;
	private TextView statusText;
	/**
	 * safetyPrefs holds the SHARED_SAFETY flags that SafetyManagerActivity also writes.
	 * configPrefs holds the "savePwd" flag.
	 */
	private SharedPreferences safetyPrefs, configPrefs;
	private SafetyUpdateReceiver updateReceiver;
	/**
	 * Cached SAFETY_SIGN. It drives the status label and the privacy-space row's destination.
	 */
	private boolean safetyOn;

	/**
	 * 注册广播接收者
	 */
	private void registerUpdateReceiver() {
		updateReceiver = new SafetyUpdateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.melbevex.gx.ipioffice.action_update_open");
		// Registered once in onCreate and unregistered in onDestroy.
		AppUtils.registerPrivateReceiver(this, updateReceiver, intentFilter);
	}

	/**
	 * Must run before initViews, which reads safetyOn and configPrefs.
	 */
	private void loadSettings() {
		app = (MainApplication) getApplication();
		safetyPrefs = getSharedPreferences("SHARED_SAFETY",
				Context.MODE_PRIVATE);
		configPrefs = getSharedPreferences("config", Context.MODE_APPEND);

		safetyOn = safetyPrefs.getBoolean("SAFETY_SIGN", false);
	}

	private void initViews() {
		TextView titleText = (TextView) findViewById(R.id.tv_activity_title);
		titleText.setText(getString(R.string.safety_set));
		ImageView leftImage = (ImageView) findViewById(R.id.img_activity_left);
		leftImage.setImageResource(R.drawable.back_selector);
		leftImage.setOnClickListener(this);
		RelativeLayout leftLayout = (RelativeLayout) findViewById(R.id.rl_left);
		leftLayout.setOnClickListener(this);
		/* 隐私空间设置 */
		LinearLayout safetyLL = (LinearLayout) findViewById(R.id.ll_safety_privacy_space);
		safetyLL.setOnClickListener(this);
		statusText = (TextView) findViewById(R.id.is_open);
		if (safetyOn == true) {
			statusText.setText("已开启");
		} else {
			statusText.setText("");
		}
		// 修改密码
		LinearLayout updatePasswordLayout = (LinearLayout) findViewById(R.id.linear_set_group_update);
		updatePasswordLayout.setOnClickListener(this);

		// 保存密码
		LinearLayout savePasswordLayout = (LinearLayout) findViewById(R.id.linear_set_group_save);
		savePasswordLayout.setOnClickListener(this);
		savePasswordCheckBox = (CheckBox) savePasswordLayout
				.findViewById(R.id.cb_set_save_password);
		// Starts from the stored "savePwd" value, false when it was never written.
		savePasswordCheckBox.setChecked(configPrefs.getBoolean(
				"savePwd", false));
		savePasswordCheckBox.setOnClickListener(this);
		// Called after setOnClickListener, which makes the view clickable again. Turning clicking
		// off lets taps on the box fall through to the row, so each tap toggles only once.
		savePasswordCheckBox.setClickable(false);
		// 勿扰模式
		LinearLayout disturbLinear = (LinearLayout) findViewById(R.id.ll_avoid_disturb_layout);
		disturbLinear.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == 101) {
			safetyOn = safetyPrefs.getBoolean("SAFETY_SIGN",
					false);
			safetyCheckBox.setChecked(safetyOn);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cb_set_save_password:
		case R.id.linear_set_group_save:
			// 保存密码
			savePasswordCheckBox.setChecked(!savePasswordCheckBox.isChecked());

			SharedPreferences.Editor editor = configPrefs.edit();
			editor.putBoolean("savePwd", savePasswordCheckBox.isChecked());
			editor.commit();
			break;
		case R.id.img_activity_left:
		case R.id.rl_left:
			finish();
			break;
		// 修改密码
		case R.id.linear_set_group_update:
			Intent ownIntent = new Intent(SafetyMainActivity.this,
					ModifyPasswordActivity.class);
			// The password change screen receives the enterprise id from MainApplication.
			ownIntent.putExtra("entId", app.getEntId());
			startActivity(ownIntent);

			break;
		case R.id.ll_safety_privacy_space:
			// When the privacy space is on, NexusActivity opens with safety_sign 4. Otherwise
			// SafetyManagerActivity opens with isNexus false, which it stores in fromNexus and
			// which makes its onResume call resumeAndCheck(0).
			if (safetyOn == true) {
				Intent intent = new Intent(SafetyMainActivity.this,
						NexusActivity.class);
				intent.putExtra("safety_sign", 4);
				startActivity(intent);
			} else {
				startActivity(new Intent(SafetyMainActivity.this,
						SafetyManagerActivity.class).putExtra(
						"isNexus", false));
			}
			break;
		case R.id.ll_avoid_disturb_layout:
			startActivity(new Intent(this, AvoidDisturbActivity.class));
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.getInstance().pushActivity(this);
		setContentView(R.layout.safety_main);
		loadSettings();
		initViews();
		registerUpdateReceiver();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver that registerUpdateReceiver added in onCreate.
		ActivityStackManager.getInstance().popActivity(this);
		super.onDestroy();
		safetyPrefs = null;
		unregisterReceiver(updateReceiver);
	}

	@Override
	protected void onResume() {
		ActivityStackManager.getInstance().setContext((Context) this);
		super.onResume();
	}

}
