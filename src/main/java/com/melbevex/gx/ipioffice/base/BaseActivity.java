package com.melbevex.gx.ipioffice.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.activity.NexusActivity;
import com.melbevex.gx.ipioffice.constants.AppConfig;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;

/**
 * Base for the app's screens. Each instance is pushed onto ActivityStackManager in onCreate and
 * popped in onDestroy, and it becomes the manager's current context on every resume.
 */
public class BaseActivity extends Activity {
	
	protected Context context;
	protected MainApplication app;
	/** Set when the safety check asked for the pattern before this screen. */
	private boolean asked;
    
	/**
	 * 显示标题文字的方法
	 * @param resId 标题文字资源id
	 */
    protected void showTitle(int resId){
    	TextView tv_title = (TextView) findViewById(R.id.tv_activity_title);
		tv_title.setText(resId);
    }
    
    /**
     * Use this in place of onResume when the safety check is wanted. It calls Activity.onResume
     * itself, so calling super.onResume as well would run it twice. A check of 0 or less skips the
     * check; 1, 2 and 3 choose which reminder to show.
     */
    protected void resumeAndCheck(int check) {
		ActivityStackManager.getInstance().setContext(this);
		super.onResume();
		if (asked) {
			// Back from the pattern screen this one asked for: the right pattern opens it, leaving that screen closes it.
			asked = false;
			if (AppConfig.safetyCanceled) {
				finish();
			}
		} else if (check > 0) {
			loadSafetyConfig();
			showSafetyReminder(check);
		}
	}
    
    private void loadSafetyConfig() {
		if(app.isInBackground() || app.isLockScreen()){
			reloadSafetyAfterPause(this);
		}
	}

	/**
	 * Reloads the part locks when the last pause is 10 minutes or more ago and makes every part's check due;
	 * MainActivity asks it for its tabs, which are no BaseActivity. Returns whether it reloaded.
	 */
	public static boolean reloadSafetyAfterPause(Context context) {
			// 距上次暂停超过10分钟时重新读取安全设置
			if ((System.currentTimeMillis() - AppConfig.lastPauseTime) >= 600000L) {
				// Keys that are not stored read as false. Otherwise (a chat screen on top, not opened from the lock
				// screen) the AppConfig flags keep whatever values they already hold. Coming back makes a check due.
				AppConfig.safetyPending = true;
				AppConfig.safetyGroupPending = AppConfig.safetyOaPending = AppConfig.safetyPersonPending = true;
				SharedPreferences safetySp = context.getSharedPreferences("SHARED_SAFETY", Context.MODE_PRIVATE);
				AppConfig.safetySign = safetySp.getBoolean("SAFETY_SIGN", false);
				AppConfig.safetyGroupSign = safetySp.getBoolean("SAFETY_GROUP_SIGN", false);
				AppConfig.safetyMessageSign = safetySp.getBoolean("SAFETY_MESSAGE_SIGN", false);
				AppConfig.safetyOaSign = safetySp.getBoolean("SAFETY_OA_SIGN", false);
				AppConfig.safetyPersonSign = safetySp.getBoolean("SAFETY_PERSON_SIGN", false);
				return true;
			}
			return false;
	}

	/** Stamps the time that reloadSafetyAfterPause measures from: a screen's pause, or a tab shown. */
	public static void stampTime() {
		AppConfig.lastPauseTime = System.currentTimeMillis();
	}

	/**
	 * safetySign together with safetyPending (a check NexusActivity clears) overrides check: only the broadcast is sent and
	 * NexusActivity is not started. Check 1 needs safetyRun and sends 5. Check 2 needs
	 * safetyMessageSign and sends 6. Check 3 needs either flag and also sends 6. Any other value
	 * does nothing.
	 */
	private void showSafetyReminder(int check) {
		if (AppConfig.safetySign && AppConfig.safetyPending) {
			Intent intent = new Intent("com.melbevex.gx.ipioffice.action_show_receiver_tabhost");
			sendBroadcast(intent);
			asked = true;
		} else {
			if (check == 1) {// 提示群组提醒
				if (AppConfig.safetyGroupSign) {
					Intent intent = new Intent(this, NexusActivity.class);
					// safety_run is only added while the app is in the background or locked.
					// Otherwise NexusActivity receives only safety_sign.
					if (app.isInBackground() || app.isLockScreen()) {
						intent.putExtra("safety_run", true);
					}
					intent.putExtra("safety_sign", 5);
					startActivity(intent);
					asked = true;
				}
			} else if (check == 2) {
				if (AppConfig.safetyMessageSign) {
					Intent i = new Intent(this, NexusActivity.class);
					if (app.isInBackground() || app.isLockScreen()) {
						i.putExtra("safety_run", true);
					}
					i.putExtra("safety_sign", 6);
					startActivity(i);
					asked = true;
				}
			} else if(check == 3) {
				if (AppConfig.safetyGroupSign || AppConfig.safetyMessageSign) {
					Intent i = new Intent(this, NexusActivity.class);
					if (app.isInBackground() || app.isLockScreen()) {
						i.putExtra("safety_run", true);
					}
					i.putExtra("safety_sign", 6);
					startActivity(i);
					asked = true;
				}
			}
		}
	}

	/**
     * 显示Toast的方法(显示时间较短)
     * @param message
     */
    protected void showShortToast(String message){
    	// context is assigned in onCreate, so none of the toast helpers may be called before it.
    	Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * 显示Toast的方法(显示时间较长)
     * @param message
     */
    protected void showLongToast(String message){
    	Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
    
    /**
     * 子线程中显示Toast
     * @param message
     */
    protected void showToastOnUiThread(final String message){
    	// Posts to the main thread, so this one may be called from any thread. showShortToast and
    	// showLongToast must run on the UI thread.
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
    }
    
    /**
     * 初始化返回按钮的方法
     */
    protected ImageView initBackButton(){
    	ImageView img_back = (ImageView) this.findViewById(R.id.img_activity_left);
    	img_back.setImageResource(R.drawable.back_selector);
    	return img_back;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// This push is paired with popActivity in onDestroy, which keeps the stack matched to the
    	// activities that are alive.
    	ActivityStackManager.getInstance().pushActivity(this);
    	this.context = this;
    	this.app = (MainApplication)getApplication();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	ActivityStackManager.getInstance().popActivity(this);
    }
    
    /** The time of the pause that resumeAndCheck measures. */
    @Override
    protected void onPause() {
    	super.onPause();
    	stampTime();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	ActivityStackManager.getInstance().setContext(this);
    }
}
