/*
 * Request body asking for a verification code, where the whole body is the mobile number as a
 * fixed 16-byte string. getBody_Length's constant sizes the array that writeBody fills, and
 * readBody reads the same 16 bytes from position 0.
 */
package com.melbevex.txl.protocol.message.tool;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class VcodeGetReq extends MessageBody {
	private long entId; // 企业ID
	private String mobile;

	/**
	 * Sixteen bytes for the fixed-width mobile field. Widening that field means changing this,
	 * readBody and writeBody together.
	 */
	protected int getBody_Length() {
		return 16;
	}

	public long getEntId() {
		return entId;
	}

	public String getMobile() {
		return mobile;
	}

	protected void readBody(byte[] body) {
		OffSet offset = new OffSet(0);
		mobile = NetBits.getString(body, offset, 16);
	}

	public void setEntId(long entId) {
		this.entId = entId;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[").append("mobile=")
				.append(mobile).append(";");
		sb.append("]");
		return sb.toString();
	}

	protected byte[] writeBody() {
		byte[] result = new byte[this.getBody_Length()];
		OffSet offset = new OffSet(0);
		NetBits.putString(result, offset, mobile, 16);
		return result;
	}
}
