/*
 * Offline message record that appends a msgId of up to 30 bytes and an int model after the fields
 * ServerOfflineIm encodes.
 */
package com.melbevex.txl.protocol.message.im;

import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class ServerReqOfflineIm extends ServerOfflineIm{
	private String msgId;
	private int model;
	
	@Override
	public int getData_Length() {
		int size = super.getData_Length();
		size += NetBits.getUnfixedStringLen(msgId,30);
		size += 4;
		return size;
	}
	
	public int getModel() {
		return model;
	}
	
	public String getMsgId() {
		return msgId;
	}

	@Override
	public void readBody(byte[] body, OffSet offset) {
		// The base fields must be read first, since the extra fields follow them on the same
		// OffSet.
		super.readBody(body, offset);
		msgId = NetBits.getString_MaxLen(body, offset, 30, (byte) 0);
		model = NetBits.getInt(body, offset);
	}
	
	public void setModel(int model) {
		this.model = model;
	}
	
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	
	@Override
	public byte[] writeBody() {
		// super.writeBody sizes its array through the overridden getData_Length, so it already has
		// room for the extras; writing resumes at the end of the base portion.
		byte[] body = super.writeBody();
		OffSet offset = new OffSet(super.getData_Length());
		NetBits.putString_MaxLen(body, offset, msgId, 30, (byte) 0);
		NetBits.putInt(body, offset, model);
		return body;
	}
	
	
}
