/*
 * Holds one announcement record carried inside a batch response and converts it to and from bytes.
 * readBody consumes fields from a caller-owned OffSet, so several records can be decoded back to
 * back from one buffer. writeBody allocates its own array sized by getData_Length and writes the
 * same six fields in the same order. Order and size caps must match across all three methods, or
 * consecutive records stop lining up.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;

public class EntAnnouncementBatch implements MessageConstant,Serializable{

	private static final long serialVersionUID = -8109818057329873272L;
	private int id;
	private String issuedTime;
	private String issuer;
	private String title;
	private String content;
	private byte priority;
	
	public String getContent() {
		return content;
	}
	
	/**
	 * Matches the layout writeBody produces. NetBits sizes the three variable strings with the
	 * same caps (100, 100, 2000) that are passed to putString_MaxLen. The 18 covers the 4-byte id
	 * plus the 14-character issuedTime, and the 1 is the priority byte. Changing a cap here
	 * without changing writeBody leaves the allocated array the wrong size.
	 */
	public int getData_Length()
	{		
		return NetBits.getUnfixedStringLen(this.issuer, 100) + NetBits.getUnfixedStringLen(this.title, 100) + NetBits.getUnfixedStringLen(this.content, 2000) + 18+1;
	}
	
	public int getId() {
		return id;
	}
	
	public String getIssuedTime() {
		return issuedTime;
	}
	
	public String getIssuer() {
		return issuer;
	}
	
	public byte getPriority() {
		return priority;
	}
	
	public String getTitle() {
		return title;
	}
	
	/**
	 * Starts at the current offset and leaves it just past priority, so the caller can read the
	 * next record straight after this one.
	 */
	public void readBody(byte[] body, OffSet offset) {
		
		this.id = NetBits.getInt(body, offset);
		this.issuedTime = NetBits.getString(body, offset, 14);
		this.issuer = NetBits.getString_MaxLen(body, offset, 100, (byte) 0);
		this.title = NetBits.getString_MaxLen(body, offset, 100, (byte) 0);
		this.content = NetBits.getString_MaxLen(body, offset, 2000, (byte) 0);
		this.priority = NetBits.getByte(body, offset);
		
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setIssuedTime(String issuedTime) {
		this.issuedTime = issuedTime;
	}
	
	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}
	
	public void setPriority(byte priority) {
		this.priority = priority;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("(");
		buffer.append("id=").append(this.id).append(";");
		buffer.append("issuer=").append(this.issuer).append(";");
		buffer.append("issuedTime=").append(this.issuedTime).append(";");
		buffer.append("title=").append(this.title).append(";");
		buffer.append("content=").append(this.content).append(";");
		buffer.append("priority=").append(this.priority).append(";");
		buffer.append(")");
		return buffer.toString();
	}
	
	public byte[] writeBody() {
		OffSet offset = new OffSet(0);
		byte[] body = new byte[getData_Length()];
		NetBits.putInt(body, offset, this.id);
		NetBits.putString(body, offset, this.issuedTime, 14);
		NetBits.putString_MaxLen(body, offset, this.issuer, 100, (byte) 0);
		NetBits.putString_MaxLen(body, offset, this.title, 100, (byte) 0);
		NetBits.putString_MaxLen(body, offset, this.content, 2000, (byte) 0);
		NetBits.putByte(body, offset, this.priority);
		return body;
	}
	
}
