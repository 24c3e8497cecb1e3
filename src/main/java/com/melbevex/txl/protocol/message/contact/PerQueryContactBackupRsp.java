/*
 * Holds a reply listing personal contact backups: a data version and a list of
 * PerQueryContactBackup records, each of which knows its own 18-byte encoding. The fields are
 * filled only through the setters, since readBody leaves them unchanged, and getBody_Length
 * reports a body of zero bytes.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;

import java.util.List;

/**
 * [功能说明]个人通讯录查询备份通讯录列表响应消息体
 */
public class PerQueryContactBackupRsp extends MessageBody {
	/**
	 * 数据版本号
	 */
	private long dataVersion;
	
	/**
	 * 备份通讯录列表
	 */
	private List<PerQueryContactBackup> perQueryContactBackupList;
	
	@Override
	protected int getBody_Length() {		
		return 0;
	}

	/**
	 * @return the dataVersion
	 */
	public long getDataVersion() {
		return dataVersion;
	}

	/**
	 * @return 备份通讯录列表
	 */
	public List<PerQueryContactBackup> getPerQueryContactBackupList() {
		// Returns the stored list itself, so changes a caller makes to it show up in this object.
		return perQueryContactBackupList;
	}
	
	@Override
	protected void readBody(byte[] data) {
	}

	/**
	 * @param dataVersion 数据版本号
	 */
	public void setDataVersion(long dataVersion) {
		this.dataVersion = dataVersion;
	}

	/**
	 * @param perQueryContactBackupList 备份通讯录列表
	 */
	public void setPerQueryContactBackupList(List<PerQueryContactBackup> perQueryContactBackupList) {
		this.perQueryContactBackupList = perQueryContactBackupList;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();		
		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {
		return null;
	}

	
}
