/*
 * Request body holding a single error code. writeBody emits it as a 2-byte short at position 0 and
 * readBody reads it back from the same place, so the body length is the constant 2.
 */
package com.melbevex.txl.protocol.message.tool;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class ErrorCodeReq extends MessageBody {
	private short code;

	/**
	 * Must equal the bytes that writeBody puts; a wider code field would need this value raised to
	 * match.
	 */
	protected int getBody_Length() {
		return 2;
	}

	public short getCode() {
		return code;
	}

	protected void readBody(byte[] body) {
		OffSet offset = new OffSet(0);
		code = NetBits.getShort(body, offset);
	}

	public void setCode(short code) {
		this.code = code;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[").append("code=")
				.append(code).append(";");
		sb.append("]");
		return sb.toString();
	}

	protected byte[] writeBody() {
		byte[] result = new byte[this.getBody_Length()];
		OffSet offset = new OffSet(0);
		NetBits.putShort(result, offset, code);
		return result;
	}

}
