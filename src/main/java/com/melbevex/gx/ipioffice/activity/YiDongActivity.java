/*
 * Hosts a web page in a WebView whose address is only built after a token arrives. Each onResume
 * sends a token request over the shared WebSocket connection. TokenBroadcastReceiver then loads a
 * signed URL when the token reply broadcast arrives, or requests again when told the token has
 * expired. The WebViewClient keeps the progress bar, page visibility, title and the two header
 * buttons in step with each load, and its callbacks share the loadFailed flag. onCreate must run
 * initViews before initWebView, because initWebView configures the webView field that initViews
 * assigns, and the receiver is registered before onResume sends the first request.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.NetworkUtil;
import com.melbevex.gx.ipioffice.util.SequenceGenerator;
import com.melbevex.gx.ipioffice.util.SignUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.FileCache;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.txl.protocol.message.im.GetTokenReq;

import java.lang.reflect.Field;
import java.util.Random;

/**
 * 网页页面，用来展示移动营业厅
 */
public class YiDongActivity extends Activity {

	private static final String className = YiDongActivity.class.getName();

	private RelativeLayout leftLayout;// 左容器布局
	private RelativeLayout rightLayout;// 右容器布局
	private TextView rightText;// 关闭
	private ImageView backImage;// 返回按钮
	private WebView webView; // 载入网页
	private boolean loadFailed;
	private ProgressBar progressBar; // 网页加载的等待框
	private String currentUrl; // 当前网址
	private String sign; // 网络请求的签名
	private MainApplication app; // 全局数据对象
	private WebSocketManager connection; // webSocket连接池
	private TokenBroadcastReceiver tokenReceiver; // 获取Token的广播接收者
	private TextView titleView; // 标题
	private Context context = YiDongActivity.this;
	/**
	 * 签名时使用的应用标识
	 */
	private final String bridgeName = "TXL_APP_HTML5";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yidong);
		// 将此activity加入栈管理器中
		ActivityStackManager.getInstance().pushActivity(this);
		app = (MainApplication) getApplication();
		connection = WebSocketManager.getInstance();// webSocket连接池
		initViews();// 初始化控件
		registerTokenReceiver();// 注册获取TOKEN的广播
		initWebView();// 初始化WebView
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 将此activity移除栈管理器中
		ActivityStackManager.getInstance().popActivity(this);
		// Pairs with the registration in onCreate, so the receiver stays active for the activity's
		// whole lifetime, including while it is paused.
		unregisterReceiver(tokenReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first walks the page history and consumes the key; the activity finishes only
			// when no history remains.
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}

			if (!webView.canGoBack()) {
				this.finish();
			}
		}

		// Other keys, and Back after finish, are reported as not handled.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityStackManager.getInstance().setContext(this);
		// Runs on every resume, so returning to the screen fetches a new token and, through the
		// receiver, reloads the page with it.
		requestToken();// 请求Token
	}

	/**
	 * Handles the two token broadcasts registered in registerTokenReceiver and tells them apart by
	 * action string.
	 */
	class TokenBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(
					"com.melbevex.gx.ipioffice.action_get_token_back")) {// 获取到token，并加载网页
				// The signed fields are the contact id, the current SSO token, a fixed channel
				// name and the app version; the same values are repeated as URL parameters below.
				JSONObject body = new JSONObject();
				body.put("id", MainApplication.contactId);
				body.put("token", app.getSSOToken());
				body.put("channel", "sx_txl_android");
				body.put("version", app.getVersionName());

				try {
					// The key list names which of body's keys feed the signature, together with
					// bridgeName. If signing throws, the error is only logged and sign keeps its
					// earlier value, null before any successful signing, and that value is still
					// appended below.
					sign = SignUtil.signParams(body, "id,token,channel,version",
							bridgeName);
				} catch (JSONException e) {
					Logger.error(className, "JSONException:" + e);
				} catch (Exception e) {
					Logger.error(className, "Exception:" + e);
				}

				// Sent as the body parameter: eparchy_code is an empty string and serial_number
				// carries the user's mobile number.
				JSONObject json = new JSONObject();
				json.put("eparchy_code", "");
				json.put("serial_number", MainApplication.mobile);
				String jsonStr = JSON.toJSONString(json);

				// The result has the shape
				// webServerUrl?id=…&body={json}&token=…&channel=sx_txl_android&version=…&sign=…&t=n.
				// The JSON text is appended as produced, and t is any int, negatives included, so
				// each load's URL differs.
				StringBuffer targetUrl = new StringBuffer();
				targetUrl.append(app.getWebServerUrl()).append("?id=")
						.append(MainApplication.contactId).append("&body=")
						.append(jsonStr).append("&token=")
						.append(app.getSSOToken())
						.append("&channel=sx_txl_android&version=")
						.append(app.getVersionName()).append("&sign=")
						.append(sign).append("&t=")
						.append(new Random().nextInt());
				currentUrl = targetUrl.toString();
				// currentUrl records the last address requested; this load drives onPageStarted
				// and onPageFinished in the client set up in initWebView.
				webView.loadUrl(currentUrl);
			} else if (intent.getAction().equals(
					"com.melbevex.gx.ipioffice.action_get_token_again")) {// token过期
				// Loops back through the WebSocket; the page reloads only once the next token
				// reply broadcast arrives.
				requestToken();// 重新获取Token
			}
		}
	}

	private void registerTokenReceiver() {
		tokenReceiver = new TokenBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.melbevex.gx.ipioffice.action_get_token_back");
		filter.addAction("com.melbevex.gx.ipioffice.action_get_token_again");
		AppUtils.registerPrivateReceiver(this, tokenReceiver, filter);
	}

	// 向服务器请求token
	private void requestToken() {
		GetTokenReq getTokenReq = new GetTokenReq();
		// Command 605 and a fresh sequence id from SequenceGenerator identify the request; the
		// mobile number and enterprise id come from the application object.
		getTokenReq.setCmd(605);
		getTokenReq.setMobile(MainApplication.mobile);
		getTokenReq.setEntId(app.getEntId());
		getTokenReq.setSeq(SequenceGenerator.getInstance().nextId());

		// When ensureConnected returns false nothing is sent and nothing retries here; the next
		// onResume or a token-again broadcast asks again.
		if (connection.ensureConnected()) {
			String msgContent = new Gson().toJson(getTokenReq);
			connection.sendText(msgContent);
		}
	}

	/**
	 * Both header buttons start hidden; onPageFinished decides per page whether to show them.
	 */
	@TargetApi(11)
	private void initViews() {
		backImage = (ImageView) findViewById(R.id.img_activity_left);
		backImage.setImageResource(R.drawable.back_selector);
		backImage.setVisibility(View.GONE);
		leftLayout = (RelativeLayout) findViewById(R.id.rl_left);

		rightText = (TextView) findViewById(R.id.tv_activity_right);
		rightText.setText("关闭");
		rightText.setVisibility(View.GONE);
		rightLayout = (RelativeLayout) findViewById(R.id.rl_right);

		titleView = (TextView) findViewById(R.id.tv_activity_title);
		titleView.setText("移动营业厅");

		webView = (WebView) findViewById(R.id.wv_yidong);
		// removeJavascriptInterface exists only from API 11, hence the version guard and
		// @TargetApi(11).
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			webView.removeJavascriptInterface("searchBoxJavaBridge_");// 3.0以上版本移除一个隐藏的接口
		}
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	/**
	 * 设置WebSetting
	 */
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initWebView() {
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);// 屏幕自适应超出部分缩放
		settings.setJavaScriptEnabled(true);// 支持js
		settings.setBuiltInZoomControls(true);// 支持手势放大缩小
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);// 默认缓存
		settings.setDomStorageEnabled(true);// 开启DOM storage，localStorage功能

		// One cache directory holds both the Web SQL databases and the application cache.
		String databasePath = FileCache.getInstance()
				.getWebCachePath(context);

		// WebView数据库设置
		settings.setDatabaseEnabled(true);// 开启数据库存储
		settings.setDatabasePath(databasePath);// 数据库路径

		// WebView缓存设置
		settings.setAppCachePath(databasePath);// 缓存路径
		settings.setAppCacheEnabled(true);// 开启缓存
		// 2*1024*1024 = 2,097,152 bytes.
		settings.setAppCacheMaxSize(2*1024*1024);// 最大为2M

		// 移除WebView放大缩小的按钮
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// setDisplayZoomControls needs API 11; older devices fall back to the reflection path
			// in hideZoomControls. Pinch zoom stays enabled either way.
			settings.setDisplayZoomControls(false);
		} else {
			hideZoomControls(webView);
		}

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				// loadFailed is reset in onPageStarted and set in onReceivedError, so the page is
				// revealed only when no error was reported since this load began.
				if (!loadFailed) {
					webView.setVisibility(View.VISIBLE);
				}

				// A blank page title leaves the previous title in place, initially 移动营业厅.
				if (OfficeTextUtil.isNotBlank(webView.getTitle())) {
					titleView.setText(webView.getTitle());
				}

				// 判断手机的网络类型
				if (NetworkUtil.getNetworkType(context) == -1) {
					// Shown after every finished load while NetworkUtil reports -1 as the network
					// type.
					Toast.makeText(context, "无法连接服务器，请检查您的网络",
							Toast.LENGTH_SHORT).show();
				}

				/**
				 * 在url包含 “/page/cmcc/home?” 的加载页面中，左上角和右上角的组合按钮不可见
				 * 反之，左上角为返回按钮，右上角为回到主页的按钮
				 */
				if (url.contains("/page/cmcc/home?")) {
					// The listeners are detached as well as the views hidden, so the empty header
					// areas do not navigate on the home page.
					backImage.setVisibility(View.GONE);
					leftLayout.setOnClickListener(null);

					rightText.setVisibility(View.GONE);
					rightLayout.setOnClickListener(null);

				} else {
					backImage.setVisibility(View.VISIBLE);
					// A new listener is made on each finished load and replaces the previous one.
					leftLayout.setOnClickListener(new NavClickListener());

					rightText.setVisibility(View.VISIBLE);
					rightLayout.setOnClickListener(new NavClickListener());

				}

				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Clears any failure left by an earlier load so it cannot keep this page hidden.
				loadFailed = false;
				progressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			/**
			 * 加载网页出错
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				// Hides the page on error. A later load's onPageFinished makes it visible again.
				progressBar.setVisibility(View.GONE);
				loadFailed = true;
				webView.setVisibility(View.GONE);

				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

	}

	/**
	 * Handles header taps. In this activity it is attached only to rl_left and rl_right, although
	 * the image and text ids are matched too.
	 */
	private class NavClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_activity_left:
			case R.id.rl_left:
				// Left steps back one history entry and does nothing when there is none; unlike
				// the Back key, it never finishes the activity.
				if (webView.canGoBack()) {
					webView.goBack();
				}
				break;

			case R.id.tv_activity_right:
			case R.id.rl_right:
				while (webView.canGoBack()) {
					webView.goBack();// 一直回退到第一个页面
				}

				break;
			}
		}
	}

	/**
	 * 低于11 移除WebView放大缩小的按钮
	 */

	private void hideZoomControls(WebView webView) {
		// Replaces the WebView's private mZoomButtonsController field with a new controller whose
		// zoom controls are hidden. Any reflection failure is logged and ignored, and the field
		// then stays unchanged.
		Field field = null;
		try {
			// 第一次获取操作对象
			field = WebView.class.getDeclaredField("mZoomButtonsController");
			// 设置为允许访问
			field.setAccessible(true);

			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
					webView);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);

			try {
				// 重新进行赋值
				field.set(webView, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				Logger.error(className, "IllegalArgumentException:" + e);
			} catch (IllegalAccessException e) {
				Logger.error(className, "IllegalAccessException:" + e);
			}

		} catch (SecurityException e) {
			Logger.error(className, "SecurityException:" + e);
		} catch (NoSuchFieldException e) {
			Logger.error(className, "NoSuchFieldException:" + e);
		}
	}
}
