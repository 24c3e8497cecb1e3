/*
 * Request body of three fixed-width text fields, notice id, read time and record id, written and
 * read in that order with widths 20, 14 and 20.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class EntAnnouncementChangeReq extends MessageBody {

	private String noticeId;// char	公告Id	必须
	private String readTime;//  	char	读取时间	必须
	private String recordId;//  	char	记录Id
	
	/**
	 * Sum of the three fixed widths: 20 + 14 + 20 = 54. writeBody allocates exactly this, so a
	 * width change must be made here, in readBody and in writeBody together.
	 */
	protected int getBody_Length() {
		return 54;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public String getReadTime() {
		return readTime;
	}

	public String getRecordId() {
		return recordId;
	}

	protected void readBody(byte[] body) {
		OffSet offset = new OffSet(0);
		this.noticeId = NetBits.getString(body, offset, 20);
		this.readTime = NetBits.getString(body, offset, 14);
		this.recordId = NetBits.getString(body, offset, 20);
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public void setReadTime(String readTime) {
		this.readTime = readTime;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.getClass().getSimpleName() + "[");
		buffer.append("noticeId=").append(this.noticeId).append(";");
		buffer.append("readTime=").append(this.readTime).append(";");
		buffer.append("recordId=").append(this.recordId).append(";");
		buffer.append("]");
		return buffer.toString();
	}

	/**
	 * Fields go out in the same order and widths that readBody expects, so the two methods must
	 * change together.
	 */
	protected byte[] writeBody() {
		byte[] body = new byte[getBody_Length()];
		OffSet offset = new OffSet(0);
		NetBits.putString(body, offset, this.noticeId, 20);
		NetBits.putString(body, offset, this.readTime, 14);
		NetBits.putString(body, offset, this.recordId, 20);
		return body;
	}

}
