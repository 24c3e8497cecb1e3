/*
 * Holds one group chat message and converts it to and from its byte layout: seq, type, senderId, a
 * 14-byte sendTime, imgType, second, count, then count content bytes. readBody and writeBody walk
 * the same fields in the same order, and getData_Length sizes the buffer writeBody fills. A field
 * added to one of these three must be added to the other two. setContent keeps count equal to
 * content's length, and readBody sets both from the wire.
 */
package com.melbevex.txl.protocol.message.group;

import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.UnsupportedEncodingException;

// 单个消息
public class GroupChatMsg {
	private byte type;
	private int senderId;
	private String sendTime; // "20000101123455"
	private String imgType; // ".png"
	private short second; // 秒
	private int count; // 消息体长度
	private byte[] content;
	/**
	 * seq is declared last but is the first field on the wire.
	 */
	private int seq; // 消息序列号

	public byte[] getContent() {
		return content;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Adds up the widths in writeBody's order: 4 for seq, 1 for type, 4 for senderId, 14 for
	 * sendTime, the NetBits length of imgType with limit 5, 2 for second, 4 for count, then the
	 * content bytes. With count 10 this gives 39 plus the imgType part.
	 */
	public int getData_Length() {
		return 4 + 1 + 4
				+ 14
				+ NetBits.getUnfixedStringLen(imgType, 5)
				+ 2 + 4 + count;
	}

	public String getImgType() {
		return imgType;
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

	/**
	 * Reads at an offset owned by the caller, so the next message in the same buffer starts where
	 * this one stops.
	 */
	public void readBody(byte[] b, OffSet offS) {
		seq = NetBits.getInt(b, offS);
		type = NetBits.getByte(b, offS);
		senderId = NetBits.getInt(b, offS);
		sendTime = NetBits.getString(b, offS, 14);
		imgType = NetBits.getString_MaxLen(b, offS, 5,
				(byte) 0);
		second = NetBits.getShort(b, offS);
		count = NetBits.getInt(b, offS);
		content = new byte[count];
		content = NetBits.getBytes(b, offS, count);
	}

	/**
	 * Keeps count in step with content. A null content gives count 0.
	 */
	public void setContent(byte[] content) {
		this.content = content;
		this.count = content == null ? 0 : content.length;
	}

	public void setImgType(String imgType) {
		this.imgType = imgType;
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

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// If GBK is not supported, the exception is swallowed and only the text built so far is
		// returned.
		try {
			sb.append("seq[").append(seq).append("],")//
					.append("type[").append(type).append("],")//
					.append("senderId[").append(senderId).append("],")//
					.append("sendTime[").append(sendTime).append("],")//
					.append("imgType[").append(imgType).append("],")//
					.append("second[").append(second).append("],")//
					.append("count[").append(count).append("],")//
					.append("content[").append(content == null ? null : new String(content, "GBK")).append("]");//
		} catch (UnsupportedEncodingException e) {
			// do nothing
		}
		return sb.toString();
	}

	/**
	 * The buffer is exactly getData_Length bytes long, so count must match content's length.
	 */
	public byte[] writeBody() {
		OffSet offS = new OffSet(0);
		byte[] b = new byte[getData_Length()];
		NetBits.putInt(b, offS, seq); // 消息序列号
		NetBits.putByte(b, offS, type);
		NetBits.putInt(b, offS, senderId);
		NetBits.putString(b, offS, sendTime, 14);
		NetBits.putString_MaxLen(b, offS, imgType, 5,
				(byte) 0);
		NetBits.putShort(b, offS, second);
		NetBits.putInt(b, offS, count);
		NetBits.putBytes(b, offS, content, count);

		return b;
	}

}
