/*
 * Encodes and decodes a 16-byte download reply body made of a source id, a block id and a result
 * code. The layout is the same as FileDownloadResp.
 */
package com.melbevex.txl.protocol.message.fileupload;

import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class DownLoadResp extends FileUploadBase {
	private int blockId;

	private int result;

	private long sourceid;

	public DownLoadResp(){
		// With no argument the command id is 32872.
		super(32872);
	}

	public DownLoadResp(int cmdid) {
		super(cmdid);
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
		// The order is source id (8 bytes), block id (4 bytes at offset 8), then result (4 bytes
		// at offset 12), matching writeBody.
		this.sourceid = NetBits.getLong(body, offSet);
		this.blockId = NetBits.getInt(body, offSet);
		this.result = NetBits.getInt(body, offSet);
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
		return "FileTransactionResp [blockId=" + blockId + ", result="
				+ result + ", sourceid=" + sourceid + "]";
	}

	@Override
	protected byte[] writeBody() {

		OffSet offSet = new OffSet(0);
		// 8 + 4 + 4 = 16 bytes: one long and two ints.
		byte body[] = new byte[8 + 4 + 4];
		NetBits.putLong(body, offSet, sourceid);
		NetBits.putInt(body, offSet, blockId);
		NetBits.putInt(body, offSet, result);
		return body;
	}

}
