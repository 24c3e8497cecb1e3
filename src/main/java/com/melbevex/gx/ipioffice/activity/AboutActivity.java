/*
 * Shows the about screen with the running version and lets the user ask the server for a newer
 * client. A tap on the check row shows a waiting dialog and starts a background request, and its
 * result task broadcasts the update details. The activity's own receiver takes that broadcast only
 * when its url equals the one the task just recorded in checkedApkUrl, then builds the update
 * dialog. The receiver and the activity-stack entry are added in onCreate and removed in
 * onDestroy.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dialog.CheckUpdateDialog;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.sync.ClientUpdateRequest;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.FileDownloader;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.txl.protocol.message.set.ClientAutoUpdateRsp;

public class AboutActivity extends Activity implements View.OnClickListener {

	private Context context = this ;
	private MainApplication app ;
	private String apkUrl ;
	private String latestVersion ;
	private String apkSize ;
	private String distributeTime ;
	private String updateDesc ;
	private CheckUpdateDialog updateDialog ;
	private UpgradeReceiver upgradeReceiver ;
	private DataLoadingDialog checkingDialog ;
	/**
	 * Created while the activity is being built on the main thread, so runnables posted from the
	 * check thread run on the UI thread.
	 */
	private Handler handler = new Handler() ;
	/**
	 * Set by CheckUpdateTask just before it broadcasts. Until then it is null and the receiver
	 * drops every upgrade broadcast; afterwards it drops any broadcast carrying a different url.
	 */
	private String checkedApkUrl ;
	
	/** 
     * 升级信息广播接收器  
     */  
    class UpgradeReceiver extends BroadcastReceiver {  
  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction() ;  
            if(action.equals("com.melbevex.gx.ipioffice.action_upgrade_apk_about")) {  
                // A missing or mismatched url ends handling here, so no field is overwritten and
                // no dialog appears.
                if(checkedApkUrl == null || !checkedApkUrl.equals(intent.getStringExtra("url"))) {
                	return ;
                }
                apkUrl = intent.getStringExtra("url");  
				latestVersion = intent.getStringExtra("version");  
				apkSize = intent.getStringExtra("size");  
				distributeTime = intent.getStringExtra("distributeTime");  
				updateDesc = intent.getStringExtra("desc");
                // 显示升级提示  
                showUpdateDialog();
            }  
        }  
    }  
	
	private void registerUpgradeReceiver() {  
        upgradeReceiver = new UpgradeReceiver() ;   
        IntentFilter filter = new IntentFilter() ;    
        filter.addAction("com.melbevex.gx.ipioffice.action_upgrade_apk_about") ;    
        // The high priority and the private registration go together with the same action string
        // that CheckUpdateTask sends.
        filter.setPriority(10000) ; // 设置接收广播的优先级  
        AppUtils.registerPrivateReceiver(this, upgradeReceiver, filter);
    }    
	
	private void showToast(String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() ;
	}
	
	/**
	 * The show, dismiss and test methods share the instance lock, so checks on checkingDialog and
	 * changes to it don't interleave between threads. A second tap while a dialog is held reuses
	 * it rather than stacking another.
	 */
	private synchronized DataLoadingDialog showCheckingDialog(){
		if(!isCheckingDialogShowing()){
			checkingDialog = new DataLoadingDialog(context, "正在检查新版本，请稍候...", false) ;
			checkingDialog.show() ;
			checkingDialog.setCancelable(true) ;
		}
		return checkingDialog ;
	}
	
	private synchronized void dismissCheckingDialog(){
		if(isCheckingDialogShowing()){
			checkingDialog.dismiss() ;
			checkingDialog = null ;
		}
	}

	private synchronized boolean isCheckingDialogShowing(){
		// Showing means only that a reference is held; dismissCheckingDialog clears it, so a
		// dialog closed any other way still counts as showing.
		return checkingDialog != null ? true : false ;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.about_main);
		ActivityStackManager.getInstance().pushActivity(this) ;
		
		app = (MainApplication) getApplication();
		
		TextView userNameTv = (TextView) findViewById(R.id.version_info);
		userNameTv.setText("当前版本：V" + app.getVersionName() + "beta");
		
		RelativeLayout update = (RelativeLayout) findViewById(R.id.ly_about_check_version);
		update.setOnClickListener(this);
		
		ImageView leftImg = (ImageView) findViewById(R.id.img_activity_left);
        leftImg.setImageResource(R.drawable.back_selector);
        leftImg.setOnClickListener(this);
        RelativeLayout leftRl = (RelativeLayout) findViewById(R.id.rl_left);
        leftRl.setOnClickListener(this);

        TextView titleTv = (TextView) findViewById(R.id.tv_activity_title);
        titleTv.setText(getString(R.string.seting_about_desc));     
        
        RelativeLayout rlFkyj = (RelativeLayout)findViewById(R.id.ly_about_fkyj);
        rlFkyj.setOnClickListener(this);
        
        // 注册升级广播接收器     
        registerUpgradeReceiver() ;
	}
	
	private void checkVersion() {
		showCheckingDialog();
		new Thread() {
			public void run() {
				ClientUpdateRequest req = new ClientUpdateRequest(app, new CheckUpdateTask());
				// Only a failed connection is handled on this thread. On success the request ends
				// in CheckUpdateTask, which dismisses the dialog itself.
				boolean isConnected = req.quickLogin() ;
				if(!isConnected){
					handler.post(new Runnable() {
						public void run() {
							dismissCheckingDialog() ;
							showToast("连接服务器失败") ;
						}
					}) ;
				}
			}
		}.start();
	}

	private void showUpdateDialog() {
		// The dialog appears only when the application flags an optional or a mandatory update;
		// otherwise the received details are kept but nothing is shown.
		if(app.isNeedUpdateNewApk() || app.isMustUpdate()){
			StringBuffer buffer = new StringBuffer() ;
			buffer.append("版本号：").append(latestVersion).append("\n") ;
			buffer.append("版本大小：").append(apkSize).append("\n") ;
			buffer.append("发布时间：").append(distributeTime).append("\n") ;
			buffer.append("\n") ;
			// The description uses '|' as a line separator, and blank pieces are skipped. For
			// example "a||b" splits into "a", "" and "b" and adds two lines.
			String[] descArray = updateDesc.split("\\|") ;
			for(String desc : descArray){
				if(OfficeTextUtil.isNotBlank(desc)){
					buffer.append(desc).append("\n") ;
				}
			}
			// 提示框的高度随描述的行数增加
			int dialogHeight = 5 ; 
			// The height starts at 5 and grows by one per '|'. For example "fix|speed|ui" has two
			// separators, giving 7.
			for(int i = 0; i < updateDesc.length(); i ++){
				if(String.valueOf(updateDesc.charAt(i)).equals("|")){
					dialogHeight ++ ;
				}
			}
			// The third argument is true only for a mandatory update.
			if(!app.isMustUpdate()){
				updateDialog = new CheckUpdateDialog(this, buffer.toString(), false, dialogHeight) ;
			}else{
				updateDialog = new CheckUpdateDialog(this, buffer.toString(), true, dialogHeight) ;
			}
			updateDialog.show() ;
			// Made non-cancelable after show, so the dialog closes only through its two buttons.
			updateDialog.setCancelable(false) ;
			if(!app.isMustUpdate()){
				updateDialog.setListener(new CheckUpdateDialog.Listener() {
					public void onUpgrade() {
						updateDialog.dismiss() ;
						// 升级APK
						Handler path = null;
						// 开始下载文件
						FileDownloader fd = new FileDownloader(context, apkUrl, path);
						// The download is started before every tracked activity is finished.
						fd.start4() ;
						// 关闭所有界面
						ActivityStackManager.getInstance().finishAll();
					}
					public void onCancel() {
						updateDialog.dismiss() ;
					}
				}) ;
			}else{
				updateDialog.setListener(new CheckUpdateDialog.Listener() {
					public void onUpgrade() {
						updateDialog.dismiss() ;
						// 升级APK
						Handler path = null;
						// 开始下载文件
						FileDownloader fd = new FileDownloader(context, apkUrl, path);
						fd.start4() ;
						// 关闭所有界面
						ActivityStackManager.getInstance().finishAll();
					}
					// In the mandatory case a cancel ends the whole process rather than just
					// closing the dialog.
					public void onCancel() {
						updateDialog.dismiss() ;
						// 必须升级，取消即退出
						System.exit(0);
					}
				}) ;
			}
		}
	}
	
	/**
	 * Status 1 with no data means no newer version, and status 1 with data carries a
	 * ClientAutoUpdateRsp. Status 0 is an error. Any other status only dismisses the waiting
	 * dialog.
	 */
	class CheckUpdateTask extends ProgressTask {
		
		public void run(){
			dismissCheckingDialog() ;
			if(getStatus() == 1){
				if(getData() == null){
					showToast("当前已是最新版本！") ;
				}else{
					ClientAutoUpdateRsp result = (ClientAutoUpdateRsp) getData();
					// Recorded before sendBroadcast so the receiver's url check passes for this
					// result.
					checkedApkUrl = result.getUrl() ;
					Intent intent = new Intent() ;
	                intent.setAction("com.melbevex.gx.ipioffice.action_upgrade_apk_about") ;
	                intent.putExtra("url", result.getUrl()) ;
	                intent.putExtra("version", result.getVersion()) ;
	                // Size and date are formatted here, so the receiver and dialog use the strings
	                // as they arrive.
	                intent.putExtra("size", OfficeTextUtil.formatFileSize(result.getSize())) ;
	                intent.putExtra("distributeTime", OfficeTextUtil.reformatCompactDateTime(result.getDistributeTime(), "yyyy-MM-dd")) ;
	                intent.putExtra("desc", result.getDesc()) ;
	                AboutActivity.this.sendBroadcast(intent) ;
				}
			}
			if(getStatus() == 0){
				showToast("客户端升级出错") ;
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_about_check_version:
			this.checkVersion();
			break;
		case R.id.rl_left:
		// Both the back row and its icon close the screen.
		case R.id.img_activity_left:
            finish();
            break;
            
        case R.id.ly_about_fkyj:
        	Intent intent = new Intent(context, SuggestionActivity.class) ;
    		startActivity(intent);
        	break;
        	
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy(); 
		// 注销升级广播接收器  
        unregisterReceiver(upgradeReceiver);
		// Matches the push in onCreate; the receiver registered there is released just before.
		ActivityStackManager.getInstance().popActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen comes to front, so the stack manager's context follows the
		// visible activity.
		ActivityStackManager.getInstance().setContext(this) ;
	}
}
