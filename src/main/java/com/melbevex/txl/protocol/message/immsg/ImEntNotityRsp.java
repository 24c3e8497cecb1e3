/*
 * Acknowledges a message by returning only its msg_Id, encoded as one 4-byte int. The body length
 * is therefore fixed at 4.
 */
package com.melbevex.txl.protocol.message.immsg;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class ImEntNotityRsp extends MessageBody {
	private int msg_Id;
	@Override
	protected int getBody_Length() {
		return 4;
	}

	
	public int getMsg_Id() {
		return msg_Id;
	}


	protected void readBody(byte[] buf) {
		OffSet offSet = new OffSet(0);
		msg_Id=NetBits.getInt(buf, offSet);
	}

	public void setMsg_Id(int msg_Id) {
		this.msg_Id = msg_Id;
	}

	@Override
	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		// getSimpleName uses the runtime class, so a subclass prints its own name.
		strBuf.append(getClass().getSimpleName() + "[").append("msg_Id=").append(this.msg_Id).append(";").append("]");
		return strBuf.toString();
	}
	
	protected byte[] writeBody() {
		byte[] buf = new byte[getBody_Length()];
		OffSet offSet = new OffSet(0);
		NetBits.putInt(buf, offSet, this.msg_Id);
		return buf;
	}
}
