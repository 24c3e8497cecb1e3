/*
 * Photo download request whose body is a single 4-byte contact id. The id is kept as a long,
 * narrowed with NetBits.toSignedInt on write and widened with NetBits.toUnsignedLong on read. Only
 * ids that fit in 32 bits survive a round trip.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

/**
 * 下载头像请求
 * 
 */
public class DownPhotoReq extends MessageBody {
	private long contactId;

	@Override
	protected int getBody_Length() {
		int body_length = 0;

		// contactId
		body_length += 4;

		return body_length;
	}

	public long getContactId() {
		return contactId;
	}

	@Override
	protected void readBody(byte[] body) {
		OffSet offSet = new OffSet(0);

		contactId_i = NetBits.getInt(body, offSet);
		contactId = NetBits.toUnsignedLong(contactId_i);
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();

		buffer.append(getClass().getSimpleName() + "[");
		buffer.append("contactId=").append(contactId).append(";");
		buffer.append("]");

		return buffer.toString();
	}

	@Override
	protected byte[] writeBody() {
		contactId_i = NetBits.toSignedInt(contactId);

		byte[] body = new byte[getBody_Length()];

		OffSet offSet = new OffSet(0);

		NetBits.putInt(body, offSet, contactId_i);
		return body;
	}

	/**
	 * Scratch copy of the id as the 4-byte int that goes on or comes off the wire; each readBody
	 * and writeBody overwrites it.
	 */
	private int contactId_i;
}
