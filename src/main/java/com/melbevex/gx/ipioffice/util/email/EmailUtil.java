/*
 * Fetches mail settings and a list of known message ids from the OA server's /oa_api endpoint, and
 * keeps them in static fields that every caller shares. Those fields are then used to ask the mail
 * server for new messages. loadEmailConfig signs and posts a request, copies the emailConfigBean
 * values into the public fields and sets the application's can-get-email flag. loadMailMsgIds
 * fills msgIds from a second signed request. hasNewMail builds account and server objects from
 * whatever the two loads last stored, and passes msgIds to the receiver's count.
 */
package com.melbevex.gx.ipioffice.util.email;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.util.HttpUtil;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.SignUtil;
import com.melbevex.ipimailtool.mail.model.FolderHolder;
import com.melbevex.ipimailtool.mail.model.MailAccount;
import com.melbevex.ipimailtool.mail.model.MailConnection;
import com.melbevex.ipimailtool.mail.service.MailConnectionFactory;
import com.melbevex.ipimailtool.mail.service.MailReceiver;
import com.melbevex.ipimailtool.mail.exception.ConnectionException;
import com.melbevex.ipimailtool.mail.exception.LoginInvalidException;
import com.melbevex.ipimailtool.mail.exception.ServerDownException;
import com.melbevex.ipimailtool.mail.exception.SystemException;

public class EmailUtil {

	/**
	 * These defaults hold until loadEmailConfig gets a 200 response; after that each field holds
	 * the emailConfigBean value of its key, e.g. smtpAuth comes from smtpAuthenticated.
	 */
	public static int smtpAuth = 0;
	public static String protocol = "";
	public static int serverBackup = 0;
	public static int autoReceive = 1;
	public static String emailUser = "";
	public static String emailPassword = "";
	public static String fetchServer = "";
	public static int fetchPort = 0;
	public static String smtpServer = "";
	public static int smtpPort = 0;
	public static int intervalReceive = 5;

	private static String configSign;
	private static String mailListSign;
	/**
	 * Null until loadMailMsgIds gets a 200 response; hasNewMail passes it to countNewMails as it
	 * stands.
	 */
	private static String[] msgIds;
	private static String currentMsgId;

	public static void loadEmailConfig(String UID, long appID, String version,
			MainApplication application) {
		JSONObject returnValue = new JSONObject();
		returnValue.put("requestInter", "LoadEmailConfigInter");
		returnValue.put("channel", "ipioa_android");
		returnValue.put("token", application.getSSOToken());
		returnValue.put("eid", UID);
		returnValue.put("contactId", appID);
		returnValue.put("version", version);
		returnValue.put("source", "wap");
		try {
			// The signature covers only the seven listed keys; if signing throws, the error is
			// dropped and configSign keeps its previous value, which is null on the first call.
			configSign = SignUtil
					.signParams(returnValue,
							"requestInter,channel,token,eid,contactId,version,source",
							"YOUR_SIGN_KEY");
		} catch (JSONException e) {
		} catch (Exception e) {
		}
		// Added after signing, so sign is not itself among the signed keys.
		returnValue.put("sign", configSign);
		String params = JSON.toJSONString(returnValue);
		// 日志中不输出token
		JSONObject loggedParams = returnValue.clone();
		// Removal works on a copy, and params was already serialized, so the token still goes out
		// in the request.
		loggedParams.remove("token");
		Logger.debug("EmailUtil", "获取邮箱信息参数：" + loggedParams.toJSONString());
		String reqResult = HttpUtil.postXmlWithTokenResultCheck(
				application.getOaServerUrl() + "/oa_api",
				params, application.getSSOToken(),
				application);
		if (OfficeTextUtil.isNotBlank(reqResult)) {
			JSONObject resultObject = JSON.parseObject(reqResult);
			String resultCode = resultObject.getString("resultCode");
			// 返回结果含邮箱密码，只输出结果码
			Logger.debug("EmailUtil", "获取邮箱信息返回结果：" + resultCode);
			// Any code other than "200", or none at all, clears the can-get-email flag just as a
			// blank response does.
			if (OfficeTextUtil.isNotBlank(resultCode)
					&& "200".equals(resultCode)) {
				JSONObject configInfo = resultObject
						.getJSONObject("emailConfigBean");
				smtpServer = configInfo.getString("smtpServer");
				// getInteger gives an Integer that is unboxed into the int field, so a missing
				// numeric key throws NullPointerException here and leaves the fields set before it
				// already overwritten.
				smtpPort = configInfo.getInteger("smtpPort");
				smtpAuth = configInfo.getInteger("smtpAuthenticated");
				fetchServer = configInfo.getString("fetchServer");
				fetchPort = configInfo.getInteger("fetchPort");
				protocol = configInfo.getString("protocol");
				serverBackup = configInfo.getInteger("serverBackup");
				autoReceive = configInfo.getInteger("autoReceive");
				intervalReceive = configInfo.getInteger("intervalReceive");
				emailUser = configInfo.getString("emailUser");
				emailPassword = configInfo.getString("emailPassword");

				// Mail fetching is enabled only when user, password and both servers are
				// non-blank, both ports are non-zero and autoReceive is 0; e.g. a complete config
				// with autoReceive 1 yields false.
				if (OfficeTextUtil.isNotBlank(emailUser)
						&& OfficeTextUtil.isNotBlank(emailPassword)
						&& OfficeTextUtil.isNotBlank(fetchServer)
						&& OfficeTextUtil.isNotBlank(smtpServer)
						&& smtpPort != 0 && fetchPort != 0 && autoReceive == 0)
					application.setCanGetEmail(true);
				else
					application.setCanGetEmail(false);
			} else {
				application.setCanGetEmail(false);
			}
		} else {
			application.setCanGetEmail(false);
		}
	}

	public static boolean hasNewMail() throws SystemException,
			LoginInvalidException, ServerDownException, ConnectionException {
		boolean hasNew = false;
		MailAccount account = new MailAccount();
		account.setUserName(emailUser);
		// The stored password is Base64; it is decoded and turned into a String with the platform
		// default charset before login.
		account.setPassword(new String(Base64.decode(emailPassword.getBytes(),
				Base64.DEFAULT)));
		FolderHolder mailServerConfig = new FolderHolder();
		mailServerConfig.setFetchServer(fetchServer);
		mailServerConfig.setFetchPort(fetchPort + "");
		mailServerConfig.setFetchSecurity("");
		mailServerConfig.setProtocol(protocol);
		mailServerConfig.setSmtpSecurity("");
		// Any non-zero smtpAuth, e.g. 2, is sent as "1"; the ports likewise go as decimal strings
		// such as "993".
		mailServerConfig.setSmtpAuth(smtpAuth == 0 ? "0" : "1");
		mailServerConfig.setSmtpServer(smtpServer);
		mailServerConfig.setSmtpPort(smtpPort + "");
		MailConnection receiveMailStore = MailConnectionFactory.createConnection(mailServerConfig,
				account);
		MailReceiver receiveMailFolder = new MailReceiver(mailServerConfig, account,
				receiveMailStore);
		// open returns the receiver to use from here on, so its result replaces the local.
		receiveMailFolder = receiveMailFolder.open();
		int mailCount = receiveMailFolder.countNewMails(msgIds);
		if (mailCount > 0)
			hasNew = true;
		Logger.debug("EmailUtil", "是否有新邮件：" + hasNew);
		return hasNew;
	}

	public static void loadMailMsgIds(String UID, long appID, String version,
			MainApplication application) {
		JSONObject returnValue = new JSONObject();
		returnValue.put("requestInter", "loadHistoryMailMsgidsInter");
		returnValue.put("channel", "ipioa_android");
		returnValue.put("token", application.getSSOToken());
		returnValue.put("eid", UID);
		returnValue.put("contactId", appID);
		returnValue.put("version", version);
		returnValue.put("source", "wap");
		try {
			mailListSign = SignUtil
					.signParams(returnValue,
							"requestInter,channel,token,eid,contactId,version,source",
							"YOUR_SIGN_KEY");
		} catch (JSONException e) {
		} catch (Exception e) {
		}
		returnValue.put("sign", mailListSign);
		String params = JSON.toJSONString(returnValue);
		// 日志中不输出token
		JSONObject loggedParams = returnValue.clone();
		loggedParams.remove("token");
		Logger.debug("EmailUtil", "获取邮件列表请求参数：" + loggedParams.toJSONString());
		String reqResult = HttpUtil.postXmlWithTokenResultCheck(
				application.getOaServerUrl() + "/oa_api",
				params, application.getSSOToken(),
				application);
		// Unlike the config call, the whole response is logged here.
		Logger.debug("EmailUtil", "获取邮件列表返回结果：" + reqResult);
		if (OfficeTextUtil.isNotBlank(reqResult)) {
			JSONObject resultObject = JSON.parseObject(reqResult);
			String resultCode = resultObject.getString("resultCode");
			if (OfficeTextUtil.isNotBlank(resultCode)
					&& "200".equals(resultCode)) {
				// Expects params to be an array of objects, each with a msgid. msgIds is replaced
				// only on a 200 response; otherwise the previous list stays.
				JSONArray idList = resultObject.getJSONArray("params");
				msgIds = new String[idList.size()];
				for (int i = 0; i < idList.size(); i++) {
					JSONObject idObject = (JSONObject) idList.get(i);
					// currentMsgId ends up holding the last id in the list.
					currentMsgId = idObject.getString("msgid");
					msgIds[i] = currentMsgId;
				}
			}
		}
	}
}
