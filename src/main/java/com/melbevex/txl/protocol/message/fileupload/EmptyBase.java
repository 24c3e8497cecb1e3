/*
 * A message with no body. Reading ignores the bytes it gets, and writing gives a zero-length
 * array, so only the command id matters.
 */
package com.melbevex.txl.protocol.message.fileupload;

public class EmptyBase extends FileUploadBase{
	
	public EmptyBase(int cmdid) {
		super(cmdid);
	}

	@Override
	protected void readBody(byte[] body) {
	}

	@Override
	protected byte[] writeBody() {
		// An empty array rather than null, so callers always receive a valid body.
		return new byte[0];
	}

}
