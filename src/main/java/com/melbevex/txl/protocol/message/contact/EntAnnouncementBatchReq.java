/*
 * Request body carrying a single int announcement id, written as the whole body and read back from
 * offset zero.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class EntAnnouncementBatchReq extends MessageBody{

	private int id;//  	公告ID
	
	public EntAnnouncementBatchReq(){
		
	}
	public EntAnnouncementBatchReq(int id){
		this.id = id;
	}
	
	/**
	 * Matches the single putInt in writeBody, and readBody assumes the same layout.
	 */
	protected int getBody_Length() {
		return 4;
	}
	public int getId() {
		return id;
	}
	/**
	 * Always starts at offset zero, so body must hold only this message's payload.
	 */
	protected void readBody(byte[] body) {
		OffSet offset = new OffSet(0);
		this.id = NetBits.getInt(body, offset);
	}
	public void setId(int id) {
		this.id = id;
	}
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.getClass().getSimpleName() + "[");
		buffer.append("id=").append(this.id).append(";");
		buffer.append("]");
		return buffer.toString();
	}
	protected byte[] writeBody() {
		byte[] body = new byte[getBody_Length()];
		OffSet offset = new OffSet(0);
		NetBits.putInt(body, offset, this.id);
		return body;
	}
	
}
