/*
 * Contact id plus status byte, encoded as a 5-byte record: a 4-byte int id, then the status. The
 * id is held as a long in contactId and converted to and from its int wire form in contactId_i on
 * every read and write, so callers only use the long.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;

/** 联系人状态 */
public class ContactStatus implements MessageConstant, Serializable {   
    private static final long serialVersionUID = 6729896011134005828L;
    
	/** 联系人ID */
	private int contactId_i;
	/** 联系人ID */
	private long contactId;
	/** 联系人状态 */
	private byte contactStatus;

	
	/**
	 * 构造函数
	 */
	public ContactStatus(){
	}
	
	/**
	 * 构造函数
	 * @param contactId 联系人ID
	 * @param contactStatus 联系人状态
	 */
	public ContactStatus(long contactId,byte contactStatus){
		this.contactId = contactId;
		this.contactStatus = contactStatus;
	}
	
	/** 联系人ID */
	public long getContactId() {
		return contactId;
	}
	
	/** 联系人状态 */
	public byte getContactStatus() {
		return contactStatus;
	}
	
	/**
	 * Always 5: 4 for the id in its int form plus 1 for the status.
	 */
	public int getData_Length(){
		int len=0;
		len = len + 4;//contactId
		len = len + 1;//contactStatus
		return len;
	}

	public void readBody(byte[] data, OffSet offset){
		this.contactId_i = NetBits.getInt(data, offset);
		this.contactStatus = NetBits.getByte(data, offset);
		// contactId is derived from the int just read through NetBits.toUnsignedLong, replacing
		// any earlier value.
		this.contactId = NetBits.toUnsignedLong(this.contactId_i);
	}

	/** 联系人ID */
	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	/** 联系人状态 */
	public void setContactStatus(byte contactStatus) {
		this.contactStatus = contactStatus;
	}

	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		sb.append("contactId=").append(contactId).append(";");
		sb.append("contactStatus=").append(contactStatus).append(";");
		sb.append(")");
		return sb.toString();
	}

	public byte[] writeBody(){
		// Refreshes contactId_i from contactId before writing, so the bytes reflect the current
		// long id rather than an old int.
		this.contactId_i = NetBits.toSignedInt(this.contactId);
		OffSet offset = new OffSet(0);
		byte[] data = new byte[this.getData_Length()];
			
		NetBits.putInt(data,offset,this.contactId_i);
		NetBits.putByte(data,offset,this.contactStatus);
		return data;
	}
}
