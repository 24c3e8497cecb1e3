/*
 * Polls the server in the background for new work-circle activity and new mail. When either is
 * found, it sets a flag on MainApplication and broadcasts refresh intents. Callers set app and
 * eid, then start3 launches a PollingThread that loops until stopped becomes true. While an SSO
 * token is present, the thread runs both checks, each shielded from the other's RuntimeException,
 * then sleeps for interval; without a token it retries after five seconds. app must be set before
 * start3, because the loop calls it immediately.
 */
package com.melbevex.gx.ipioffice.util;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.util.email.EmailUtil;
import com.melbevex.ipimailtool.mail.exception.ConnectionException;
import com.melbevex.ipimailtool.mail.exception.LoginInvalidException;
import com.melbevex.ipimailtool.mail.exception.ServerDownException;
import com.melbevex.ipimailtool.mail.exception.SystemException;

/**
 * 工作圈动态提醒机制:每五分钟请求一次服务端获取是否有新动态
 * (and the mailbox: whether it holds mail the OA has not received, EmailUtil)
 */
public class WorkCircleRemindPoller {
	private final String logTag = WorkCircleRemindPoller.class.getName();
	
	private final String channel = "ipioa_android";
	
	private static WorkCircleRemindPoller instance = new WorkCircleRemindPoller();
	//轮询间隔时间（毫秒）
	private long interval = 5 * 60 * 1000;
	/**
	 * volatile, so a setStopped call from another thread is seen by the loop. The loop checks the
	 * flag only between iterations, so a stop can wait out a full five-minute sleep.
	 */
	private volatile boolean stopped = false;
	//与服务器网络访问的身份识别标识
	private String sign;
	/**
	 * Sent as the form's eid field and passed to the mail lookups; set through setEid.
	 */
	private String eid;
	
	private MainApplication app;
	
	private WorkCircleRemindPoller() {
		super();
	}

	public static WorkCircleRemindPoller getInstance() {
		return instance;
	}
	
	/**
	 * 查询服务端,是否有新动态,有则发广播
	 */
	private void checkNewDynamics() {
		JSONObject form = new JSONObject();
		form.put("requestInter", "colleagueRemindInter");
		form.put("channel", channel);
		form.put("eid", eid);
		form.put("contactId", MainApplication.contactId);
		
		// 按规则生成签名key
		try {
			// The signed names match the four keys put above. sign is added only afterwards, so it
			// is not part of its own source. If signing throws, the field keeps its previous
			// value, which is null on the first run.
			sign = SignUtil.signParams(form, "requestInter,channel,eid,contactId","SIGN_KEY_PLACEHOLDER");
		} catch (JSONException e) {
			Logger.error(logTag, "JSONException:" + e);
		} catch (Exception e) {
			Logger.error(logTag, "Exception:" + e);
		}
		form.put("sign", sign);

		String para = JSON.toJSONString(form);
		String baseUrl = app.getOaServerUrl() + "/oa_api";

		String returnValue = HttpUtil.postXml(baseUrl, para);
		Logger.debug(logTag, "查询工作圈动态返回结果："+returnValue);
		
		// Only resultCode "200" with data.existNew "1" counts as new activity. A reply without a
		// data object throws a NullPointerException, which the polling loop's RuntimeException
		// catch logs.
		if(OfficeTextUtil.isNotBlank(returnValue)) {
			JSONObject rvJson = JSON.parseObject(returnValue);
			String resultCode = rvJson.getString("resultCode");
			if (OfficeTextUtil.isNotBlank(resultCode) && "200".equals(resultCode)) {
				JSONObject data = rvJson.getJSONObject("data");
				String existNew = data.getString("existNew");
				if (OfficeTextUtil.isNotBlank(existNew) && "1".equals(existNew)) {
				    // The flag is set first, so it is already true when either broadcast is
				    // delivered.
				    app.setHasUpdate(true);// 设置标记
					app.sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_flush_work_msg_for_main"));// 发通知，提醒工作频道更新数据
                    Intent intent = new Intent();
                    intent.setAction("com.melbevex.gx.ipioffice.action_flush_img_tip_for_gzlist");
                    app.sendBroadcast(intent);
				} 
			} 
		} 
	}
	
	/**
	 * 查询邮箱是否有新邮件,有则发广播: the mailbox settings and the ids of the mail the OA
	 * already has, then the inbox. A failure is logged with the mail library's exception.
	 */
	private void checkNewMail() {
		String version = app.getVersionName();
		// The mail settings are reloaded on every cycle. When app reports that mail cannot be
		// fetched, the id list and the inbox check are skipped.
		EmailUtil.loadEmailConfig(eid, MainApplication.contactId, version, app);
		if (!app.isCanGetEmail()) {
			return;
		}
		EmailUtil.loadMailMsgIds(eid, MainApplication.contactId, version, app);
		try {
			if (EmailUtil.hasNewMail()) {
				app.setHasNewEmail(true);
				app.sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_flush_work_msg_for_main"));
				app.sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_flush_img_tip_for_email"));
			}
		} catch (LoginInvalidException e) {
			Logger.error(logTag, "LoginInvalidException:" + e);
		} catch (ServerDownException e) {
			Logger.error(logTag, "ServerDownException:" + e);
		} catch (ConnectionException e) {
			Logger.error(logTag, "ConnectionException:" + e);
		} catch (SystemException e) {
			Logger.error(logTag, "SystemException:" + e);
		}
	}

	public void setApp(MainApplication app) {
		this.app = app;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}
    /**
     * 工作圈动态轮询，请求服务端判断是否有工作圈动态信息
     */
    public void start3() {
        // Each call starts another thread. Two calls give two loops sharing this singleton's
        // fields and the same stopped flag.
        new PollingThread().start();
    }
    /**
     * 工作圈动态轮询线程体
     */
    private class PollingThread extends Thread {
        @Override
        public void run() {
            while (!stopped) {
                // The token is checked on every iteration, so polling pauses while the token is
                // blank and resumes once it is set.
                if (OfficeTextUtil.isNotBlank(app.getSSOToken())) {
                    try {
                        // Each check has its own try, so a failure in the work-circle query still
                        // lets the mail check run in the same cycle.
                        checkNewDynamics();// 判断工作圈是否有新动态
                    } catch (RuntimeException e) {
                        Logger.error(logTag, "RuntimeException:" + e);
                    }
                    try {
                        checkNewMail();// 判断邮箱是否有新邮件
                    } catch (RuntimeException e) {
                        Logger.error(logTag, "RuntimeException:" + e);
                    }
                    try {
                        // An interrupt only ends this sleep early; the loop continues unless
                        // stopped is true.
                        sleep(interval);
                    } catch (InterruptedException e) {
                    }
                } else {
                    try {
                        sleep(5000);// 没有获取到token，5秒后重试
                    } catch (InterruptedException e) {
                    }
                }
            }

        }

    }

}
