/*
 * Encodes and decodes the body of a file transaction finish request, which holds nothing but the
 * 8-byte source id.
 */
package com.melbevex.txl.protocol.message.fileupload;

import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class FileTransactionFinishReq extends FileUploadBase {
	private long sourceid;

	public FileTransactionFinishReq(){
		super(102);
	}

	public FileTransactionFinishReq(int cmdid) {
		super(cmdid);
	}

	/**
	 * 获取 sourceid
	 * 
	 * @return sourceid long
	 */
	public long getSourceid() {
		return sourceid;
	}

	/**
	 * 设置 sourceid
	 * 
	 * @param sourceid
	 *            long
	 */
	public void setSourceid(long sourceid) {
		this.sourceid = sourceid;
	}

	@Override
	protected void readBody(byte[] body) {
		OffSet offSet = new OffSet(0);
		// The whole body is the one long, and any bytes after offset 8 are not read.
		this.sourceid = NetBits.getLong(body, offSet);
	}

	@Override
	protected byte[] writeBody() {
		OffSet offSet = new OffSet(0);
		// Exactly 8 bytes for the single long.
		byte body[] = new byte[8];
		NetBits.putLong(body, offSet, sourceid);
		return body;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("文件传输完成确认请求参数：[")
			.append("sourceid=").append(sourceid)
			.append(']');
		return builder.toString();
	}
}
