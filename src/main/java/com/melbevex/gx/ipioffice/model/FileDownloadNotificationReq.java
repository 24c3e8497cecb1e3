/*
 * A protocol message carrying a download notice for a file: an int eId, file id, pointer, file
 * length, URL, contact id and save type. writeBody packs these fields into a byte array sized by
 * getData_Length, and readBody unpacks them in the same order. Both override hooks of
 * FileUploadBase.
 */
package com.melbevex.gx.ipioffice.model;

import com.melbevex.txl.protocol.message.fileupload.FileUploadBase;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class FileDownloadNotificationReq extends FileUploadBase {

	private int eId;
	private long fileId;
	private long pointer;
	private long fileLength;
	private String fileUrl;
	private long contactId;
	private int saveType;

	public FileDownloadNotificationReq() {
		// Passes 24 to FileUploadBase; the sibling download classes pass 25 and 26.
		super(24);
	}

	public long getContactId() {
		return contactId;
	}

	public int getData_Length() {
		// The fixed part is 4 + 8 + 8 + 8 + 8 + 4 = 40 bytes for the two ints and four longs. To
		// that it adds what NetBits.getUnfixedStringLen gives for fileUrl with limit 500.
		// writeBody allocates exactly this many bytes.
		return 4 + 8 + 8 + 8
				+ NetBits.getUnfixedStringLen(fileUrl, 500) + 8 + 4;
	}

	public long getFileId() {
		return fileId;
	}

	public long getFileLength() {
		return fileLength;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public long getPointer() {
		return pointer;
	}

	public int getSaveType() {
		return saveType;
	}

	public int geteId() {
		return eId;
	}

	@Override
	protected void readBody(byte[] bs) {
		// One OffSet starting at 0 is shared by every read, so the fields must be read in exactly
		// the order writeBody writes them.
		OffSet os = new OffSet(0);
		this.eId = NetBits.getInt(bs, os);
		this.fileId = NetBits.getLong(bs, os);
		this.pointer = NetBits.getLong(bs, os);
		this.fileLength = NetBits.getLong(bs, os);
		// The URL uses the same 500 limit and 0 byte as writeBody and getData_Length, so changing
		// one means changing all three.
		this.fileUrl = NetBits.getString_MaxLen(bs, os, 500, (byte) 0);
		this.contactId = NetBits.getLong(bs, os);
		this.saveType = NetBits.getInt(bs, os);

	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public void setPointer(long pointer) {
		this.pointer = pointer;
	}

	public void setSaveType(int saveType) {
		this.saveType = saveType;
	}

	public void seteId(int eId) {
		this.eId = eId;
	}

	@Override
	public String toString() {
		return "FileDownloadNotificationReq [eId=" + eId + ", fileId="
				+ fileId + ", pointer=" + pointer + ", fileLength="
				+ fileLength + ", fileUrl=" + fileUrl + ", contactId="
				+ contactId + ", saveType=" + saveType + "]";
	}

	@Override
	protected byte[] writeBody() {
		OffSet os = new OffSet(0);
		byte[] data = new byte[this.getData_Length()];
		NetBits.putInt(data, os, this.eId);
		NetBits.putLong(data, os, this.fileId);
		NetBits.putLong(data, os, this.pointer);
		NetBits.putLong(data, os, this.fileLength);
		NetBits.putString_MaxLen(data, os, this.fileUrl, 500, (byte) 0);
		NetBits.putLong(data, os, this.contactId);
		NetBits.putInt(data, os, this.saveType);
		return data;
	}
}
