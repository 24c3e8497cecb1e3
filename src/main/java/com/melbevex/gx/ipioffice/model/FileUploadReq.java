/*
 * Builds and parses the message with code 22 that carries a chunk of file data tagged with a file
 * id and a contact id. The two longs come first and the raw bytes last. Both readBody and
 * writeBody use that order.
 */
package com.melbevex.gx.ipioffice.model;

import com.melbevex.txl.protocol.message.fileupload.FileUploadBase;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class FileUploadReq extends FileUploadBase {
	public FileUploadReq() {
		super(22);
	}

	private long fileId;
	private long contactId;
	private byte[] fileData;

	public long getContactId() {
		return contactId;
	}

	public int getData_Length() {
		// 16 covers the two 8-byte longs. A 4096-byte chunk gives a 4112-byte body. fileData must
		// be set first.
		return 16 + this.fileData.length;
	}

	public byte[] getFileData() {
		return fileData;
	}

	public long getFileId() {
		return fileId;
	}

	@Override
	protected void readBody(byte[] data) {
		OffSet offSet = new OffSet(0);
		fileId = NetBits.getLong(data, offSet);
		contactId = NetBits.getLong(data, offSet);
		// The data has no length field of its own. It is whatever NetBits.getBytes takes from
		// offset 16 on.
		fileData = NetBits.getBytes(data, offSet);
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public void setFileData(byte[] fileData) {
		this.fileData = fileData;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	@Override
	public String toString() {
		// Prints only the length of fileData, not its contents, so it needs fileData to be set.
		return "FileUploadReq [fileId=" + fileId + ", contactId=" + contactId
				+ ", fileData的长度=" + fileData.length + "]";
	}

	@Override
	protected byte[] writeBody() {
		OffSet offSet = new OffSet(0);
		byte[] body = new byte[getData_Length()];
		NetBits.putLong(body, offSet, fileId);
		NetBits.putLong(body, offSet, contactId);
		NetBits.putBytes(body, offSet, fileData, fileData.length);
		return body;
	}

}
