/*
 * Extends the media message with a msgId string capped at 30 and an int model, both placed after
 * the parent's body. readBody and writeBody each start a new cursor at the parent's computed
 * length to reach that tail.
 */
package com.melbevex.txl.protocol.message.im;

import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class ServerSendReqMediaImReq extends ServerSendMediaImReq{

	private String msgId;
	private int model;

	public int getData_Length() {
		return super.getData_Length()+NetBits.getUnfixedStringLen(msgId, 30)+4;
	}
	public int getModel() {
		return model;
	}
	
	
	public String getMsgId() {
		return msgId;
	}
	public void readBody(byte[] bytes) {
		super.readBody(bytes);
		// extra fields follow the parent's body
		OffSet offSet = new OffSet(super.getData_Length());
		this.msgId=NetBits.getString_MaxLen(bytes, offSet, 30, (byte)0x0);
		this.model=NetBits.getInt(bytes, offSet);
	}
	public void setModel(int model) {
		this.model = model;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public byte[] writeBody() {
		// The parent allocates through getData_Length, which resolves to this override, so the
		// buffer already has room for msgId and model.
		byte[] buf=super.writeBody();
		OffSet offSet = new OffSet(super.getData_Length());
		NetBits.putString_MaxLen(buf, offSet, msgId, 30, (byte)0x0);
		NetBits.putInt(buf, offSet, model);
		return buf;
	}
	public ServerSendReqMediaImReq() {
		super();
	}
	public ServerSendReqMediaImReq(int cmd) {
		super(cmd);
	}
	
}
