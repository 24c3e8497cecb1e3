/*
 * Logs in with a mobile number and password, sends the locally stored data versions, and turns the
 * server's reply into sync flags for later steps. requestLogin builds the LoginReq and sends it
 * through sendLogin once ensureQuickLogin(false) succeeds. LoginCallback marks update needs on the
 * application, clears the shared ProgressTask.flags, writes full or incremental sync flags to the
 * dataversin preferences, and then posts the task.
 */
package com.melbevex.gx.ipioffice.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.net.ResponseCallback;
import com.melbevex.gx.ipioffice.net.ServerSession;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.txl.protocol.message.Message;
import com.melbevex.txl.protocol.message.RespStatus;
import com.melbevex.txl.protocol.message.header.MessageHeaderRsp;
import com.melbevex.txl.protocol.message.login.LoginReq;
import com.melbevex.txl.protocol.message.login.LoginRsp;

public class LoginRequest extends ServerSession {
	
	public LoginRequest(MainApplication application, ProgressTask progressTask) {
		super(application, progressTask);
		registerHandler(-32655, new LoginCallback());
	}

	public boolean requestLogin(String mobile, String password, int type, long entId, boolean isQuickLogin) {
		boolean result = false;
		// This same preferences file is written by the callback below and by
		// PersonalContactUploadRequest, so the file name and key names must match exactly.
		SharedPreferences verPreferences = application.getSharedPreferences("dataversin", Context.MODE_PRIVATE);
		
		if (ensureQuickLogin(false)) {
			LoginReq request = new LoginReq();
			request.setMobile(mobile);
			request.setPassword(password);				
			request.setStatus(application.getTempStatus());			
			request.setClientVersion(application.getShortClientVersion());
			request.setMobileModel(Build.MODEL);
			
			// Stored versions are sent only on a quick login when local data was not cleared;
			// otherwise all four are 0. A missing key also yields 0.
			if (!application.isClearDataFlag() && isQuickLogin) { //本地数据没有清除
				request.setEntDeptVer(verPreferences.getLong("entDeptDataVersion", 0));
				request.setEntVer(verPreferences.getLong("entContactDataVersion", 0));
				request.setPersonGroupVer(verPreferences.getLong("perGroupDataVersion", 0));
				request.setPersonVer(verPreferences.getLong("perContactDataVersion", 0));
			} else { //本地数据已清除或非快速登录
				request.setEntDeptVer(0);
				request.setEntVer(0);
				request.setPersonGroupVer(0);
				request.setPersonVer(0);
			}			
			request.setType(String.valueOf(type));
			request.setEntId(entId);
			
			// Uses sendLogin rather than sendMessage, unlike the other requests in this package.
			result = sendLogin((short) 113, request);
		}
		return result;
	}
	
	private class LoginCallback implements ResponseCallback {

		@Override
		public void onResult(Object responseMessage) {
			Message message = (Message) responseMessage;
			MessageHeaderRsp header = (MessageHeaderRsp) message.getHeader();

			if (RespStatus.isFail(header.getStatus())) { //失败
				progressTask.setPercent(100);
				progressTask.setStatus(0);
				// On failure the raw status code becomes the task's data.
				progressTask.setData(header.getStatus());
				application.getUIHandler().post(progressTask);
			} else {
				// A status that is neither fail nor success posts nothing.
				if (RespStatus.isSuccess(header.getStatus())) {
					// Status 3 sets only the update-available flag, while 4 sets both that flag
					// and the must-update flag.
					if (header.getStatus() == 3 || header.getStatus() == 4) { //非强制或强制更新
						application.setNeedUpdateNewApk(true);
						if (header.getStatus() == 4) { //强制更新
							application.setMustUpdate(true);
						}
					}
					progressTask.setStatus(1);
					progressTask.setPercent(100);
					// The flags are cleared before the branches below put false for each sync kind
					// that is needed, so entries from an earlier login do not carry over.
					ProgressTask.flags.clear();
					
					SharedPreferences verPreferences = application.getSharedPreferences("dataversin", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = verPreferences.edit();
					LoginRsp response = (LoginRsp) message.getMbody();
					progressTask.setData(response);
					// Worked cases: ent_utype 1 gives full true and increment false; ent_utype 0
					// with entCount 5 gives full false and increment true; ent_utype 0 with count
					// 0 leaves both false. The department flags follow the same rule using the
					// EntDept fields.
					if (response.getEnt_utype() == 1) {
						editor.putBoolean("NEED_ENT_CONTACT_FULL_SYNC_KEY", true);	
						ProgressTask.flags.put("SYNC_ENT_CONTACT_KEY", false);
						Logger.debug("LoginManager", "<---------\u767b\u5f55\u8fd4\u56de\u5168\u91cf\u540c\u6b65\u96c6\u56e2\u8054\u7cfb\u4eba-------->");
					} else {
						editor.putBoolean("NEED_ENT_CONTACT_FULL_SYNC_KEY", false);
					}
					if (response.getEnt_utype() == 0 && response.getEntCount() > 0) {
						editor.putBoolean("NEED_ENT_CONTACT_INCREMENT_SYNC_KEY", true);
						ProgressTask.flags.put("SYNC_ENT_CONTACT_KEY", false);
					} else {
						editor.putBoolean("NEED_ENT_CONTACT_INCREMENT_SYNC_KEY", false);
					}
					if (response.getEntDept_utype() == 1) {
						editor.putBoolean("NEED_ENT_DEPT_FULL_SYNC_KEY", true);
						ProgressTask.flags.put("SYNC_ENT_DEPTS_KEY", false);
						Logger.debug("LoginManager", "<---------\u767b\u5f55\u8fd4\u56de\u5168\u91cf\u540c\u6b65\u96c6\u56e2\u90e8\u95e8-------->");
					} else {
						editor.putBoolean("NEED_ENT_DEPT_FULL_SYNC_KEY", false);
					}
					if (response.getEntDept_utype() == 0 && response.getEntDeptCount() > 0) {
						editor.putBoolean("NEED_ENT_DEPT_INCREMENT_SYNC_KEY", true);
						ProgressTask.flags.put("SYNC_ENT_DEPTS_KEY", false);
					} else {
						editor.putBoolean("NEED_ENT_DEPT_INCREMENT_SYNC_KEY", false);
					}
					// commit writes synchronously, so the flags are stored before the task reaches
					// the UI.
					editor.commit();
					application.getUIHandler().post(progressTask);
				}
			}
		}		
	}
}
