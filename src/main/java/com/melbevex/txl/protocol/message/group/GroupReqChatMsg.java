/*
 * Extends the chat message with a msgId and a model int, which are appended after every base
 * field. id stays in memory only.
 */
package com.melbevex.txl.protocol.message.group;

import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class GroupReqChatMsg extends GroupChatMsg {
	private String msgId;
	private int model;
	private Object id; // not transferred

	/**
	 * Adds the msgId length with limit 30 and 4 bytes for model.
	 */
	public int getData_Length() {
		return super.getData_Length()
		+ NetBits.getUnfixedStringLen(msgId, 30)
		+ 4;
	}

	public Object getId() {
		return id;
	}
	
	public int getModel() {
		return model;
	}

	public String getMsgId() {
		return msgId;
	}

	public void readBody(byte[] b, OffSet offS) {
		super.readBody(b, offS);
		msgId = NetBits.getString_MaxLen(b, offS, 30,
				(byte) 0);
		model = NetBits.getInt(b, offS);
	}

	public void setId(Object id) {
		this.id = id;
	}
	
	public void setModel(int model) {
		this.model = model;		
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	/**
	 * super.writeBody sizes its buffer with this overridden getData_Length, so there is already
	 * room for the extra fields. They are written starting where the base fields end.
	 */
	public byte[] writeBody() {
		byte[] b = super.writeBody();
		// continue right after the base message fields
		OffSet offS = new OffSet(super.getData_Length());
		NetBits.putString_MaxLen(b, offS, msgId, 30,
				(byte) 0);
		NetBits.putInt(b, offS, model);
		return b;
	}

}
