/*
 * Encodes and decodes a token string as a single fixed 40-byte field at offset 0. The 40 from
 * getBody_Length sizes the array that writeBody fills and matches the width readBody reads.
 */
package com.melbevex.txl.protocol.message.login;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class GetTokenRsp extends MessageBody {

	/**
	 * token
	 */
	private String token;

	/**获取token
	 */
	public String getToken() {
		return token;
	}

	/* (non-Javadoc)
	 * @see com.melbevex.txl.protocol.message.MessageBody#getBody_Length()
	 */
	@Override
	protected int getBody_Length() {
		return 40;
	}

	/* (non-Javadoc)
	 * @see com.melbevex.txl.protocol.message.MessageBody#readBody(byte[])
	 */
	@Override
	protected void readBody(byte[] data) {
		// Reads the whole body from its start, since no other field follows the token.
		token = NetBits.getString(data, new OffSet(0), 40);
	}

	/** 设置token
	 */
	public void setToken(String token) {
		this.token = token;
	}

	/* (non-Javadoc)
	 * @see com.melbevex.txl.protocol.message.MessageBody#writeBody()
	 */
	@Override
	protected byte[] writeBody() {
		// The array is exactly 40 bytes, so the token field fills it completely.
		byte[] data = new byte[getBody_Length()];
		NetBits.putString(data, new OffSet(0), token, 40);
		return data;
	}

}
