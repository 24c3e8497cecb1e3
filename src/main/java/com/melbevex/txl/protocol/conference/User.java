/*
 * Holds a user's id, name, call id, state, email address, SMS number, default-mute flag and
 * numeric role as a serializable value with plain accessors. The last four fields are declared
 * after the methods but are ordinary instance fields that start null, false or 0 until set.
 */
package com.melbevex.txl.protocol.conference;

import java.io.Serializable;

public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private String strUserID;
	private String strName;
	private String callID;
	private String state;
	public String getCallID() {
		return callID;
	}
	public String getEmailAddr() {
		return emailAddr;
	}
	/**
	 * Read through getIsDefaultMute but written through setDefaultMute; both use the same
	 * isDefaultMute field.
	 */
	public boolean getIsDefaultMute() {
		return isDefaultMute;
	}
	public long getRole() {
		return role;
	}
	public String getSmsNumber() {
		return smsNumber;
	}
	public String getState() {
		return state;
	}
	public String getStrName() {
		return strName;
	}
	public String getStrUserID() {
		return strUserID;
	}
	public void setCallID(String callID) {
		this.callID = callID;
	}
	public void setDefaultMute(boolean isDefaultMute) {
		this.isDefaultMute = isDefaultMute;
	}
	public void setEmailAddr(String emailAddr) {
		this.emailAddr = emailAddr;
	}
	public void setRole(long role) {
		this.role = role;
	}
	public void setSmsNumber(String smsNumber) {
		this.smsNumber = smsNumber;
	}
	public void setState(String state) {
		this.state = state;
	}
	public void setStrName(String strName) {
		this.strName = strName;
	}
	public void setStrUserID(String strUserID) {
		this.strUserID = strUserID;
	}
	private String emailAddr;
	private String smsNumber;
	private boolean isDefaultMute;
	private long role;

	
}
