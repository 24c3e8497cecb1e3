/*
 * Encodes and decodes the body of a download handshake reply: a source id, a block id and a result
 * code, 16 bytes in all. The block id is read and written but has no accessor, so it only travels
 * through readBody and writeBody.
 */
package com.melbevex.txl.protocol.message.fileupload;

import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class FileDownloadResp extends FileUploadBase {

	private int result;

	private long sourceid;

	public FileDownloadResp(){
		// With no argument the command id is 32872, the same value DownLoadResp uses.
		super(32872);
	}

	public FileDownloadResp(int cmdid) {
		super(cmdid);
	}

	/**
	 * 获取 result
	 * 
	 * @return result int
	 */
	public int getResult() {
		return result;
	}

	/**
	 * 设置 result
	 * 
	 * @param result
	 *            int
	 */
	public void setResult(int result) {
		this.result = result;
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

		// The source id fills bytes 0 to 7, the block id bytes 8 to 11 and the result bytes 12 to
		// 15.
		OffSet offSet = new OffSet(0);
		this.sourceid = NetBits.getLong(body, offSet);
		this.blockId = NetBits.getInt(body, offSet);
		this.result = NetBits.getInt(body, offSet);
	}

	@Override
	protected byte[] writeBody() {
		OffSet offSet = new OffSet(0);
		// One long and two ints make 16 bytes.
		byte body[] = new byte[8 + 4 + 4];
		NetBits.putLong(body, offSet, sourceid);
		NetBits.putInt(body, offSet, blockId);
		NetBits.putInt(body, offSet, result);
		return body;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("文件下载握手响应参数：[")
			.append("result=").append(result)
			.append(",sourceid=").append(sourceid)
			.append(']');
		return builder.toString();
	}
	
	/**
	 * It is set only by readBody, and writeBody sends whatever it holds, which is 0 unless a body
	 * was read first.
	 */
	private int blockId;

}
