/*
 * Asks the server to set a new password for a mobile number, using a verification code and an
 * enterprise id. requestPasswordModify sends the request after ensureQuickLogin(false) succeeds,
 * and PasswordModifyCallback passes the raw reply status to the UI through ProgressTask.setCode.
 */
package com.melbevex.gx.ipioffice.sync;

import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.net.ResponseCallback;
import com.melbevex.gx.ipioffice.net.ServerSession;
import com.melbevex.txl.protocol.message.Message;
import com.melbevex.txl.protocol.message.header.MessageHeaderRsp;
import com.melbevex.txl.protocol.message.tool.PasswordModifyReq;

public class PasswordModifyRequest extends ServerSession {

	public PasswordModifyRequest(MainApplication application, ProgressTask progressTask) {
		super(application, progressTask);
		registerHandler(-32464, new PasswordModifyCallback());
	}

	public boolean requestPasswordModify(String pwd, String vcode, String mobile, long entId) {
		boolean result = false;		
		
		if (ensureQuickLogin(false)) {
			PasswordModifyReq request = new PasswordModifyReq();
			request.setMobile(mobile);
			request.setVcode(vcode);
			request.setPassword(pwd);
			request.setEntId(entId);			
			result = sendMessage((short) 304, request);			
		}
		return result;
	}
	
	class PasswordModifyCallback implements ResponseCallback {
		
		@Override
		public void onResult(Object responseMessage) {
			Message message = (Message) responseMessage;
			MessageHeaderRsp header = (MessageHeaderRsp) message.getHeader();

			// No percent or status is set here; every reply, whether it succeeds or fails, is
			// posted with just its code, and the receiver decides what it means.
			progressTask.setCode(header.getStatus());
			application.getUIHandler().post(progressTask);
		}		
	}
}
