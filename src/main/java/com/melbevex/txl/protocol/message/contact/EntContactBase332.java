/*
 * Holds a contact record with a long department id and a long sort value, the same eight text
 * fields as the other contact records, and the in-memory viewLev, openLev, status and
 * contactDataVer. getData_Length sums NetBits string sizes with the usual limits and adds fixed
 * widths that depend on the version. toString renders every field for logging. Most other methods
 * are plain getters and setters.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;

public class EntContactBase332 implements MessageConstant, Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Stored as a long, unlike the int department id of the other contact records, and exposed as
	 * long through getDeptId and setDeptId.
	 */
	private long deptId;
	private long contactId;
	private byte photo;
	private String name;
	private String phone;
	private String email;
	private String position;// 职务
	private String firstNamePy;// 名的拼音
	private String firstNameNum;// 名的拼音数字
	private String fullNamePy;// 姓名的拼音
	private String fullNameNum;// 姓名的拼音数字

	private int viewLev;//查看权限
	private int openLev;//控制-操作
	private int status;//状态
	/**
	 * Long-valued, so getSort and setSort use long as well.
	 */
	private long sort;//排序
	private long contactDataVer;
	

	public long getContactDataVer() {
		return contactDataVer;
	}

	public long getContactId() {
		return contactId;
	}

	/**
	 * Text sizes use limits of 10, 16, 40 and 40, then 200 for each of the four name fields. The
	 * fixed part is 13 bytes when version is 0 and 9 otherwise.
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
		// Sixteen further bytes, counted as four 4-byte slots. With version 0 the fixed total is
		// 13 + 16 = 29 bytes; with any other version it is 9 + 16 = 25.
		dataLen += 4 + 4 + 4 + 4;
		return dataLen;
	}

	public long getDeptId() {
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

	public void readBody(byte[] data, OffSet offSet, byte version) {
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public void setDeptId(long deptId) {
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
		// Starts with the class name and prints deptId first. contactId comes after sort, and the
		// four in-memory fields come last, ending with contactDataVer.
		buffer.append("EntContactBase332 [")
		.append("deptId=").append(deptId).append(", ")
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

	public byte[] writeBody(byte version) {

		return null;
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

	public long getSort() {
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

	public void setSort(long sort) {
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
