/*
 * Extends the media send request with a message id and a model number placed after the parent's
 * fields. writeBody and readBody each run the parent's logic first, then start a cursor at
 * super.getData_Length(), the end of the parent layout, and handle the two extra fields there. The
 * overridden getData_Length makes the parent's writeBody allocate room for them.
 */
package com.melbevex.txl.protocol.message.im;

import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class ClientSendReqMediaImReq extends ClientSendMediaImReq{
	private int model;
	private String msgId;
	
	public ClientSendReqMediaImReq() {
	}
	public ClientSendReqMediaImReq(int cmd){
		super(cmd);
	}
	
	/**
	 * Round-trip demo: fills every field, encodes with writeBody, then decodes the bytes back into
	 * the same object.
	 */
	public static void main(String[] args) {
		ClientSendReqMediaImReq req = new ClientSendReqMediaImReq();
		req.setCmd(101);
		req.setContent("2222222222222222222".getBytes());
		req.setConversationId("33333333333");
		req.setImgType("1");
		req.setManagerId(1000001);
		req.setModel(1);
		req.setMsgId("30000001");
		req.setRecipientIds(new String[]{"11111"});
		req.setSecond((short)11);
		req.setSeq(1);
		req.setToken(222);
		req.setType((byte)0);
		
		byte[] bytes = req.writeBody();
		req.readBody(bytes);
	}

	@Override
	public int getData_Length() {
		// Adds msgId capped at 30 plus 4 bytes for model.
		return super.getData_Length() + NetBits.getUnfixedStringLen(msgId, 30) + 4;
	}
	public int getModel() {
		return model;
	}
	public String getMsgId() {
		return msgId;
	}
	
	@Override
	public void readBody(byte[] bodyBytes) {
		super.readBody(bodyBytes);
		// super.getData_Length() is computed from the fields super.readBody has just decoded, so
		// the cursor starts right after managerId. That is why the parent must be read first.
		OffSet offset = new OffSet(super.getData_Length());
		this.msgId = NetBits.getString_MaxLen(bodyBytes, offset, 30, (byte)0);
		this.model = NetBits.getInt(bodyBytes, offset);
	}
	public void setModel(int model) {
		this.model = model;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	@Override
	public byte [] writeBody() {
		byte[] bodyBytes = super.writeBody();
		// The parent's size, not this class's, marks where the extra fields begin inside the
		// larger buffer.
		OffSet offset = new OffSet(super.getData_Length());
		NetBits.putString_MaxLen(bodyBytes, offset, msgId, 30, (byte)0);
		NetBits.putInt(bodyBytes, offset, model);
		return bodyBytes;
	}
	
}
