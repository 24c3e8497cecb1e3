/*
 * Deleted personal contact encoded as a 4-byte int id followed by two variable-length strings: the
 * name under a limit of 20 and the phone under 16. getData_Length, writeBody and readBody walk the
 * same three fields in the same order through a shared OffSet, so the buffer writeBody allocates
 * matches what it fills.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;

/** 已删除的个人联系人 */
public class DeletedPerContact implements MessageConstant, Serializable {   
    private static final long serialVersionUID = -4599974280647670849L;
    
	/** 联系人ID */
	private int contactId;
	/** 已删除联系人名称 */
	private String deletedName;
	/** 已删除联系人电话 */
	private String deletedPhone;
	
	/**
	 * The result depends on the current name and phone, so it must be called after they are set;
	 * writeBody calls it itself.
	 */
	public int getData_Length(){
		int len=0;
		len = len + 4;//contactId
		// The limits here, 20 and 16, must match those passed in writeBody and readBody, or the
		// buffer size and the bytes written disagree.
		len = len + NetBits.getUnfixedStringLen(this.deletedName, 20);
		len = len + NetBits.getUnfixedStringLen(this.deletedPhone, 16);
		return len;
	}
	
	/**
	 * 构造函数
	 */
	public DeletedPerContact(){
	}
	
	/**
	 * 构造函数
	 * @param contactId 联系人ID
	 * @param deletedName 已删除联系人名称
	 * @param deletedPhone 已删除联系人电话
	 */
	DeletedPerContact(int contactId,String deletedName,String deletedPhone){
		this.contactId = contactId;
		this.deletedName = deletedName;
		this.deletedPhone = deletedPhone;
	}

	/** 联系人ID */
	public int getContactId() {
		return contactId;
	}

	/** 已删除联系人名称 */
	public String getDeletedName() {
		return deletedName;
	}
	
	/** 已删除联系人电话 */
	public String getDeletedPhone() {
		return deletedPhone;
	}

	public void readBody(byte[] data, OffSet offset){
		this.contactId = NetBits.getInt(data, offset);
		// Reading advances the shared offset past the name before the phone is parsed, so the
		// order must mirror writeBody.
		this.deletedName = NetBits.getString_MaxLen(data, offset, 20, (byte)0);
		this.deletedPhone = NetBits.getString_MaxLen(data, offset, 16, (byte)0);
	}

	/** 联系人ID */
	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	/** 已删除联系人名称 */
	public void setDeletedName(String deletedName) {
		this.deletedName = deletedName;
	}

	/** 已删除联系人电话 */
	public void setDeletedPhone(String deletedPhone) {
		this.deletedPhone = deletedPhone;
	}

	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		sb.append("contactId=").append(contactId).append(";");
		sb.append("deletedName=").append(deletedName).append(";");
		sb.append("deletedPhone=").append(deletedPhone).append(";");
		sb.append(")");
		return sb.toString();
	}

	public byte[] writeBody(){
		OffSet offset = new OffSet(0);
		byte[] data = new byte[this.getData_Length()];
			
		NetBits.putInt(data,offset,this.contactId);
		NetBits.putString_MaxLen(data,offset,this.deletedName, 20, (byte)0);
		NetBits.putString_MaxLen(data, offset, this.deletedPhone, 16, (byte)0);
		return data;
	}
}
