/*
 * One offline chat message as it sits inside a larger offline-message body, not a standalone
 * message body. readBody parses from a caller-supplied OffSet and leaves it just past this
 * message, so several messages can be read back to back. The layout is id, sender, 14-character
 * send time, a short recipient count, that many ints, then the content string limited to 1000.
 * getData_Length sizes writeBody's array and lets the container sum its entries.
 */
package com.melbevex.txl.protocol.message.offline;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 接收离线聊天消息的body
 * 
 */
public class ImEntOffLineMsg implements MessageConstant, Serializable  {

	private static final long serialVersionUID = 7341070521139779472L;

	private int msg_Id;// 消息id
	private int senderId;// 发送者contactId
	private String sendTime;// 发送时间：YYYYMMDDhhmmss
	private int[] orgRecipientIDs;// 统一ID，接收者的seq
	private String content;// 聊天内容
	
	public ImEntOffLineMsg() {
	}

	ImEntOffLineMsg(int msg_Id, int senderId, String sendTime,
			int[] orgRecipientIDs, String content) {		
		super();
		this.msg_Id = msg_Id;
		this.senderId = senderId;
		this.sendTime = sendTime;
		this.orgRecipientIDs = orgRecipientIDs;
		this.content = content;
	}

	public final String getContent() {
		return this.content;
	}

	public int getData_Length(){
		// The fixed part is 4 (msg_Id) + 4 (senderId) + 14 (sendTime) + 2 (recipient count) + 4
		// per recipient; with 3 recipients that is 24 + 12 = 36 before the content.
		// orgRecipientIDs must be non-null here because its length is read.
		int len =4+4+14+2+orgRecipientIDs.length*4;
		//内容
		len+= NetBits.getUnfixedStringLen(this.content, 1000);
		
		return len;
	}
	public int getMsg_Id() {
		return this.msg_Id;
	}

	public final int[] getOrgRecipientIDs() {
		return this.orgRecipientIDs;
	}

	public final String getSendTime() {
		return this.sendTime;
	}

	public final int getSenderId() {
		return this.senderId;
	}

	public void readBody(byte[] bodyData, OffSet offset) {
		this.msg_Id = NetBits.getInt(bodyData, offset);
		this.senderId = NetBits.getInt(bodyData, offset);
		this.sendTime = NetBits.getString(bodyData, offset, 14);
		// The count read here decides how many ints follow, so it must be read before getInts.
		short orgRecipient = NetBits.getShort(bodyData, offset);		
		this.orgRecipientIDs = NetBits.getInts(bodyData, offset, orgRecipient);
		this.content = NetBits.getString_MaxLen(bodyData, offset, 1000, (byte)0);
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
		return "ImEntOffLineMsg [msg_Id=" + msg_Id + ", senderId=" + senderId
				+ ", sendTime=" + sendTime + ", orgRecipientIDs="
				+ Arrays.toString(orgRecipientIDs) + ", content=" + content
				+ "]";
	}

	protected byte[] writeBody(){
		OffSet offset = new OffSet(0);
		byte data[] = new byte[getData_Length()];
		NetBits.putInt(data, offset, this.msg_Id);
		NetBits.putInt(data, offset, this.senderId);
		NetBits.putString(data, offset, this.sendTime, 14);
		// The count is written as a short, matching the two bytes counted in getData_Length and
		// the getShort in readBody.
		NetBits.putShort(data, offset, (short)this.orgRecipientIDs.length);
		NetBits.putInts(data, offset, this.orgRecipientIDs);
		NetBits.putString_MaxLen(data, offset, this.content, 1000, (byte)0);
		return data;
	}
}
