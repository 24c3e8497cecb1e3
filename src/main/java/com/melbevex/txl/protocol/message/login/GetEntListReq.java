package com.melbevex.txl.protocol.message.login;

import com.melbevex.txl.protocol.message.MessageBody;

/**
 * Request 310: the enterprises a mobile number belongs to. It travels as JSON only (the MD5 of the
 * password, and type as the caller gives it), like GetEntListRsp, so the binary form is empty.
 */
public class GetEntListReq extends MessageBody {
	private String mobile;
	private String password;
	private String type;

	public String getMobile() {
		return mobile;
	}

	public String getPassword() {
		return password;
	}

	public String getType() {
		return type;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	protected int getBody_Length() {
		return 0;
	}

	@Override
	protected void readBody(byte[] data) {
	}

	@Override
	protected byte[] writeBody() {
		return new byte[0];
	}
}
