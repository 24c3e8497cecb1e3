/*
 * Request body with one field, a 14-character begin time, encoded at the start of the body and
 * decoded from offset zero.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class EntAnnouncementReq extends MessageBody {

	private String beginTime;// char	开始时间
	
	public String getBeginTime() {
		return beginTime;
	}
	
	/**
	 * Equal to the width passed to putString and getString for beginTime, so all three values must
	 * stay the same.
	 */
	protected int getBody_Length() {
		return 14;
	}
	
	protected void readBody(byte[] body) {
		OffSet offset = new OffSet(0);
		this.beginTime = NetBits.getString(body, offset, 14);
	}
	
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.getClass().getSimpleName() + "[");
		buffer.append("beginTime=").append(this.beginTime).append(";");
		buffer.append("]");
		return buffer.toString();
	}
	
	/**
	 * Allocates a fresh array on each call, so repeated calls return independent buffers.
	 */
	protected byte[] writeBody() {
		byte[] body = new byte[getBody_Length()];
		OffSet offset = new OffSet(0);
		NetBits.putString(body, offset, this.beginTime, 14);
		return body;
	}

}
