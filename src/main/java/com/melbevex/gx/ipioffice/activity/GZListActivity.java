/*
 * Shows a web page in a WebView that is only loaded once a token reply comes back over the socket
 * connection. onCreate runs flushUpdateTips, which also sets mainApp and netClient, then sets up
 * the views and WebView, registers TokenReceiver and sends the token request. A non-cancelable
 * wait dialog and a 30-second Timer share the waitDialog field. Any page start, finish or error
 * dismisses the dialog, which disarms the timer. If the timer fires while the dialog is still
 * showing, the screen closes with a toast. When the token broadcast arrives, the receiver builds
 * the URL and loads it into the WebView.
 */
package com.melbevex.gx.ipioffice.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.google.gson.Gson;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.NetworkUtil;
import com.melbevex.gx.ipioffice.util.SequenceGenerator;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.FileCache;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.txl.protocol.message.im.GetTokenReq;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 工作圈
 * 
 */

public class GZListActivity extends Activity implements View.OnClickListener{
	/**
	 * Log tag, used only by hideZoomControls when reflection fails.
	 */
	private final String TAG = GZListActivity.class.getName();
	private Context context = this;
	
	private WebView webView;
	/**
	 * Set by onReceivedError and reset by onPageStarted. onPageFinished runs even after an error,
	 * and it shows the WebView only while this is false.
	 */
	private boolean loadFailed;
	
	/**
	 * Assigned in flushUpdateTips, not onCreate, so flushUpdateTips must run before requestToken
	 * or TokenReceiver use it.
	 */
	private MainApplication mainApp;
	private WebSocketManager netClient;

	private String url;
	
	/**
	 * Read from both the timer thread and the WebViewClient callbacks. Only the timeout path sets
	 * it to null.
	 */
	private DataLoadingDialog waitDialog;
	
	/**
	 * Cancelled in onDestroy so a pending timeout cannot fire after the screen is gone.
	 */
	private Timer timeoutTimer;
	
	private TokenReceiver tokenReceiver;
	
	/**
	 * Sets up the header, the WebView reference and the blocking wait dialog, and starts the load
	 * timeout.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initViews(){
		TextView tv_title = (TextView) findViewById(R.id.tv_activity_title);
		tv_title.setText("工作圈");
		ImageView img_back = (ImageView) findViewById(R.id.img_activity_left);
		img_back.setImageResource(R.drawable.back_selector);
		img_back.setOnClickListener(this);
		RelativeLayout rl_left = (RelativeLayout)findViewById(R.id.rl_left);
		rl_left.setOnClickListener(this);
		
		ImageView r_img = (ImageView) findViewById(R.id.img_activity_right);
		r_img.setImageResource(R.drawable.img_work_send);
		r_img.setOnClickListener(this);
		RelativeLayout rl_right = (RelativeLayout)findViewById(R.id.rl_right);
		rl_right.setOnClickListener(this);
		
		webView = (WebView)findViewById(R.id.webView);
		if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.HONEYCOMB) {
			// removeJavascriptInterface only exists from API 11, hence the version guard.
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
		
		waitDialog = new DataLoadingDialog(context, "请稍等...", false);
		waitDialog.setCancelable(false);
		waitDialog.show();
		
		// The delay is 30*1000 = 30000 ms. The page callbacks dismiss the dialog without nulling
		// it, so isShowing() is false by then and the task does nothing. The timer task runs off
		// the main thread, so the toast and finish() are posted with runOnUiThread.
		timeoutTimer = new Timer();
		timeoutTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if(waitDialog!=null && waitDialog.isShowing()){
					waitDialog.dismiss();
					waitDialog = null;
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(context, "打开失败，请重试", Toast.LENGTH_SHORT).show();
							finish();
						}
					});
				} 
			}
		}, 30*1000);
	}
	
	/**
	 * Used only below API 11, where setDisplayZoomControls is missing. Uses reflection to replace
	 * WebView's private mZoomButtonsController with a new controller whose zoom controls are GONE.
	 * Any failure is only logged, and the default zoom buttons then stay visible.
	 */
	private void hideZoomControls(WebView theWebView) {
		try {
			Field zoomControlsfield = WebView.class
					.getDeclaredField("mZoomButtonsController");
			zoomControlsfield.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(theWebView);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				zoomControlsfield.set(theWebView, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				Logger.error(TAG, "IllegalArgumentException:" + e);
			} catch (IllegalAccessException e) {
				Logger.error(TAG, "IllegalAccessException:" + e);
			}
		} catch (SecurityException e) {
			Logger.error(TAG, "SecurityException:" + e);
		} catch (NoSuchFieldException e) {
			Logger.error(TAG, "NoSuchFieldException:" + e);
		}
	}
	
	/**
	 * Runs its broadcasts only while the application's hasUpdate flag is set. Clearing the flag
	 * first means the two refresh broadcasts go out once per update, not on every opening.
	 */
	private void flushUpdateTips(){
		mainApp = (MainApplication) getApplication();
		netClient = WebSocketManager.getInstance();
		
		if(mainApp.isHasUpdate()){
			mainApp.setHasUpdate(false);
			
			//发广播刷新主界面
			Intent intent = new Intent();
			intent.setAction("com.melbevex.gx.ipioffice.action_flush_work_msg_for_main");
			sendBroadcast(intent);
			
			intent = new Intent();
			intent.setAction("com.melbevex.gx.ipioffice.action_flush_img_tip_for_gzlist");
			sendBroadcast(intent);
		}
	}
	
	/**
	 * Enables JavaScript, zoom, DOM storage and database/app caches under one cache directory. It
	 * also installs the client that drives the dialog, loadFailed and the WebView's visibility.
	 */
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initWebView(){
		WebSettings webSettings = webView.getSettings();
		
		webSettings.setSupportZoom(true);
		
		//启用js
		webSettings.setJavaScriptEnabled(true);
		//设置缩放按键是否使用
		webSettings.setBuiltInZoomControls(true);
		// LOAD_DEFAULT lets HTTP cache headers decide between cached and network content.
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		webSettings.setDomStorageEnabled(true);//设置可以使用localStorage
		webSettings.setDatabaseEnabled(true);//设置可以使用数据库缓存
		// The same directory is used for both the database path and the app cache path.
		String path = FileCache.getInstance().getWebCachePath(context);
		webSettings.setDatabasePath(path);
		
		webSettings.setAppCachePath(path); //设置缓存路径
		webSettings.setAppCacheEnabled(true);
		// 2*1024*1024 = 2097152 bytes.
		webSettings.setAppCacheMaxSize(2*1024*1024); //缓存上限2M
		
		// From API 11 the built-in pinch zoom stays on and only the on-screen buttons are hidden.
		// Older versions go through the reflection helper.
		if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setDisplayZoomControls(false);
		} else {
			hideZoomControls(webView);
		}
		
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onPageFinished(WebView view, String url) {
				if(waitDialog!=null){
					waitDialog.dismiss();
				}
				if(!loadFailed){
					webView.setVisibility(View.VISIBLE);
				}
				
				// A result of -1 from getNetworkType is the case that triggers the no-network
				// toast, checked after each page finish.
				int result = NetworkUtil.getNetworkType(context);
				if(result == -1){
					Toast.makeText(context, "无法连接服务器，请检查您的网络", Toast.LENGTH_SHORT).show();
				}
				
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Reset on each new load so an earlier error does not keep the WebView hidden.
				loadFailed = false;
				if(waitDialog!=null){
					waitDialog.dismiss();
				}
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if(waitDialog!=null){
					waitDialog.dismiss();
				}
				loadFailed = true;
				// Hiding the view keeps the WebView's error page off screen.
				webView.setVisibility(View.GONE);
				
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}
	
	/**
	 * Listens for two actions: token-back loads the page, token-again resends the request. It is
	 * unregistered in onDestroy.
	 */
	private void registerTokenReceiver(){
		tokenReceiver = new TokenReceiver();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.melbevex.gx.ipioffice.action_get_token_back");
		filter.addAction("com.melbevex.gx.ipioffice.action_get_token_again");
		AppUtils.registerPrivateReceiver(this, tokenReceiver, filter);
	}
	
	/**
	 * Builds a command-605 request with the user's mobile number, the enterprise id and a fresh
	 * sequence number, and sends it as Gson JSON. If ensureConnected() returns false, nothing is
	 * sent and nothing retries here, so the 30-second timeout ends the screen.
	 */
	private void requestToken(){
		GetTokenReq req = new GetTokenReq();
		req.setCmd(605);
		req.setMobile(MainApplication.mobile);
		req.setEntId(mainApp.getEntId());
		int seq = SequenceGenerator.getInstance().nextId();
		req.setSeq(seq);
		
		if(netClient.ensureConnected()){
			Gson gson = new Gson();
			netClient.sendText(gson.toJson(req));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 1 matches the startActivityForResult call in onClick, and 200 is the result
		// that triggers a fresh token request, which in turn reloads the page through
		// TokenReceiver.
		if(requestCode == 1 && resultCode==200){
			requestToken();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_activity_left:
		case R.id.rl_left:
			finish();
			break;
			
		case R.id.img_activity_right:
		case R.id.rl_right:
			// The compose screen is started for a result so that onActivityResult can refresh the
			// page afterwards.
			Intent intent = new Intent(this, GZListSendActivity.class);
			startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		ActivityStackManager.getInstance().pushActivity(this);
		
		flushUpdateTips();
		
		initViews();
		initWebView();
		
		registerTokenReceiver();
		
		requestToken();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackManager.getInstance().popActivity(this);
		
		unregisterReceiver(tokenReceiver);
		
		if(timeoutTimer!=null){
			timeoutTimer.cancel();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen instead of going back in page history. Other keys keep their
		// default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Records this activity as the current context in the stack manager each time it returns
		// to the foreground.
		ActivityStackManager.getInstance().setContext(this);
	}
	
	class TokenReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.melbevex.gx.ipioffice.action_get_token_back")){
				// The URL is rebuilt on every token reply rather than cached, so a repeated reply
				// reloads the page with fresh values from mainApp.
				url = OfficeTextUtil.buildOaUrl(7, mainApp);
				webView.loadUrl(url);
			} else if(intent.getAction().equals("com.melbevex.gx.ipioffice.action_get_token_again")){
				requestToken();
			}
		}
	}
}
