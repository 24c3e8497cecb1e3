/*
 * Encodes and decodes a notice message in this order: an int msg_Id, an int senderId, a
 * 14-character sendTime, a short-counted array of int recipient IDs, and content capped at 1000.
 * getBody_Length sizes the buffer that writeBody fills, and readBody consumes the fields in the
 * same order.
 */
package com.melbevex.txl.protocol.message.immsg;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.Arrays;

public class ImEntNotityReq extends MessageBody {
	private int msg_Id;	
	private int senderId;
	private String sendTime;
	private int[] orgRecipientIDs;
	private String content;
	public ImEntNotityReq() {
		super();
	}

	@Override
	protected int getBody_Length() {
		// The sizes are 4 for msg_Id, 4 for senderId, 14 for sendTime, 2 for the count and 4 per
		// recipient, plus the capped content. With 3 recipients that is 36 plus the content
		// length. orgRecipientIDs must be non-null here.
		int len = 4+4+14+2+orgRecipientIDs.length*4+ NetBits.getUnfixedStringLen(content, 1000);
		return len;
	}

	public final String getContent() {
		return content;
	}

	
	public int getMsg_Id() {
		return msg_Id;
	}

	public final int[] getOrgRecipientIDs() {
		return orgRecipientIDs;
	}

	public final String getSendTime() {
		return sendTime;
	}

	public final int getSenderId() {
		return senderId;
	}
	protected void readBody(byte[] buf) {
		OffSet offSet = new OffSet(0);
		msg_Id=NetBits.getInt(buf, offSet);
		senderId = NetBits.getInt(buf, offSet);
		sendTime = NetBits.getString(buf, offSet, 14);
		// The recipient count is read as a short, and exactly that many 4-byte ints follow it.
		short recipientCount=NetBits.getShort(buf, offSet);
		orgRecipientIDs = NetBits.getInts(buf, offSet, recipientCount);
		content = NetBits.getString_MaxLen(buf, offSet, 1000, (byte)0);
	}

	

	public final void setContent(String content) {
		this.content = content;
	}

	
	public void setMsg_Id(int msg_Id) {
		this.msg_Id = msg_Id;
	}

	public final void setOrgRecipientIDs(int[] orgRecipientIDs) {
		this.orgRecipientIDs = orgRecipientIDs;
		
	}

	public final void setSendTime(String sendTime) {
		this.sendTime = sendTime;
		
	}

	
	public final void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	@Override
	public String toString() {
		// Arrays.toString prints a null array as "null" rather than throwing.
		return "ImEntNotityReq [msg_Id=" + msg_Id + ", senderId=" + senderId
				+ ", sendTime=" + sendTime + ", orgRecipientIDs="
				+ Arrays.toString(orgRecipientIDs) + ", content=" + content
				+ "]";
	}

	protected byte[] writeBody() {
		OffSet offSet = new OffSet(0);
		byte[] buf = new byte[getBody_Length()];
		NetBits.putInt(buf, offSet, msg_Id);
		NetBits.putInt(buf, offSet, senderId);
		NetBits.putString(buf, offSet, sendTime, 14);
		int recipientIDsCount = orgRecipientIDs.length;
		// The count is narrowed to a short to fit the 2-byte field that getBody_Length budgets.
		NetBits.putShort(buf, offSet, (short) recipientIDsCount);
		NetBits.putInts(buf, offSet, orgRecipientIDs);
		NetBits.putString_MaxLen(buf, offSet, content, 1000, (byte) 0x00);
		return buf;

	}
}
