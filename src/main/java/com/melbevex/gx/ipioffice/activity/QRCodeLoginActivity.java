/*
 * Confirms a login from a scanned code. Tapping the login button arms a 15-second watchdog and
 * calls doLogin, which chooses a path by the code's prefix. For "1_", a token request goes out
 * over the shared WebSocket; onResult receives the reply, stores the SSO token, and
 * fetchLoginResult reports the scan to the OA server over HTTP on a background thread, then shows
 * a toast for the status and finishes. For "0_", QrLoginRequest does the work and calls back
 * through LoginStatusTask. The loginDone flag, shared by the watchdog and every completion or
 * failure branch, lets the watchdog restore the button only when no path has finished.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.net.ResultCallback;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.sync.QrLoginRequest;
import com.melbevex.gx.ipioffice.util.HttpUtil;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.SequenceGenerator;
import com.melbevex.txl.protocol.message.im.GetTokenReq;
import com.melbevex.txl.protocol.message.login.GetTokenRsp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.Executors;

/**
 * 扫描二维码登录
 */
public class QRCodeLoginActivity extends Activity implements View.OnClickListener, ResultCallback {

	private final String logTag = QRCodeLoginActivity.class.getName();
	private Context context = QRCodeLoginActivity.this;
	private TextView loginButton;
	private String result;
	private WebSocketManager socketClient;
	private MainApplication app;
	/**
	 * Cleared on each login tap and set by whichever branch ends the attempt first; the 15 s
	 * watchdog checks it.
	 */
	private boolean loginDone;

	private void initViews() {
		((TextView)findViewById(R.id.tv_activity_title)).setText("扫码登录"); 
		findViewById(R.id.rl_left).setOnClickListener(this);
		ImageView leftView = (ImageView)findViewById(R.id.img_activity_left);
		leftView.setImageResource(R.drawable.back_selector);
		leftView.setOnClickListener(this);
		loginButton = (TextView) findViewById(R.id.tv_login);
		loginButton.setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	private void initData() {
		app = (MainApplication) getApplication();
		socketClient = WebSocketManager.getInstance();
		socketClient.addListener(this);
		result = getIntent().getStringExtra("result");
	}

	/**
	 * A code with neither prefix sends nothing; only the watchdog then restores the button.
	 */
	private void doLogin() {
		if(result.startsWith("1_")) {
			sendLoginRequest();
		}else if(result.startsWith("0_")) {
			// A false return means no request was issued, so the button is reset at once instead
			// of waiting for the watchdog.
			boolean request = new QrLoginRequest(app, new LoginStatusTask()).requestQrLogin(result);
			if(!request) {
				loginDone = true;
				loginButton.setText("确认登录");
				loginButton.setClickable(true);
				Toast.makeText(context, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void sendLoginRequest() {
		GetTokenReq req = new GetTokenReq();
		req.setCmd(605);//获取token的命令字是605
		req.setMobile(MainApplication.mobile);
		req.setEntId(app.getEntId());
		req.setSeq(SequenceGenerator.getInstance().nextId());
		// If the socket cannot be connected, nothing is sent and the button is reset immediately.
		boolean sendRequest = socketClient.ensureConnected();
		if(sendRequest) {
			socketClient.sendText(new Gson().toJson(req));
		}else {
			loginDone = true;
			loginButton.setText("确认登录");
			loginButton.setClickable(true);
			Toast.makeText(context, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取扫描二维码登录结果
	 */
	private void fetchLoginResult() {
		new AsyncTask<Void, Void, Void>() {
			// Stays 0 when the HTTP reply is blank or cannot be parsed. That matches no toast
			// below, so the activity just finishes.
			int status = 0;

			@Override
			protected void onPreExecute() {}

			@Override
			protected Void doInBackground(Void... params) {
				StringBuffer sb = new StringBuffer();
				sb.append(app.getOaServerUrl());
				sb.append("/qrCodeAction!notifyWebPag.do");
				sb.append("?token=");
				sb.append(app.getSSOToken());
				sb.append("&qrCodeContent=");
				// The scanned content is URL-encoded as UTF-8; the token is appended as it is.
				sb.append(encodeParam(result));
				sb.append("&type=1");
				// This local variable shadows the scanned-code field for the rest of
				// doInBackground.
				String result = HttpUtil.get(sb.toString());
				Logger.debug(logTag, "获取登录返回结果：" + result);
				if(OfficeTextUtil.isNotBlank(result)) {
					try {
						// A malformed reply throws a RuntimeException, which is logged here;
						// status keeps its last value.
						JSONObject jsonObj = JSON.parseObject(result);
						status = jsonObj.getIntValue("status");
					} catch (RuntimeException e) {
						Logger.debug(logTag, "解析登录返回结果失败：" + e.getMessage());
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				loginDone = true;
				// Only 101, 102, 103 and 200 get a toast; any other status finishes silently.
				// loginDone is set first, so the watchdog leaves the screen alone.
				if(status == 101) {
					Toast.makeText(context, "token出错", Toast.LENGTH_SHORT).show();
				}else if(status == 102) {
					Toast.makeText(context, "二维码出错", Toast.LENGTH_SHORT).show();
				}else if(status == 103) {
					Toast.makeText(context, "无效用户", Toast.LENGTH_SHORT).show();
				}else if(status == 200) {
					Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
				}
				finish();
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * Every Java platform is required to support UTF-8, so the wrapped exception is not expected
	 * to occur.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	@Override
	public void onResult(int status, Object result) {
		switch (status) {
		// Only this status is handled, and its payload is cast to GetTokenRsp; every other status
		// passed to the listener is ignored.
		case -32163:
			GetTokenRsp rsp = (GetTokenRsp) result;
			String ssoToken = rsp.getToken();
			app.setSSOToken(ssoToken);
			fetchLoginResult();
			break;
		}
	}
	
	/**
	 * Callback for the "0_" path. When getStatus() is 1, it maps app.getPcLoginStatus() to a toast
	 * (0, 107 and 108 each have their own; anything else gets the generic failure) and finishes.
	 * Any other status re-enables the button so the user can retry.
	 */
	class LoginStatusTask extends ProgressTask {
		@Override
		public void run() {
			loginDone = true;
			if(getStatus() == 1) {
				if(app.getPcLoginStatus() == 0) {
					Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
				}else if(app.getPcLoginStatus() == 107) {
					Toast.makeText(context, "无效的二维码", Toast.LENGTH_SHORT).show();
				}else if(app.getPcLoginStatus() == 108) {
					Toast.makeText(context, "二维码过期", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(context, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
				}
				finish();
			}else {
				loginButton.setText("确认登录");
				loginButton.setClickable(true);
				Toast.makeText(context, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			// The button is disabled and loginDone is cleared before the watchdog is armed, so a
			// second tap cannot start a parallel attempt.
			loginButton.setText("登录中...");
			loginButton.setClickable(false);
			loginDone = false;
			// The Handler is bound to the UI thread's looper. After 15000 ms it resets the button
			// only if no branch has set loginDone.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(!loginDone) {
						loginDone = true;
						loginButton.setText("确认登录");
						loginButton.setClickable(true);
						Toast.makeText(context, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
					}
				}
			}, 15000);
			doLogin();
			break;
		case R.id.rl_left:
		case R.id.img_activity_left:
		case R.id.tv_cancel:
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_login);
		initData();
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from the WebSocketManager singleton so later socket replies no longer reach
		// this destroyed activity.
		socketClient.removeListener(this);
	}
}
