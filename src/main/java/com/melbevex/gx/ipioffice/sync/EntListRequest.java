/*
 * Fetches the enterprises available to a mobile number and password, and hands that list to the UI
 * through the ProgressTask. requestEntList sends the request once ensureQuickLogin(false) returns
 * true, and EntListCallback, registered in the constructor, receives the reply later. On failure
 * the task is posted with status 0 and no data; otherwise it carries the server's EntInfo list.
 */
package com.melbevex.gx.ipioffice.sync;

import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.net.ResponseCallback;
import com.melbevex.gx.ipioffice.net.ServerSession;
import com.melbevex.txl.protocol.message.Message;
import com.melbevex.txl.protocol.message.RespStatus;
import com.melbevex.txl.protocol.message.header.MessageHeaderRsp;
import com.melbevex.txl.protocol.message.login.GetEntListReq;
import com.melbevex.txl.protocol.message.login.GetEntListRsp;
import com.melbevex.txl.protocol.message.tool.EntInfo;

import java.util.List;

/**
 * 获取企业列表
 *
 */
public class EntListRequest extends ServerSession {
	
	private String label;

	public EntListRequest(MainApplication application, ProgressTask progressTask, String label) {
		super(application, progressTask);
		this.label = label;
		registerHandler(-32458, new EntListCallback());
	}

	/**
	 * Returns false without sending when ensureQuickLogin fails; the isAll string is passed
	 * through unchanged as the request type.
	 */
	public boolean requestEntList(String mobile, String password, String isAll) {
		boolean result = false;		
		
		if (ensureQuickLogin(false)) {
			GetEntListReq request = new GetEntListReq();
			request.setMobile(mobile);
			request.setPassword(password);
			request.setType(isAll);			
			result = sendMessage((short) 310, request);			
		}
		return result;
	}
	
	private class EntListCallback implements ResponseCallback {

		@Override
		public void onResult(Object responseMessage) {
			Message message = (Message) responseMessage;
			MessageHeaderRsp header = (MessageHeaderRsp) message.getHeader();

			if (RespStatus.isFail(header.getStatus())) { //失败
				progressTask.setPercent(100);
				progressTask.setStatus(0);
				application.getUIHandler().post(progressTask);
			} else {
				// Any status that RespStatus.isFail rejects counts as success here, with no
				// separate isSuccess check, and the body is then read as a GetEntListRsp.
				progressTask.setStatus(1);
				progressTask.setPercent(100);				
				GetEntListRsp response = (GetEntListRsp) message.getMbody();
				List<EntInfo> entList =  response.getEntInfoList();
				progressTask.setData(entList);
				application.getUIHandler().post(progressTask);
			}
		}
		
	}
}
