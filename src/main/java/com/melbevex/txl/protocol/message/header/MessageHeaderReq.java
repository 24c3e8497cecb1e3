/*
 * Header variant whose body is a single two-byte status. readBody takes the status from the first
 * two bytes of the given body and writeBody returns a new two-byte array holding it, both through
 * the NetBits short helpers; the header length is reported as 16.
 */
package com.melbevex.txl.protocol.message.header;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.message.MessageHeader;
import com.melbevex.txl.protocol.util.NetBits;

public class MessageHeaderReq extends MessageHeader implements MessageConstant {

	private short status;

	@Override
	public int getHeaderLength() {
		return 16;
	}

	public short getStatus() {
		return status;
	}

	public MessageHeaderReq(short msgType) {
		super(msgType);
	}

	@Override
	protected void readBody(byte[] bodyBytes) {
		// Reads from offset 0 and ignores any bytes after the first two.
		status = NetBits.getShort(bodyBytes, 0);
	}

	public void setStatus(short status) {
		this.status = status;
	}

	@Override
	protected byte[] writeBody() {
		byte[] bodyBytes = new byte[2];
		NetBits.putShort(bodyBytes, 0, status);
		return bodyBytes;
	}

}
