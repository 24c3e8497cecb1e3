/*
 * Asks the server to send a verification code to a mobile number. requestVcode sends the request
 * after ensureQuickLogin(false) succeeds and returns false otherwise. VcodeCallback forwards the
 * raw status of every reply to the UI through ProgressTask.setCode, without setting a percent or
 * status.
 */
package com.melbevex.gx.ipioffice.sync;

import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.net.ResponseCallback;
import com.melbevex.gx.ipioffice.net.ServerSession;
import com.melbevex.txl.protocol.message.Message;
import com.melbevex.txl.protocol.message.header.MessageHeaderRsp;
import com.melbevex.txl.protocol.message.tool.VcodeGetReq;

public class VcodeRequest extends ServerSession {

	public VcodeRequest(MainApplication application, ProgressTask progressTask) {
		super(application, progressTask);
		registerHandler(-32465, new VcodeCallback());
	}

	public boolean requestVcode(String mobile) {
		boolean result = false;		
		if (ensureQuickLogin(false)) {
			VcodeGetReq request = new VcodeGetReq();
			request.setMobile(mobile);			
			result = sendMessage((short) 303, request);			
		}
		return result;
	}
	
	class VcodeCallback implements ResponseCallback {
		
		@Override
		public void onResult(Object responseMessage) {
			Message message = (Message) responseMessage;
			MessageHeaderRsp header = (MessageHeaderRsp) message.getHeader();

			progressTask.setCode(header.getStatus());
			application.getUIHandler().post(progressTask);
		}		
	}
}
