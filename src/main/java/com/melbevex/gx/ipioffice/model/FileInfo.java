/*
 * Serializable record of one file: its name, its size, its local path and remote path, an
 * upload-finished flag kept as an int, and its id. All fields are public and set directly.
 */
package com.melbevex.gx.ipioffice.model;

import java.io.Serializable;

public class FileInfo implements Serializable{

	private static final long serialVersionUID = -6267661464322587134L;
	public String fileName;// 文件名称
	public long fileSize;// 文件大小
	public String filePath;// 本地保存路径
    public String fileUrl;//远程服务器的保存路径
    public int isUploadFinish;//文件是否上传完成
    public long fileId; //文件ID
    
	@Override
	public String toString() {
		return "FileInfo [fileName=" + fileName + ", fileSize=" + fileSize
				+ ", filePath=" + filePath + ", fileUrl=" + fileUrl
				+ ", isUploadFinish=" + isUploadFinish + ", fileId=" + fileId
				+ "]";
	}
    
}
