/*
 * Collects feedback text and submits it to the server. On the submit tap, the text is rejected if
 * it is blank and the network is checked. A progress dialog is shown and a worker thread builds a
 * StatusRequest. The request ensures a quick login and then sends message type 855, carrying the
 * device model, the OS release and the text. The ProgressTask callback and the login failure turn
 * the outcome into codes 200, 404 or 405. The handler receives these on the UI thread, dismisses
 * the dialog and shows a toast.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.sync.StatusRequest;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.NetworkUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.txl.protocol.message.contact.SuggestionFeedbackReq;

/**
 * 意见反馈界面
 */
public class SuggestionActivity extends Activity implements View.OnClickListener{
	/**
	 * Set in onCreate and used by the worker thread to build the StatusRequest.
	 */
	private MainApplication app =null;

	/** 上下文 */
	private Context context = null;
	/** 发送状态对话框 */
	private DataLoadingDialog progressDialog;
	/** 意见输入框 */
	private EditText contentEdit;
	/**
	 * 初始化用户界面
	 */
	private void initViews(){
		contentEdit=(EditText)findViewById(R.id.suggest_content);
		ImageView btnBack=(ImageView)findViewById(R.id.img_activity_left);
		btnBack.setImageResource(R.drawable.back_selector);
		btnBack.setOnClickListener(this);

		RelativeLayout rlLeft = (RelativeLayout) findViewById(R.id.rl_left);
		rlLeft.setOnClickListener(this);

		TextView txtTitle=(TextView)findViewById(R.id.tv_activity_title);
		txtTitle.setText(getString(R.string.about_fankui));

		TextView title2=(TextView)findViewById(R.id.tv_activity_right);
		title2.setText(getString(R.string.suggest_submit));
		title2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_activity_left:
		case R.id.rl_left:
			finish();
			break;
		case R.id.tv_activity_right:
			// The text is final so the worker thread below can capture it.
			final String content =  contentEdit.getText().toString();
			// Whitespace-only input counts as empty, and the box is then cleared.
			if(OfficeTextUtil.isEmpty(content.trim())){
				Toast.makeText(context, "请输入您的建议！", Toast.LENGTH_SHORT).show();
				contentEdit.setText(null);
				break;
			}
			
			// A network type of -1 means no connection, so a settings dialog is shown instead of
			// sending.
			if(-1 == NetworkUtil.getNetworkType(this)) {
				NetworkUtil.showNetworkDialog(context, getString(R.string.setnetwork));
				break;
			}
			
			progressDialog = new DataLoadingDialog(context, "提交中，请稍后", false);
			progressDialog.show();
			new Thread(){
				public void run() {
					//发送报文
					StatusRequest statusRequest = new StatusRequest(app, new ProgressTask(){
						@Override
						public void run() {
							// 发送成功
							if(getStatus() == 1){
								// Status 1 maps to success code 200 and status 0 to 404. Any other
								// status posts nothing, and the dialog stays open until onPause.
								handler.sendEmptyMessage(200);
							}
							// 发送失败
							if(getStatus() == 0){
								handler.sendEmptyMessage(404);
							}
						}
					});
					// 检查连接
					boolean isConnect = statusRequest.ensureQuickLogin(true);
					// ensureQuickLogin runs on this worker thread because it may block while it
					// logs in.
					if(isConnect){
						String phoneModel = android.os.Build.MODEL; // 手机型号 
						String phoneVersion = android.os.Build.VERSION.RELEASE;// 手机系统版本号  	
						SuggestionFeedbackReq suggestionReq = new SuggestionFeedbackReq();
						suggestionReq.setPhoneType(phoneModel);
						suggestionReq.setPhoneVersion(phoneVersion);
						suggestionReq.setSuggestion(content);
						
						// 发送请求
						statusRequest.sendMessage((short) 855, suggestionReq);
					} else{
						// Code 405 is used when the connection or login could not be made, before
						// any request is sent.
						handler.sendEmptyMessage(405);
					}
				};
			}.start();
			break;
		}
	}

	/**
	 * The handler is created with the activity on the main thread, so its messages run where UI
	 * calls and finish() are allowed.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 发送成功
			case 200:
				progressDialog.dismiss();
				Toast.makeText(context, "提交成功，感谢您的参与！", Toast.LENGTH_SHORT).show();
				// Only success closes the screen. Both failure codes keep the typed text so the
				// user can retry.
				finish();
				break;
			//发送失败
			case 404:
				progressDialog.dismiss();
				Toast.makeText(context, "提交失败！", Toast.LENGTH_SHORT).show();
				break;
				//发送失败
			case 405:
				progressDialog.dismiss();
				Toast.makeText(context, "提交失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is pushed here and popped in onDestroy, keeping the stack manager's list
		// matched to live screens.
		ActivityStackManager.getInstance().pushActivity(this);
		// requestWindowFeature must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_suggestion);
		context = this;
		app = (MainApplication) getApplication();
		initViews();
	}

	@Override
	protected void onDestroy() {
		ActivityStackManager.getInstance().popActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// 当窗口进行切换时，取消进度对话框显示
		if(progressDialog != null && progressDialog.isShowing()){
			// The dialog is closed when the screen pauses, and a later handler message still calls
			// dismiss on it.
			progressDialog.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This makes the resumed screen the stack manager's current context.
		ActivityStackManager.getInstance().setContext(this);
	}

}
