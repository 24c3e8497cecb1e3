/*
 * Carries a single long token as an 8-byte message body: readBody decodes it from the start of the
 * received bytes, and writeBody encodes it into a fresh array sized by getBody_Length.
 */
package com.melbevex.txl.protocol.message.login;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class ReLoginRsp extends MessageBody {

	private long token;

	@Override
	protected int getBody_Length() {
		// Fixed size that matches the one NetBits long written and read at offset 0; writeBody
		// allocates exactly this many bytes.
		return 8;
	}

	public long getToken() {
		return token;
	}

	@Override
	protected void readBody(byte[] data) {
		OffSet offSet = new OffSet(0);
		this.token = NetBits.getLong(data, offSet);
	}

	public void setToken(long token) {
		this.token = token;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[").append("token=")
				.append(this.token).append(";");
		sb.append("]");
		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {
		byte data[] = new byte[this.getBody_Length()];
		OffSet offSet = new OffSet(0);
		NetBits.putLong(data, offSet, this.token);
		return data;
	}

}
