/*
 * Encodes one user status entry: a 1-byte status value, a status name in a fixed 8-byte field, and
 * a description capped at 50 bytes. getData_Length, writeBody and readBody all follow that order.
 * readBody continues from a caller-supplied position, so a list can decode entries one after
 * another.
 */
package com.melbevex.txl.protocol.message.tool;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;

public class UserStatus implements MessageConstant, Serializable {
	private static final long serialVersionUID = -393657443665021109L;
	private byte status; // 用户状态，1字节
	private String statusName; // 用户状态名称，8字节
	private String desc; // 描述，50字节

	public UserStatus() {
	}

	public UserStatus(byte status, String statusName, String desc) {
		this.status = status;
		this.statusName = statusName;
		this.desc = desc;
	}

	/**
	 * The constant 9 is the 1-byte status plus the fixed 8-byte name; only desc varies. Example:
	 * if NetBits reports 12 for desc, the entry takes 21 bytes.
	 */
	public int getData_Length() {
		return NetBits.getUnfixedStringLen(desc, 50) + 9;
	}

	public String getDesc() {
		return desc;
	}

	public byte getStatus() {
		return status;
	}

	public String getStatusName() {
		return statusName;
	}

	public void readBody(byte[] vals, OffSet offset) {
		status = NetBits.getByte(vals, offset);
		// statusName uses the fixed-width read, unlike desc, which is why getData_Length counts it
		// as a constant 8.
		statusName = NetBits.getString(vals, offset, 8);
		desc = NetBits.getString_MaxLen(vals, offset, 50, (byte) 0);
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("(").append("status=").append(status).append(";")
				.append("statusName=").append(statusName).append(";")
				.append("desc=").append(desc).append(";").append(")");
		return sb.toString();
	}

	public byte[] writeBody() {
		OffSet offset = new OffSet(0);
		byte[] result = new byte[this.getData_Length()];
		NetBits.putByte(result, offset, status);
		// Written as a fixed 8-byte field to match the 8 bytes counted in getData_Length and the
		// fixed-width read in readBody.
		NetBits.putString(result, offset, statusName, 8);
		NetBits.putString_MaxLen(result, offset, desc, 50, (byte) 0);
		return result;
	}
}
