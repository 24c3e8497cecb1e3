/*
 * Message body that pairs a data version with a download URL: an 8-byte long at offset 0, then the
 * URL string. readBody and writeBody handle them in that order through one shared OffSet cursor.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

/**
 * 通信录下载回应
 */
public class CommDownRsp extends MessageBody {
	
	/** 通信录数据版本号 */
	private long dataVersion;
	
	/** 通信录下载地址  */
	private String downUrl;
	
	protected int getBody_Length(){
		int len=0;
		// The long takes a fixed 8 bytes, so the URL starts at offset 8; the total is 8 plus
		// whatever getUnfixedStringLen reports for downUrl under the 250 limit.
		len = len + 8;//dataVersion
		len = len + NetBits.getUnfixedStringLen(downUrl, 250);
		return len;
	}

	public long getDataVersion() {
		return dataVersion;
	}

	public String getDownUrl() {
		return downUrl;
	}

	protected void readBody(byte[] data ){
		OffSet offset = new OffSet(0);
		this.dataVersion = NetBits.getLong(data, offset);
		// This reads from where getLong left the shared offset, so it must stay second.
		this.downUrl = NetBits.getString_MaxLen(data, offset, 250, (byte)0);
	}
	
	public void  setDataVersion(long dataVersion) {
		this.dataVersion = dataVersion;
	}

	public void  setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName()+"[");
		sb.append("dataVersion=").append(dataVersion).append(";");
		sb.append("downUrl=").append(downUrl).append(";");
		sb.append("]");
		return sb.toString();
	}

	protected byte[] writeBody(){
		byte[] data = new byte[this.getBody_Length()];
		OffSet offset = new OffSet(0);
		NetBits.putLong(data, offset,dataVersion);
		NetBits.putString_MaxLen(data, offset,downUrl, 250, (byte)0);
		return data;
	}

}
