/*
 * Fetches the table of server addresses for the saved mobile number and enterprise, copies each
 * recognised entry onto the application, and persists the message server address. requestServerUrl
 * first counts calls that arrive within two minutes of a window start. Past 100 such calls, it
 * posts the accumulated call log to the message server's exception endpoint on a background
 * thread. It then skips the network if the last attempt was under 30 seconds ago and reports
 * success at once. The listener registered in the constructor parses the response and posts the
 * shared ProgressTask to the UI handler.
 */
package com.melbevex.gx.ipioffice.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.CrashHandler;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.net.ResponseCallback;
import com.melbevex.gx.ipioffice.net.ServerSession;
import com.melbevex.gx.ipioffice.util.HttpUtil;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.txl.protocol.message.Message;
import com.melbevex.txl.protocol.message.RespStatus;
import com.melbevex.txl.protocol.message.header.MessageHeaderRsp;
import com.melbevex.txl.protocol.message.login.GetServerUrlNewReq;
import com.melbevex.txl.protocol.message.login.GetServerUrlNewRsp;
import com.melbevex.txl.protocol.message.tool.Url;

import java.util.List;

/**
 * 获取服务地址请求
 */
public class ServerUrlRequest extends ServerSession {

	private SharedPreferences preferences;
	/**
	 * These counters are static, so the call-rate check spans every ServerUrlRequest instance
	 * rather than only this one.
	 */
	private static StringBuffer errorLog = new StringBuffer();
	private static long lastErrorReportTime;
	private static int errorCount;
	/**
	 * Takes the report upload's result; once it is true, the rate check is skipped for the rest of
	 * the process.
	 */
	private static boolean errorReported;

	public ServerUrlRequest(MainApplication application,
			ProgressTask progressTask) {
		super(application, progressTask);
		// The msg_ip and msg_port values saved here are read back later as the target of the error
		// report.
		preferences = application.getSharedPreferences("dataversin",
				Context.MODE_PRIVATE);
		registerHandler(Integer.valueOf(-32657), new ServerUrlListener());
	}

	private class ServerUrlListener implements ResponseCallback {

		@Override
		public void onResult(Object response) {
			GetServerUrlNewRsp getServerUrlNewRsp = null;
			Message msg = (Message) response;
			MessageHeaderRsp mheader2 = (MessageHeaderRsp) msg.getHeader();
			if (RespStatus.isFail(mheader2.getStatus())) {
				progressTask.setPercent(100);
				progressTask.setStatus(0);
				application.getUIHandler().post(progressTask);
			} else {
				getServerUrlNewRsp = (GetServerUrlNewRsp) msg.getMbody();
				Logger.error("ServiceManager", "返回的地址信息：" + getServerUrlNewRsp);
				// The message token is stored before the URL list is read, whichever keys the list
				// turns out to contain.
				application.setMsgSessionId(getServerUrlNewRsp.getMsgToken());
				List<Url> urlList = getServerUrlNewRsp.getUrlList();
				// Keys are matched exactly and case-sensitively, and unknown keys are ignored; a
				// repeated key overwrites the earlier value, so the last entry wins.
				for (int i = 0; i < urlList.size(); i++) {
					if (urlList.get(i).getKey().equals("msgServer")) {
						application.setMsgIp(urlList.get(i).getIp());
						// Integer.parseInt throws NumberFormatException on a non-numeric port,
						// which ends the loop before the preferences are saved and the task is
						// posted.
						application.setMsgPort(Integer.parseInt(urlList.get(i)
								.getPort()));
					} else if (urlList.get(i).getKey().equals("fileServer")) {
						application.setFileServerIp(urlList.get(i).getIp());
						application.setFileServerPort(Integer
								.parseInt(urlList.get(i).getPort()));
					} else if (urlList.get(i).getKey().equals("wapServer")) {
						application.setWebServerUrl(urlList.get(i).getHttpurl());
					} else if (urlList.get(i).getKey().equals("OAWEBServer")) {
						application.setOaServerUrl(urlList.get(i).getHttpurl());
					} else if (urlList.get(i).getKey().equals("fileJettyServer")) {
						application.setYunFileServerUrl(urlList.get(i)
								.getHttpurl());
					} else if (urlList.get(i).getKey().equals("userFunIds")) {
						application
								.setYunFilePermission(urlList.get(i).getHttpurl());
					} else if (urlList.get(i).getKey().equals("webRtc")) {
						// The webRtc entry packs credentials into httpurl as comma-separated text:
						// "a,b" gives username a and password b, and with "a,b,c" the c is
						// dropped.
						application.setWebRtcServerUri(urlList.get(i).getIp());
						application.setWebRtcUsername(urlList.get(i)
								.getHttpurl().split(",")[0]);
						application.setWebRtcPassword(urlList.get(i)
								.getHttpurl().split(",")[1]);
					}else if (urlList.get(i).getKey().equals("sharingPlatform")) {
						application.setProductSharePlatformUrl(urlList.get(i)
								.getHttpurl());
					}else if(urlList.get(i).getKey().equals("buyPhoneServer")){
						application.setBuyPhoneUrl(urlList.get(i).getHttpurl());
					}else if(urlList.get(i).getKey().equals("sqSpecialtyServer")){
						application.setSpecialtyUrl(urlList.get(i).getHttpurl());
					}else if(urlList.get(i).getKey().equals("shareInfo")){
						application.setShareInfo(urlList.get(i).getHttpurl());
					}else if(urlList.get(i).getKey().equals("shareInfoMore")){
						application.setShareInfoMore(urlList.get(i).getHttpurl());
					}else if(urlList.get(i).getKey().equals("msgNoticeSet")){
						application.setPhoneTypeAdapterUrl(urlList.get(i).getHttpurl());
					}
				}
				// Only the message server address is persisted, taken from the application's
				// current values, so if no msgServer entry arrived the previous address is saved
				// again.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("msg_ip", application.getMsgIp());
				editor.putString("msg_port",
						String.valueOf(application.getMsgPort()));
				// commit writes synchronously on the calling thread.
				editor.commit();
				progressTask.setPercent(100);
				progressTask.setStatus(1);
				application.getUIHandler().post(progressTask);
			}
		}

	}

	public boolean requestServerUrl(final int type) {
		boolean sent = false;
		// The rate check runs on every call, including calls that the 30-second shortcut below
		// answers without sending.
		if (!errorReported) {
			long now = System.currentTimeMillis();
			// Example: with a window started at t, a call at t+90s increments errorCount, while a
			// call at t+150s starts a new window and clears the count and the log.
			if (now - ServerUrlRequest.lastErrorReportTime < 2 * 60 * 1000) {
				ServerUrlRequest.errorCount++;
				errorLog.append("--count:" + errorCount + ",type:" + type);
				// Once errorCount exceeds 100 within one window, every further call in that window
				// starts another upload thread, until errorReported becomes true.
				if (ServerUrlRequest.errorCount > 100) {

					new Thread(new Runnable() {

						@Override
						public void run() {
							// The thread reads the last saved message server address and falls
							// back to fixed defaults when none has been saved.
							String msgip = preferences.getString("msg_ip",
									"203.0.113.10");
							String msgport = preferences.getString("msg_port",
									"8080");
							ServerUrlRequest.errorReported = HttpUtil
									.getInstance()
									.postForm(
											"http://" + msgip + ":" + msgport
													+ "/IMServer/clientException",
											"message",
											CrashHandler.getInstance()
													.buildErrorReport(
															ServerUrlRequest.errorLog
																	.toString()));
						}
					}).start();
				}
			} else {
				ServerUrlRequest.lastErrorReportTime = now;
				ServerUrlRequest.errorCount = 0;
				ServerUrlRequest.errorLog.delete(0,
						ServerUrlRequest.errorLog.length());
			}
		}

		long lastTime = application.getLastTime();
		// Within 30 seconds of the last attempt that passed ensureQuickLogin, success is posted
		// without contacting the server, so callers get status 1 and the application's current
		// addresses.
		if (System.currentTimeMillis() - lastTime < 30 * 1000) {
			progressTask.setPercent(100);
			progressTask.setStatus(1);
			application.getUIHandler().post(progressTask);
			sent = true;
		} else {
			if (ensureQuickLogin(true)) {
				// The timestamp is set before sending, so a send that fails still suppresses new
				// requests for 30 seconds.
				application.setLastTime(System.currentTimeMillis());
				String museSeed = "KEY_PLACEHOLDER";
				SharedPreferences sp = application.getSharedPreferences(
						"config", Context.MODE_PRIVATE);
				String mobile = sp.getString("mobile", "");
				GetServerUrlNewReq getServerUrlNewReq;
				getServerUrlNewReq = new GetServerUrlNewReq();
				// The stored mobile number, or an empty string if none is saved, goes through
				// pickPhoneNumber with a fixed seed before it is sent.
				getServerUrlNewReq.setMobile(OfficeTextUtil.pickPhoneNumber(
						museSeed, mobile));
				getServerUrlNewReq.setEntId(application.getEntId());
				sent = sendMessage((short) 111,
						getServerUrlNewReq);
			}
		}
		return sent;
	}

}
