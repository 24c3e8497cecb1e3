/*
 * Shows a web page in a WebView whose address depends on the page type passed in the intent. For
 * type 888 it loads a phone-type URL at once. For any other type it first sends a token request
 * over the WebSocket connection. TokenReceiver then loads the URL from OfficeTextUtil.buildOaUrl
 * when the token-back broadcast arrives, or sends the request again on the token-again broadcast.
 * A loading dialog stays up until the page finishes or fails, and a 30-second timer closes the
 * activity if it is still showing. Both back controls step through WebView history before
 * finishing.
 */
package com.melbevex.gx.ipioffice.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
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
import com.melbevex.gx.ipioffice.util.FileCache;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.NetworkUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.SequenceGenerator;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.txl.protocol.message.im.GetTokenReq;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class WebActivity extends Activity implements View.OnClickListener{
	private final String TAG = WebActivity.class.getName();
	private Context context = this;
	private WebView webView;
	/**
	 * Set true by onReceivedError and reset by onPageStarted; onPageFinished reads it so a failed
	 * load keeps the WebView hidden.
	 */
	private boolean loadFailed;
	private TextView titleView;
	private String pageTitle;
	private String pageUrl;
	/**
	 * Defaults to -1 when the extra is absent; 888 selects the phone-type URL, and any other value
	 * goes to buildOaUrl.
	 */
	private int pageType;
	private TokenReceiver tokenReceiver;

	private MainApplication app;
	private WebSocketManager connection;
	private DataLoadingDialog loadingDialog;
	private Timer timer;
	
	@TargetApi(11)
	private void initViews(){
		titleView=(TextView) findViewById(R.id.tv_activity_title);
		titleView.setText(pageTitle);
		
		ImageView backBtn=(ImageView) findViewById(R.id.img_activity_left);
		backBtn.setImageResource(R.drawable.back_selector);
		backBtn.setOnClickListener(this);
		
		RelativeLayout leftLayout=(RelativeLayout) findViewById(R.id.rl_left);
		leftLayout.setOnClickListener(this);
		
		webView=(WebView) findViewById(R.id.webView);
        if (Build.VERSION.SDK_INT >= 11) {
        	// removeJavascriptInterface exists only from API 11, hence the version check.
        	webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
        webView.setDownloadListener(new DownloadHandler());

        // Not cancelable, so only a page finish, a load error or the timer can dismiss it.
        loadingDialog=new DataLoadingDialog(context, "\u8bf7\u7a0d\u5019...", false);
        loadingDialog.setCancelable(false);
		loadingDialog.show();
        
		// Give up and close the page if loading takes longer than 30 seconds
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				// Once onPageFinished has dismissed the dialog, isShowing is false and the timer
				// does nothing.
				if (loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
					// Clearing the field makes later onPageFinished and onReceivedError calls skip
					// their dismiss.
					loadingDialog = null;
					// The TimerTask runs on the Timer thread, so the toast and finish are posted
					// to the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context, "\u6253\u5f00\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
							WebActivity.this.finish();
						}
					});
				}
			}
		}, 30000L);
	}
	
	/**
	 * Used only below API 11. It replaces the WebView's private mZoomButtonsController field with
	 * a controller whose zoom controls are GONE. A missing field or any other reflection failure
	 * is only logged.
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
	
	/**
	 * Hands each download URL to whatever app handles ACTION_VIEW; if none does, the failure is
	 * logged and the download is dropped.
	 */
	private class DownloadHandler implements DownloadListener{
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent it=new Intent(Intent.ACTION_VIEW,uri);
			try {
				startActivity(it);
			} catch (ActivityNotFoundException e) {
				Logger.error(TAG, "ActivityNotFoundException:" + e);
			}
		}
	}
	
	private void readIntentExtras(){
		// app and connection are needed later by requestToken and TokenReceiver.
		app=(MainApplication) getApplication();
		connection=WebSocketManager.getInstance();
		Intent intent=getIntent();
		pageUrl=intent.getStringExtra("url");
		pageTitle=intent.getStringExtra("title");
		pageType=intent.getIntExtra("type", -1);
	}

	private void registerTokenReceiver(){
		tokenReceiver=new TokenReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.melbevex.gx.ipioffice.action_get_token_back");
		filter.addAction("com.melbevex.gx.ipioffice.action_get_token_again");
		// Unregistered in onDestroy.
		AppUtils.registerPrivateReceiver(this, tokenReceiver, filter);
	}
	
	class TokenReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The URL is rebuilt from pageType and the application state, replacing the url extra
			// read in readIntentExtras.
			if(intent.getAction().equals("com.melbevex.gx.ipioffice.action_get_token_back")){
				pageUrl=OfficeTextUtil.buildOaUrl(pageType, app);
				webView.loadUrl(pageUrl);
			}else if(intent.getAction().equals("com.melbevex.gx.ipioffice.action_get_token_again")){
				requestToken();
			}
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
        
        // The database and AppCache stores share the one directory returned by FileCache.
        String cachePath=FileCache.getInstance().getWebCachePath(context);
        webSettings.setDatabasePath(cachePath);
        webSettings.setAppCachePath(cachePath);
        
        webSettings.setAppCacheEnabled(true);// 开启H5(APPCache)缓存功能
        // 1024*1024*2 = 2,097,152 bytes.
        webSettings.setAppCacheMaxSize( 1024*1024*2);//设置缓存大小
        
		// setDisplayZoomControls needs API 11, so older versions hide the controls through
		// reflection.
		if (Build.VERSION.SDK_INT >= 11) {
			webSettings.setDisplayZoomControls(false);
		} else {
			setupZoomControls(webView);
		}

		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				if(loadingDialog!=null){
					loadingDialog.dismiss();
				}
				if(!loadFailed){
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
				// Resetting here lets a new load after an error become visible again.
				loadFailed = false;
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				if(loadingDialog!=null){
					loadingDialog.dismiss();
				}
				loadFailed = true;
				// Stays hidden until a later load finishes without error.
				webView.setVisibility(View.GONE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}

	/**
	 * The request carries command 605, the static mobile, the enterprise id and a fresh sequence
	 * id, serialized to JSON with Gson. If ensureConnected returns false nothing is sent; only the
	 * token-again broadcast sends it again.
	 */
	private void requestToken(){
		GetTokenReq sReq = new GetTokenReq();
		sReq.setCmd(605);
		sReq.setMobile(MainApplication.mobile);
		sReq.setEntId(app.getEntId());
		sReq.setSeq(SequenceGenerator.getInstance().nextId());
		if (connection.ensureConnected()) {
			connection.sendText(new Gson().toJson(sReq));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_activity_left:
		case R.id.rl_left:
			// Both controls behave like the hardware back key in onKeyDown.
			if(webView.canGoBack()){
				webView.goBack();
			}else{
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// Popped again in onDestroy.
		ActivityStackManager.getInstance().pushActivity(this);
		readIntentExtras();
		initViews();
		configureWebView();
		registerTokenReceiver();
		
		// Type 888 skips the token exchange. The brand and model are appended with "&" as
		// mobileFactory and mobileType, e.g. base + "&mobileFactory=X&mobileType=Y".
		if(pageType==888){
			System.out.println("android.os.Build.MODEL:"+android.os.Build.MODEL);
			System.out.println("android.os.Build.BRAND:"+android.os.Build.BRAND);
			webView.loadUrl(app.getPhoneTypeAdapterUrl()+"&mobileFactory="+android.os.Build.BRAND+"&mobileType="+android.os.Build.MODEL);
		}else{
			requestToken();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackManager.getInstance().popActivity(this);
		unregisterReceiver(tokenReceiver);
		if(timer!=null){
			// Cancelling stops the pending timeout from finishing an activity that is already
			// destroyed.
			timer.cancel();
		}
		if(webView!=null){
			webView.destroy();
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
            if (webView.canGoBack()) {  
            	webView.goBack();  
            } else {  
                finish();  
            }  
            return true;
        }
        // Only the back key is consumed; other keys reach the default handling.
        return super.onKeyDown(keyCode, event);
    } 
    
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume records this activity as the current context.
		ActivityStackManager.getInstance().setContext((Context) this);
	}
}
