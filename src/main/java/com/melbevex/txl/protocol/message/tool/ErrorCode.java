/*
 * Encodes one error entry as a 2-byte code followed by a description capped at 50 bytes, for use
 * as an element inside a larger message body. getData_Length sizes the buffer that writeBody
 * fills, and readBody decodes the same field order from a caller-supplied array and position.
 */
package com.melbevex.txl.protocol.message.tool;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;

public class ErrorCode implements MessageConstant, Serializable {
	private static final long serialVersionUID = 3506207938573363776L;
	private short code; // 错误代码，2字节
	private String desc; // 错误描述，50字节

	public ErrorCode() {
	}

	public ErrorCode(short code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public short getCode() {
		return code;
	}

	/**
	 * Two bytes for the short code plus what NetBits reports for desc under the 50-byte cap.
	 * writeBody allocates exactly this many bytes, so this must stay in step with the put calls
	 * there.
	 */
	public int getData_Length() {
		return NetBits.getUnfixedStringLen(desc, 50) + 2;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * Reads from the caller's OffSet rather than a fresh one, so a list decoder can pass one
	 * position through several entries in a row. The field order must mirror writeBody.
	 */
	public void readBody(byte[] vals, OffSet offset) {
		code = NetBits.getShort(vals, offset);
		desc = NetBits.getString_MaxLen(vals, offset, 50, (byte) 0);
	}

	public void setCode(short code) {
		this.code = code;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("(").append("code=").append(code).append(";").append("desc=")
				.append(desc).append(";").append(")");
		return sb.toString();
	}

	public byte[] writeBody() {
		OffSet offset = new OffSet(0);
		byte[] result = new byte[this.getData_Length()];
		NetBits.putShort(result, offset, code);
		NetBits.putString_MaxLen(result, offset, desc, 50, (byte) 0);
		return result;
	}
}
