/*
 * Encodes and decodes one offline message as a flat byte record with NetBits, in this order: seq,
 * type, senderId, a 12-byte sendTime, a recipient count, each recipient id, imgType, second, a
 * content length and the content bytes. getData_Length sizes the record from idCount and count,
 * which only the setters and readBody keep in step with the arrays, so writeBody needs both arrays
 * set through setters. readBody advances a caller's OffSet, so records can be decoded back to
 * back.
 */
package com.melbevex.txl.protocol.message.im;

import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class ServerOfflineIm {
	private byte[] content;
	private int count;
	private short idCount;
	private String imgType;
	private String[] recipientIds;
	private short second;
	private String sendTime;
	private int senderId;
	private int seq;
	private byte type;

	public byte[] getContent() {
		return content;
	}

	public int getData_Length() {
		// Fixed part: seq 4 + type 1 + senderId 4 + sendTime 12 + idCount 2 = 23; the caps 20 and
		// 5 must match the ones used by the writes.
		int size = 23;
		for(int i = 0; i < idCount; i++){
			size += NetBits.getUnfixedStringLen(recipientIds[i],20);
		}
		size += NetBits.getUnfixedStringLen(imgType,5);
		// second 2 + count 4 + the content; e.g. no recipients and 10 content bytes give 23 +
		// imgType length + 16.
		size += 2 + 4 + count;
		return size;
	}

	public String getImgType() {
		return imgType;
	}

	public String[] getRecipientIds() {
		return recipientIds;
	}

	public short getSecond() {
		return second;
	}

	public String getSendTime() {
		return sendTime;
	}

	public int getSenderId() {
		return senderId;
	}

	public int getSeq() {
		return seq;
	}

	public byte getType() {
		return type;
	}

	public void readBody(byte[] body, OffSet offset) {
		seq = NetBits.getInt(body, offset);
		type = NetBits.getByte(body, offset);
		senderId = NetBits.getInt(body, offset);
		sendTime = NetBits.getString(body, offset, 12);
		idCount = NetBits.getShort(body, offset);
		// Refuses a negative count from the wire before allocating.
		if (idCount < 0) {
			throw new IllegalArgumentException("invalid recipient count: " + idCount);
		}
		recipientIds = new String[idCount];
		for(int i = 0; i < idCount; i++){
			recipientIds[i] = NetBits.getString_MaxLen(body, offset, 20, (byte) 0);
		}
		imgType = NetBits.getString_MaxLen(body, offset, 5, (byte) 0);
		second = NetBits.getShort(body, offset);
		count = NetBits.getInt(body, offset);
		// Bounds the content length by the buffer size before allocating.
		if (count < 0 || count > body.length) {
			throw new IllegalArgumentException("invalid content length: " + count);
		}
		content = new byte[count];
		content = NetBits.getBytes(body, offset, count);
	}

	public void setContent(byte[] content) {
		this.content = content;
		// Null content counts as zero bytes.
		this.count = content == null ? 0 : this.content.length;
	}

	public void setImgType(String imgType) {
		this.imgType = imgType;
	}

	public void setRecipientIds(String[] recipientIds) {
		this.recipientIds = recipientIds;
		// The length is narrowed to a short, the width of the count field.
		this.idCount = (short) (recipientIds == null ? 0 : recipientIds.length);
	}

	public void setSecond(short second) {
		this.second = second;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte[] writeBody() {
		byte[] body = null;
		OffSet offset = new OffSet(0);
		body = new byte[getData_Length()];
		NetBits.putInt(body, offset, seq);
		NetBits.putByte(body, offset, type);
		NetBits.putInt(body,offset, senderId);
		NetBits.putString(body, offset, sendTime, 12);
		NetBits.putShort(body, offset, idCount);
		for(int i = 0; i < idCount; i++){
			NetBits.putString_MaxLen(body, offset, recipientIds[i], 20, (byte) 0);
		}
		NetBits.putString_MaxLen(body, offset, imgType, 5, (byte) 0);
		NetBits.putShort(body, offset, second);
		NetBits.putInt(body, offset,count);
		NetBits.putBytes(body, offset, content,count);
		return body;
	}

}
