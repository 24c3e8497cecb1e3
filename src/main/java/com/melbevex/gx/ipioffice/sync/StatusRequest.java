/*
 * Turns the response registered under one fixed code into a finished ProgressTask at 100 percent,
 * with status 1 when the header status is exactly 0 and status 0 for any other value. It posts the
 * task to the UI handler and has no request-sending method of its own.
 */
package com.melbevex.gx.ipioffice.sync;

import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.net.ResponseCallback;
import com.melbevex.gx.ipioffice.net.ServerSession;
import com.melbevex.txl.protocol.message.Message;
import com.melbevex.txl.protocol.message.header.MessageHeaderRsp;

public class StatusRequest extends ServerSession {

	public StatusRequest(MainApplication application,
			ProgressTask progressTask) {
		super(application, progressTask);
		registerHandler(Integer.valueOf(-31913), new StatusListener());
	}

	class StatusListener implements ResponseCallback {

		@Override
		public void onResult(Object response) {
			Message msg = (Message) response;
			MessageHeaderRsp mheader2 = (MessageHeaderRsp) msg.getHeader();
			// Compares the raw header value against 0 instead of asking RespStatus; the else-if
			// branch then covers exactly the remaining case.
			if (mheader2.getStatus() != 0) {
				progressTask.setPercent(100);
				progressTask.setStatus(0);
				application.getUIHandler().post(progressTask);
			} else if (mheader2.getStatus() == 0) {
				progressTask.setPercent(100);
				progressTask.setStatus(1);
				application.getUIHandler().post(progressTask);

			}
		}

	}

}
