/*
 * Holds one contact record (department, contact id, photo byte and four text fields) and converts
 * it to and from a byte layout built with NetBits. writeBody first asks getData_Length for the
 * exact buffer size, then writes the fields in a fixed order into a new array. readBody takes the
 * fields from a caller's buffer in the same order, moving the shared OffSet forward. The width
 * given to position depends on version and minVersion, so getData_Length and writeBody must be
 * called with the same pair.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;

public class EntContactBase implements MessageConstant, Serializable {

	/**
	 * Fixed identifier for Java serialization; changing it makes previously serialized instances
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = -5016678176647268584L;
	private int deptId;// 业务部门ID
	/**
	 * Held as a long in memory but carried in the byte body as a 4-byte int through contactId_i.
	 */
	private long contactId;
	/**
	 * 4-byte wire form of contactId; set by readBody and refreshed at the start of every
	 * writeBody.
	 */
	private int contactId_i;
	private byte photo;// 头像ID
	private String name;// 姓名
	private String phone;// 电话
	private String email;// 电子邮件
	private String position;// 职务

	public EntContactBase() {
	}

	/**
	 * Package-private; leaves contactId_i at 0 until readBody or writeBody fills it.
	 */
	EntContactBase(int deptId, long contactId, byte photo, String name,
			String phone, String email, String position) {
		this.deptId = deptId;
		this.contactId = contactId;
		this.photo = photo;
		this.name = name;
		this.phone = phone;
		this.email = email;
		this.position = position;
	}

	public long getContactId() {
		return contactId;
	}

	/**
	 * Adds the size NetBits reports for each text field at its limit, then the 9 fixed bytes.
	 * Position gets a limit of 40 unless version is 0 and minVersion is below 4360, when it gets
	 * 20. For example, version 0 with minVersion 4359 takes the 20 branch, while version 1 always
	 * takes 40.
	 */
	public int getData_Length(byte version, short minVersion) {
		int dataLen = 0;
		dataLen += NetBits.getUnfixedStringLen(name, 10);
		dataLen += NetBits.getUnfixedStringLen(phone, 16);
		dataLen += NetBits.getUnfixedStringLen(email, 40);

		if (version == 0) {
			if (minVersion >= 4360) {
				dataLen += NetBits.getUnfixedStringLen(position, 40);
			} else {
				dataLen += NetBits.getUnfixedStringLen(position, 20);
			}
		} else {
			dataLen += NetBits.getUnfixedStringLen(position, 40);
		}

		dataLen += (4 + 4 + 1);// deptId4个字节; contactId4字节; photo1个字节;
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
	 * Reads deptId, the 4-byte id, photo, then name, phone, email and position in that order. Each
	 * NetBits call advances offSet, so the caller's offset ends just past this record.
	 */
	public void readBody(byte[] data, OffSet offSet) {
		this.deptId = NetBits.getInt(data, offSet);
		this.contactId_i = NetBits.getInt(data, offSet);
		this.photo = NetBits.getByte(data, offSet);
		this.name = NetBits.getString_MaxLen(data, offSet, 10,
				(byte) 0x00);
		this.phone = NetBits.getString_MaxLen(data, offSet, 16,
				(byte) 0x00);
		this.email = NetBits.getString_MaxLen(data, offSet, 40,
				(byte) 0x00);
		this.position = NetBits.getString_MaxLen(data, offSet,
				40, (byte) 0x00);
		// The signed wire int is widened back into the long id only after all fields are read.
		this.contactId = NetBits.toUnsignedLong(contactId_i);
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
				.append("position=").append(position).append(";").append(")");

		return buffer.toString();
	}

	public byte[] writeBody(byte version, short minVersion) {
		// Converts contactId to its 4-byte form first, so contactId_i reflects this call rather
		// than an earlier read.
		this.contactId_i = NetBits.toSignedInt(contactId);

		OffSet offSet = new OffSet(0);
		// Sized by getData_Length with the same version pair, so the writes below fill the array
		// from offset 0 in the same order the length was summed.
		byte[] data = new byte[this.getData_Length(version, minVersion)];
		NetBits.putInt(data, offSet, this.deptId);
		NetBits.putInt(data, offSet, this.contactId_i);
		NetBits.putByte(data, offSet, this.photo);
		NetBits.putString_MaxLen(data, offSet, this.name,
				10, (byte) 0x00);
		NetBits.putString_MaxLen(data, offSet, this.phone, 16,
				(byte) 0x00);
		NetBits.putString_MaxLen(data, offSet, this.email,
				40, (byte) 0x00);
		if (version == 0) {
			if (minVersion >= 4360) {
				NetBits.putString_MaxLen(data, offSet, this.position,
						40, (byte) 0x00);
			} else {
				NetBits.putString_MaxLen(data, offSet, this.position,
						20, (byte) 0x00);
			}
		} else {
			NetBits.putString_MaxLen(data, offSet, this.position,
					40, (byte) 0x00);
		}

		return data;
	}
}
