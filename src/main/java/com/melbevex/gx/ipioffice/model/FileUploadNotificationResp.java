/*
 * Holds the response with code 21 to an upload notification: a result, a file id, a contact id and
 * a position. It reads and writes all four in one fixed order through a shared OffSet cursor. The
 * body always has the same size.
 */
package com.melbevex.gx.ipioffice.model;

import com.melbevex.txl.protocol.message.fileupload.FileUploadBase;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class FileUploadNotificationResp extends FileUploadBase {
	public FileUploadNotificationResp() {
		super(21);
	}

	private int result;
	private long fileId;
	private long contactId;
	private long position;

	public long getContactId() {
		return contactId;
	}

	public int getData_Length() {
		// 4 bytes for the int result plus three longs of 8 each gives 4 + 24 = 28.
		return 28;
	}

	public long getFileId() {
		return fileId;
	}

	public long getPosition() {
		return position;
	}

	public int getResult() {
		return result;
	}

	@Override
	protected void readBody(byte[] data) {
		OffSet offSet = new OffSet(0);
		result = NetBits.getInt(data, offSet);
		fileId = NetBits.getLong(data, offSet);
		contactId = NetBits.getLong(data, offSet);
		// The position is read last, so it comes after result, fileId and contactId, the same
		// order writeBody uses.
		position = NetBits.getLong(data, offSet);
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	public void setResult(int result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "FileUploadNotificationResp [result=" + result + ", fileId="
				+ fileId + ", contactId=" + contactId + ", position="
				+ position + "]";
	}

	@Override
	protected byte[] writeBody() {
		OffSet offSet = new OffSet(0);
		byte[] body = new byte[getData_Length()];
		NetBits.putInt(body, offSet, result);
		NetBits.putLong(body, offSet, fileId);
		NetBits.putLong(body, offSet, contactId);
		NetBits.putLong(body, offSet, position);
		return body;
	}

}
