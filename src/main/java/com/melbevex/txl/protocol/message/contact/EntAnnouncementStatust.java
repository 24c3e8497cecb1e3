/*
 * Holds one announcement together with its read status and the ids used to mark it read, and
 * converts it to and from bytes. readBody consumes fields from a caller-owned OffSet, so several
 * records can be decoded in sequence from one buffer. writeBody allocates an array sized by
 * getData_Length and writes the same seven fields in the same order. That order is a fixed
 * 14-character issuedTime followed by six capped strings.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;

public class EntAnnouncementStatust implements MessageConstant,	Serializable {

	private static final long serialVersionUID = 1L;
	private String issuedTime;//   	char	公告发布时间	必须
	private String issuer;//  	char	公告发布者	必须
	private String title;//  	char	公告标题	必须
	private String content;//  	char    公告内容
	private String status;// char	状态	系统已读/用户已读
	private String noticeId;//  	char	通知Id	用户已读时必须
	private String recordId;//  	char	记录ID	用户已读必须


	/**
	 * Used by the response decoder, which fills every field through readBody.
	 */
	public EntAnnouncementStatust() {
	}

	public EntAnnouncementStatust(String issuedTime, String issuer, String title, 
			String content, String status, String noticeId,String recordId) {
		this.issuedTime = issuedTime;
		this.issuer = issuer;
		this.title = title;
		this.content = content;
		this.status = status;
		this.noticeId = noticeId;
		this.recordId = recordId;
	}


	public String getContent() {
		return content;
	}


	/**
	 * Mirrors writeBody. Each of the six capped strings is sized by NetBits with the same cap
	 * passed to putString_MaxLen, and 14 is the fixed issuedTime width. There is no id or priority
	 * here, so unlike the batch record no other fixed bytes are added.
	 */
	public int getData_Length() {
		return NetBits.getUnfixedStringLen(this.issuer, 100)
			   + NetBits.getUnfixedStringLen(this.title, 100)
			   + NetBits.getUnfixedStringLen(this.content, 2000)
			   + NetBits.getUnfixedStringLen(this.status, 10)
			   + NetBits.getUnfixedStringLen(this.noticeId, 20)
			   + NetBits.getUnfixedStringLen(this.recordId, 20)
			   + 14;
	}


	public String getIssuedTime() {
		return issuedTime;
	}


	public String getIssuer() {
		return issuer;
	}

	public String getNoticeId() {
		return noticeId;
	}


	public String getRecordId() {
		return recordId;
	}


	public String getStatus() {
		return status;
	}


	public String getTitle() {
		return title;
	}


	/**
	 * Starts at the current offset and leaves it just past recordId, the last field, so the next
	 * record in body can be read right after.
	 */
	public void readBody(byte[] body, OffSet offset) {
		this.issuedTime = NetBits.getString(body, offset, 14);
		this.issuer = NetBits.getString_MaxLen(body, offset, 100, (byte) 0);
		this.title = NetBits.getString_MaxLen(body, offset, 100, (byte) 0);
		this.content = NetBits.getString_MaxLen(body, offset, 2000, (byte) 0);
		this.status = NetBits.getString_MaxLen(body, offset, 10, (byte) 0);
		this.noticeId = NetBits.getString_MaxLen(body, offset, 20, (byte) 0);
		this.recordId = NetBits.getString_MaxLen(body, offset, 20, (byte) 0);
	}


	public void setContent(String content) {
		this.content = content;
	}

	public void setIssuedTime(String issuedTime) {
		this.issuedTime = issuedTime;
	}


	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}


	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}


	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}


	public void setStatus(String status) {
		this.status = status;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("(");
		buffer.append("issuer=").append(this.issuer).append(";");
		buffer.append("issuedTime=").append(this.issuedTime).append(";");
		buffer.append("title=").append(this.title).append(";");
		buffer.append("content=").append(this.content).append(";");
		buffer.append("status=").append(this.status).append(";");
		buffer.append("noticeId=").append(this.noticeId).append(";");
		buffer.append("recordId=").append(this.recordId).append(";");
		buffer.append(")");
		return buffer.toString();
	}


	/**
	 * Returns a standalone array, which the response body copies in with putBytes at its own
	 * running offset.
	 */
	public byte[] writeBody() {
		OffSet offset = new OffSet(0);
		byte[] body = new byte[getData_Length()];
		NetBits.putString(body, offset, this.issuedTime, 14);
		NetBits.putString_MaxLen(body, offset, this.issuer, 100, (byte) 0);
		NetBits.putString_MaxLen(body, offset, this.title, 100, (byte) 0);
		NetBits.putString_MaxLen(body, offset, this.content, 2000, (byte) 0);
		NetBits.putString_MaxLen(body, offset, this.status, 10, (byte) 0);
		NetBits.putString_MaxLen(body, offset, this.noticeId, 20, (byte) 0);
		NetBits.putString_MaxLen(body, offset, this.recordId, 20, (byte) 0);
		return body;
	}

}
