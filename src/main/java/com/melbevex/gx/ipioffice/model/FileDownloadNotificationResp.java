/*
 * A protocol message answering a download notice with a result code, a file id and a contact id.
 * It packs them into, and reads them from, a fixed 20-byte body.
 */
package com.melbevex.gx.ipioffice.model;

import com.melbevex.txl.protocol.message.fileupload.FileUploadBase;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class FileDownloadNotificationResp extends FileUploadBase {
	private int result;
	private long fileId;

	private long contactId;

	public FileDownloadNotificationResp() {
		// Passes 25 to FileUploadBase.
		super(25);
	}

	public long getContactId() {
		return contactId;
	}

	public int getData_Length() {
		// One int result plus two longs: 4 + 8 + 8 = 20 bytes, matching the three writes in
		// writeBody.
		return 4 + 8 + 8;
	}

	public long getFileId() {
		return fileId;
	}

	public int getResult() {
		return result;
	}

	@Override
	protected void readBody(byte[] bs) {
		// Reads result, fileId and contactId from one OffSet starting at 0, in the same order
		// writeBody writes them.
		OffSet os = new OffSet(0);
		this.result = NetBits.getInt(bs, os);
		this.fileId = NetBits.getLong(bs, os);
		this.contactId = NetBits.getLong(bs, os);

	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public void setResult(int result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "FileDownloadNotificationResp [result=" + result + ", fileId="
				+ fileId + ", contactId=" + contactId + "]";
	}

	@Override
	protected byte[] writeBody() {
		OffSet os = new OffSet(0);
		byte[] data = new byte[this.getData_Length()];
		NetBits.putInt(data, os, this.result);
		NetBits.putLong(data, os, this.fileId);
		NetBits.putLong(data, os, this.contactId);
		return data;
	}
}
