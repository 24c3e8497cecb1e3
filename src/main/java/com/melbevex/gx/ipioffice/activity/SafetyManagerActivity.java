/*
 * Privacy center: a master switch for the privacy space, per-area switches for groups, to-dos and
 * personal items, and a reset-password row. Each switch is a boolean in the SHARED_SAFETY
 * preferences and is mirrored into a static AppConfig flag. saveSafetySettings writes all five
 * flags and SAFETY_PASS together. Turning the master switch on with no stored password opens
 * NexusActivity (safety_sign 1) for request 100, and onActivityResult then rereads the preferences
 * and refreshes every box. Any other tap on the master switch saves everything as off and
 * broadcasts the two update actions. onResume goes through BaseActivity.resumeAndCheck with 3 or
 * 0, chosen by fromNexus.
 */
package com.melbevex.gx.ipioffice.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.constants.AppConfig;
import com.melbevex.gx.ipioffice.base.BaseActivity;
import com.melbevex.gx.ipioffice.util.AppUtils;

/**
 * 隐私中心
 * 
 */
public class SafetyManagerActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * 安全设置广播更新
	 * 
	 */
	class ManagerUpdateReceiver extends BroadcastReceiver {

		/**
		 * Rereads SAFETY_SIGN and shows the "open" status row, or makes it INVISIBLE; INVISIBLE
		 * keeps the row's space in the layout.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.melbevex.gx.ipioffice.action_update_show")) {
				privateHomeOn = prefs.getBoolean("SAFETY_SIGN",
						false);
				if (privateHomeOn == true) {
					openStatusLayout.setVisibility(View.VISIBLE);
				} else {
					openStatusLayout.setVisibility(View.INVISIBLE);
				}
			}
		}

	}

	private CheckBox homeCheckBox, groupCheckBox, oaCheckBox, personCheckBox;
	/**
	 * messageSafetyOn is read at load but no switch here toggles it. fromNexus comes from the
	 * isNexus extra and selects the resumeAndCheck argument.
	 */
	private boolean privateHomeOn, groupSafetyOn, messageSafetyOn, oaSafetyOn,
			personSafetyOn, fromNexus;
	private LinearLayout openStatusLayout;
	private SharedPreferences prefs;
	private ManagerUpdateReceiver updateReceiver;

	private void registerUpdateReceiver() {
		updateReceiver = new ManagerUpdateReceiver();

		/* 注册Receiver */
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.melbevex.gx.ipioffice.action_update_show");
		AppUtils.registerPrivateReceiver(this, updateReceiver, intentFilter);
	}

	/**
	 * Sets all five AppConfig flags and the matching preference keys to one status, and stores the
	 * password. With (false, null) everything is turned off, and putString with null removes
	 * SAFETY_PASS, so later reads return their default.
	 */
	private void saveSafetySettings(boolean status, String password) {
		SharedPreferences.Editor editor = prefs.edit();
		/* 保存全局变量 */
		AppConfig.safetySign = status;
		AppConfig.safetyGroupSign = status;
		AppConfig.safetyOaSign = status;
		AppConfig.safetyPersonSign = status;
		AppConfig.safetyMessageSign = status;

		editor.putBoolean("SAFETY_GROUP_SIGN", status);
		editor.putBoolean("SAFETY_MESSAGE_SIGN", status);
		editor.putBoolean("SAFETY_OA_SIGN", status);
		editor.putBoolean("SAFETY_PERSON_SIGN", status);
		editor.putBoolean("SAFETY_SIGN", status);
		editor.putString("SAFETY_PASS", password);
		// commit() writes synchronously, so callers can read the new values right after this
		// returns.
		editor.commit();
	}

	private void loadSettings() {
		prefs = getSharedPreferences("SHARED_SAFETY",
				MODE_PRIVATE);
		groupSafetyOn = prefs.getBoolean("SAFETY_GROUP_SIGN",
				false);
		messageSafetyOn = prefs.getBoolean(
				"SAFETY_MESSAGE_SIGN", false);
		oaSafetyOn = prefs.getBoolean("SAFETY_OA_SIGN", false);
		personSafetyOn = prefs.getBoolean("SAFETY_PERSON_SIGN",
				false);

		// Defaults to true when the extra is absent. SafetyMainActivity passes false.
		fromNexus = getIntent().getBooleanExtra("isNexus", true);

		privateHomeOn = prefs.getBoolean("SAFETY_SIGN", false);
	}

	/**
	 * Must run after loadSettings, since each box's initial state comes from the loaded flags.
	 */
	private void initViews() {

		ImageView leftImage = (ImageView) findViewById(R.id.img_activity_left);
		leftImage.setImageResource(R.drawable.back_selector);
		leftImage.setOnClickListener(this);
		RelativeLayout leftLayout = (RelativeLayout) findViewById(R.id.rl_left);
		leftLayout.setOnClickListener(this);
		TextView titleText = (TextView) findViewById(R.id.tv_activity_title);
		titleText.setText(getString(R.string.privacy_space));
		// 开启个人空间
		homeCheckBox = (CheckBox) findViewById(R.id.cb_open_private_home);
		homeCheckBox.setChecked(privateHomeOn);
		homeCheckBox.setOnClickListener(this);
		// 开启群安全设置
		groupCheckBox = (CheckBox) findViewById(R.id.cb_privacy_space_group);
		groupCheckBox.setChecked(groupSafetyOn);
		groupCheckBox.setOnClickListener(this);
		// 开启待办安全设置
		oaCheckBox = (CheckBox) findViewById(R.id.cb_privacy_space_oa);
		oaCheckBox.setChecked(oaSafetyOn);
		oaCheckBox.setOnClickListener(this);
		// 开启个人安全设置
		personCheckBox = (CheckBox) findViewById(R.id.cb_privacy_space_person);
		personCheckBox.setChecked(personSafetyOn);
		personCheckBox.setOnClickListener(this);
		// 重置密码安全设置
		LinearLayout resetPasswordLL = (LinearLayout) findViewById(R.id.ll_privacy_space_reset_pass);
		resetPasswordLL.setOnClickListener(this);
		// 是否开启隐私空间
		openStatusLayout = (LinearLayout) findViewById(R.id.ll_is_open);
		if (privateHomeOn == true) {
			openStatusLayout.setVisibility(View.VISIBLE);
		} else {
			openStatusLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code for request 100 is handled. NexusActivity may or may not have written
		// SAFETY_SIGN, so everything is reread from preferences.
		if (requestCode == 100) {
			privateHomeOn = prefs.getBoolean("SAFETY_SIGN",
					false);
			// A pattern set switches the privacy space on with every part locked (messages too).
			if (privateHomeOn) {
				saveSafetySettings(true, prefs.getString("SAFETY_PASS", null));
			}
			// If no pattern was set, SAFETY_SIGN is still false, so this unchecks the box the user
			// just ticked.
			homeCheckBox.setChecked(privateHomeOn);

			// After saveSafetySettings(true, ...) these all read true. For example, a completed
			// pattern leaves group, to-do and personal all checked.
			groupSafetyOn = prefs.getBoolean("SAFETY_GROUP_SIGN", false);
			oaSafetyOn = prefs.getBoolean("SAFETY_OA_SIGN", false);
			personSafetyOn = prefs.getBoolean("SAFETY_PERSON_SIGN", false);

			groupCheckBox.setChecked(groupSafetyOn);
			oaCheckBox.setChecked(oaSafetyOn);
			personCheckBox.setChecked(personSafetyOn);

			if (privateHomeOn == true) {
				openStatusLayout.setVisibility(View.VISIBLE);
			} else {
				openStatusLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_activity_left:
		case R.id.rl_left:
			finish();
			break;
		// 开启个人空间
		case R.id.cb_open_private_home:
			// Mirrors the CheckBox, which has already toggled itself, into the local flag.
			privateHomeOn = privateHomeOn == true ? false : true;
			String safetyPassword = prefs.getString(
					"SAFETY_PASS", null);
			// A null or empty password while switching on sends the user to create one.
			// privateHomeOn is not saved here; onActivityResult settles it from preferences.
			if (TextUtils.isEmpty(safetyPassword) && privateHomeOn) {
				Intent configIntent = new Intent(SafetyManagerActivity.this,
						NexusActivity.class);
				configIntent.putExtra("safety_sign", 1);
				startActivityForResult(configIntent, 100);
			} else {
				// Writes every flag false and removes the password, then broadcasts the actions
				// that ManagerUpdateReceiver and SafetyMainActivity's receiver listen for, so both
				// refresh their status.
				saveSafetySettings(false,null);
				sendBroadcast(new Intent(
						"com.melbevex.gx.ipioffice.action_update_show"));
				sendBroadcast(new Intent(
						"com.melbevex.gx.ipioffice.action_update_open"));
			}
			break;
		// 群隐私空间设置
		case R.id.cb_privacy_space_group:
			groupSafetyOn = groupSafetyOn == true ? false : true;
			AppConfig.safetyGroupSign = groupSafetyOn;
			// AppConfig.safetyMessageSign follows the group switch only when turning on while
			// messageSafetyOn is already true. The SAFETY_MESSAGE_SIGN preference is not written
			// here.
			if (groupSafetyOn == true && messageSafetyOn == true) {
				AppConfig.safetyMessageSign = groupSafetyOn;
			}
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("SAFETY_GROUP_SIGN", groupSafetyOn);
			editor.commit();
			break;
		// 待办隐私空间设置
		case R.id.cb_privacy_space_oa:
			oaSafetyOn = oaSafetyOn == true ? false : true;
			// Only this area's AppConfig flag and preference key change; the other areas keep
			// their values.
			AppConfig.safetyOaSign = oaSafetyOn;
			SharedPreferences.Editor editor1 = prefs.edit();
			editor1.putBoolean("SAFETY_OA_SIGN", oaSafetyOn);
			editor1.commit();
			break;
		// 个人隐私空间设置
		case R.id.cb_privacy_space_person:
			personSafetyOn = personSafetyOn == true ? false : true;
			AppConfig.safetyPersonSign = personSafetyOn;
			SharedPreferences.Editor editor2 = prefs.edit();
			editor2.putBoolean("SAFETY_PERSON_SIGN",
					personSafetyOn);
			editor2.commit();
			break;
		// 重置密码
		case R.id.ll_privacy_space_reset_pass:
			// Clears fromNexus, so the next onResume passes 0 to resumeAndCheck instead of 3.
			fromNexus = false;
			Intent intent = new Intent(SafetyManagerActivity.this,
					NexusActivity.class);
			// Password reset goes to NexusActivity with safety_sign 3, started without waiting for
			// a result.
			intent.putExtra("safety_sign", 3);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safety_manager);
		// Order matters: the preferences and fromNexus, then the views built from them, then the
		// receiver that updates openStatusLayout.
		loadSettings();
		initViews();
		registerUpdateReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		prefs = null;
		// Unregisters the receiver added in registerUpdateReceiver.
		unregisterReceiver(updateReceiver);
	}

	@Override
	protected void onResume() {
		// Resume handling goes through BaseActivity.resumeAndCheck, with 3 when fromNexus is true
		// (extra absent or true and no reset tapped since), otherwise 0.
		if (fromNexus) {
			super.resumeAndCheck(3);
		} else {
			super.resumeAndCheck(0);
		}
	}

}
