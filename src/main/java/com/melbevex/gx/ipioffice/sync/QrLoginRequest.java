/*
 * Tells the server about a scanned PC login QR code and reports the result through the
 * ProgressTask. requestQrLogin sends the code once ensureQuickLogin(true) succeeds, and
 * QrLoginCallback, registered in the constructor, handles the reply.
 */
package com.melbevex.gx.ipioffice.sync;

import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.net.ResponseCallback;
import com.melbevex.gx.ipioffice.net.ServerSession;
import com.melbevex.txl.protocol.message.Message;
import com.melbevex.txl.protocol.message.RespStatus;
import com.melbevex.txl.protocol.message.contact.NotifyPCQRCodeLoginReq;
import com.melbevex.txl.protocol.message.header.MessageHeaderRsp;

public class QrLoginRequest extends ServerSession {

	public QrLoginRequest(MainApplication application, ProgressTask progressTask) {
		super(application, progressTask);
		registerHandler(-32656, new QrLoginCallback());
	}

	/**
	 * Sends the scanned code as type 112 under the session key, after a quick login on a new
	 * connection tells the server that key.
	 */
	public boolean requestQrLogin(String qrCode) {
		boolean result = false;		
		
		if (ensureQuickLogin(true)) {
			NotifyPCQRCodeLoginReq request = new NotifyPCQRCodeLoginReq();
			request.setQrCode(qrCode);
			result = sendMessage((short) 112, request);			
		}
		return result;
	}
	
	private class QrLoginCallback implements ResponseCallback {
		
		@Override
		public void onResult(Object responseMessage) {
			Message message = (Message) responseMessage;
			MessageHeaderRsp header = (MessageHeaderRsp) message.getHeader();

			if (RespStatus.isFail(header.getStatus())) {
				progressTask.setPercent(100);
				progressTask.setStatus(0);			
				application.getUIHandler().post(progressTask);
			} else {
				if (RespStatus.isSuccess(header.getStatus())) {
					// On success the raw status is stored on the application as the PC login
					// status before the task is posted. A status that is neither fail nor success
					// posts nothing.
					application.setPcLoginStatus(header.getStatus());
					progressTask.setPercent(100);
					progressTask.setStatus(1);								
					application.getUIHandler().post(progressTask);
				}
			}
		}
	}
}
