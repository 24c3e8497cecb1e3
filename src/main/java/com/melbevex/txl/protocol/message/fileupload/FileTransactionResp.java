/*
 * Acknowledges one block with a fixed 16-byte body of source id (8 bytes), block id (4) and result
 * (4), default command 32871; readBody and writeBody use this same order.
 */
package com.melbevex.txl.protocol.message.fileupload;

import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class FileTransactionResp extends FileUploadBase {
	private long sourceid;
	private int blockId;
	private int result;

	public FileTransactionResp() {
		super(32871);
	}

	public FileTransactionResp(int cmd) {
		super(cmd);
	}

	public int getBlockId() {
		return blockId;
	}

	public int getResult() {
		return result;
	}

	public long getSourceid() {
		return sourceid;
	}

	@Override
	protected void readBody(byte[] body) {
		OffSet offSet = new OffSet(0);
		sourceid = NetBits.getLong(body, offSet);
		blockId = NetBits.getInt(body, offSet);
		// Reads at fixed positions, so a body shorter than 16 bytes cannot supply all three
		// fields.
		result = NetBits.getInt(body, offSet);
	}

	public void setBlockId(int blockId) {
		this.blockId = blockId;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setSourceid(long sourceid) {
		this.sourceid = sourceid;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("FileTransactionResp [blockId=");
		sb.append(blockId);
		sb.append(", result=");
		sb.append(result);
		sb.append(", sourceid=");
		sb.append(sourceid);
		sb.append("]");
		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {

		OffSet offSet = new OffSet(0);
		// 8 + 4 + 4 bytes; the write order below must match readBody's read order for the receiver
		// to decode it.
		byte[] body = new byte[16];
		// sourceid
		NetBits.putLong(body, offSet, sourceid);
		// blockid
		NetBits.putInt(body, offSet, blockId);
		// result
		NetBits.putInt(body, offSet, result);
		return body;
	}

}
