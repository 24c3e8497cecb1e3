/*
 * Keeps the login session of one enterprise account: enterprise id and name, login phone, user
 * name, contact id, login status, user id and password. It also holds four data version numbers,
 * for peer sessions, personal contacts, enterprise contacts and departments. All fields are
 * private with plain getters and setters. The class is Serializable, so the object can be passed
 * or stored as a whole.
 */
package com.melbevex.gx.ipioffice.model;

import java.io.Serializable;

public class EntLoginInfo implements Serializable {

	/**
	 * There are no field initializers, so ids and status start at 0 and strings at null.
	 */
	private long entId;
	private String phone;// 登陆企信号码
	private String userName;// 联系人姓名
	private String entName;// 企信名称
 	private long contactId;// 联系人id
 	private int loginStatus;// 登陆状态
 	private long userId;// 账号
 	private String passWord;//密码
 	/**
 	 * The four version numbers are longs that stay 0 until a setter stores a value.
 	 */
 	private long perGroupDataVer;//点对点会话数据版本号
	private long perContactDataVer;//个人联系人数据版本号
	private long entContactDataVer;// 企业联系人数据版本号
	private long entDeptDataVer;// 部门数据版本号
	
	public long getContactId() {
		return contactId;
	}

	public long getEntContactDataVer() {
		return entContactDataVer;
	}

	public long getEntDeptDataVer() {
		return entDeptDataVer;
	}

	public long getEntId() {
		return entId;
	}

	public String getEntName() {
		return entName;
	}

	public int getLoginStatus() {
		return loginStatus;
	}

	public String getPassWord() {
		return passWord;
	}

	public long getPerContactDataVer() {
		return perContactDataVer;
	}

	public long getPerGroupDataVer() {
		return perGroupDataVer;
	}

	public String getPhone() {
		return phone;
	}

	public long getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public void setEntContactDataVer(long entContactDataVer) {
		this.entContactDataVer = entContactDataVer;
	}

	public void setEntDeptDataVer(long entDeptDataVer) {
		this.entDeptDataVer = entDeptDataVer;
	}

	public void setEntId(long entId) {
		this.entId = entId;
	}

	public void setEntName(String entName) {
		this.entName = entName;
	}

	public void setLoginStatus(int loginStatus) {
		this.loginStatus = loginStatus;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public void setPerContactDataVer(long perContactDataVer) {
		this.perContactDataVer = perContactDataVer;
	}

	public void setPerGroupDataVer(long perGroupDataVer) {
		this.perGroupDataVer = perGroupDataVer;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public String toString() {
		// Prints the identity and login fields but not the four data version numbers, and wraps
		// each string in single quotes.
		return "EntLoginInfo{" +
				"entId=" + entId +
				", phone='" + phone + '\'' +
				", userName='" + userName + '\'' +
				", entName='" + entName + '\'' +
				", contactId=" + contactId +
				", loginStatus=" + loginStatus +
				", userId=" + userId +
				", passWord='" + passWord + '\'' +
				'}';
	}
}
