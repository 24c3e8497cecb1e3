/*
 * A settings screen with a master sound switch and eight per-category switches. Each CheckBox is
 * made non-clickable, so tapping its row triggers onClick. onClick flips the box and writes the
 * new value both to the app's in-memory MsgRemind and, by field name, through MsgRemindDao. Stored
 * values use 0 for on and 1 for off. The master switch also shows or hides the layout that holds
 * the category rows.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.MsgRemindDao;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;

/**
 * 
 * 声音提醒
 * 
 */
public class SoundRemindActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Holds the category rows and is visible only while the master box is checked.
	 */
	private LinearLayout remindDetailLayout;
	private CheckBox remindBox;
	private CheckBox msgBox;
	private CheckBox emailBox;
	private CheckBox gtasksBox;
	private CheckBox noticeBox;
	private CheckBox gzlistBox;
	private CheckBox scheduleBox;
	private CheckBox voteBox;
	private CheckBox activityBox;
	/**
	 * Persists each switch by field name, alongside the in-memory copy kept by app.
	 */
	private MsgRemindDao soundPrefs;
	private MainApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is pushed here and popped in onDestroy.
		ActivityStackManager.getInstance().pushActivity(this);
		setContentView(R.layout.activity_sound_remind);
		// initPrefs must run first because initViews reads app.
		initPrefs();
		initViews();
	}

	private void initPrefs() {
		soundPrefs = new MsgRemindDao(this);
		app = (MainApplication) getApplication();
	}

	private void initViews() {
		ImageView ivBack = (ImageView) findViewById(R.id.img_activity_left);
		ivBack.setImageResource(R.drawable.back_selector);
		ivBack.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.rl_left)).setOnClickListener(this);

		TextView tvTitle = (TextView) findViewById(R.id.tv_activity_title);
		tvTitle.setText(getString(R.string.remind));

		remindDetailLayout = (LinearLayout) findViewById(R.id.layout_parent_msg);
		((LinearLayout) findViewById(R.id.layout_remind)).setOnClickListener(this);
		remindBox = (CheckBox) findViewById(R.id.cb_remind);
		// A stored 0 means checked. Making the box non-clickable leaves the row listener, which
		// also saves the value, as the only way to change it.
		remindBox.setChecked(app.getMsgRemind().getRemindSound() == 0 ? true : false);
		remindBox.setClickable(false);
		// The initial visibility of the category rows follows the stored master value.
		if (remindBox.isChecked()) {
			remindDetailLayout.setVisibility(View.VISIBLE);
		} else {
			remindDetailLayout.setVisibility(View.GONE);
		}

		((LinearLayout) findViewById(R.id.layout_remind_msg)).setOnClickListener(this);
		msgBox = (CheckBox) findViewById(R.id.cb_remind_msg);
		// Each category row below repeats the master pattern: a stored 0 checks the box, and the
		// box is not clickable on its own.
		msgBox.setChecked(app.getMsgRemind().getMsgSound() == 0 ? true : false);
		msgBox.setClickable(false);

		((LinearLayout) findViewById(R.id.layout_remind_email)).setOnClickListener(this);
		emailBox = (CheckBox) findViewById(R.id.cb_remind_email);
		emailBox.setChecked(app.getMsgRemind().getEmailSound() == 0 ? true : false);
		emailBox.setClickable(false);

		((LinearLayout) findViewById(R.id.layout_remind_gtasks)).setOnClickListener(this);
		gtasksBox = (CheckBox) findViewById(R.id.cb_remind_gtasks);
		gtasksBox.setChecked(app.getMsgRemind().getGtasksSound() == 0 ? true : false);
		gtasksBox.setClickable(false);
		
		((LinearLayout) findViewById(R.id.layout_remind_notice)).setOnClickListener(this);
		noticeBox = (CheckBox) findViewById(R.id.cb_remind_notice);
		noticeBox.setChecked(app.getMsgRemind().getNoticeSound() == 0 ? true : false);
		noticeBox.setClickable(false);
		
		((LinearLayout) findViewById(R.id.layout_remind_gzlist)).setOnClickListener(this);
		gzlistBox = (CheckBox) findViewById(R.id.cb_remind_gzlist);
		gzlistBox.setChecked(app.getMsgRemind().getGzlistSound() == 0 ? true : false);
		gzlistBox.setClickable(false);
		
		((LinearLayout) findViewById(R.id.layout_remind_schedule)).setOnClickListener(this);
		scheduleBox = (CheckBox) findViewById(R.id.cb_remind_schedule);
		scheduleBox.setChecked(app.getMsgRemind().getScheduleSound() == 0 ? true : false);
		scheduleBox.setClickable(false);
		
		((LinearLayout) findViewById(R.id.layout_remind_vote)).setOnClickListener(this);
		voteBox = (CheckBox) findViewById(R.id.cb_remind_vote);
		voteBox.setChecked(app.getMsgRemind().getVoteSound() == 0 ? true : false);
		voteBox.setClickable(false);
		
		((LinearLayout) findViewById(R.id.layout_remind_activity)).setOnClickListener(this);
		activityBox = (CheckBox) findViewById(R.id.cb_remind_activity);
		activityBox.setChecked(app.getMsgRemind().getActivitySound() == 0 ? true : false);
		activityBox.setClickable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the left container and the back image close the screen.
		case R.id.rl_left:
		case R.id.img_activity_left:
			finish();
			break;
		case R.id.layout_remind:
			// Flips the box, then writes 0 if it is now checked and 1 if not. Example: a stored 1
			// shows unchecked, and one tap checks it and writes 0.
			remindBox.setChecked(!remindBox.isChecked());
			if (remindBox.isChecked()) {
				app.getMsgRemind().setRemindSound(0);
				soundPrefs.updateRemindField("remindSound", 0);
			} else {
				app.getMsgRemind().setRemindSound(1);
				soundPrefs.updateRemindField("remindSound", 1);
			}

			// Turning the master off only hides the category rows; their stored values stay as
			// they were.
			if (remindBox.isChecked()) {
				remindDetailLayout.setVisibility(View.VISIBLE);
			} else {
				remindDetailLayout.setVisibility(View.GONE);
			}

			
			break;
		case R.id.layout_remind_msg:
			// Each category case below follows the same flip-then-write rule with its own field
			// name. That name must match the key MsgRemindDao updates.
			msgBox.setChecked(!msgBox.isChecked());
			if (msgBox.isChecked()) {
				app.getMsgRemind().setMsgSound(0);
				soundPrefs.updateRemindField("msgSound", 0);
			} else {
				app.getMsgRemind().setMsgSound(1);
				soundPrefs.updateRemindField("msgSound", 1);
			}
			break;
		case R.id.layout_remind_email:
			emailBox.setChecked(!emailBox.isChecked());
			if (emailBox.isChecked()) {
				app.getMsgRemind().setEmailSound(0);
				soundPrefs.updateRemindField("emailSound", 0);
			} else {
				app.getMsgRemind().setEmailSound(1);
				soundPrefs.updateRemindField("emailSound", 1);
			}
			break;

		case R.id.layout_remind_gtasks:
			gtasksBox.setChecked(!gtasksBox.isChecked());
			if (gtasksBox.isChecked()) {
				app.getMsgRemind().setGtasksSound(0);
				soundPrefs.updateRemindField("gtasksSound", 0);
			} else {
				app.getMsgRemind().setGtasksSound(1);
				soundPrefs.updateRemindField("gtasksSound", 1);
			}
			break;
		case R.id.layout_remind_notice:
			noticeBox.setChecked(!noticeBox.isChecked());
			if (noticeBox.isChecked()) {
				app.getMsgRemind().setNoticeSound(0);
				soundPrefs.updateRemindField("noticeSound", 0);
			} else {
				app.getMsgRemind().setNoticeSound(1);
				soundPrefs.updateRemindField("noticeSound", 1);
			}
			break;
		case R.id.layout_remind_gzlist:
			gzlistBox.setChecked(!gzlistBox.isChecked());
			if (gzlistBox.isChecked()) {
				app.getMsgRemind().setGzlistSound(0);
				soundPrefs.updateRemindField("gzlistSound", 0);
			} else {
				app.getMsgRemind().setGzlistSound(1);
				soundPrefs.updateRemindField("gzlistSound", 1);
			}
			break;
		case R.id.layout_remind_schedule:
			scheduleBox.setChecked(!scheduleBox.isChecked());
			if (scheduleBox.isChecked()) {
				app.getMsgRemind().setScheduleSound(0);
				soundPrefs.updateRemindField("scheduleSound", 0);
			} else {
				app.getMsgRemind().setScheduleSound(1);
				soundPrefs.updateRemindField("scheduleSound", 1);
			}
			break;
		case R.id.layout_remind_vote:
			voteBox.setChecked(!voteBox.isChecked());
			if (voteBox.isChecked()) {
				app.getMsgRemind().setVoteSound(0);
				soundPrefs.updateRemindField("voteSound", 0);
			} else {
				app.getMsgRemind().setVoteSound(1);
				soundPrefs.updateRemindField("voteSound", 1);
			}
			break;
		case R.id.layout_remind_activity:
			activityBox.setChecked(!activityBox.isChecked());
			if (activityBox.isChecked()) {
				app.getMsgRemind().setActivitySound(0);
				soundPrefs.updateRemindField("activitySound", 0);
			} else {
				app.getMsgRemind().setActivitySound(1);
				soundPrefs.updateRemindField("activitySound", 1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The activity leaves the stack before the framework teardown runs.
		ActivityStackManager.getInstance().popActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Each resume makes this activity the stack manager's current context.
		ActivityStackManager.getInstance().setContext((Context) this);
		super.onResume();
	}
}
