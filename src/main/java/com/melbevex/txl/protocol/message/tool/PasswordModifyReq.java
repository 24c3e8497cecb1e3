/*
 * Request body type for a password change. It holds an enterprise ID, a mobile number, a password
 * and a verification code, each kept in its own field and exposed through plain getters and
 * setters.
 */
package com.melbevex.txl.protocol.message.tool;

import com.melbevex.txl.protocol.message.MessageBody;

public class PasswordModifyReq extends MessageBody {
	private long entId; // 企业ID
	private String mobile; // 用户手机号
	private String password; // 用户密码
	private String vcode; // 验证码

	public static void main(String[] args) {
	}

	@Override
	protected int getBody_Length() {
		return 0;
	}

	public long getEntId() {
		return entId;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPassword() {
		return password;
	}

	public String getPasswordMD5() {
		return password;
	}

	public String getVcode() {
		return vcode;
	}

	@Override
	protected void readBody(byte[] body) {

	}

	public void setEntId(long entId) {
		this.entId = entId;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setVcode(String vcode) {
		this.vcode = vcode;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {
		return null;
	}
}
