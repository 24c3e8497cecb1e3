/*
 * Response-side header with the same two-byte status body as MessageHeaderReq: the status is read
 * from and written to body offset 0 through NetBits, the header length is reported as 16, and
 * toString extends the parent's text.
 */
package com.melbevex.txl.protocol.message.header;

import com.melbevex.txl.protocol.message.MessageHeader;
import com.melbevex.txl.protocol.util.NetBits;

public class MessageHeaderRsp extends MessageHeader {

	private short status;

	@Override
	public int getHeaderLength() {
		return 16;
	}

	public short getStatus() {
		return status;
	}

	public MessageHeaderRsp(short msgType) {
		super(msgType);
	}

	@Override
	protected void readBody(byte[] bodyBytes) {
		status = NetBits.getShort(bodyBytes, 0);
	}

	public void setStatus(short status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// Output is the parent's text followed by status=N; so it ends with a semicolon.
		StringBuilder sbBuilder = new StringBuilder();
		sbBuilder.append(super.toString());
		sbBuilder.append("status=").append(status).append(";");
		return sbBuilder.toString();

	}

	@Override
	protected byte[] writeBody() {
		byte[] bodyBytes = new byte[2];
		NetBits.putShort(bodyBytes, 0, status);
		return bodyBytes;
	}
}
