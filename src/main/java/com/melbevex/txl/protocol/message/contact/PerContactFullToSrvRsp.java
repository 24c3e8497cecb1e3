/*
 * Reply body whose only content is the 8-byte dataVersion. writeBody allocates getBody_Length
 * bytes and writes the long at offset 0; readBody reads it back from offset 0, so data needs at
 * least 8 bytes.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

/**
 * 用户个人通讯录全量上传回复协议
 */
public class PerContactFullToSrvRsp extends MessageBody
{
	public PerContactFullToSrvRsp() 
	{
		
	}
	
	private long dataVersion;
	
	@Override
	protected byte[] writeBody(){
		int len = getBody_Length();
		byte[] data = new byte[len];
		OffSet offset = new OffSet(0);
		NetBits.putLong(data, offset, dataVersion);
		return data;
	}
	
	@Override
	protected void readBody(byte[] data){
		OffSet offset = new OffSet(0); 
		dataVersion = NetBits.getLong(data, offset);
	}
	
	@Override
	protected int getBody_Length(){
		// Eight bytes, the size of the single long.
		int len = 0;
		len += 8;
		return len;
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
