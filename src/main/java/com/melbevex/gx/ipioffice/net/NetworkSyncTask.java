/*
 * Runs a network check and then a quick login through ServerSession, and reports the result by
 * posting the progress task to the UI thread.
 */
package com.melbevex.gx.ipioffice.net;

import android.content.Context;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.util.DialogUtils;
import com.melbevex.gx.ipioffice.util.NetworkUtil;

/**
 * 检查网络并确保快速登录的同步任务
 */
public class NetworkSyncTask extends ServerSession {

	public NetworkSyncTask(MainApplication application, ProgressTask task) {
		super(application, task);

	}

	/**
	 * 检查网络，并启动同步任务
	 */
	public boolean checkNetworkAndSync(Context context) {
		boolean ret = false;
		do {
			
			// With a null context the network check and toast are skipped and login is tried
			// anyway. A network type of -1 shows a toast and returns false without touching or
			// posting the progress task.
			if(context != null){
				int netType = NetworkUtil.getNetworkType(context);
				if (-1 == netType) {

					DialogUtils.showToastText(context, context.getString(R.string.noNetSyncTips));
					break;
				}
			}
			
			boolean synced = true;
			// Percent is 100 either way; status 1 marks a successful login and 0 a failed one.
			if (ensureQuickLogin(true)) {
				this.progressTask.setPercent(100);
				this.progressTask.setStatus(1);
			} else {
				this.progressTask.setPercent(100);
				this.progressTask.setStatus(0);
				synced = false;
			}
			
			application.getUIHandler().post(this.progressTask);
			
			ret = synced;
		} while ( false);
		
		return ret;
	}

}
