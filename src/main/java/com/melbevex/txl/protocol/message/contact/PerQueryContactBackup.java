/*
 * Encodes one backup record as a fixed 18-byte block: a 14-byte backup time string followed by a
 * 4-byte contact count.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;

/**
 * 
 * [功能说明]个人通讯录备份信息
 */
public class PerQueryContactBackup implements MessageConstant, Serializable {
	private static final long serialVersionUID = -4599974280647670849L;

	/**
	 * 通讯录备份时间
	 */
	private String backupTime;
	
	/**
	 * 通讯录数量
	 */
	private int contactCount;

	/**
	 * 构造函数
	 */
	public PerQueryContactBackup() {
		super();
	}

	/**
	 * 构造函数
	 */
	PerQueryContactBackup(String backupTime,int contactCount) {
		this.backupTime = backupTime;
		this.contactCount = contactCount;
	}	
	
	/**
	 * @return 通讯录备份时间
	 */
	public String getBackupTime() {
		return backupTime;
	}
	
	/**
	 * @return 通讯录数量
	 */
	public int getContactCount() {
		return this.contactCount;
	}
	
    /**
     * Fixed because both fields have fixed widths; it must match the 14 + 4 bytes written by
     * writeBody and read by readBody.
     */
    public int getData_Length(){
    	// backupTime(14) + contactCount(4)
    	return 18;
    }
	
	/**
	 * Reads from the caller's offset and leaves it just past this record, so several records can
	 * be read one after another from one array.
	 */
	public void readBody(byte[] data, OffSet offset) {
		this.backupTime = NetBits.getString(data, offset, 14);
		this.contactCount = NetBits.getInt(data, offset);
	}

	/**
	 * @param backupTime 备份时间
	 */
	public void setBackupTime(String backupTime) {
		this.backupTime = backupTime;
	}
	
	/**
	 * 设置通讯录数量
	 */
	public void setContactCount(int contactCount) {
		this.contactCount = contactCount;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("(");		
		sb.append("backupTime=").append(backupTime).append(";");
		sb.append("contactCount=").append(contactCount).append(";");
		sb.append(")");
		return sb.toString();
	}
	
	public byte[] writeBody() {
		OffSet offset = new OffSet(0);
		byte data[] = new byte[getData_Length()];
		// The time takes a fixed 14-byte slot ahead of the count, in the same order readBody
		// expects.
		NetBits.putString(data, offset, backupTime, 14);
		NetBits.putInt(data, offset, contactCount);
		return data;
	}
}
