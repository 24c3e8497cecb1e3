/*
 * Notifies of an access change by carrying one long data version as an 8-byte body, decoded and
 * encoded at offset 0 through NetBits.
 */
package com.melbevex.txl.protocol.message.notice;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class AccessChangeNoticeReq extends MessageBody {

	private long dataVersion;

	@Override
	protected int getBody_Length() {
		// Eight bytes for the long dataVersion. writeBody sizes its array from this value, so it
		// must grow with any new field.
		return 8;
	}

	public long getDataVersion() {
		return dataVersion;
	}

	@Override
	protected void readBody(byte[] data) {
		OffSet offSet = new OffSet(0);

		this.dataVersion = NetBits.getLong(data, offSet);
	}

	public void setDataVersion(long dataVersion) {
		this.dataVersion = dataVersion;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append(this.getClass().getSimpleName() + "[")
				.append("dataVersion=").append(this.dataVersion)
				.append(";");

		sb.append("]");

		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {
		byte data[] = new byte[this.getBody_Length()];
		OffSet offSet = new OffSet(0);

		// Writing starts at offset 0, matching readBody, so both sides agree on where the version
		// sits.
		NetBits.putLong(data, offSet, this.dataVersion);

		return data;
	}
}
