/*
 * Encodes and decodes a fixed 8-byte request body holding one data version as a network long, read
 * from and written at offset 0.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class EntContactIncReq extends MessageBody {

	private long dataVersion;

	@Override
	protected int getBody_Length() {
		// Only the 8-byte dataVersion is carried, so the body is always 8 bytes.
		return 8;
	}

	public long getDataVersion() {
		return dataVersion;
	}

	@Override
	protected void readBody(byte[] bodyData) {
		OffSet offSet = new OffSet(0);
		
		dataVersion = NetBits.getLong(bodyData, offSet);
	}


	public void setDataVersion(long dataVersion) {
		this.dataVersion = dataVersion;
	}

	@Override
	public String toString() {
				
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[");
		sb.append("dataVersion=").append(dataVersion).append(";");

		sb.append("]");
		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {
		byte[] data = new byte[getBody_Length()];

		OffSet offSet = new OffSet(0);
		// The buffer is exactly 8 bytes, so this single long fills it.
		NetBits.putLong(data, offSet, dataVersion);
		
		return data;
	}

}
