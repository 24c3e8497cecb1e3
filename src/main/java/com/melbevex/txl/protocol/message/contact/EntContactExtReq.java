/*
 * Encodes and decodes a request body carrying a list of contact ids: a 2-byte count followed by
 * one 4-byte id per entry. On the wire each id is a signed int, while callers see the ids as long
 * values. readBody widens the ints through contactIds_i, and writeBody narrows the longs back into
 * that array before writing.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class EntContactExtReq extends MessageBody {

	private long[] contactIds;
	/**
	 * Wire-form copy of contactIds, rebuilt on every read and every write.
	 */
	private int[] contactIds_i;
	private short count;

	@Override
	protected int getBody_Length() {
		// Example: 3 ids give 2 + 4 * 3 = 14 bytes.
		return 2 + 4 * count;
	}

	public long[] getContactIds() {
		return contactIds;
	}

	public short getCount() {
		return count;
	}

	@Override
	protected void readBody(byte[] bodyData) {
		short i;
		OffSet offSet = new OffSet(0);
		count = NetBits.getShort(bodyData, offSet);

		contactIds_i = new int[count];
		for (i = 0; i < count; i++) {
			contactIds_i[i] = NetBits.getInt(bodyData, offSet);
		}
		
		/**
		 * 把有符号的数组变成 无符号
		 */
		contactIds = new long[count];
		for (i = 0; i < count; i++) {
			// A stored int of -1 becomes 4294967295 here, so ids above the signed int range come
			// back positive.
			contactIds[i] = NetBits.toUnsignedLong(contactIds_i[i]);
		}
	}

	public void setContactIds(long[] contactIds) {
		this.contactIds = contactIds;
		// Lengths above 32767 wrap when cast to short, so lists must stay within that size.
		count = (short) contactIds.length;
	}
	
	public void setCount(short count) {
		this.count = count;
	}

	@Override
	public String toString() {
		short i;
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[");
		sb.append("count=").append(count).append(";");
		sb.append("(");
		for (i = 0; i < count; i++) {
			sb.append(contactIds[i]);
			
			// Skips the comma after the last id, so two ids print as (a,b).
			if (i < count - 1) {
				sb.append(",");
			}
		}
		sb.append(")");

		sb.append("]");
		return sb.toString();
	}
	
	@Override
	protected byte[] writeBody() {
		short i;
		
		//long -> int
		contactIds_i = new int[count];
		// count must not exceed contactIds.length or this loop throws; setContactIds keeps them
		// equal.
		for (i = 0; i < count; i++) {
			contactIds_i[i] = NetBits.toSignedInt(contactIds[i]);
		}
		
		byte[] data = new byte[getBody_Length()];

		OffSet offSet = new OffSet(0);
		NetBits.putShort(data, offSet, count);
		for(i = 0; i < count; i++)
		{
			NetBits.putInt(data, offSet, contactIds_i[i]);
		}

		return data;
	}

	

}
