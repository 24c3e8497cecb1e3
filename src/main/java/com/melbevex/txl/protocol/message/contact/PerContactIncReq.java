/*
 * Request body whose only content is an 8-byte dataVersion, written and read at offset 0 with a
 * fresh OffSet each time. writeBody allocates exactly getBody_Length bytes, so the long fills the
 * whole array.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

/**
 * 用户个人通讯录增量请求协议
 */
public class PerContactIncReq extends MessageBody
{
	public PerContactIncReq() 
	{
		
	}
	
	private long dataVersion;
	
	@Override
	protected byte[] writeBody(){
		int len = getBody_Length();
		byte[] data = new byte[len];
		NetBits.putLong(data, new OffSet(0), dataVersion);
		return data;
	}
	
	@Override
	protected void readBody(byte[] data){
		// Reads only the first 8 bytes; any bytes after them are ignored.
		dataVersion = NetBits.getLong(data, new OffSet(0));
	}
	
	@Override
	protected int getBody_Length(){
		return 8;
	}
	
	@Override
	public String toString(){
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.getClass().getSimpleName() + "[");
		buffer.append("dataVersion=").append(dataVersion).append(";");
		buffer.append("]");
		return buffer.toString();
	}
	public long getDataVersion() {
		return dataVersion;
	}
	
	public void setDataVersion(long dataVersion) {
		this.dataVersion = dataVersion;
	}
}
