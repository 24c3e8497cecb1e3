/*
 * Stores the same fields as EntContactBase211 plus a 4-byte sort value that comes after the name
 * fields in the byte body. It also keeps viewLev, openLev, status and contactDataVer in memory.
 * These four never reach the byte form: neither readBody nor writeBody touches them, so they
 * change only through their setters. The contact id is 8 bytes wide when version is 0 and 4 bytes
 * (through contactId_i) otherwise. getData_Length, readBody and writeBody must all receive the
 * same version.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;

public class EntContactBase221 implements MessageConstant, Serializable {

	private static final long serialVersionUID = 1L;
	private int deptId;// 业务部门ID
	private long contactId;
	/**
	 * 4-byte form of contactId, filled by readBody or writeBody only when version is not 0.
	 */
	private int contactId_i;
	private byte photo;// 头像ID
	private String name;// 名称
	private String phone;// 联系电话
	private String email;// 电子邮件
	private String position;// 职务
	private String firstNamePy;// 名的拼音
	private String firstNameNum;// 名的拼音数字
	private String fullNamePy;// 姓名的拼音
	private String fullNameNum;// 姓名的拼音数字

	/**
	 * These four fields and contactDataVer are absent from the byte body; only their accessors and
	 * toString use them.
	 */
	private int viewLev;//查看权限
	private int openLev;//控制-操作
	private int status;//状态
	/**
	 * The only one of these extra fields that is serialized, as a 4-byte int after fullNameNum.
	 */
	private int sort;//排序
	private long contactDataVer;
	
	public long getContactDataVer() {
		return contactDataVer;
	}

	public long getContactId() {
		return contactId;
	}

	/**
	 * Adds the eight text sizes, then 13 fixed bytes for version 0 (8-byte id) or 9 otherwise,
	 * then 4 for sort. The fixed part is therefore 17 bytes on version 0 and 13 on other versions.
	 */
	public int getData_Length(byte version) {
		int dataLen = 0;
		dataLen += NetBits.getUnfixedStringLen(name, 10);
		dataLen += NetBits.getUnfixedStringLen(phone, 16);
		dataLen += NetBits.getUnfixedStringLen(email, 40);
		dataLen += NetBits.getUnfixedStringLen(position, 40);
		dataLen += NetBits.getUnfixedStringLen(firstNamePy, 200);
		dataLen += NetBits.getUnfixedStringLen(firstNameNum,
				200);
		dataLen += NetBits.getUnfixedStringLen(fullNamePy, 200);
		dataLen += NetBits.getUnfixedStringLen(fullNameNum,
				200);

		if (version == 0) {
			dataLen += (8 + 4 + 1);// deptId4个字节; contactId8字节; photo1个字节;
		} else {
			dataLen += (4 + 4 + 1);// deptId4个字节; contactId4字节; photo1个字节;
		}
		dataLen += 4;// sort
		return dataLen;
	}

	public int getDeptId() {
		return deptId;
	}

	public String getEmail() {
		return email;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public byte getPhoto() {
		return photo;
	}

	public String getPosition() {
		return position;
	}

	/**
	 * Reads deptId, the id, photo, the eight strings, then sort. Every read advances offSet, so on
	 * return it points just past sort.
	 */
	public void readBody(byte[] data, OffSet offSet, byte version) {
		this.deptId = NetBits.getInt(data, offSet);
		if (version == 0) {
			this.contactId = NetBits.getLong(data, offSet);
		} else {
			this.contactId_i = NetBits.getInt(data, offSet);
			this.contactId = NetBits.toUnsignedLong(contactId_i);
		}

		this.photo = NetBits.getByte(data, offSet);
		this.name = NetBits.getString_MaxLen(data, offSet, 10,
				(byte) 0x00);
		this.phone = NetBits.getString_MaxLen(data, offSet, 16,
				(byte) 0x00);
		this.email = NetBits.getString_MaxLen(data, offSet, 40,
				(byte) 0x00);
		this.position = NetBits.getString_MaxLen(data, offSet,
				40, (byte) 0x00);
		this.firstNamePy = NetBits.getString_MaxLen(data, offSet,
				200, (byte) 0x00);
		this.firstNameNum = NetBits.getString_MaxLen(data, offSet,
				200, (byte) 0x00);
		this.fullNamePy = NetBits.getString_MaxLen(data, offSet,
				200, (byte) 0x00);
		this.fullNameNum = NetBits.getString_MaxLen(data, offSet,
				200, (byte) 0x00);
		// Sort is the last 4 bytes, matching the extra 4 counted in getData_Length.
		this.sort = NetBits.getInt(data, offSet);
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public void setDeptId(int deptId) {
		this.deptId = deptId;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPhoto(byte photo) {
		this.photo = photo;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// Prints contactId_i as well as contactId. contactId_i stays 0 until a read or write with
		// a non-zero version sets it, and setContactId does not update it.
		buffer.append("EntContactBase221 [")
		.append("deptId=").append(deptId).append(", ")
		.append("contactId_i=").append(contactId_i).append(", ")
		
		.append("photo=").append(photo).append(", ")
		.append("name=").append(name).append(", ")
		.append("phone=").append(phone).append(", ")
		.append("email=").append(email).append(", ")
		.append("position=").append(position).append(", ")
		
		.append("firstNamePy=").append(firstNamePy).append(", ")
		.append("firstNameNum=").append(firstNameNum).append(", ")
		.append("fullNamePy=").append(fullNamePy).append(", ")
		.append("fullNameNum=").append(fullNameNum).append(", ")
		
		.append("sort=").append(sort).append(", ")
		.append("contactId=").append(contactId).append(", ")
		
		.append("viewLev=").append(viewLev).append(", ")
		.append("openLev=").append(openLev).append(",")
		.append("status=").append(status).append(", ")
		.append("contactDataVer=").append(contactDataVer)
		.append("]");

		return buffer.toString();
	}

	/**
	 * Refreshes contactId_i only for non-zero versions, and does so before the array is sized and
	 * filled.
	 */
	public byte[] writeBody(byte version) {
		if (version != 0) {
			this.contactId_i = NetBits.toSignedInt(contactId);
		}

		OffSet offSet = new OffSet(0);
		byte[] data = new byte[this.getData_Length(version)];
		NetBits.putInt(data, offSet, this.deptId);
		if (version != 0) {
			NetBits.putInt(data, offSet, this.contactId_i);
		} else {
			NetBits.putLong(data, offSet, this.contactId);
		}

		NetBits.putByte(data, offSet, this.photo);
		NetBits.putString_MaxLen(data, offSet, this.name, 10,
				(byte) 0x00);
		NetBits.putString_MaxLen(data, offSet, this.phone, 16,
				(byte) 0x00);
		NetBits.putString_MaxLen(data, offSet, this.email, 40,
				(byte) 0x00);
		NetBits.putString_MaxLen(data, offSet, this.position,
				40, (byte) 0x00);
		NetBits.putString_MaxLen(data, offSet, this.firstNamePy,
				200, (byte) 0x00);
		NetBits.putString_MaxLen(data, offSet, this.firstNameNum,
				200, (byte) 0x00);
		NetBits.putString_MaxLen(data, offSet, this.fullNamePy,
				200, (byte) 0x00);
		NetBits.putString_MaxLen(data, offSet, this.fullNameNum,
				200, (byte) 0x00);
		// Sort fills the final 4 bytes that getData_Length reserved, so offSet reaches the array's
		// end here.
		NetBits.putInt(data, offSet, this.sort);

		return data;
	}

	public String getFirstNamePy() {
		return firstNamePy;
	}

	public void setFirstNamePy(String firstNamePy) {
		this.firstNamePy = firstNamePy;
	}

	public String getFirstNameNum() {
		return firstNameNum;
	}

	public void setFirstNameNum(String firstNameNum) {
		this.firstNameNum = firstNameNum;
	}

	public String getFullNamePy() {
		return fullNamePy;
	}

	public void setFullNamePy(String fullNamePy) {
		this.fullNamePy = fullNamePy;
	}

	public String getFullNameNum() {
		return fullNameNum;
	}

	public void setFullNameNum(String fullNameNum) {
		this.fullNameNum = fullNameNum;
	}

	public int getSort() {
		return sort;
	}

	public int getViewLev() {
		return viewLev;
	}

	public int getOpenLev() {
		return openLev;
	}

	public int getStatus() {
		return status;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setContactDataVer(long contactDataVer) {
		this.contactDataVer = contactDataVer;
	}	
	public void setViewLev(int viewLev) {
		this.viewLev = viewLev;
	}

	public void setOpenLev(int openLev) {
		this.openLev = openLev;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
