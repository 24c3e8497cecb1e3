/*
 * Extends the LoginRsp body by appending a mobile number and an MD5 password string after the
 * parent's bytes. Both readBody and writeBody handle the parent's fields first and start their own
 * offset at super.getBody_Length(), so the parent layout fixes where these two fields begin.
 */
package com.melbevex.txl.protocol.message.login;

import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

/**
 * 第三方登录接口 用于第三方登录上传手机号码和密码接口 返回的消息体类
 */
public class ThridClientsLoginResp extends LoginRsp {

	private String mobile;
	private String passwordMd5;

	@Override
	protected int getBody_Length() {
		// The mobile always takes 16 bytes, while the password's share comes from
		// NetBits.getUnfixedStringLen with a 32-byte limit. With a parent body of L bytes, the
		// total is L + 16 + that length.
		return super.getBody_Length()
				+ 16
				+ NetBits.getUnfixedStringLen(passwordMd5, 32);
	}

	@Override
	public String getMobile() {
		return mobile;
	}

	public String getPasswordMd5() {
		return passwordMd5;
	}

	@Override
	protected void readBody(byte[] data) {
		super.readBody(data);
		OffSet offSet = new OffSet(super.getBody_Length());

		this.mobile = NetBits.getString_MaxLen(data, offSet, 16, (byte) 0);
		this.passwordMd5 = NetBits.getString_MaxLen(data, offSet, 32, (byte) 0);

	}

	@Override
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPasswordMd5(String passwordMd5) {
		this.passwordMd5 = passwordMd5;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[").append("mobile=")
				.append(this.mobile).append(";");
		sb.append("passwordMd5=").append(this.passwordMd5).append(";");
		sb.append("]").append(super.toString());
		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {
		byte data[] = new byte[this.getBody_Length()];

		byte[] superBytes = super.writeBody();
		OffSet offSet = new OffSet(super.getBody_Length());
		System.arraycopy(superBytes, 0, data, 0, superBytes.length);
		NetBits.putString_MaxLen(data, offSet, this.mobile, 16, (byte) 0);
		NetBits.putString_MaxLen(data, offSet, this.passwordMd5, 32, (byte) 0);

		return data;
	}

}
