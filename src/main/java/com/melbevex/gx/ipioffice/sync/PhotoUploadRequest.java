/*
 * Uploads one contact's photo and reports the outcome through the shared ProgressTask. uploadPhoto
 * encodes the bytes as Base64 text and sends them once ensureQuickLogin(true) passes. The listener
 * registered in the constructor turns the response status into a task status and a numeric data
 * code, then posts the task to the UI handler.
 */
package com.melbevex.gx.ipioffice.sync;

import android.util.Base64;

import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.net.ResponseCallback;
import com.melbevex.gx.ipioffice.net.ServerSession;
import com.melbevex.txl.protocol.message.Message;
import com.melbevex.txl.protocol.message.RespStatus;
import com.melbevex.txl.protocol.message.contact.UploadPhotoReq;
import com.melbevex.txl.protocol.message.header.MessageHeaderRsp;

/**
 * 照片上传
 */
public class PhotoUploadRequest extends ServerSession {
	public PhotoUploadRequest(MainApplication application,
			ProgressTask progressTask) {
		super(application, progressTask);
		registerHandler(Integer.valueOf(-32519), new PhotoUploadListener());
	}

	private class PhotoUploadListener implements ResponseCallback {
		@Override
		public void onResult(Object response) {
			Message msg = (Message) response;
			MessageHeaderRsp header = (MessageHeaderRsp) msg.getHeader();
			// Unlike the other listeners here, this one sets no percent and treats every non-fail
			// status as success with data 0; a failure carries data 55.
			if (RespStatus.isFail(header.getStatus())) {
				progressTask.setStatus(0);
				progressTask.setData(Integer.valueOf(55));
			} else {
				progressTask.setStatus(1);
				progressTask.setData(Integer.valueOf(0));
			}
			application.getUIHandler().post(progressTask);
		}
	}

	public boolean uploadPhoto(long contactId, byte[] photo) {
		boolean sent = false;
		if (ensureQuickLogin(true)) {
			UploadPhotoReq message = new UploadPhotoReq();
			message.setContactId(contactId);
			// Base64.DEFAULT inserts a line break every 76 output characters, so the encoded text
			// of most photos contains newlines.
			message.setPhoto(Base64.encodeToString(photo, Base64.DEFAULT));
			sent = sendMessage((short) 249, message);
		}
		return sent;
	}
}
