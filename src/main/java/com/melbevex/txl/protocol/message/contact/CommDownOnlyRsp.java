/*
 * Message body that carries a single download URL. getBody_Length sizes the buffer, writeBody
 * fills it from offset 0, and readBody parses it back. All three use the same limit of 250.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

/**
 * 通信录下载地址回应
 */
public class CommDownOnlyRsp extends MessageBody {
	
	/** 通信录下载地址  */
	private String downUrl;
	
	protected int getBody_Length(){
		// This must use the same limit of 250 as writeBody, so the allocated buffer matches what
		// putString_MaxLen writes.
		return NetBits.getUnfixedStringLen(this.downUrl, 250);
	}
	
	public String getDownUrl() {
		return downUrl;
	}

	protected void readBody(byte[] data ){
		OffSet offset = new OffSet(0);
		this.downUrl = NetBits.getString_MaxLen(data, offset, 250, (byte)0);
	}

	public void  setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName()+"[");
		sb.append("downUrl=").append(downUrl).append(";");
		sb.append("]");
		return sb.toString();
	}

	protected byte[] writeBody(){
		byte[] data = new byte[this.getBody_Length()];
		OffSet offset = new OffSet(0);
		NetBits.putString_MaxLen(data, offset,downUrl, 250, (byte)0);
		return data;
	}

}
