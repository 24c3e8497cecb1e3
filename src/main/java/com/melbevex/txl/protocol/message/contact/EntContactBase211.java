/*
 * Carries a contact record with four extra text fields (firstNamePy, firstNameNum, fullNamePy,
 * fullNameNum) and converts it to and from bytes through NetBits. Only the width of the contact id
 * changes with the version. For version 0 the id is an 8-byte long. For any other version it is
 * narrowed to a 4-byte int through contactId_i. writeBody sizes its array with
 * getData_Length(version) and writes every field in the order readBody reads them, so both sides
 * must use the same version. Position always has a limit of 40 here, whatever the version.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;

public class EntContactBase211 implements MessageConstant, Serializable {

	/**
	 * Fixed identifier for Java serialization of this class.
	 */
	private static final long serialVersionUID = -124886052651629070L;
	private int deptId;// 业务部门ID
	private long contactId;
	/**
	 * Used only when version is not 0, where it holds the 4-byte form of contactId for reading and
	 * writing.
	 */
	private int contactId_i;
	private byte photo;// 头像ID
	private String name;// 姓名
	private String phone;// 电话
	private String email;// 电子邮件
	private String position;// 职务
	private String firstNamePy;//名的拼音
	private String firstNameNum;//名的拼音数字
	private String fullNamePy;//姓名的拼音
	private String fullNameNum;//姓名的拼音数字
	
	
	public long getContactId() {
		return contactId;
	}

	/**
	 * Adds the NetBits size of each of the eight text fields at its limit: 10, 16, 40 and 40, then
	 * 200 for each of the four name fields. The fixed part follows: 13 bytes for version 0,
	 * because the id takes 8, or 9 bytes otherwise.
	 */
	public int getData_Length(byte version) {
		int dataLen = 0;
		dataLen += NetBits.getUnfixedStringLen(name, 10);
		dataLen += NetBits.getUnfixedStringLen(phone, 16);
		dataLen += NetBits.getUnfixedStringLen(email, 40);
		dataLen += NetBits.getUnfixedStringLen(position, 40);
		dataLen += NetBits.getUnfixedStringLen(firstNamePy, 200);
		dataLen += NetBits.getUnfixedStringLen(firstNameNum, 200);
		dataLen += NetBits.getUnfixedStringLen(fullNamePy, 200);
		dataLen += NetBits.getUnfixedStringLen(fullNameNum, 200);

		if (version == 0) {
			dataLen += (8 + 4 + 1);// deptId4个字节; contactId8字节; photo1个字节;
		}else{
			dataLen += (4 + 4 + 1);// deptId4个字节; contactId4字节; photo1个字节;
		}	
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
	 * The version must be the one the bytes were written with. It decides whether 8 or 4 bytes are
	 * taken for the id, and every later field shifts by that difference.
	 */
	public void readBody(byte[] data, OffSet offSet, byte version) {
		this.deptId = NetBits.getInt(data, offSet);
		if (version == 0) {
			this.contactId = NetBits.getLong(data, offSet);
		} else {
			this.contactId_i = NetBits.getInt(data, offSet);
			// The 4-byte id is widened into the long field, so callers always read contactId,
			// whatever the version.
			this.contactId = NetBits.toUnsignedLong(contactId_i);
		}
		
		// From here the order matches writeBody exactly: photo, four contact strings, then the
		// four 200-limit name fields. Each read advances offSet.
		this.photo = NetBits.getByte(data, offSet);
		this.name = NetBits.getString_MaxLen(data, offSet, 10,
				(byte) 0x00);
		this.phone = NetBits.getString_MaxLen(data, offSet, 16,
				(byte) 0x00);
		this.email = NetBits.getString_MaxLen(data, offSet, 40,
				(byte) 0x00);
		this.position = NetBits.getString_MaxLen(data, offSet,
				40, (byte) 0x00);
		this.firstNamePy = NetBits.getString_MaxLen(data, offSet, 200,
				(byte) 0x00);
		this.firstNameNum = NetBits.getString_MaxLen(data, offSet, 200,
				(byte) 0x00);
		this.fullNamePy = NetBits.getString_MaxLen(data, offSet, 200,
				(byte) 0x00);
		this.fullNameNum = NetBits.getString_MaxLen(data, offSet, 200,
				(byte) 0x00);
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
		buffer.append("(").append("deptId=").append(deptId).append(";")
				.append("contactId=").append(contactId).append(";")
				.append("photo=").append(photo).append(";").append("name=")
				.append(name).append(";").append("phone=").append(phone).append(";")
				.append("email=").append(email).append(";")
				.append("position=").append(position).append(";")
				.append("firstNamePy=").append(firstNamePy).append(";")
				.append("firstNameNum=").append(firstNameNum).append(";")
				.append("fullNamePy=").append(fullNamePy).append(";")
				.append("fullNameNum=").append(fullNameNum).append(";")
				.append(")");

		return buffer.toString();
	}

	/**
	 * On version 0, contactId_i is left untouched, because the long id is written directly below.
	 */
	public byte[] writeBody(byte version) {
		if (version != 0) {
			this.contactId_i = NetBits.toSignedInt(contactId);
		}
		
		OffSet offSet = new OffSet(0);
		// Calls getData_Length with the same version, so the buffer has room for whichever id
		// width is chosen below.
		byte[] data = new byte[this.getData_Length(version)];
		NetBits.putInt(data, offSet, this.deptId);
		if (version != 0) {
			NetBits.putInt(data, offSet, this.contactId_i);
		}else{
			NetBits.putLong(data, offSet, this.contactId);
		}
	
		NetBits.putByte(data, offSet, this.photo);
		NetBits.putString_MaxLen(data, offSet, this.name,
				10, (byte) 0x00);
		NetBits.putString_MaxLen(data, offSet, this.phone, 16,
				(byte) 0x00);
		NetBits.putString_MaxLen(data, offSet, this.email,
				40, (byte) 0x00);
		NetBits.putString_MaxLen(data, offSet, this.position,
				40, (byte) 0x00);
		// The four name fields close the body, in the same order readBody reads them.
		NetBits.putString_MaxLen(data, offSet, this.firstNamePy,
				200, (byte) 0x00);
		NetBits.putString_MaxLen(data, offSet, this.firstNameNum,
				200, (byte) 0x00);
		NetBits.putString_MaxLen(data, offSet, this.fullNamePy,
				200, (byte) 0x00);
		NetBits.putString_MaxLen(data, offSet, this.fullNameNum,
				200, (byte) 0x00);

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
}
