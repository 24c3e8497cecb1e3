/*
 * Shows a full-screen splash page with the app version, then forwards the user to the guide, login
 * or main screen after a 500 ms delay. On a normal launch, onCreate first takes the application
 * object, then creates the storage directories and opens the "config" preferences, and only then
 * shows the layout and decides where to go, because navigateNext and the directory setup both
 * depend on those fields. It also starts an update check on a separate thread and loads data
 * through PrepareDataTask when it is not yet loaded. The TCP connect runs only when the guide is
 * skipped.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zentezo.strangecallssdk.StrangeCallsManager;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.net.TcpConnection;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.ViewRegistry;

import java.io.File;

/**
 * 启动页
 */
public class SplashActivity extends Activity{
	private Context context;//上下文
	private TextView versionText;//版本号
	private MainApplication app;// 唯一实例，主要是传递参数
	private SharedPreferences prefs;

	/**
	 * The context is set here so the delayed runnables can start activities through it later.
	 */
	public SplashActivity() {
		context = this;
	}

	/**
	 * 显示版本号
	 */
	private void showVersion() {
		setContentView(R.layout.splash);
		// 当前版本
		String versionName = AppUtils.loadVersionName(context, app);
		AppUtils.parseShortClientVersion(versionName,app);
		versionText = (TextView) findViewById(R.id.version);
		// For example, a version name of 2.1 is shown as "版本：V2.1beta".
		String msg = "版本：V" + versionName + "beta";
		versionText.setText(msg);
	}

	/**
	 * 若先前已登录则直接跳转到主页面，未登录或异常均转入登陆页面
	 */
	private void navigateNext() {
		// 如果本地保存为正确退出状态，则直接进入登录界面
		if (prefs.getBoolean("positiveExit", false)) {
			 // A normal previous exit always leads to the login page, with the temporary status
			 // set to 1 before the jump.
			 app.setTempStatus((short) 1);
			goToLogin();
		} else {
			// 获取用户登录手机号码
			final boolean showPass = prefs.getBoolean("savePwd", false);
			// The saved mobile defaults to an empty string, so with nothing saved the blank check
			// below sends the user to login.
			String account = OfficeTextUtil.pickPhoneNumber(
					"KEY_PLACEHOLDER", prefs.getString("mobile", ""));
			// 如果手机号合法，且用户选择记住密码，则直接进入首页
			if (OfficeTextUtil.isNotBlank(account) && showPass) {
				// 多企业且已选择企业时进入首页，否则进入登录页面
				boolean moreEnt = prefs.getBoolean("moreEnt", false);
				long contactId = prefs.getLong("contactId", 0);
				// Both conditions must hold to skip login. For example, savePwd true with moreEnt
				// false still goes to login, and so does moreEnt true with contactId 0.
				if (moreEnt && contactId != 0) {
					app.setCurrStatus(0);
					goToMain();
				} else {
					goToLogin();
				}
			} else {
				goToLogin();
			}
		}
	}

	/**
	 * 进入主页面
	 */
	private void goToMain() {
		// The Handler is created on the UI thread, so the runnable runs there after 500 ms.
		// finish() removes the splash, so Back does not return to it.
		new Handler().postDelayed(new Runnable() {
			// 使用handler的postDelayed实现延时跳转
			public void run() {
				Intent it = new Intent();
				it.putExtra("isQuickLogin", false);
				it.setClass(SplashActivity.this, MainActivity.class);
				context.startActivity(it);
				finish();
			}
		}, 500);
	}

	/**
	 * 进入登录页面
	 */
	private void goToLogin() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent();
				intent.setClass(SplashActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}, 500);
	}

	/**
	 * The guide is reached only from onCreate, while the "firstUsed" preference is still true or
	 * unset.
	 */
	private void goToGuide() {
		new Handler().postDelayed(new Runnable() {
			// 使用handler的postDelayed实现延时跳转
			public void run() {
				Intent it = new Intent();
				it.setClass(SplashActivity.this, GuideActivty.class);
				startActivity(it);
				finish();
			}
		}, 500);
	}

	/**
	 * 创建数据存储目录
	 */
	private void initStorageAndPrefs() {
		// The directories are created first. createStorageDirs writes into app, so app must
		// already be set.
		createStorageDirs();
		prefs = getSharedPreferences("config", MODE_PRIVATE);
	}

	private void createStorageDirs() {
		// 存储路径
		String strDir = null;
		// External storage is used when it is mounted. Otherwise the parent of the app's files
		// directory is used, which is the app's private data directory.
		if (isExternalStorageMounted()) {// SDCARD存在
			strDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {// SDCARD不存在, 使用内部存储
			strDir = getApplicationContext().getFilesDir().getParent();
		}
		// 用户个人数据临时存放目录
		String tmpDir = strDir +File.separator+"ipi"+File.separator+ "pics";
		String acctDir = strDir +File.separator+"ipi"+File.separator+ "business";
		String chcDir = strDir +File.separator+"ipi"+File.separator+ "coupon";
		String entDir = strDir +File.separator+"ipi"+File.separator+ "ent";
		String apkDir = strDir +File.separator+"ipi"+File.separator+ "apk";


		// Each directory is created with its parents only when it is missing, and its path is then
		// handed to app or ViewRegistry.
		File picDir = new File(tmpDir);
		if (!picDir.exists()) {
			picDir.mkdirs();
		}
		app.setTmpDir(tmpDir);

		File file = new File(acctDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		ViewRegistry.accountName = acctDir;

		File cacheDir = new File(chcDir);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		ViewRegistry.userToken = chcDir;

		File entEntryDir = new File(entDir);
		if (!entEntryDir.exists()) {
			entEntryDir.mkdirs();
		}
		ViewRegistry.deviceId = entDir;

		File apkStorageDir = new File(apkDir);
		if (!apkStorageDir.exists()) {
			apkStorageDir.mkdirs();
		}
		app.setApkDir(apkDir);
	}

	private boolean isExternalStorageMounted() {
		// Only the exact MEDIA_MOUNTED state counts, so read-only or absent storage falls back to
		// internal storage.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This has to run before setContentView, which is called later in showVersion.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
	              WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	              WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// 重复MAIN
		if (!isTaskRoot()) {
			// When another task root already exists, this instance finishes at once and skips all
			// setup, so the app does not start a second time on top of itself.
			finish();
		}else {
			app = (MainApplication) getApplication();
			// 创建文件存储目录，并取得配置文件
			initStorageAndPrefs();
			showVersion();
			//检测更新
			boolean isNeedUpdate = StrangeCallsManager.getInstance().isNeedUpdate();
			if (isNeedUpdate) {
				new Thread() {
					@Override
					public void run() {
						StrangeCallsManager.getInstance().startUpdate();
					}
				}.start();
			}
			// 数据未加载时在后台加载
			if (!app.getPerDao().isDataLoaded()) {
				new PrepareDataTask().execute();
			}
			// The default of true sends a fresh install to the guide, and in that case no
			// connection is started here.
			if (prefs.getBoolean("firstUsed", true)) {
				goToGuide();
			}else {
				// connect waits up to 10 s for the server, so it runs off the UI thread
				new Thread() {
					@Override
					public void run() {
						TcpConnection.getInstance().connect();
					}
				}.start();
				navigateNext();
			}
		}
	}

	/**
	 * 后台加载数据
	 */
	private class PrepareDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// loadData runs on the AsyncTask worker thread. onDataPrepared is an empty hook that
			// onPostExecute calls on the UI thread.
			return prepareData();
		}
		protected void onDataPrepared(Void result) {
		}
		@Override
		protected void onPostExecute(Void result) {
			onDataPrepared(result);
		}

		private Void prepareData() {
			app.getPerDao().loadData();
			return null;
		}
	}
}
