/*
 * Opens a page on the office server in a WebView. The url extra is a relative path that onCreate
 * joins to app.getOaServerUrl() with "/", and configureWebView loads it directly with no token
 * exchange and no title. The loading dialog, the 30-second timeout and the visibility handling on
 * load errors work as in WebActivity. The close control and the back key both finish the activity
 * at once, without stepping through WebView history.
 */
package com.melbevex.gx.ipioffice.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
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
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.FileCache;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.NetworkUtil;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class WebJSCallActivity extends Activity implements View.OnClickListener{
	private final String TAG = WebJSCallActivity.class.getName();
	private Context context = this;
	private WebView webView;
	/**
	 * Set by onReceivedError and cleared by onPageStarted, so onPageFinished shows the WebView
	 * only after a load without error.
	 */
	private boolean loadFailed;
	private String pageUrl;

	private MainApplication app;
	private DataLoadingDialog loadingDialog;
	private Timer timer;
	
	@TargetApi(11)
	private void initViews(){
		ImageView backBtn=(ImageView) findViewById(R.id.img_activity_right);
		backBtn.setImageResource(R.drawable.ic_close_white);
		backBtn.setOnClickListener(this);
		
		RelativeLayout leftLayout=(RelativeLayout) findViewById(R.id.rl_right);
		leftLayout.setOnClickListener(this);
		
		webView=(WebView) findViewById(R.id.webView);
        if (Build.VERSION.SDK_INT >= 11) {
        	webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
        
        loadingDialog=new DataLoadingDialog(context, "\u8bf7\u7a0d\u5019...", false);
        loadingDialog.setCancelable(false);
		loadingDialog.show();
        
		// Give up and close the page if loading takes longer than 30 seconds
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				// The TimerTask runs on the Timer thread, so the check, dismiss, toast and finish
				// are posted to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						// This check runs on the UI thread. After onPageFinished has dismissed the
						// dialog, isShowing is false and the timeout does nothing.
						if (loadingDialog != null && loadingDialog.isShowing()){
							loadingDialog.dismiss();
							loadingDialog = null;
							Toast.makeText(context, "\u6253\u5f00\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
							WebJSCallActivity.this.finish();
						}
					}
				});
			}
		}, 30000L);
	}
	
	/**
	 * Used only below API 11. It swaps the private zoom controller field for one whose controls
	 * are GONE, and logs any reflection failure.
	 */
	private void setupZoomControls(WebView webView) {
		try {
			Field webViewField = WebView.class
					.getDeclaredField("mZoomButtonsController");
			webViewField.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
					webView);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				webViewField.set(webView, mZoomButtonsController);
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
	
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void configureWebView(){
		WebSettings webSettings=webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);// 开启localStorage支持
        webSettings.setDatabaseEnabled(true);//js 开启存储空间，保存在手机里面，磁盘空间
        
        String cachePath=FileCache.getInstance().getWebCachePath(context);
        webSettings.setDatabasePath(cachePath);
        webSettings.setAppCachePath(cachePath);
        
        webSettings.setAppCacheEnabled(true);// 开启H5(APPCache)缓存功能
        // 1024*1024*2 = 2,097,152 bytes.
        webSettings.setAppCacheMaxSize( 1024*1024*2);//设置缓存大小
        
		if (Build.VERSION.SDK_INT >= 11) {
			webSettings.setDisplayZoomControls(false);
		} else {
			setupZoomControls(webView);
		}

		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				if (loadingDialog != null) loadingDialog.dismiss();
				if (!loadFailed) {
					webView.setVisibility(View.VISIBLE);
				}
				// A toast is shown whenever NetworkUtil reports type -1, even after a successful
				// load.
				if(NetworkUtil.getNetworkType(context)==-1){
					Toast.makeText(context, "\u65e0\u6cd5\u8fde\u63a5\u670d\u52a1\u5668\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc", Toast.LENGTH_SHORT).show();
				}
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url,Bitmap favicon) {
				loadFailed = false;
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				if (loadingDialog != null) loadingDialog.dismiss();
				loadFailed = true;
				// Stays hidden until a later load finishes without error.
				webView.setVisibility(View.GONE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		
		webView.loadUrl(pageUrl);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_activity_right:
		case R.id.rl_right:
			// Both right-side controls close the page, matching the back key.
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		ActivityStackManager.getInstance().pushActivity(this);
		app=(MainApplication) getApplication();
		pageUrl=getIntent().getStringExtra("url");
		pageUrl=app.getOaServerUrl()+"/"+pageUrl;
		// initViews must run first, because configureWebView uses webView and loads pageUrl
		// immediately.
		initViews();
		configureWebView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackManager.getInstance().popActivity(this);
		if(timer!=null){
			// Stops the pending timeout from finishing an already destroyed activity.
			timer.cancel();
		}
		if(webView!=null){
			webView.destroy();
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
        	// Back closes the page without stepping through history; other keys get default
        	// handling.
        	finish();  
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    } 
    
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume records this activity as the current context.
		ActivityStackManager.getInstance().setContext((Context) this);
	}
}
