/*
 * Asks the server whether a newer client build exists and reports the answer through the shared
 * ProgressTask, which is posted to the UI handler. The constructor registers the response listener
 * under a fixed code, and quickLogin then builds and sends the request once ensureQuickLogin
 * succeeds. The listener fills in the task's percent, status and data and records the update flags
 * on the application, so the UI reads the result from the task rather than from a return value.
 */
package com.melbevex.gx.ipioffice.sync;

import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.net.ResponseCallback;
import com.melbevex.gx.ipioffice.net.ServerSession;
import com.melbevex.txl.protocol.message.Message;
import com.melbevex.txl.protocol.message.RespStatus;
import com.melbevex.txl.protocol.message.header.MessageHeaderRsp;
import com.melbevex.txl.protocol.message.set.ClientAutoUpdateReq;
import com.melbevex.txl.protocol.message.set.ClientAutoUpdateRsp;

/**
 * 客户端自动升级
 */
public class ClientUpdateRequest extends ServerSession{
	public ClientUpdateRequest(MainApplication application, ProgressTask progressTask) {
		super(application, progressTask);
		registerHandler(Integer.valueOf(-32463), new ClientUpdateListener());
	}

	private class ClientUpdateListener implements ResponseCallback {
		@Override
		public void onResult(Object response) {
			Message message = (Message) response;
			MessageHeaderRsp header = (MessageHeaderRsp)message.getHeader();
			// A failed status posts status 0 at 100 percent and leaves the data and the
			// application's update flags unchanged.
			if(RespStatus.isFail(header.getStatus())){
				progressTask.setPercent(100);
				progressTask.setStatus(0);
				application.getUIHandler().post(progressTask);
			}else if(RespStatus.isSuccess(header.getStatus())){
				// 3: a newer version is available, 4: the update is mandatory
				if(header.getStatus() == 3 || header.getStatus() == 4){
					ClientAutoUpdateRsp respMessage = (ClientAutoUpdateRsp) message.getMbody();
					progressTask.setData(respMessage);
					// Both flags are written each time, so status 3 sets need-update true and
					// must-update false, and status 4 sets the reverse.
					application.setNeedUpdateNewApk(header.getStatus() == 3);
					application.setMustUpdate(header.getStatus() == 4);
				}else{
					// Any other success status means no update is offered; null data tells the UI
					// this case apart from an offer, since status is 1 either way.
					progressTask.setData(null);
				}
				progressTask.setPercent(100);
				progressTask.setStatus(1);
				application.getUIHandler().post(progressTask);
			}
		}
	}

	/**
	 * Returns true only if ensureQuickLogin(false) passed and sendMessage reported success.
	 */
	public boolean quickLogin() {
		boolean sent = false;
		if (ensureQuickLogin(false)) {
			ClientAutoUpdateReq message = new ClientAutoUpdateReq();
			message.setClientType((byte) 0);
			message.setClientVersion(application.getShortClientVersion());
			sent = sendMessage((short) 305, message);
		}
		return sent;
	}

}
