/*
 * Deleted organisation-contact record parsed from two consecutive 4-byte ints, contact id then
 * dept id. readBody widens the contact id through NetBits.toUnsignedLong and the dept id by plain
 * int-to-long assignment. contactDataVer is set only through its setter and never comes from the
 * buffer.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;

/** 已删除的组织联系人 */
public class DeletedEntContact implements MessageConstant, Serializable {    
    private static final long serialVersionUID = -3355815209564640394L;
    
	/** 联系人ID */
	private long contactId;
	/** 联系人信息所属组织 */
	private long deptId;
	
	private int contactId_i;
	/** 联系人版本号 */
	private long contactDataVer;
	
	public int getData_Length(){
		int len=0;
		// Always 8: the two ints that readBody consumes.
		len = len + 4;//contactId
		len = len + 4;//deptId
		return len;
	}
	
	/**
	 * 构造函数
	 */
	public DeletedEntContact(){
	}
	
	/**
	 * 构造函数
	 * @param contactId 联系人ID
	 * @param deptId 联系人信息所属组织
	 */
	DeletedEntContact(long contactId,int deptId){
		// Package-private; deptId arrives as an int and is widened to the long field.
		this.contactId = contactId;
		this.deptId = deptId;
	}
	
	/** 联系人ID */
	public long getContactId() {
		return contactId;
	}
	
	/** 联系人信息所属组织 */
	public long getDeptId() {
		return deptId;
	}

	public void readBody(byte[] data, OffSet offset){
		this.contactId_i = NetBits.getInt(data, offset);
		// Assigning an int to the long field sign-extends, so a negative wire value stays negative
		// here.
		this.deptId = NetBits.getInt(data, offset);
		this.contactId = NetBits.toUnsignedLong(this.contactId_i);
	}
	
	/** 联系人版本号 */
	public void setContactDataVer(long contactDataVer) {
		this.contactDataVer = contactDataVer;
	}
	
	public long getContactDataVer() {
		return contactDataVer;
	}

	/** 联系人ID */
	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	/** 联系人信息所属组织 */
	public void setDeptId(long deptId) {
		this.deptId = deptId;
	}

	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		sb.append("contactId=").append(contactId).append(";");
		sb.append("deptId=").append(deptId).append(";");
		sb.append(")");
		return sb.toString();
	}

	public byte[] writeBody(){
		return null;
	}
}
