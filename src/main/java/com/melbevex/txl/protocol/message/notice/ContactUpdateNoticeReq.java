/*
 * Contact-update notice body holding a long data version followed by one uType byte, nine bytes in
 * all. readBody and writeBody walk one shared OffSet over both fields in the same order.
 */
package com.melbevex.txl.protocol.message.notice;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class ContactUpdateNoticeReq extends MessageBody {

	private long dataVersion;
	private byte uType;

	@Override
	protected int getBody_Length() {
		// 8 bytes for dataVersion plus 1 for uType. writeBody allocates exactly this, so the uType
		// byte lands at index 8.
		return 8 + 1;
	}

	public long getDataVersion() {
		return dataVersion;
	}

	public byte getUType() {
		return uType;
	}

	@Override
	protected void readBody(byte[] data) {
		OffSet offSet = new OffSet(0);

		// The long must be read before the byte, because the offset advanced by this call is where
		// uType starts.
		this.dataVersion = NetBits.getLong(data, offSet);
		this.uType = NetBits.getByte(data, offSet);
	}

	public void setDataVersion(long dataVersion) {
		this.dataVersion = dataVersion;
	}

	public void setUType(byte uType) {
		this.uType = uType;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append(this.getClass().getSimpleName() + "[")
				.append("dataVersion=").append(this.dataVersion)
				.append(";");
		sb.append("uType=").append(this.uType)
				.append(";");
		sb.append("]");

		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {
		byte data[] = new byte[this.getBody_Length()];
		OffSet offSet = new OffSet(0);

		NetBits.putLong(data, offSet, this.dataVersion);
		NetBits.putByte(data, offSet, this.uType);

		return data;
	}
}
