/*
 * Reuses FileTransactionFinishResp's body format unchanged and differs only in its default
 * command, 32875, since every override just delegates to the parent.
 */
package com.melbevex.txl.protocol.message.fileupload;

public class TypeFileTransactionNoticeResp extends FileTransactionFinishResp {

	public TypeFileTransactionNoticeResp(int cmd) {
		super(cmd);
	}

	public TypeFileTransactionNoticeResp(){
		super(32875);
	}
	@Override
	protected void readBody(byte[] body) {
		super.readBody(body);

	}
	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	protected byte[] writeBody() {
		return super.writeBody();
	}
}
