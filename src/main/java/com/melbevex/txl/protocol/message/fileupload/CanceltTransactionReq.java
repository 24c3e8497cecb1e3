/*
 * Encodes and decodes the body of a cancel request: an 8-byte source id followed by a 4-byte
 * operation type, 12 bytes in all. Both directions share one OffSet cursor, so each NetBits call
 * starts where the previous one ended.
 */
package com.melbevex.txl.protocol.message.fileupload;

import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class CanceltTransactionReq extends FileUploadBase {
	
	/**
	 * Operation type values: 1 cancels an upload and 2 cancels a download.
	 */
	public final static int CANCELT_UPLOAD = 0x0001;
	public final static int CANCELT_DOWNLOAD = 0x0002;
	private long sourceid;
	private int optType;

	public CanceltTransactionReq(){
		super(103);
	}

	public CanceltTransactionReq(int cmdid) {
		super(cmdid);
	}

	public int getOptType() {
		return optType;
	}

	public long getSourceid() {
		return sourceid;
	}

	@Override
	protected void readBody(byte[] body) {

		// Fields must be read in the same order writeBody puts them: the long first, then the int
		// at offset 8.
		OffSet offSet = new OffSet(0);
		this.sourceid = NetBits.getLong(body, offSet);
		this.optType = NetBits.getInt(body, offSet);

	}

	public void setOptType(int optType) {
		this.optType = optType;
	}

	public void setSourceid(long sourceid) {
		this.sourceid = sourceid;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("文件传输请求参数：[").append("sourceid=").append(sourceid)
				.append(',').append("optType=").append(optType)
				.append(',')
				;
		return builder.toString();
	}

	@Override
	protected byte[] writeBody() {
		OffSet offSet = new OffSet(0);
		// Sized to the fixed layout, 8 for the long plus 4 for the int, so no bytes are left over
		// or missing.
		byte body[] = new byte[8 + 4];
		NetBits.putLong(body, offSet, sourceid);
		NetBits.putInt(body, offSet, optType);
		return body;
	}
	
}
