/*
 * Lets the user type a broadcast message and send it, over the shared WebSocketManager connection,
 * to the recipient ids passed in the intent extra "ids". The activity registers itself as a result
 * listener in initData and unregisters in onDestroy, so replies arrive through onResult. Both
 * sending and leaving with unsent text pass through showConfirm. A progress dialog covers the wait
 * and is hidden either by the reply or by a 60-second timer.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.dialog.OkCancelDialog;
import com.melbevex.gx.ipioffice.net.ResultCallback;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.SequenceGenerator;
import com.melbevex.txl.protocol.message.im.Response;
import com.melbevex.txl.protocol.message.im.SendBroadReq;

public class BroadcastActivity extends Activity implements OnClickListener, ResultCallback{
	private EditText contentInput;
	private Context context;
	private DataLoadingDialog progressDialog;
	private String[] recipientIds;
	private WebSocketManager netClient;
	private MainApplication app;
	/**
	 * Runs the send timeout. It is cleared before each send and again in onDestroy, so a leftover
	 * timer does not fire after the screen is gone.
	 */
	private final Handler timeoutHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_broadcast);
		ActivityStackManager.getInstance().pushActivity(this);
		context = this;
		initViews();
		initData();
	}
	
	private void initData(){
		app = (MainApplication)getApplication();
		netClient = WebSocketManager.getInstance();
		netClient.addListener(this);
		recipientIds = getIntent().getStringArrayExtra("ids");
	}
	
	/**
	 * action selects what confirming does: 1 finishes the screen and 2 sends. Any other value only
	 * closes the dialog.
	 */
	private void showConfirm(String msg, final int action){
		final OkCancelDialog dialog = new OkCancelDialog(context, msg, "确定","取消");
		dialog.setCanceledOnTouchOutside(true);
		dialog.setListener(new OkCancelDialog.OkCancelListener() {
			
			@Override
			public void onConfirm() {
				dialog.dismiss();
				if (action == 1) {
					finish();
				} else if(action == 2){
					submitBroadcast();
				}
			}
			
			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	private void initViews(){
		TextView title = (TextView)findViewById(R.id.tv_activity_title);
		title.setText("发送广播");
		RelativeLayout rl_left = (RelativeLayout)findViewById(R.id.rl_left);
		rl_left.setOnClickListener(this);
		ImageView leftImg = (ImageView)findViewById(R.id.img_activity_left);
		leftImg.setImageResource(R.drawable.back_selector);
		leftImg.setOnClickListener(this);
		contentInput = (EditText)findViewById(R.id.et_broadcast);
		TextView ok = (TextView)findViewById(R.id.tv_sure);
		ok.setOnClickListener(this);
	}
	
	private void submitBroadcast(){
		showProgress();
		// Any earlier timer is removed first. After 60000 ms the progress dialog is hidden even
		// without a reply, and the screen stays open.
		timeoutHandler.removeCallbacksAndMessages(null);
		timeoutHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				hideProgress();
			}
		}, 60000);
		SendBroadReq sendBroadReq = new SendBroadReq();
		// The command code, sender id, session token and type are fixed here. The content is
		// trimmed the same way onClick trimmed it before checking it.
		sendBroadReq.setCmd(263);
		sendBroadReq.setSeq(SequenceGenerator.getInstance().nextId());
		sendBroadReq.setContent(contentInput.getText().toString().trim());
		sendBroadReq.setRecipientIds(recipientIds);
		sendBroadReq.setSenderId(MainApplication.contactId);
		sendBroadReq.setToken(app.getMsgSessionId());
		sendBroadReq.setType(1);
		netClient.sendText(new Gson().toJson(sendBroadReq));
	}
	
	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		// peekDecorView returns null before the window's views exist, and in that case there is no
		// window token to hide the keyboard from.
		View v = getWindow().peekDecorView();
		if (null != v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
	private void showProgress() {
		// Only one dialog is held at a time, so a second call while one is set does nothing.
		if (progressDialog == null) {
			progressDialog = new DataLoadingDialog(context, "发送中...", false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	private void hideProgress() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}
	
	private void handleBack(){
		hideKeyboard();
		// Unsent text asks for confirmation before leaving; an empty or whitespace-only box
		// finishes at once.
		if(OfficeTextUtil.isNotBlank(contentInput.getText().toString().trim())){
			showConfirm("确定要退出吗？", 1);
		} else {
			finish();
		}
		
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.img_activity_left:
		case R.id.rl_left:
			handleBack();
			break;
		case R.id.tv_sure:
			if (OfficeTextUtil.isEmpty(contentInput.getText().toString().trim())) {
				Toast.makeText(context, "广播内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				showConfirm("确定发送广播？", 2);
			}
			break;
		}
	}

	@Override
	public void onResult(int cmd, Object o) {
		switch(cmd){
		// Only this reply code is handled. A result of 1 shows success, returns result code 200 to
		// the caller and closes; any other result keeps the screen open so it can be sent again.
		case 33031:
			Response response = (Response)o;
			hideProgress();
			if (response.getResult() == 1) {
				Toast.makeText(context, "广播发送成功", Toast.LENGTH_SHORT).show();
				setResult(200);
				finish();
			} else {
				Toast.makeText(context, "广播发送失败", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timeoutHandler.removeCallbacksAndMessages(null);
		netClient.removeListener(this);
		ActivityStackManager.getInstance().popActivity(this);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to handleBack and false is returned without calling super, so the base
		// class's own key handling is skipped here.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			handleBack();
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityStackManager.getInstance().setContext(this);
	}
}
