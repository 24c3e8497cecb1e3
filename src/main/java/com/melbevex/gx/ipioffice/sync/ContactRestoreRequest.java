/*
 * Asks the server to restore the personal contact backup taken at a given time, and reports the
 * outcome to the UI through the shared ProgressTask. restoreContacts builds the request and sends
 * it only after ensureQuickLogin(true) returns true. The reply arrives later on the callback
 * registered in the constructor, which fills in the task and posts it to the UI handler.
 */
package com.melbevex.gx.ipioffice.sync;

import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.net.ResponseCallback;
import com.melbevex.gx.ipioffice.net.ServerSession;
import com.melbevex.txl.protocol.message.Message;
import com.melbevex.txl.protocol.message.RespStatus;
import com.melbevex.txl.protocol.message.contact.PerRestoreContactReq;
import com.melbevex.txl.protocol.message.contact.PerRestoreContactRsp;
import com.melbevex.txl.protocol.message.header.MessageHeaderRsp;

public class ContactRestoreRequest extends ServerSession {

	public ContactRestoreRequest(MainApplication application, ProgressTask progressTask) {
		super(application, progressTask);
		// Replies carrying this code are routed to ContactRestoreCallback, which reports through
		// the task passed to the constructor.
		registerHandler(-32538, new ContactRestoreCallback());
	}

	/**
	 * The createTime string is passed through unchanged as the backup time; returns false without
	 * sending when ensureQuickLogin fails.
	 */
	public boolean restoreContacts(String createTime) {
		boolean result = false;		
		if (ensureQuickLogin(true)) {
			PerRestoreContactReq request = new PerRestoreContactReq();
			request.setBackupTime(createTime);
			request.setMode((byte) 0);
			result = sendMessage((short) 230, request);
		}
		return result;
	}
	
	class ContactRestoreCallback implements ResponseCallback {
		
		@Override
		public void onResult(Object responseMessage) {
			Message message = (Message) responseMessage;
			MessageHeaderRsp header = (MessageHeaderRsp) message.getHeader();

			if (RespStatus.isFail(header.getStatus())) {
				progressTask.setPercent(100);
				progressTask.setStatus(0);
				application.getUIHandler().post(progressTask);
			} else {
				// Statuses 0 and 1 both report status 1, but only status 1 attaches the response
				// body as the task's data. Any other non-failing status posts nothing.
				if (header.getStatus() == 0) { //开始恢复通讯录
					progressTask.setPercent(100);
					progressTask.setStatus(1);
					application.getUIHandler().post(progressTask);
				}
				
				if (header.getStatus() == 1) { //恢复联系人成功
					PerRestoreContactRsp response = (PerRestoreContactRsp) message.getMbody();
					progressTask.setData(response);
					progressTask.setPercent(100);
					progressTask.setStatus(1);
					application.getUIHandler().post(progressTask);
				}						
			}
		}		
	}
}
