/*
 * Uploads the full list of phone contacts to the server as a backup and records the data version
 * the server returns. uploadPersonalContacts sends the list after ensureQuickLogin(true) succeeds,
 * and PersonalContactUploadCallback handles the reply. On success the new version is stored both
 * in the dataversin preferences and through AccountDao for the current enterprise, and then the
 * ProgressTask is posted; on failure the task is posted with status 0.
 */
package com.melbevex.gx.ipioffice.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.AccountDao;
import com.melbevex.gx.ipioffice.net.ResponseCallback;
import com.melbevex.gx.ipioffice.net.ServerSession;
import com.melbevex.txl.protocol.message.Message;
import com.melbevex.txl.protocol.message.RespStatus;
import com.melbevex.txl.protocol.message.contact.PerContactFullToSrvReq;
import com.melbevex.txl.protocol.message.contact.PerContactFullToSrvRsp;
import com.melbevex.txl.protocol.message.contact.PersonalContactFull;
import com.melbevex.txl.protocol.message.header.MessageHeaderRsp;

import java.util.List;

/**
 * 上传手机联系人备份到服务器
 * 
 *
 */
public class PersonalContactUploadRequest extends ServerSession {

	public PersonalContactUploadRequest(MainApplication application, ProgressTask progressTask) {
		super(application, progressTask);
		registerHandler(-32547, new PersonalContactUploadCallback());
	}

	public boolean uploadPersonalContacts(List<PersonalContactFull> perList) {
		boolean result = false;		
		if (ensureQuickLogin(true)) {
			PerContactFullToSrvReq request = new PerContactFullToSrvReq();
			request.setPersonalContactList(perList);
			result = sendMessage((short) 221, request);
		}
		return result;
	}
	
	private class PersonalContactUploadCallback implements ResponseCallback {

		@Override
		public void onResult(Object responseMessage) {
			Message message = (Message) responseMessage;
			MessageHeaderRsp header = (MessageHeaderRsp) message.getHeader();

			if (RespStatus.isFail(header.getStatus())) { //失败
				progressTask.setPercent(100);
				progressTask.setStatus(0);
				application.getUIHandler().post(progressTask);
			} else {
				// Statuses that are neither fail nor success post nothing, so the UI gets no
				// completion for them.
				if (RespStatus.isSuccess(header.getStatus())) {
					PerContactFullToSrvRsp response = (PerContactFullToSrvRsp) message.getMbody();
					SharedPreferences verPreferences = application.getSharedPreferences("dataversin",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = verPreferences.edit();
					// LoginRequest reads this key as the personal contact version on a quick
					// login, so the version from this upload is what the next login reports.
					editor.putLong("perContactDataVersion", response.getDataVersion());
					editor.commit();
					AccountDao accountDao = new AccountDao(application.getApplicationContext());
					accountDao.updatePerContactDataVer(application.getEntId(), response.getDataVersion());
					progressTask.setPercent(100);
					progressTask.setStatus(1);
					application.getUIHandler().post(progressTask);
				}
			}
		}		
	}
}
