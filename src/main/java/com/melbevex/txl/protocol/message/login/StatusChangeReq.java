/*
 * Carries one user status byte as the whole message body, read from and written to offset 0 of a
 * one-byte array.
 */
package com.melbevex.txl.protocol.message.login;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class StatusChangeReq extends MessageBody {

	private byte userStatus;

	@Override
	protected int getBody_Length() {
		// One byte for userStatus. writeBody allocates exactly this many bytes, so any field added
		// to the body must also be counted here.
		return 1;
	}

	public byte getUserStatus() {
		return userStatus;
	}

	@Override
	protected void readBody(byte[] data) {
		OffSet offSet = new OffSet(0);
		this.userStatus = NetBits.getByte(data, offSet);
	}

	public void setUserStatus(byte userStatus) {
		this.userStatus = userStatus;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[").append("userStatus=")
				.append(this.userStatus).append(";");
		sb.append("]");
		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {
		byte data[] = new byte[this.getBody_Length()];
		OffSet offSet = new OffSet(0);
		NetBits.putByte(data, offSet, this.userStatus);
		return data;
	}
}
