/*
 * Request body carrying one 8-byte data version. writeBody writes it at offset 0 of an 8-byte
 * array and readBody reads it back from offset 0, so the body length is fixed at 8.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

/**
 * 部门增量请求<br>
 * 
 */
public class DeptIncReq extends MessageBody {
	/**
	 * The only field on the wire; its 8 bytes are the whole body.
	 */
	private long dataVersion;

	@Override
	protected int getBody_Length() {
		return 8;
	}

	public long getDataVersion() {
		return dataVersion;
	}

	@Override
	protected void readBody(byte[] body) {
		OffSet offSet = new OffSet(0);

		dataVersion = NetBits.getLong(body, offSet);
	}

	public void setDataVersion(long dataVersion) {
		this.dataVersion = dataVersion;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();

		buffer.append(getClass().getSimpleName() + "[");
		buffer.append("dataVersion=").append(dataVersion).append(";");
		buffer.append("]");

		return buffer.toString();
	}

	@Override
	protected byte[] writeBody() {
		byte[] body = new byte[getBody_Length()];

		OffSet offSet = new OffSet(0);

		NetBits.putLong(body, offSet, dataVersion);

		return body;
	}
}
