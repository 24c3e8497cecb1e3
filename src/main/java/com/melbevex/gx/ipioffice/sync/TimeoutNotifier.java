/*
 * Relays timeout notices to the UI. The listener registered in the constructor reads the command
 * id from the timeout body and posts it in the shared ProgressTask. initialize keeps one instance
 * in a static field, and a later call replaces the stored instance.
 */
package com.melbevex.gx.ipioffice.sync;

import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.net.InnerTimeoutRsp;
import com.melbevex.gx.ipioffice.net.ResponseCallback;
import com.melbevex.gx.ipioffice.net.ServerSession;
import com.melbevex.txl.protocol.message.Message;

/**
 * 超时命令通知
 */
public class TimeoutNotifier extends ServerSession {

	/**
	 * Only initialize writes this field; holding the reference keeps the instance reachable.
	 */
	private static TimeoutNotifier instance = null;

	public static void initialize(MainApplication application,
			ProgressTask progressTask) {
		instance = new TimeoutNotifier(application, progressTask);
	}

	public TimeoutNotifier(MainApplication application,
			ProgressTask progressTask) {
		super(application, progressTask);
		registerHandler(Integer.valueOf(-30567), new TimeoutListener());
	}

	private class TimeoutListener implements ResponseCallback {
		@Override
		public void onResult(Object response) {
			Message message = (Message) response;
			InnerTimeoutRsp timeoutRsp = (InnerTimeoutRsp) message.getMbody();
			progressTask.setPercent(100);
			// No status is set here, so only the percent and the data change, with the data
			// holding the command id boxed as a Short.
			progressTask.setData(Short.valueOf(timeoutRsp.getCommandId()));
			application.getUIHandler().post(progressTask);
		}
	}

}
