/*
 * Response body carrying a single success flag, written with putBoolean at the start of a
 * fixed-size buffer and read back from offset zero.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class EntAnnouncementChangeRsp extends MessageBody {

	private boolean result;// boolean	更新成功标志	真--成功，其它--失败
	
	/**
	 * Fixed buffer size that writeBody allocates before putting the flag at position zero.
	 */
	protected int getBody_Length() {
		return 5;
	}
	public boolean isResult() {
		return result;
	}
	
	/**
	 * Only the flag is decoded, and any bytes after it in body are ignored.
	 */
	protected void readBody(byte[] body) {
		OffSet offset = new OffSet(0);
		this.result = NetBits.getBoolean(body, offset);	
	}
	public void setResult(boolean result) {
		this.result = result;
	}
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.getClass().getSimpleName() + "[");
		buffer.append("result=").append(this.result).append(";");
		buffer.append("]");
		return buffer.toString();
	}
	protected byte[] writeBody() {
		byte[] body = new byte[getBody_Length()];
		OffSet offset = new OffSet(0);
		NetBits.putBoolean(body, offset, this.result);
		return body;
	}

}
