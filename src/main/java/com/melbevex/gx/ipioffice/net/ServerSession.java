/*
 * Drives the client login over a single TcpConnection shared statically by every session.
 * ensureQuickLogin connects it and then, when asked, quickLogin builds a QuickLoginReq from stored
 * preferences, and sendLogin sends it and polls until QuickLoginHandler reports the outcome. The
 * handler and the poller communicate through shared state, namely the connection's logged-in flag
 * and the application's quick-login failure flag, not through a return value. One static lock
 * serializes logins, and other messages go out through sendMessage only once the socket is ready.
 */
package com.melbevex.gx.ipioffice.net;

import android.content.SharedPreferences;
import android.os.Build;

import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.util.AesUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.txl.protocol.message.Message;
import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.message.RespStatus;
import com.melbevex.txl.protocol.message.header.MessageHeaderReq;
import com.melbevex.txl.protocol.message.header.MessageHeaderRsp;
import com.melbevex.txl.protocol.message.login.LoginReqBase;
import com.melbevex.txl.protocol.message.login.QuickLoginReq;
import com.melbevex.txl.protocol.message.login.QuickLoginRsp;

/**
 * 处理与服务器连接的基本类
 */
public class ServerSession {

	protected MainApplication application;
	protected ProgressTask progressTask;

	/**
	 * Static, so every ServerSession instance and subclass shares it; stopSession disconnects it
	 * for all of them.
	 */
	private static TcpConnection sessionManager = TcpConnection.getInstance();

	/**
	 * Static, so only one login runs at a time across all instances. A caller that waited here
	 * then finds isSessionConnected true and returns without sending.
	 */
	private static final Object loginLock = new Object();

	public ServerSession(MainApplication application, ProgressTask progressTask) {
		this.application = application;
		// A null progress task is replaced by a default one, so subclasses such as NetworkSyncTask
		// can always call setPercent and setStatus.
		if (progressTask != null) {
			this.progressTask = progressTask;
		} else {
			this.progressTask = new DefaultProgressTask();
		}
	}

	/**
	 * Calls removeListener for cmd; registerHandler calls this before addListener for the same
	 * command.
	 */
	private void setSessionStatus(Integer cmd) {
		sessionManager.removeListener(cmd);
	}

	private class DefaultProgressTask extends ProgressTask {

	}

	/**
	 * 快速登录
	 */
	private boolean quickLogin() {
		boolean ret = false;
		do {
			if (isSessionConnected()) {
				ret = true;
				break;
			}

			// The handler is registered before the request is sent, so a fast response cannot
			// arrive before anything listens for it.
			registerHandler(-32666, new QuickLoginHandler());

			SharedPreferences prefDataVersion = application
					.getSharedPreferences("dataversin", 0);

			SharedPreferences settings = application.getSharedPreferences(
					"config", 0);

			QuickLoginReq loginReq = new QuickLoginReq();
			// Missing preferences default to 0. The stored password is decrypted, hashed to MD5
			// hex and upper-cased before it is sent.
			loginReq.setEntId(settings.getLong("enterpriseID", 0));
			loginReq.setUserId(settings.getLong("userId", 0));
			loginReq.setPassword(OfficeTextUtil.md5Hex(
					AesUtil.decrypt("KEY_PLACEHOLDER",
							settings.getString("password", null)))
					.toUpperCase());
			loginReq.setStatus(application.getTempStatus());
			loginReq.setMobileModel(Build.MODEL);
			loginReq.setClientVersion(application.getShortClientVersion());
			loginReq.setEntDeptVer(prefDataVersion.getLong(
					"entDeptDataVersion", 0));
			loginReq.setEntVer(prefDataVersion.getLong("entContactDataVersion",
					0));
			loginReq.setPersonGroupVer(prefDataVersion.getLong(
					"perGroupDataVersion", 0));
			loginReq.setPersonVer(prefDataVersion.getLong(
					"perContactDataVersion", 0));

			// sendLogin returns false when the socket is not ready, when the server rejects the
			// login, or when the wait times out.
			if (!sendLogin((short) 102, loginReq))
				break;

			ret = true;

		} while (false);

		return ret;
	}

	/**
	 * 关闭session
	 */
	public static void stopSession() {

		sessionManager.disconnect();

	}

	/**
	 * 是否已经连接
	 */
	public static boolean isSessionReady() {
		return sessionManager.isConnected();
	}

	/**
	 * 是否连接且登录成功
	 */
	public static boolean isSessionConnected() {
		return sessionManager.isLogined();
	}

	/**
	 * 注册socket回调
	 */
	public void registerHandler(Integer cmd, ResponseCallback callback) {
		setSessionStatus(cmd);
		// 注册回调handler
		sessionManager.addListener(cmd, callback);
	}

	/**
	 * 发送登录之外的消息
	 */
	public boolean sendMessage(short command, MessageBody body) {
		boolean sendStatus = true;
		if (isSessionReady()) {
			// These four commands are sent with the same fixed encrypt factor that login uses;
			// every other command uses the session's own encrypt factor.
			if (command == 305
					|| command == 303
					|| command == 310
					|| command == 304) {
				sessionManager
						.send(new Message(
								new MessageHeaderReq(command),
								body,
								8896391982563141749L));
			} else {
				sessionManager.send(new Message(
						new MessageHeaderReq(command), body,
						sessionManager.getEncryptFactor()));
			}

		} else {
			sendStatus = false;
		}
		return sendStatus;
	}

	/**
	 * 发送登录消息
	 */
	public boolean sendLogin(short command, LoginReqBase body) {
		boolean ret = true;

		synchronized (loginLock) {

			do {
				// Already logged in: ret stays true and nothing is sent.
				if (isSessionConnected()) {
					break;
				}
				if (!isSessionReady()) {
					// socket没有建立
					ret = false;
					break;
				}

				body.setClient((byte) 0);
				body.setVer((byte) 0x10);
				body.setEncryptFactor(sessionManager.getEncryptFactor());
				// The failure flag is cleared before sending, so a failure left over from an
				// earlier attempt cannot end this wait early.
				application.setQuickLoginFailed(false);
				sessionManager
						.send(new Message(
								new MessageHeaderReq(command),
								body,
								8896391982563141749L));
				// Sleeps 300 ms before each check, and success is checked first. The loop gives up
				// once count reaches 31, which is 31 × 300 = 9300 ms, about 9.3 seconds.
				int count = 0;
				while (true) {
					try {
						Thread.sleep(300);
					} catch (Exception e) {
					}
					count++;
					if (isSessionConnected()) {
						break;
					}// 登录成功
					if (application.isQuickLoginFailed()) {
						ret = false;
						break;
					}// 快速登录失败
					if (count > 30) {
						ret = false;
						break;
					}// 超时
				}

			} while (false);
		}
		return ret;
	}

	/**
	 * 确保快速登录查询完成
	 */
	public boolean ensureQuickLogin(boolean ifEnsureQuickLogin) {
		boolean ret = true;
		do {
			// Connecting comes first; with ifEnsureQuickLogin false only the connection is ensured
			// and no login is tried.
			if (!sessionManager.connect()) {
				ret = false;
				break;
			}
			if (ifEnsureQuickLogin) {
				if (!quickLogin())
					ret = false;
			}
		} while (false);

		return ret;
	}

	// 快速登录
	private class QuickLoginHandler implements ResponseCallback {

		@Override
		public void onResult(Object obj) {
			Message message = (Message) obj;
			MessageHeaderRsp headerRsp = (MessageHeaderRsp) message
					.getHeader();
			// On failure the status code and flag are stored for the application, and sendLogin's
			// polling loop sees the flag and returns false.
			if (RespStatus.isFail(headerRsp.getStatus())) {// 快速登录失败

				sessionManager.setLogined(false);
				application.setQuickLoginFailedCode(headerRsp.getStatus());
				application.setQuickLoginFailed(true);
			} else if (RespStatus.isSuccess(headerRsp.getStatus())) {// 快速登录成功
				application.setQuickLoginFailed(false);

				// Among success statuses, 3 and 4 both mark that a newer client is needed, and 4
				// also makes the update mandatory.
				if ((headerRsp.getStatus() == 4)
						|| (headerRsp.getStatus() == 3)) {
					application.setNeedUpdateNewApk(true);
					if (headerRsp.getStatus() == 4) {
						application.setMustUpdate(true);
					}
				}

				// 设置token
				QuickLoginRsp quickLoginRsp = (QuickLoginRsp) message.getMbody();

				application.setToken(quickLoginRsp.getToken());

				// ---------------------------------------------------------------------------进度条状态集合的注册与删除
				ProgressTask.flags.clear();
				SharedPreferences dataversins = application
						.getSharedPreferences("dataversin",
								0);
				SharedPreferences.Editor dataversinsEdit = dataversins.edit();

				// 企业联系人全量
				if (quickLoginRsp.getEnt_utype() == 1) {
					dataversinsEdit.putBoolean("NEED_ENT_CONTACT_FULL_SYNC_KEY",
							true);
					ProgressTask.flags.put("SYNC_ENT_CONTACT_KEY", false);
				} else {
					dataversinsEdit.putBoolean("NEED_ENT_CONTACT_FULL_SYNC_KEY",
							false);
				}

				// 企业联系人增量
				if (quickLoginRsp.getEnt_utype() == 0
						&& quickLoginRsp.getEntCount() > 0) {
					dataversinsEdit.putBoolean(
							"NEED_ENT_CONTACT_INCREMENT_SYNC_KEY", true);
					ProgressTask.flags.put("SYNC_ENT_CONTACT_KEY", false);
				} else {
					dataversinsEdit.putBoolean(
							"NEED_ENT_CONTACT_INCREMENT_SYNC_KEY", false);
				}
				// 企业部门通讯录全量
				if (quickLoginRsp.getEntDept_utype() == 1) {
					dataversinsEdit.putBoolean("NEED_ENT_DEPT_FULL_SYNC_KEY",
							true);
					ProgressTask.flags.put("SYNC_ENT_DEPTS_KEY", false);
				} else {
					dataversinsEdit.putBoolean("NEED_ENT_DEPT_FULL_SYNC_KEY",
							false);
				}
				// 企业部门通讯录增量
				if (quickLoginRsp.getEntDept_utype() == 0
						&& quickLoginRsp.getEntDeptCount() > 0) {
					dataversinsEdit.putBoolean(
							"NEED_ENT_DEPT_INCREMENT_SYNC_KEY", true);
					ProgressTask.flags.put("SYNC_ENT_DEPTS_KEY", false);
				} else {
					dataversinsEdit.putBoolean(
							"NEED_ENT_DEPT_INCREMENT_SYNC_KEY", false);
				}
				// Preferences are committed before the logged-in flag is set, so sendLogin's loop
				// only sees a successful login after the sync flags are stored.
				dataversinsEdit.commit();
				sessionManager.setLogined(true);
			}
		}

	}

}
