/*
 * A body with no content: it writes zero bytes, reports length 0 and ignores any bytes passed to
 * readBody.
 */
package com.melbevex.txl.protocol.message;

public class EmptyMessageBody extends MessageBody {

	@Override
	protected int getBody_Length() {
		return 0;
	}

	@Override
	protected void readBody(byte[] b) {
	}

	@Override
	public String toString() {
		return "(空)";
	}

	@Override
	protected byte[] writeBody() {
		return new byte[]{};
	}

}
