/*
 * Reminder settings menu: a title bar with a back control and three rows that each start another
 * screen (sound reminder, floating-window reminder, adaptation notes in a WebActivity). The
 * activity registers with ActivityStackManager on create, unregisters on destroy and sets itself
 * as the manager's context on resume.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;

public class RemindSetActivity extends Activity implements View.OnClickListener {

	/**
	 * The activity itself, used as the Context when building the Intents in onClick.
	 */
	private Context context = this;

	/**
	 * init the views
	 */
	private void initViews() {
		ImageView leftImg = (ImageView) findViewById(R.id.img_activity_left);
		leftImg.setImageResource(R.drawable.back_selector);
		leftImg.setOnClickListener(this);
		// The back icon and the layout around it both reach the same finish case in onClick.
		RelativeLayout leftImg1 = (RelativeLayout) findViewById(R.id.rl_left);
		leftImg1.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.tv_activity_title);
		title.setText(getString(R.string.remind_set));

		// 提醒设置
		LinearLayout remindlayout = (LinearLayout) findViewById(R.id.layout_remind);
		remindlayout.setOnClickListener(this);

		LinearLayout remindtanping = (LinearLayout) findViewById(R.id.layout_remind_tanping);
		remindtanping.setOnClickListener(this);
		// 适配说明
		LinearLayout adapterlayout = (LinearLayout) findViewById(R.id.layout_adapter);
		adapterlayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_activity_left:
		case R.id.rl_left:
			finish();
			break;
		// 提醒设置
		case R.id.layout_remind:

			Intent intent = new Intent();
			// Opens the sound reminder screen.
			intent.setClass(context, SoundRemindActivity.class);

			startActivity(intent);
			break;
		// 浮窗提醒
		case R.id.layout_remind_tanping:

			Intent intent1 = new Intent();
			// Opens the floating-window reminder screen.
			intent1.setClass(context, TanpRemindActivity.class);

			startActivity(intent1);

			break;
		case R.id.layout_adapter:
			// Reuses the intent variable declared in the layout_remind case, since switch cases
			// share one scope, but assigns a new Intent. WebActivity gets a title extra
			// ("adaptation notes") and a type extra of 888.
			intent = new Intent();
			intent.putExtra("title", "适配说明");
			intent.putExtra("type", 888);
			intent.setClass(context, WebActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.getInstance().pushActivity(this);
		setContentView(R.layout.activity_remind_set);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Unregisters from ActivityStackManager before the framework teardown in
		// super.onDestroy().
		ActivityStackManager.getInstance().popActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		ActivityStackManager.getInstance().setContext((Context) this);
		super.onResume();
	}
}
