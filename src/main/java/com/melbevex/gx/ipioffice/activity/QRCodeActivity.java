/*
 * Shows the text from a scanned code: when it is a web address it is loaded in a WebView behind a
 * loading dialog with a 30-second timeout, and otherwise it is shown as plain text. onCreate must
 * call parseResult before initViews, because initViews branches on isWebUrl. initViews creates the
 * dialog and timer before initWebView starts the load, and the timer task and the WebViewClient
 * callbacks both act on that dialog. The title-bar back control and the hardware back key share
 * the same rule: step back through web history while there is any, then finish. The activity
 * registers with ActivityStackManager on create, resume and destroy.
 */
package com.melbevex.gx.ipioffice.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.FileCache;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.NetworkUtil;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 二维码扫描结果
 */
public class QRCodeActivity extends Activity implements View.OnClickListener {
	
	private final String logTag = QRCodeActivity.class.getName();
	private Context context = QRCodeActivity.this;
	private WebView webView;
	private String resultText;
	private boolean isWebUrl;
	/**
	 * Shared by the timer thread and the WebViewClient callbacks; only the timeout task sets it
	 * back to null, so every reader null-checks it.
	 */
	private DataLoadingDialog loadingDialog;
	private Timer timer;
	/**
	 * Set by onReceivedError and cleared by onPageStarted, so onPageFinished can tell whether the
	 * page that just finished failed.
	 */
	private boolean loadFailed;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initViews() {
		ImageView img_left = (ImageView) findViewById(R.id.img_activity_left);
		img_left.setImageResource(R.drawable.back_selector);
		img_left.setOnClickListener(this);
		findViewById(R.id.rl_left).setOnClickListener(this);
		FrameLayout flLayout = (FrameLayout) findViewById(R.id.fl_layout);
		TextView tvContent = (TextView) findViewById(R.id.tv_content);
		if(isWebUrl) {
			flLayout.setVisibility(View.VISIBLE);
			tvContent.setVisibility(View.GONE);
			webView = (WebView) findViewById(R.id.webView);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {  
				// removeJavascriptInterface only exists from Honeycomb on, so older devices skip
				// this step and keep whatever interface is registered under that name.
				webView.removeJavascriptInterface("searchBoxJavaBridge_");
			}
			
			webView.setDownloadListener(new DownloadListenerImpl());
			loadingDialog = new DataLoadingDialog(context, "请稍候...", false);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			timer = new Timer();
			// Runs on the timer's own thread after 30000 ms. onPageFinished and onReceivedError
			// dismiss the dialog without nulling it, so a finished load makes isShowing false and
			// the task does nothing. Only a load still pending at 30 s reaches the failure path.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if(loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						loadingDialog = null;
						// The toast and finish must run on the UI thread, not the timer thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, "打开失败，请重试", Toast.LENGTH_SHORT).show();
								finish();
							}
						});
					}
				}
			}, 30000);
			initWebView();
		}else {
			flLayout.setVisibility(View.GONE);
			tvContent.setVisibility(View.VISIBLE);
			tvContent.setText(resultText);
		}
	}
	
	/**
	 * Fallback used only below Honeycomb. It uses reflection to swap the WebView's private zoom
	 * controller for one whose controls are hidden. If any reflective step fails, the error is
	 * logged and the zoom buttons stay as they were.
	 */
	private void disableZoomControls(WebView webView) {  
		try {
			Field field = WebView.class.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController zoomButtonsController = new ZoomButtonsController(webView);
			zoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				field.set(webView, zoomButtonsController);
			} catch (IllegalArgumentException e) {
				Logger.error(logTag, "IllegalArgumentException:" + e);
			} catch (IllegalAccessException e) {
				Logger.error(logTag, "IllegalAccessException:" + e);
			}

		} catch (SecurityException e) {
			Logger.error(logTag, "SecurityException:" + e);
		} catch (NoSuchFieldException e) {
			Logger.error(logTag, "NoSuchFieldException:" + e);
		}  
	}  
	
	private class DownloadListenerImpl implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// Downloads are not handled in the WebView; the URL is passed to any app that handles
			// ACTION_VIEW for it.
			Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(viewIntent);
		}
	}
	
	private void parseResult() {
		resultText = getIntent().getStringExtra("result");
		if(resultText.startsWith("http://") || resultText.startsWith("https://")) {
			isWebUrl = true;
		}else {
			isWebUrl = false;
		}
	}
	
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initWebView() {
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		// The database and the app cache share one directory taken from FileCache.
		String cacheDirPath = FileCache.getInstance().getWebCachePath(context);
		settings.setDatabasePath(cacheDirPath);
		settings.setAppCachePath(cacheDirPath);
		settings.setAppCacheEnabled(true);
		// Caps the app cache at 2 * 1024 * 1024 = 2,097,152 bytes.
		settings.setAppCacheMaxSize(2 * 1024 * 1024);
		
		// Pinch zoom stays on through the built-in controls enabled above; only the on-screen zoom
		// buttons are hidden, by a setting on newer APIs and by reflection on older ones.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        } else {
        	disableZoomControls(webView);
        }
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// the timeout may already have dismissed and cleared the dialog
				if(loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// After an error the WebView stays hidden, even though WebView still reports the
				// failed page as finished.
				if(!loadFailed) {
					webView.setVisibility(View.VISIBLE);
				}
				// A network type of -1 is treated as no connection, and the toast appears after
				// the page finishes loading.
				int networkType = NetworkUtil.getNetworkType(context);
				if(networkType == -1) {
					Toast.makeText(context, "无法连接服务器，请检查您的网络", Toast.LENGTH_SHORT).show();
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadFailed = false;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if(loadingDialog != null) {
					loadingDialog.dismiss();
				}
				loadFailed = true;
				webView.setVisibility(View.GONE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		// The load starts only after the client is set, so its callbacks see the first page.
		webView.loadUrl(resultText);
	}
	
	@Override
	public void onClick(View v) {
		// Same back-navigation rule as onKeyDown, applied to the title-bar back area and icon.
		switch (v.getId()) {
		case R.id.rl_left:
		case R.id.img_activity_left:
			if(isWebUrl) {
				if(webView.canGoBack()) {
					webView.goBack();
				}else {
					finish();
				}
			}else {
				finish();
			}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		ActivityStackManager.getInstance().pushActivity(this);
		parseResult();
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		// Timer is null in text mode. Cancelling it stops a pending timeout from showing a toast
		// or calling finish after the activity is destroyed.
		if(timer != null) {
			timer.cancel();
		}
		super.onDestroy();
		ActivityStackManager.getInstance().popActivity(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(isWebUrl) {
				if(webView.canGoBack()) {
					webView.goBack();
				}else {
					finish();
				}
			}else {
				finish();
			}
			// The back key is always consumed here, so the default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ActivityStackManager.getInstance().setContext(this);
	}
}
