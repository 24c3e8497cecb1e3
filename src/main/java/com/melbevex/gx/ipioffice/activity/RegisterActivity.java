/*
 * Shows a registration web page in a WebView, loaded from the "url" intent extra, under a title
 * bar with back and close controls. onCreate reads the URL, builds the views, shows a blocking
 * loading dialog with a 30-second timer, then configures the WebView and starts the load. The
 * WebViewClient callbacks share loadingDialog and loadFailed with that timer. A finished or failed
 * load dismisses the dialog, an error hides the WebView, and a dialog still showing when the timer
 * fires closes the screen. The back key and the back button behave the same way: they walk WebView
 * history only while backToWebHistory is true.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class RegisterActivity extends Activity implements View.OnClickListener {

	/**
	 * Log tag for the reflection errors reported by disableZoomControls.
	 */
	private final String tag = RegisterActivity.class.getName();

	private String url;
	private WebView webView;
	private DataLoadingDialog loadingDialog;

	/**
	 * The activity itself. It is used as the Context for the dialog, toasts, the cache path lookup
	 * and the network check.
	 */
	private Context context = this;

	/**
	 * When true, back first steps to the previous web page and finishes only once there is no
	 * history. onClick and onKeyDown both read it.
	 */
	private boolean backToWebHistory;

	/**
	 * Holds the 30-second load timeout. onDestroy cancels it so the task cannot fire after the
	 * screen is gone.
	 */
	private Timer timer;

	/**
	 * Set by onReceivedError and cleared by onPageStarted. onPageFinished reads it to decide
	 * whether the WebView may be shown again.
	 */
	private boolean loadFailed;

	/**
	 * Must run before setupWebView, because it assigns webView and loadingDialog, which
	 * setupWebView and the client callbacks use.
	 */
	@TargetApi(11)
	private void initViews() {
		ImageView leftImage = (ImageView) findViewById(R.id.img_activity_left);
		leftImage.setImageResource(R.drawable.back_selector);
		leftImage.setOnClickListener(this);

		RelativeLayout leftLayout = (RelativeLayout) findViewById(R.id.rl_left);
		leftLayout.setOnClickListener(this);

		TextView titleText = (TextView) findViewById(R.id.tv_activity_title);
		titleText.setText("用户注册");

		ImageView rightImage = (ImageView) findViewById(R.id.img_activity_right);
		rightImage.setImageResource(R.drawable.ic_close_white);
		rightImage.setOnClickListener(this);

		RelativeLayout rightLayout = (RelativeLayout) findViewById(R.id.rl_right);
		rightLayout.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webView);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// removeJavascriptInterface exists only from API 11, hence the version check. The
			// named bridge object is removed before any page loads.
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
		// Downloads are not handled inside the WebView; ExternalDownloadListener passes them to
		// another app.
		webView.setDownloadListener(new ExternalDownloadListener());

		loadingDialog = new DataLoadingDialog(context, "请稍候...", false);
		// Not cancelable, so only a finished page, a load error or the timeout closes it.
		loadingDialog.setCancelable(false);
		loadingDialog.show();

		// Give up and close the page if loading has not finished within 30 seconds
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer's background thread. The callbacks dismiss the dialog without
				// nulling it, so isShowing() is false after a normal finish and the timeout does
				// nothing.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog = null;
					// The Toast and finish() need the UI thread, so they are posted there. The
					// message reads "open failed, please retry".
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "打开失败，请重试", Toast.LENGTH_SHORT)
									.show();
							finish();
						}
					});
				}
			}
		}, 30 * 1000);
	}

	/**
	 * Pre-Honeycomb way to hide the zoom buttons. Reflection swaps WebView's private
	 * mZoomButtonsController for a controller whose zoom controls are GONE, so zooming still works
	 * without the on-screen buttons. Any reflection failure is only logged, which leaves the
	 * default controls in place.
	 */
	private void disableZoomControls(WebView webView) {
		Field mZoomButtonsController;
		try {
			mZoomButtonsController = WebView.class
					.getDeclaredField("mZoomButtonsController");
			mZoomButtonsController.setAccessible(true);
			ZoomButtonsController zoomButtonsController = new ZoomButtonsController(
					webView);
			zoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				mZoomButtonsController.set(webView, zoomButtonsController);
			} catch (IllegalArgumentException e) {
				Logger.error(tag, "IllegalArgumentException:" + e);
			} catch (IllegalAccessException e) {
				Logger.error(tag, "IllegalAccessException:" + e);
			}
		} catch (SecurityException e) {
			Logger.error(tag, "SecurityException:" + e);
		} catch (NoSuchFieldException e) {
			Logger.error(tag, "NoSuchFieldException:" + e);
		}
	}

	/**
	 * Must run before setupWebView, which passes this value to loadUrl.
	 */
	private void readUrlExtra() {
		url = getIntent().getStringExtra("url");
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void setupWebView() {
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		// One cache directory serves both the database path and the app cache path.
		String path = FileCache.getInstance().getWebCachePath(context);
		settings.setDatabasePath(path);
		settings.setAppCachePath(path);
		settings.setAppCacheEnabled(true);
		// 1024 * 1024 * 2 = 2,097,152 bytes, a 2 MiB app-cache cap.
		settings.setAppCacheMaxSize(1024 * 1024 * 2);
		// On API 11 and above a setting hides the zoom buttons. Older versions fall back to the
		// reflection in disableZoomControls.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			settings.setDisplayZoomControls(false);
		} else {
			disableZoomControls(webView);
		}
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// Restores visibility unless onReceivedError set the view to GONE for this load.
				if (!loadFailed) {
					webView.setVisibility(View.VISIBLE);
				}
				// A network type of -1 from NetworkUtil triggers the "cannot connect to the
				// server, check your network" toast after every page finish.
				int network = NetworkUtil.getNetworkType(context);
				if (network == -1) {
					Toast.makeText(context, "无法连接服务器，请检查您的网络",
							Toast.LENGTH_SHORT).show();
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap bitmap) {
				// Resets the flag for each new load, so an earlier error does not keep a later,
				// successful page hidden.
				loadFailed = false;
				super.onPageStarted(view, url, bitmap);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				loadFailed = true;
				// Hides the WebView's error page. Because loadFailed is now true, the following
				// onPageFinished leaves it hidden.
				webView.setVisibility(View.GONE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		// The load starts only after the client is installed, so the first page's callbacks reach
		// it.
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		// The left icon and its surrounding layout share one case, so a tap on either counts as
		// back.
		switch (v.getId()) {
		case R.id.img_activity_left:
		case R.id.rl_left:
			if (backToWebHistory) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			} else {
				finish();
			}
			break;
		// Close always finishes the screen, whatever the web history.
		case R.id.img_activity_right:
		case R.id.rl_right:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Registered with ActivityStackManager here and removed again in onDestroy.
		ActivityStackManager.getInstance().pushActivity(this);
		// Order matters: the URL, then the views (webView, dialog, timer), then the settings and
		// the load.
		readUrlExtra();
		initViews();
		setupWebView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending timeout so it cannot call finish() on a destroyed activity.
		if (timer != null) {
			timer.cancel();
		}
		ActivityStackManager.getInstance().popActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (backToWebHistory) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			} else {
				finish();
			}
			// Returning true consumes the back key, so the default back handling does not also
			// finish the activity.
			return true;
		}
		// Only back is consumed here; every other key reaches the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hands this activity to ActivityStackManager as its current context each time the screen
		// comes to the front.
		ActivityStackManager.getInstance().setContext((Context) this);
	}

	/**
	 * Opens a download URL with ACTION_VIEW, so whatever app handles that URI takes over the
	 * download.
	 */
	private class ExternalDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
}
