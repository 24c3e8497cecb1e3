/*
 * Encodes and decodes a send request made of a short recipient count, that many int recipient IDs,
 * and content capped at 1000 characters. getBody_Length sizes the buffer that writeBody fills, and
 * readBody reads the same layout back.
 */
package com.melbevex.txl.protocol.message.immsg;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.Arrays;

public class ImEntSendReq extends MessageBody {
	
	private int[] recipientIDs;
	private String content;
	
	@Override
	protected int getBody_Length() {
		// The body is 2 bytes for the count, 4 bytes per recipient and the capped content length.
		// With 2 recipients that is 10 plus the content length. recipientIDs must be non-null.
		int len = 2+recipientIDs.length*4+NetBits.getUnfixedStringLen(content, 1000);
		return len;
	}
	
	
	public final String getContent() {
		return content;
	}
	public final int[] getRecipientIDs() {
		return recipientIDs;
	}
	@Override
	protected void readBody(byte[] buf) {
		OffSet offSet = new OffSet(0);
		// The short count tells getInts how many 4-byte ints to read before the content starts.
		short recipientsCount = NetBits.getShort(buf, offSet);
		this.recipientIDs = NetBits.getInts(buf, offSet, recipientsCount);
		this.content = NetBits.getString_MaxLen(buf, offSet, 1000, (byte) 0);
		
	}
	
	
	
	public final void setContent(String content) {
		this.content = content;
	}
	public final void setRecipientIDs(int[] recipientIDs) {
		this.recipientIDs = recipientIDs;
	}
	
	@Override
	public String toString() {
		return "ImEntSendReq [recipientIDs=" + Arrays.toString(recipientIDs)
				+ ", content=" + content + "]";
	}


	@Override
	protected byte[] writeBody() {
		byte[] buf = new byte[getBody_Length()];
		OffSet offSet = new OffSet(0);
		// The array length is written as a short, matching the 2 bytes budgeted in getBody_Length.
		int recipientIDsCount = this.recipientIDs.length;
		NetBits.putShort(buf, offSet, (short) recipientIDsCount);
		NetBits.putInts(buf, offSet, recipientIDs);
		NetBits.putString_MaxLen(buf, offSet, this.content, 1000, (byte) 0);
		return buf;
	}
	public ImEntSendReq() {
		super();
	}
}
