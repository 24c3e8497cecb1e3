/*
 * Holds one cloud-drive entry, and the upload and download tasks share a single instance while
 * they run. FileCheckTask opens clientFileUrl, resets position to its start offset and adds each
 * sent block to it. FileDownloadTask2 may set clientFileUrl to a new download path, writes at
 * position, and stops once position reaches fileLength. The remaining fields are plain values
 * passed through accessors.
 */
package com.melbevex.gx.ipioffice.model;

import java.io.Serializable;

/**
 * A file or folder of the cloud drive (tables T_FILE_INFO, T_YUNFILE_FILE_UPLOAD).
 */
public class MyFileInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the file id in the handler messages and as the key of the upload task map.
	 */
	private long id;
	private long createuserId;
	/**
	 * Total size in bytes; the transfer tasks compare position against it to compute progress and
	 * to tell when the transfer is done.
	 */
	private long fileLength;
	private long parentId;
	/**
	 * Byte offset already transferred; the tasks read and write it with no locking of its own.
	 */
	private long position;
	private String clientFileUrl;
	private String createTime;
	private String createuserName;
	private String fileName;
	private String filePwd;
	private String fileUrl;
	private int saveType;
	private int seq;
	private int t_dynamic_id;
	private int uploadStatus;
	private boolean check;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCreateuserId() {
		return createuserId;
	}

	public void setCreateuserId(long createuserId) {
		this.createuserId = createuserId;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public long getPosition() {
		return position;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	public String getClientFileUrl() {
		return clientFileUrl;
	}

	public void setClientFileUrl(String clientFileUrl) {
		this.clientFileUrl = clientFileUrl;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateuserName() {
		return createuserName;
	}

	public void setCreateuserName(String createuserName) {
		this.createuserName = createuserName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePwd() {
		return filePwd;
	}

	public void setFilePwd(String filePwd) {
		this.filePwd = filePwd;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public int getSaveType() {
		return saveType;
	}

	public void setSaveType(int saveType) {
		this.saveType = saveType;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public int getT_dynamic_id() {
		return t_dynamic_id;
	}

	public void setT_dynamic_id(int t_dynamic_id) {
		this.t_dynamic_id = t_dynamic_id;
	}

	public int getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
