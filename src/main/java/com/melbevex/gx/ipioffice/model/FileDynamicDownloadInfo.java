/*
 * Plain holder for one download record: file id, size, name, local path, time string and a check
 * flag.
 */
package com.melbevex.gx.ipioffice.model;

/**
 * A cloud-drive download record (table T_YUNFILE_FILE_DOWNLOAD).
 */
public class FileDynamicDownloadInfo {
	private long fileId;
	private long fileSize;
	private String fileName;
	private String filePath;
	private String time;
	/**
	 * A flag with no tie to the other fields; it is only stored and returned.
	 */
	private boolean check;

	public long getFileId() {
		return fileId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
