/*
 * Carries one block of file data for a source id: the body is an 8-byte source id, a 4-byte block
 * id, then the data, with 103 as the default command. readBody and writeBody use the same order,
 * and getKey and getKeyBySessionId build lookup strings from the ids.
 */
package com.melbevex.txl.protocol.message.fileupload;

import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.Arrays;

public class FileTransactionReq extends FileUploadBase {

	private long sourceid;
	private int blockId;
	private byte[] filedata;

	public FileTransactionReq() {
		super(103);
	}

	public FileTransactionReq(int cmd) {
		super(cmd);
	}

	public int getBlockId() {
		return blockId;
	}

	public byte[] getFiledata() {
		return filedata;
	}

	public String getKey() {
		String key = "";
		try {
			key = String.valueOf(sourceid).concat(String.valueOf(blockId));
		} catch (Exception e) {

		}
		return key;
	}
	
	/**
	 * Prefixes the decimal sourceid and blockId with the session id; a null sessionId makes concat
	 * throw, which is caught, so "" is returned.
	 */
	public String getKeyBySessionId(String sessionId){
		String key = "";
		try {
			key = sessionId.concat(String.valueOf(sourceid)).concat(String.valueOf(blockId));
		} catch (Exception e) {

		}
		return key;
	}

	public long getSourceid() {
		return sourceid;
	}

	@Override
	protected void readBody(byte[] body) {
		  OffSet offSet = new OffSet(0);
          //ID
          this.sourceid = NetBits.getLong(body,offSet);
          //块id
          this.blockId = NetBits.getInt(body,offSet);
          this.filedata = NetBits.getBytes(body, offSet);

	}

	public void setBlockId(int blockId) {
		this.blockId = blockId;
	}

	public void setFiledata(byte[] filedata) {
		this.filedata = filedata;
	}

	public void setSourceid(long sourceid) {
		this.sourceid = sourceid;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("FileTransactionReq [blockId=");
		sb.append(blockId);
		sb.append(", filedata=");
		// Prints every byte of the block, so the output grows with the data size.
		sb.append(Arrays.toString(filedata));
		sb.append(", sourceid=");
		sb.append(sourceid);
		sb.append("]");
		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {
		OffSet offSet = new OffSet(0);
        int filedataSize = filedata.length;
        // 12 covers the long source id and the int block id ahead of the data; filedata must be
        // non-null or the length read above fails.
        byte[] body = new byte[filedataSize+12];
        // sourceid
        NetBits.putLong(body, offSet,sourceid);
     // blockid
        NetBits.putInt(body,offSet,blockId);
        NetBits.putBytes(body, offSet,filedata,filedataSize);
		return body;
	}

}
