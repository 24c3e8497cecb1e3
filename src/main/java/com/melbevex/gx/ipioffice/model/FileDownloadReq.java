/*
 * A protocol message requesting a file download by contact id and file id, sent as a fixed 16-byte
 * body.
 */
package com.melbevex.gx.ipioffice.model;

import com.melbevex.txl.protocol.message.fileupload.FileUploadBase;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class FileDownloadReq extends FileUploadBase {

	private long fileId;
	private long contactId;

	public FileDownloadReq() {
		// Passes 26 to FileUploadBase.
		super(26);
	}

	public long getContactId() {
		return contactId;
	}

	public int getData_Length() {
		// Two longs: 8 + 8 = 16 bytes.
		return 8 + 8;
	}

	public long getFileId() {
		return fileId;
	}

	@Override
	protected void readBody(byte[] bs) {
		OffSet os = new OffSet(0);
		// On the wire contactId comes before fileId, the reverse of the field declarations, so
		// readBody and writeBody must both keep that order.
		this.contactId = NetBits.getLong(bs, os);
		this.fileId = NetBits.getLong(bs, os);

	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	@Override
	public String toString() {
		return "FileUploadNotificationResp [" + "fileId=" + fileId
				+ ", contactId=" + contactId + "]";
	}

	@Override
	protected byte[] writeBody() {
		OffSet os = new OffSet(0);
		byte[] data = new byte[this.getData_Length()];
		NetBits.putLong(data, os, this.contactId);
		NetBits.putLong(data, os, this.fileId);
		return data;
	}
}
