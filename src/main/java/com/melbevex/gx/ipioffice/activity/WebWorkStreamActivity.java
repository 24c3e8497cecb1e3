/*
 * Shows a web page in a WebView, but only after getting a token over the shared WebSocket
 * connection. onCreate reads the launch extras and builds the close button, a loading dialog and a
 * 30-second give-up timer. It then sets up the WebView, registers a receiver and sends the token
 * request. The page URL is built and loaded only when the token-back broadcast arrives, and a
 * token-again broadcast sends the request again. Page callbacks dismiss the dialog and show or
 * hide the WebView through the loadFailed flag. File-chooser hooks keep a ValueCallback in a field
 * until onActivityResult returns the picked file under request code 0.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.google.gson.Gson;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.FileCache;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.NetworkUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.SequenceGenerator;
import com.melbevex.gx.ipioffice.util.WebJsBridge;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.txl.protocol.message.im.GetTokenReq;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class WebWorkStreamActivity extends Activity implements View.OnClickListener {

	private final String TAG = WebWorkStreamActivity.class.getName();//打印日志

	/**
	 * Optional page path from the "pushUrl" extra; when it is not blank, TokenReceiver builds the
	 * URL from it instead of from activityType.
	 */
	private String pushUrl;

	private WebView webView;
	/**
	 * Set by onReceivedError and cleared by onPageStarted; onPageFinished reads it so a page that
	 * failed keeps the WebView hidden even though onPageFinished still fires.
	 */
	private boolean loadFailed;

	/** 当前类的上下文环境 */
	private Context context = this;

	private String currentUrl;// 当前的web页面路径

	private DataLoadingDialog loadingDialog;

	/**
	 * Only one of this and uploadCallbackArray is set per pick, depending on which chooser hook
	 * the WebView calls; onActivityResult answers whichever is non-null and then nulls it so it is
	 * answered once.
	 */
	private ValueCallback<Uri> uploadCallback;// 上传文件的回调

	private ValueCallback<Uri[]> uploadCallbackArray;// 上传文件的回调（Android 5.0及以上）

	/**
	 * Holds the 30-second timeout task from initViews; cancelled in onDestroy.
	 */
	private Timer loadingTimer;

	private MainApplication mainApplication;

	/**
	 * Also copied into MainApplication's type_activity in initData; onDestroy sets that back to
	 * -1.
	 */
	private int activityType;// 点击生成的activity跳转的页面类型（连接中的type）

	private boolean buyPhone;

	private WebSocketManager netClient;

	private TokenReceiver tokenReceiver;

	private boolean fromNotification;

	private int uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_work_stream);

		ActivityStackManager.getInstance().pushActivity(this);

		// Order matters: initViews reads buyPhone set by initData, initWebView needs the webView
		// found in initViews, and the receiver is registered before requestToken so an early token
		// reply is not missed.
		initData();//初始化数据
		initViews();//初始化视图对象及原生事件
		initWebView();//配置网页视图
		registerTokenReceiver();//注册token 广播接受者
		requestToken();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityStackManager.getInstance().setContext((Context) this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackManager.getInstance().setContext((Context)this);
		// Puts back -1, the same value initData records when no "type" extra was given.
		mainApplication.setType_activity(-1);

		// Pairs with registerTokenReceiver in onCreate; the receiver would otherwise stay
		// registered after the activity is gone.
		unregisterReceiver(tokenReceiver);

		// Cancelling the timer stops the pending task from showing a Toast and calling finish on a
		// destroyed activity.
		if (loadingTimer != null) {
			loadingTimer.cancel();
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}

		if (webView != null) {
			webView.destroy();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is used by every chooser hook. A cancelled picker or missing data gives
		// null, which is still delivered so the WebView's pending file request is completed.
		if (requestCode == 0 && uploadCallback != null) {
			Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
			if (uploadCallback != null) {
				uploadCallback.onReceiveValue(result);
				uploadCallback = null;
			}
		}
		if (requestCode == 0 && uploadCallbackArray != null) {
			Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
			// A picked file becomes a one-element array, e.g. content uri u gives new Uri[]{u}; a
			// cancel gives null.
			uploadCallbackArray.onReceiveValue(result == null ? null : new Uri[] { result });
			uploadCallbackArray = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back walks the WebView history first and closes the activity only when there is nothing
		// to go back to; other keys return false and are left to the rest of key dispatch.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		} else {
			result = false;
		}
		return result;
	}

	private void registerTokenReceiver() {
		tokenReceiver = new TokenReceiver();
		//注册广播
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.melbevex.gx.ipioffice.action_get_token_back");
		myIntentFilter.addAction("com.melbevex.gx.ipioffice.action_get_token_again");
		// Both actions go to the same receiver: token_back loads the page and token_again resends
		// the token request.
		AppUtils.registerPrivateReceiver(this, tokenReceiver, myIntentFilter);
	}

	private final class DownloadStartListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// Downloads are handed to whatever app handles ACTION_VIEW for the URL instead of
			// being fetched here; user agent, disposition, MIME type and length are not used.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	/**
	 * 作用: 隐藏webview控件的缩放按钮
	 */
	private void hideZoomButtons(WebView webView) {
		try {
			// Used only below API 11: replaces the WebView's private zoom controller by reflection
			// with one whose controls are hidden; any lookup or access failure is logged and the
			// default controls stay.
			Field field = WebView.class.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController zoom = new ZoomButtonsController(webView);
			zoom.getZoomControls().setVisibility(View.GONE);
			try {
				field.set(webView, zoom);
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

	private void requestToken() {
		GetTokenReq param = new GetTokenReq();
		// The request carries command 605, the static MainApplication.mobile, the enterprise id
		// and a fresh sequence number, and is sent as Gson JSON text.
		param.setCmd(605);
		param.setMobile(MainApplication.mobile);
		param.setEntId(mainApplication.getEntId());
		param.setSeq(SequenceGenerator.getInstance().nextId());
		// When ensureConnected returns false nothing is sent; the page then loads only if a
		// token-back broadcast arrives later, and otherwise the 30-second timer closes the
		// activity.
		if (netClient.ensureConnected()) {
			netClient.sendText(new Gson().toJson(param));
		}
	}

	/**
	 * 配置webview
	 */
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initWebView() {
		WebSettings webSettings = webView.getSettings();
		// 网页支持缩放并支持缩放按钮
		webSettings.setSupportZoom(true);
		// 启用js
		webSettings.setJavaScriptEnabled(true);
		// 启用内置缩放控件
		webSettings.setBuiltInZoomControls(true);
		// LOAD_CACHE_ELSE_NETWORK uses a cached resource even when stale and goes to the network
		// only when nothing is cached.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// 优化H5本地缓存
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		String cacheDirPath = FileCache.getInstance().getWebCachePath(context);
		webSettings.setDatabasePath(cacheDirPath);
		webSettings.setAppCachePath(cacheDirPath);
		webSettings.setAppCacheEnabled(true);
		// 1024 * 1024 * 2 = 2,097,152 bytes (2 MB) cap for the app cache, which shares the
		// FileCache directory with the database storage.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 2);
		//隐藏缩放按钮
		if (Build.VERSION.SDK_INT >= 11) {
			webSettings.setDisplayZoomControls(false);
		} else {
			hideZoomButtons(webView);
		}
		//屏蔽长按
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true marks the long press as handled, so the WebView's own long-press
				// behaviour does not run.
				return true;
			}
		});
		// 处理网页的文件选择
		webView.setWebChromeClient(new WebChromeClient() {
			//系统隐藏了此方法
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				// These openFileChooser overloads are not in the public SDK, so they carry no
				// @Override; older WebViews call them by signature. All three keep the single-Uri
				// callback and open ACTION_GET_CONTENT for any MIME type, ignoring acceptType and
				// capture.
				Logger.debug(TAG, "openFileChoose(ValueCallback<Uri> uploadMsg)");
				uploadCallback = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				WebWorkStreamActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), 0);
			}

			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				Logger.debug(TAG, "openFileChoose( ValueCallback uploadMsg, String acceptType )");
				uploadCallback = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				WebWorkStreamActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), 0);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				Logger.debug(TAG, "openFileChoose(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");
				uploadCallback = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				WebWorkStreamActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), 0);
			}

			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				Logger.debug(TAG, "onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)");
				// An earlier unanswered callback is completed with null before being replaced, so
				// the WebView is not left waiting on it.
				if (uploadCallbackArray != null) {
					uploadCallbackArray.onReceiveValue(null);
				}
				uploadCallbackArray = filePathCallback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				WebWorkStreamActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), 0);
				// true tells the WebView the chooser was handled and that filePathCallback will be
				// called later.
				return true;
			}
		});
		//Web视图
		webView.setWebViewClient(new WebViewClient() {
			//网页加载完毕
			@Override
			public void onPageFinished(WebView view, String url) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// Shown only if no error has been reported since the last onPageStarted; after an
				// error the view stays hidden.
				if (!loadFailed) {
					webView.setVisibility(View.VISIBLE);
				}
				int netWorkType = NetworkUtil.getNetworkType(context);
				if (netWorkType == -1) {//如果未连接任何网络
					Toast.makeText(context, "无法连接服务器，请检查您的网络", Toast.LENGTH_SHORT).show();
				}
				super.onPageFinished(view, url);
			}

			//开始加载网页
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadFailed = false;
				super.onPageStarted(view, url, favicon);
			}

			//网页加载出错时隐藏网页视图
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				loadFailed = true;
				// Stays hidden until a later page finishes without an error.
				webView.setVisibility(View.GONE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		//注册供网页调用的js接口
		webView.addJavascriptInterface(new WebJsBridge(context), "JavaScriptCall");
	}

	/**
	 * 获取用户信息，链接等
	 */
	private void initData() {
		mainApplication = (MainApplication) getApplication();
		netClient = WebSocketManager.getInstance();
		Intent intent = getIntent();
		pushUrl = intent.getStringExtra("pushUrl");
		// Defaults when an extra is missing: type -1, isBuyPhone false, isFromNotification false,
		// uid 0.
		activityType = intent.getIntExtra("type", -1);
		buyPhone = intent.getBooleanExtra("isBuyPhone", false);
		fromNotification = intent.getBooleanExtra("isFromNotification", false);
		uid = intent.getIntExtra("uid", 0);
		// Broadcasts the uid under the reset-notification-count action so receivers know which
		// uid's count to reset.
		if(fromNotification){
			Intent intent1 = new Intent();
			intent1.putExtra("uid", uid);
			intent1.setAction("com.melbevex.gx.ipioffice.action_reset_notification_msg_count");
			sendBroadcast(intent1);
		}

		mainApplication.setType_activity(activityType);
		if (activityType == 2) {// 是否是邮件
			// The flag is cleared before the two refresh broadcasts, so later email pages opened
			// without new mail send none.
			if (mainApplication.isHasNewEmail()) {// 刷新邮件通知
				mainApplication.setHasNewEmail(false);
				Intent i = new Intent("com.melbevex.gx.ipioffice.action_flush_work_msg_for_main");
				sendBroadcast(i);
				sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_flush_img_tip_for_email"));
			}
		}

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initViews() {
		ImageView img_close = (ImageView) findViewById(R.id.close);
		RelativeLayout rl_close = (RelativeLayout) findViewById(R.id.rl_close);
		img_close.setOnClickListener(this);
		rl_close.setOnClickListener(this);
		//设置关闭按钮图标
		if(buyPhone){
			img_close.setBackgroundResource(R.drawable.img_close_gray);
		}else{
			img_close.setBackgroundResource(R.drawable.ic_close_white);
		}

		webView = (WebView) findViewById(R.id.webView);
		//移除系统注入的js接口，避免安全风险
		if (Build.VERSION.SDK_INT >= 11) {
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
		//设置下载监听器
		webView.setDownloadListener(new DownloadStartListener());

		// Not cancelable by the user; it is dismissed only by page finish, page error, the timer
		// or onDestroy.
		loadingDialog = new DataLoadingDialog(context, "请稍候...", false);
		loadingDialog.setCancelable(false);
		loadingDialog.show();		

		loadingTimer = new Timer();
		// After 30000 ms, if the dialog is still showing, the load counts as failed: the dialog is
		// dismissed and nulled, a Toast is shown and the activity finishes. Timer runs on its own
		// thread, so the UI work is posted with runOnUiThread. Nulling the dialog makes the later
		// dismiss checks skip it.
		loadingTimer.schedule(new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							loadingDialog = null;
							Toast.makeText(context, "打开失败，请重试", Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				});
			}
		}, 30000L);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
		case R.id.rl_close:
			finish();
			break;

		default:
			break;
		}
	}

	class TokenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.melbevex.gx.ipioffice.action_get_token_back")) {

				// A non-blank pushUrl is turned into a full URL with buildOaUrlForPath; otherwise
				// the URL comes from activityType. Each token-back broadcast reloads the page.
				if (OfficeTextUtil.isNotBlank(pushUrl)) {
					currentUrl = OfficeTextUtil.buildOaUrlForPath(pushUrl, mainApplication);
				} else {
					currentUrl = OfficeTextUtil.buildOaUrl(activityType, mainApplication);
				}

				webView.loadUrl(currentUrl);
			} else if (intent.getAction().equals("com.melbevex.gx.ipioffice.action_get_token_again")) {
				requestToken();
			}
		}
	}
}
