/*
 * Encodes and decodes the body of a download handshake request: the source id of the file
 * transaction and the position to start from, two longs making 16 bytes. Reading and writing use
 * the same field order.
 */
package com.melbevex.txl.protocol.message.fileupload;

import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class FileDownloadReq extends FileUploadBase {
	
	private long sourceid;
	private long position;

	public FileDownloadReq(){
		// With no argument the command id is 104.
		super(104);
	}

	public FileDownloadReq(int cmdid) {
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

	/**
	 * 获取 position
	 * 
	 * @return position long
	 */
	public long getPosition() {
		return position;
	}

	/**
	 * 设置 position
	 * 
	 * @param position
	 *            long
	 */
	public void setPosition(long position) {
		this.position = position;
	}

	@Override
	protected void readBody(byte[] body) {

		// Both longs are read through one cursor, so position comes from bytes 8 to 15.
		OffSet offSet = new OffSet(0);
		sourceid = NetBits.getLong(body, offSet);
		position = NetBits.getLong(body, offSet);

	}

	@Override
	protected byte[] writeBody() {
		OffSet offSet = new OffSet(0);
		// Two 8-byte longs give 16 bytes. For example, sourceid 7 and position 1024 fill bytes 0
		// to 7 and 8 to 15.
		byte body[] = new byte[8 + 8];
		NetBits.putLong(body, offSet, sourceid);
		NetBits.putLong(body, offSet, position);
		return body;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("文件下载握手请求参数：[")
			.append("sourceid=").append(sourceid)
			.append(',').append("position=").append(position)
			.append(']');
		return builder.toString();
	}
}
