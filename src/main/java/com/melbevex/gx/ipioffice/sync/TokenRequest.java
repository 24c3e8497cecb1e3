/*
 * Obtains a single sign-on token for the saved mobile number and enterprise and stores it on the
 * application. quickLogin sends the request once ensureQuickLogin(true) passes. The listener
 * registered in the constructor stores the token on success, and in either outcome it posts the
 * shared ProgressTask at 100 percent with status 1 or 0.
 */
package com.melbevex.gx.ipioffice.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.net.ResponseCallback;
import com.melbevex.gx.ipioffice.net.ServerSession;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.txl.protocol.message.Message;
import com.melbevex.txl.protocol.message.RespStatus;
import com.melbevex.txl.protocol.message.header.MessageHeaderRsp;
import com.melbevex.txl.protocol.message.login.GetTokenReq;
import com.melbevex.txl.protocol.message.login.GetTokenRsp;

/**
 * Token
 */
public class TokenRequest extends ServerSession {
	public TokenRequest(MainApplication application, ProgressTask progressTask) {
		super(application, progressTask);
		registerHandler(Integer.valueOf(-32168), new TokenListener());
	}

	private class TokenListener implements ResponseCallback {
		@Override
		public void onResult(Object response) {
			Message msg = (Message) response;
			MessageHeaderRsp header = (MessageHeaderRsp) msg.getHeader();
			// On failure the previously stored token is left in place.
			if (RespStatus.isFail(header.getStatus())) {
				progressTask.setPercent(100);
				progressTask.setStatus(0);
				application.getUIHandler().post(progressTask);
			} else {
				GetTokenRsp body = (GetTokenRsp) msg.getMbody();
				// The token is stored before the task is posted, so UI code run by the task
				// already sees the new value.
				application.setSSOToken(body.getToken());
				Logger.debug("TokenInfoManager", "获取token返回：" + body);
				progressTask.setPercent(100);
				progressTask.setStatus(1);
				application.getUIHandler().post(progressTask);
			}
		}
	}

	/**
	 * Sends the token request, returning true only if ensureQuickLogin(true) passed and
	 * sendMessage reported success.
	 */
	public boolean quickLogin() {
		boolean sent = false;
		if (ensureQuickLogin(true)) {
			SharedPreferences sp = application.getSharedPreferences("config", Context.MODE_PRIVATE);
			// An empty string stands in when no mobile number is saved; pickPhoneNumber is called
			// with the same fixed seed that the server URL request uses.
			String mobile = sp.getString("mobile", "");
			GetTokenReq getTokenReq = new GetTokenReq();
			getTokenReq.setMobile(OfficeTextUtil.pickPhoneNumber(
					"KEY_PLACEHOLDER", mobile));
			getTokenReq.setEntId(application.getEntId());
			sent = sendMessage((short) 600, getTokenReq);
		}
		return sent;
	}

}
