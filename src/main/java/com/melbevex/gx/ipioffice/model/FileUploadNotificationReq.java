/*
 * Builds the request with code 20, which sends a file's ids, its length, its URL and path, its
 * contact and parent ids, and a save type. Only writeBody gives this class a wire form. readBody
 * leaves every field unchanged. The fixed-size fields sit on either side of two bounded strings.
 * getData_Length must agree with writeBody on those string limits, or the buffer will be the wrong
 * size.
 */
package com.melbevex.gx.ipioffice.model;

import com.melbevex.txl.protocol.message.fileupload.FileUploadBase;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class FileUploadNotificationReq extends FileUploadBase {

	private int eId;
	private long fileId;
	private long fileLength;
	private String fielUrl;
	private long contactId;
	private long parentId;
	private int saveType;
	private String filePath;

	public FileUploadNotificationReq() {
		super(20);
	}

	public long getContactId() {
		return contactId;
	}

	public int getData_Length() {
		// The leading 20 is eId (4) plus fileId and fileLength (8 each). The bracketed 8 + 8 + 4
		// covers contactId, parentId and saveType, which are written after the strings. Each
		// string adds what NetBits.getUnfixedStringLen reports for it at its limit, 500 for the
		// URL and 250 for the path.
		return 20
				+ NetBits.getUnfixedStringLen(this.fielUrl, 500)
				+ (8 + 8 + 4 + NetBits.getUnfixedStringLen(this.filePath, 250));
	}

	public long getFileId() {
		return fileId;
	}

	public long getFileLength() {
		return fileLength;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileUrl() {
		return fielUrl;
	}

	public long getParentId() {
		return parentId;
	}

	public int getSaveType() {
		return saveType;
	}

	public int geteId() {
		return eId;
	}

	@Override
	protected void readBody(byte[] data) {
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

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileUrl(String fielUrl) {
		this.fielUrl = fielUrl;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public void setSaveType(int saveType) {
		this.saveType = saveType;
	}

	public void seteId(int eId) {
		this.eId = eId;
	}

	@Override
	public String toString() {
		return "FileUploadNotificationReq [eId=" + eId + ", fileId=" + fileId
				+ ", fileLength=" + fileLength + ", fielUrl=" + fielUrl
				+ ", contactId=" + contactId + ", parentId=" + parentId
				+ ", saveType=" + saveType + ", filePath=" + filePath + "]";
	}

	@Override
	protected byte[] writeBody() {
		OffSet offSet = new OffSet(0);
		byte[] body = new byte[getData_Length()];
		NetBits.putInt(body, offSet, this.eId);
		NetBits.putLong(body, offSet, this.fileId);
		NetBits.putLong(body, offSet, this.fileLength);
		// The limits 500 and 250 and the zero pad byte must match the values used in
		// getData_Length, which sized this buffer.
		NetBits.putString_MaxLen(body, offSet, this.fielUrl, 500, (byte) 0);
		NetBits.putString_MaxLen(body, offSet, this.filePath, 250, (byte) 0);
		// These three fields come after the two variable-length strings, so their offsets depend
		// on how long the strings encoded.
		NetBits.putLong(body, offSet, this.contactId);
		NetBits.putLong(body, offSet, this.parentId);
		NetBits.putInt(body, offSet, this.saveType);
		return body;
	}

}
