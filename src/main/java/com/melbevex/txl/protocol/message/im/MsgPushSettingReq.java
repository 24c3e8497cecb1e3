/*
 * Push-setting bean with a device token string, an int token and an int type. It declares no
 * constructor, so its implicit one calls BaseMessage's no-argument constructor.
 */
package com.melbevex.txl.protocol.message.im;

public class MsgPushSettingReq extends BaseMessage {
	private String deviceToken;
	private int token;
	private int type;

	public String getDeviceToken() {
		return deviceToken;
	}

	public int getToken() {
		return token;
	}

	public int getType() {
		return type;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public void setToken(int token) {
		this.token = token;
	}

	public void setType(int type) {
		this.type = type;
	}
}
