/*
 * Keeps, as a serializable record, one upload event for a contact. It holds the target directory,
 * the time, a file count, an operation type and the list of FileInfo entries. Callers fill it
 * through setters and read it back through getters. Nothing here ties count to the size of
 * fileInfoList, so the two can disagree.
 */
package com.melbevex.gx.ipioffice.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FileDynamicInfo implements Serializable {
	private static final long serialVersionUID = 6654905222978009661L;
	private int _id;
	private long contactId;//联系人ID
	private String uploadDir;//文件上传目录
	private String time;//文件上传时间
	private int count;//文件总个数
	private int operationType;//操作类型
	/**
	 * Stored and returned as a plain int. Nothing in this class limits its range.
	 */
	private int type;
	private ArrayList<FileInfo> fileInfoList;//文件信息列表
	
	public long getContactId() {
		return contactId;
	}
	public int getCount() {
		return count;
	}
	public ArrayList<FileInfo> getFileInfoList() {
		return fileInfoList;
	}
	public int getOperationType() {
		return operationType;
	}
	public String getTime() {
		return time;
	}
	public int getType() {
		return type;
	}
	public String getUploadDir() {
		return uploadDir;
	}
	public int get_id() {
		return _id;
	}
	public void setContactId(long contactId) {
		this.contactId = contactId;
	}
	public void setCount(int count) {
		this.count = count;
	}
	/**
	 * The list is stored by reference, so changes the caller makes to it later are seen here.
	 */
	public void setFileInfoList(ArrayList<FileInfo> fileInfoList) {
		this.fileInfoList = fileInfoList;
	}
	public void setOperationType(int operationType) {
		this.operationType = operationType;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setUploadDir(String uploadDir) {
		this.uploadDir = uploadDir;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	@Override
	 public String toString() {
	  // Only _id and operationType are printed. The contact, time, directory and file list stay
	  // out of log output.
	  return "FileDynamicInfo [_id=" + _id + ", operationType=" + operationType+ "]";
	 }
}
