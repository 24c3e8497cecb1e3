/*
 * Broadcast body for a contact's online status: a contact id and a status byte, 5 bytes in all.
 * The id is kept as a long for callers but travels as a 4-byte int, so contactIdInt holds the wire
 * form and is converted through NetBits on each read and write.
 */
package com.melbevex.txl.protocol.message.notice;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

/**
 * 广播好友的在线状态信息 notice 的消息体
 */
public class StatusChangeNoticeReq extends MessageBody {

	private long contactId;
	private int contactIdInt;
	private byte status;

	@Override
	protected int getBody_Length() {
		// 4 bytes for the int form of the contact id plus 1 for status, not 8 for the long field.
		return 4 + 1;
	}

	public long getContactId() {
		return contactId;
	}

	public byte getStatus() {
		return status;
	}

	@Override
	protected void readBody(byte[] data) {
		OffSet offSet = new OffSet(0);

		this.contactIdInt = NetBits.getInt(data, offSet);
		this.status = NetBits.getByte(data, offSet);

		this.contactId = NetBits.toUnsignedLong(this.contactIdInt);
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append(this.getClass().getSimpleName() + "[")
				.append("contactId=").append(this.contactId).append(";")
				.append("status=").append(this.status).append(";");
		sb.append("]");

		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {
		// Converting before allocating and writing ensures the int written below reflects the
		// current contactId, not a value left over from an earlier read.
		this.contactIdInt = NetBits.toSignedInt(this.contactId);
		byte data[] = new byte[this.getBody_Length()];
		OffSet offSet = new OffSet(0);

		NetBits.putInt(data, offSet, this.contactIdInt);
		NetBits.putByte(data, offSet, this.status);

		return data;
	}

}
