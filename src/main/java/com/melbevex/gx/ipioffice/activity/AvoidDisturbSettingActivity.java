/*
 * Edits the do-not-disturb settings kept in the "avoidDisturb" SharedPreferences file: the
 * intercept notification switch, the intercept mode, night mode, its start and end times, and the
 * night intercept list. initViews reads each key with a default and binds it to a view. Each click
 * in onClick writes the changed value back at once with commit, so there is no separate save step.
 * The black and white list screens open from here, and on API 19 and above a hint dialog keeps
 * appearing until it is confirmed with its checkbox ticked.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.dialog.AvoidDisturbTimeDialog;
import com.melbevex.gx.ipioffice.dialog.LimitDialog;
import com.melbevex.gx.ipioffice.dialog.OptionDialog;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;

public class AvoidDisturbSettingActivity extends Activity implements View.OnClickListener {

	/**
	 * These hold the pending start and end times in HH:mm form between the picker callback and the
	 * confirm button. They are static and so shared by every instance; each time dialog reseeds
	 * its own value from prefs before it opens.
	 */
	private static String beginTimeValue;
	private static String endTimeValue;
	private Context context;
	private TextView beginTimeText;
	private TextView endTimeText;
	private TextView interceptModeText;	// 拦截模式
	private CheckBox notifySwitch;
	private CheckBox nightSwitch;
	private View bottomLine1;
	private View bottomLine2;
	private View bottomLine3;
	private LinearLayout interceptListLayout;
	private LinearLayout beginTimeLayout;
	private LinearLayout endTimeLayout;
	private RadioGroup interceptTypeGroup;
	private OptionDialog interceptModeDialog;
	private AvoidDisturbTimeDialog beginTimeDialog;
	private AvoidDisturbTimeDialog endTimeDialog;
	private LimitDialog hintDialog;
	private SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityStackManager.getInstance().pushActivity(this);
		setContentView(R.layout.activity_avoid_disturb_setting);
		context = this;
		prefs = getSharedPreferences("avoidDisturb", Context.MODE_PRIVATE);
		initViews();
		if (Build.VERSION.SDK_INT >= 19) {
			// When show_again has never been written, the default false makes the hint appear on
			// the first visit.
			if(!prefs.getBoolean("show_again", false)){
				showHintDialog();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackManager.getInstance().popActivity(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		ActivityStackManager.getInstance().setContext(this);
	}

	private void showHintDialog() {
		hintDialog = new LimitDialog(context);
		hintDialog.show();
		// Back cannot close the dialog, so onConfirm is the only way out, and it always stores the
		// checkbox state.
		hintDialog.setCancelable(false);
		final CheckBox hintCheckBox =(CheckBox) hintDialog.findViewById(R.id.hint_checkBox);
		// Here the default is true, unlike the false used in onCreate: on first showing the box
		// starts ticked, and confirming without unticking it stores true, which stops the hint
		// from opening again.
		hintCheckBox.setChecked(prefs.getBoolean("show_again", true));
		hintDialog.setListener(new LimitDialog.Listener() {
			@Override
			public void onConfirm() {
				hintDialog.dismiss();
				prefs.edit().putBoolean("show_again", hintCheckBox.isChecked()).commit();
			}
		});
	}

	private void initViews() {
		ImageView back = (ImageView) findViewById(R.id.img_activity_left);
		back.setImageResource(R.drawable.back_selector);
		back.setOnClickListener(this);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.rl_left);
		backLayout.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.tv_activity_title);
		title.setText(getString(R.string.avoid_disturb_setting));
		notifySwitch = (CheckBox) findViewById(R.id.cb_notify_switch);
		notifySwitch.setChecked(prefs.getBoolean("intercept_notify", true));	
		notifySwitch.setOnClickListener(this);
		LinearLayout interceptMode = (LinearLayout) findViewById(R.id.layout_intercept_mode);
		interceptMode.setOnClickListener(this);
		interceptModeText = (TextView) findViewById(R.id.tv_intercept_mode);
		// The mode is stored as its display label and shown as is; the default is the
		// blacklist-only label.
		interceptModeText.setText(prefs.getString("intercept_type", "只拦截黑名单"));
		LinearLayout blackNumber = (LinearLayout) findViewById(R.id.layout_black_number);
		blackNumber.setOnClickListener(this);
		LinearLayout whiteNumber = (LinearLayout) findViewById(R.id.layout_white_number);
		whiteNumber.setOnClickListener(this);
		nightSwitch = (CheckBox) findViewById(R.id.cb_night_avoid_disturb);
		boolean isCheck = prefs.getBoolean("night_avoid_disturb", false);
		nightSwitch.setChecked(isCheck);
		nightSwitch.setOnClickListener(this);
		bottomLine1 = findViewById(R.id.bottom_line_1);
		bottomLine2 = findViewById(R.id.bottom_line_2);
		bottomLine3 = findViewById(R.id.bottom_line_3);
		beginTimeLayout = (LinearLayout) findViewById(R.id.layout_begin_time_setting);
		beginTimeLayout.setOnClickListener(this);
		beginTimeText = (TextView) findViewById(R.id.tv_night_intercept_begin_time);
		beginTimeText.setText(prefs.getString("night_intercept_begin_time", "22:00"));
		endTimeLayout = (LinearLayout) findViewById(R.id.layout_end_time_setting);
		endTimeLayout.setOnClickListener(this);
		endTimeText = (TextView) findViewById(R.id.tv_night_intercept_end_time);
		endTimeText.setText(prefs.getString("night_intercept_end_time", "07:00"));
		interceptTypeGroup = (RadioGroup) findViewById(R.id.radioGroup_intercept_list);
		String type = prefs.getString("night_intercept_type", "只接受白名单");
		// Any stored value other than the whitelist label, including the intercept-all label,
		// checks the intercept-all radio.
		if (type.equals("只接受白名单")) {
			interceptTypeGroup.check(R.id.radio_intercept_not_white);
		} else {
			interceptTypeGroup.check(R.id.radio_intercept_all);
		}
		((RadioButton)findViewById(R.id.radio_intercept_all)).setOnClickListener(this);
		((RadioButton)findViewById(R.id.radio_intercept_not_white)).setOnClickListener(this);
		interceptListLayout = (LinearLayout) findViewById(R.id.layout_intercept_list);
		// Only the off case is handled here. With night mode off, both time rows, the intercept
		// list and their three divider lines are hidden; with it on, they keep the layout's own
		// visibility.
		if (!isCheck) {
			beginTimeLayout.setVisibility(View.GONE);
			endTimeLayout.setVisibility(View.GONE);
			interceptListLayout.setVisibility(View.GONE);
			bottomLine1.setVisibility(View.GONE);
			bottomLine2.setVisibility(View.GONE);
			bottomLine3.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_activity_left:
		case R.id.rl_left:	// 返回
			finish();
			break;
		case R.id.cb_notify_switch:	// 拦截通知
			// A CheckBox has already toggled when its click listener runs, so isChecked() returns
			// the new state.
			prefs.edit().putBoolean("intercept_notify",	notifySwitch.isChecked()).commit();
			break;
		case R.id.layout_intercept_mode:	// 拦截模式
			// Callbacks pair with labels by position, so onJoinBlackNumber stores the first label,
			// onJoinWhiteNumber the second and onDelete the third; the stored text therefore
			// differs from the callback names.
			interceptModeDialog = new OptionDialog(context, "只拦截黑名单", 
					"只接受通讯录", "只接受白名单");
			interceptModeDialog.show();
			RelativeLayout rl_title = (RelativeLayout) interceptModeDialog.findViewById(R.id.rl_title);
			// The title row is hidden, leaving only the three mode choices.
			rl_title.setVisibility(View.GONE);
			interceptModeDialog.setCanceledOnTouchOutside(true);
			interceptModeDialog.setListener(new OptionDialog.OptionListener() {
				@Override
				public void onJoinWhiteNumber() {
					prefs.edit().putString("intercept_type", "只接受通讯录").commit();
					interceptModeText.setText("只接受通讯录");
					interceptModeDialog.dismiss();
				}
				@Override
				public void onJoinBlackNumber() {
					prefs.edit().putString("intercept_type", "只拦截黑名单").commit();
					interceptModeText.setText("只拦截黑名单");
					interceptModeDialog.dismiss();
				}
				@Override
				public void onDelete() {
					prefs.edit().putString("intercept_type", "只接受白名单").commit();
					interceptModeText.setText("只接受白名单");
					interceptModeDialog.dismiss();
				}
			});
			break;
		case R.id.layout_black_number:	// 黑名单
			startActivity(new Intent(context, BlackNumberActivity.class));
			break;
		case R.id.layout_white_number:	// 白名单
			startActivity(new Intent(context, WhiteNumberActivity.class));
			break;
		case R.id.cb_night_avoid_disturb:	// 夜间免打扰
			// The same six views that initViews hides are shown or hidden together, and the new
			// state is saved after the layout changes.
			if (nightSwitch.isChecked()) {
				beginTimeLayout.setVisibility(View.VISIBLE);
				endTimeLayout.setVisibility(View.VISIBLE);
				interceptListLayout.setVisibility(View.VISIBLE);
				bottomLine1.setVisibility(View.VISIBLE);
				bottomLine2.setVisibility(View.VISIBLE);
				bottomLine3.setVisibility(View.VISIBLE);
			} else {
				beginTimeLayout.setVisibility(View.GONE);
				endTimeLayout.setVisibility(View.GONE);
				interceptListLayout.setVisibility(View.GONE);
				bottomLine1.setVisibility(View.GONE);
				bottomLine2.setVisibility(View.GONE);
				bottomLine3.setVisibility(View.GONE);
			}
			prefs.edit().putBoolean("night_avoid_disturb", nightSwitch.isChecked()).commit();
			break;
		case R.id.layout_begin_time_setting:
			// The value is seeded from the stored time, so confirming without moving the picker
			// keeps that time. The picker itself opens at that same time.
			beginTimeValue = prefs.getString("night_intercept_begin_time", "22:00");
			beginTimeDialog = new AvoidDisturbTimeDialog(context);
			beginTimeDialog.show();
			TimePicker beginTimePicker = (TimePicker) beginTimeDialog.findViewById(R.id.time_picker);
			beginTimePicker.setIs24HourView(true);
			// The stored string is split at the colon into hour and minute, so it must hold H:mm
			// or HH:mm; 22:00 gives hour 22 and minute 0.
			beginTimePicker.setCurrentHour(Integer.parseInt(beginTimeValue.split(":")[0]));		// 初始化小时数
			beginTimePicker.setCurrentMinute(Integer.parseInt(beginTimeValue.split(":")[1]));	// 初始化分钟数
			// 监听时间改变
			beginTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
				@Override
				public void onTimeChanged(TimePicker view, int hour, int minute) {

					// Single digits are padded so the saved text stays HH:mm; hour 7 and minute 5
					// become 07:05.
					String shour = hour < 10 ? "0" + hour : hour + "";
					String sminute = minute < 10 ? "0" + minute : minute + "";
					beginTimeValue = shour + ":" + sminute;
				}
			});
			beginTimeDialog.setListener(new AvoidDisturbTimeDialog.Listener() {
				@Override
				public void onConfirm() {
					// Only confirm writes the value to the label and to prefs. Cancel leaves both
					// unchanged, and the next opening reseeds from prefs, discarding any picker
					// movement.
					beginTimeDialog.dismiss();
					beginTimeText.setText(beginTimeValue);
					prefs.edit().putString("night_intercept_begin_time", beginTimeValue).commit();
				}
				@Override
				public void onCancel() {
					beginTimeDialog.dismiss();
				}
			});
			break;
		case R.id.layout_end_time_setting:
			// The value is seeded from the stored end time, so confirming without moving the
			// picker keeps that time. The picker itself opens at that same time.
			endTimeValue = prefs.getString("night_intercept_end_time", "07:00");
			endTimeDialog = new AvoidDisturbTimeDialog(context);
			endTimeDialog.show();
			TimePicker endTimePicker = (TimePicker) endTimeDialog.findViewById(R.id.time_picker);
			endTimePicker.setIs24HourView(true);
			// Same parsing as the start time; the default 07:00 gives hour 7 and minute 0.
			endTimePicker.setCurrentHour(Integer.parseInt(endTimeValue.split(":")[0]));	// 初始化小时数
			endTimePicker.setCurrentMinute(Integer.parseInt(endTimeValue.split(":")[1]));
			// 监听时间改变
			endTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
				@Override
				public void onTimeChanged(TimePicker view, int hour, int minute) {

					String shour = hour < 10 ? "0" + hour : hour + "";
					String sminute = minute < 10 ? "0" + minute : minute + "";
					endTimeValue = shour + ":" + sminute;
				}
			});
			endTimeDialog.setListener(new AvoidDisturbTimeDialog.Listener() {
				@Override
				public void onConfirm() {
					endTimeDialog.dismiss();
					endTimeText.setText(endTimeValue);
					prefs.edit().putString("night_intercept_end_time", endTimeValue).commit();
				}
				@Override
				public void onCancel() {
					endTimeDialog.dismiss();
				}
			});
			break;
		case R.id.radio_intercept_all:	// 拦截列表
			// The two radios store the labels that initViews compares against. Only the whitelist
			// label is tested there, so anything else reads back as intercept-all.
			prefs.edit().putString("night_intercept_type", "拦截全部").commit();
			break;
		case R.id.radio_intercept_not_white:
			prefs.edit().putString("night_intercept_type", "只接受白名单").commit();
			break;
		default:
			break;
		}
	}

}
