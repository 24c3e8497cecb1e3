/*
 * Encodes and decodes the body of a file transaction finish reply: an 8-byte source id followed by
 * a 4-byte result code, 12 bytes in all. writeBody and readBody keep the same field order.
 */
package com.melbevex.txl.protocol.message.fileupload;

import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class FileTransactionFinishResp extends FileUploadBase {

	private int result;

	private long sourceid;

	public FileTransactionFinishResp(){
		// With no argument the command id is 32870.
		super(32870);
	}

	public FileTransactionFinishResp(int cmdid) {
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
		// The source id comes first, then the result from offset 8, the reverse of the order
		// toString prints them in.
		OffSet offSet = new OffSet(0);
		this.sourceid = NetBits.getLong(body, offSet);
		this.result = NetBits.getInt(body, offSet);
	}

	@Override
	protected byte[] writeBody() {

		OffSet offSet = new OffSet(0);
		// 8 + 4 = 12 bytes.
		byte body[] = new byte[8 + 4];
		NetBits.putLong(body, offSet, sourceid);
		NetBits.putInt(body, offSet, result);
		return body;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("文件传输完成确认响应参数：[")
			.append("result=").append(result)
			.append(',').append("sourceid=").append(sourceid)
			.append(']');
		return builder.toString();
	}

	

}
