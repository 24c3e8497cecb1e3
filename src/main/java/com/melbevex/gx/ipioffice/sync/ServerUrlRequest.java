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

	/**
	 * Error counters are static, so every instance shares one two-minute window and one report.
	 */
	private MainApplication application2;
	private SharedPreferences preferences;
	private static StringBuffer errorLog = new StringBuffer();
	private static long lastErrorReportTime;
	private static int errorCount;
	private static boolean errorReported;

	public ServerUrlRequest(MainApplication application,
			ProgressTask progressTask) {
		super(application, progressTask);
		this.application2 = application;
		preferences = application.getSharedPreferences("dataversin",
				Context.MODE_PRIVATE);
		// Responses with this id are routed to ServerUrlListener.
		registerHandler(Integer.valueOf(-32657), new ServerUrlListener());
	}

	private class ServerUrlListener implements ResponseCallback {

		@Override
		public void onResult(Object response) {
			GetServerUrlNewRsp getServerUrlNewRsp = null;
			Message msg = (Message) response;
			MessageHeaderRsp mheader2 = (MessageHeaderRsp) msg.getHeader();
			// On failure, the addresses already stored in the application are kept and status 0 is
			// posted.
			if (RespStatus.isFail(mheader2.getStatus())) {
				progressTask.setPercent(100);
				progressTask.setStatus(0);
				application2.getUIHandler().post(progressTask);
			} else {
				getServerUrlNewRsp = (GetServerUrlNewRsp) msg.getMbody();
				Logger.error("ServiceManager", "返回的地址信息：" + getServerUrlNewRsp);
				application2.setMsgSessionId(getServerUrlNewRsp.getMsgToken());
				List<Url> urlList = getServerUrlNewRsp.getUrlList();
				// Unknown keys are ignored, and a key that repeats overwrites earlier values.
				for (int i = 0; i < urlList.size(); i++) {
					if (urlList.get(i).getKey().equals("msgServer")) {
						application2.setMsgIp(urlList.get(i).getIp());
						// A port that is not a plain integer makes parseInt throw.
						application2.setMsgPort(Integer.parseInt(urlList.get(i)
								.getPort()));
					} else if (urlList.get(i).getKey().equals("fileServer")) {
						application2.setFileServerIp(urlList.get(i).getIp());
						application2.setFileServerPort(Integer
								.parseInt(urlList.get(i).getPort()));
					} else if (urlList.get(i).getKey().equals("wapServer")) {
						application2.setWebServerUrl(urlList.get(i).getHttpurl());
					} else if (urlList.get(i).getKey().equals("OAWEBServer")) {
						application2.setOaServerUrl(urlList.get(i).getHttpurl());
					} else if (urlList.get(i).getKey().equals("fileJettyServer")) {
						application2.setYunFileServerUrl(urlList.get(i)
								.getHttpurl());
					} else if (urlList.get(i).getKey().equals("userFunIds")) {
						application2
								.setYunFilePermission(urlList.get(i).getHttpurl());
					} else if (urlList.get(i).getKey().equals("webRtc")) {
						application2.setWebRtcServerUri(urlList.get(i).getIp());
						// The httpurl must hold "username,password"; without a comma,
						// split(",")[1] throws.
						application2.setWebRtcUsername(urlList.get(i)
								.getHttpurl().split(",")[0]);
						application2.setWebRtcPassword(urlList.get(i)
								.getHttpurl().split(",")[1]);
					}else if (urlList.get(i).getKey().equals("sharingPlatform")) {
						application2.setProductSharePlatformUrl(urlList.get(i)
								.getHttpurl());
					}else if(urlList.get(i).getKey().equals("buyPhoneServer")){
						application2.setBuyPhoneUrl(urlList.get(i).getHttpurl());
					}else if(urlList.get(i).getKey().equals("sqSpecialtyServer")){
						application2.setSpecialtyUrl(urlList.get(i).getHttpurl());
					}else if(urlList.get(i).getKey().equals("shareInfo")){
						application2.setShareInfo(urlList.get(i).getHttpurl());
					}else if(urlList.get(i).getKey().equals("shareInfoMore")){
						application2.setShareInfoMore(urlList.get(i).getHttpurl());
					}else if(urlList.get(i).getKey().equals("msgNoticeSet")){
						application2.setPhoneTypeAdapterUrl(urlList.get(i).getHttpurl());
					}
				}
				// The message server address is saved so a later error report can reach that
				// server.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("msg_ip", application2.getMsgIp());
				editor.putString("msg_port",
						String.valueOf(application2.getMsgPort()));
				editor.commit();
				progressTask.setPercent(100);
				progressTask.setStatus(1);
				application2.getUIHandler().post(progressTask);
			}
		}

	}

	/**
	 * Returns true when the request was sent or when the 30-second shortcut below reports success.
	 */
	public boolean requestServerUrl(final int type) {
		boolean sent = false;
		// Once a report has posted successfully, errorReported stays true and counting stops for
		// the process.
		if (!errorReported) {
			long now = System.currentTimeMillis();
			// Calls within two minutes of the window start are counted. The first call after the
			// window ends starts a new window and clears the count and log.
			if (now - ServerUrlRequest.lastErrorReportTime < 2 * 60 * 1000) {
				ServerUrlRequest.errorCount++;
				errorLog.append("--count:" + errorCount + ",type:" + type);
				// Every call past 100 in the window starts another report thread until one of them
				// sets errorReported.
				if (ServerUrlRequest.errorCount > 100) {

					new Thread(new Runnable() {

						@Override
						public void run() {
							// Falls back to these defaults until the listener has saved a server
							// address.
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

		long lastTime = application2.getLastTime();
		// A repeat within 30 seconds of the last send reports success without sending anything.
		if (System.currentTimeMillis() - lastTime < 30 * 1000) {
			progressTask.setPercent(100);
			progressTask.setStatus(1);
			application2.getUIHandler().post(progressTask);
			sent = true;
		} else {
			if (ensureQuickLogin(true)) {
				// The timestamp is set before sending, so a failed send still blocks retries for
				// 30 seconds.
				application2.setLastTime(System.currentTimeMillis());
				String museSeed = "KEY_PLACEHOLDER";
				SharedPreferences sp = application2.getSharedPreferences(
						"config", Context.MODE_PRIVATE);
				String mobile = sp.getString("mobile", "");
				GetServerUrlNewReq getServerUrlNewReq;
				getServerUrlNewReq = new GetServerUrlNewReq();
				getServerUrlNewReq.setMobile(OfficeTextUtil.pickPhoneNumber(
						museSeed, mobile));
				getServerUrlNewReq.setEntId(application2.getEntId());
				sent = sendMessage((short) 111,
						getServerUrlNewReq);
			}
		}
		return sent;
	}

}
