/*
 * Acknowledges received offline messages with one string of comma-separated message ids, which
 * makes up the whole body.
 */
package com.melbevex.txl.protocol.message.offline;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

/**
 * 接收到切平台消息且受到成功，包含所有的msg_ID<br/>
 * 
 */
public class ImEntOffLineGetSuccessRsp  extends MessageBody {

	private String msg_Ids; // msg_Id之间逗号分割，最大1000
	@Override
	protected int getBody_Length() { 
		// Body size is whatever NetBits.getUnfixedStringLen reports for the id string under a 1000
		// limit. writeBody then passes the allocated length as the string's maximum.
		return NetBits.getUnfixedStringLen(this.msg_Ids, 1000);
	}
	public String getMsg_Ids() {
		return msg_Ids;
	}
	@Override
	protected void readBody(byte[] data) { 
		OffSet offSet =new OffSet(0);
		// The limit is the full body length, since the id string is the only field and fills
		// whatever arrived.
		this.msg_Ids = NetBits.getString_MaxLen(data, offSet, data.length, (byte)0);
	}
	public void setMsg_Ids(String msg_Ids) {
		this.msg_Ids = msg_Ids;
	}
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[").append("msg_Ids=").append(this.msg_Ids).append(";");
		sb.append("]"); 
		return sb.toString();
	} 
	@Override
	protected byte[] writeBody() {
		byte data [] =new byte[this.getBody_Length()];
		OffSet offSet =new OffSet(0);
		NetBits.putString_MaxLen(data,offSet, this.msg_Ids,data.length, (byte)0);
		return data;
	}
}
