/*
 * Holds a password string and an autoMake flag as a serializable value; a new instance starts with
 * a null password and autoMake false.
 */
package com.melbevex.txl.protocol.conference;

import java.io.Serializable;

public class PasswordEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	private enum conferenceRole {
		chair,general,lecturer,VIP,sitter
	}
	private String password;
	public PasswordEntry(){
		
	}
	/**
	 * Declared after the constructor but still an ordinary instance field, serialized along with
	 * password.
	 */
	private boolean autoMake;
	public String getPassword() {
		return password;
	}
	public boolean isAutoMake() {
		return autoMake;
	}
	public void setAutoMake(boolean autoMake) {
		this.autoMake = autoMake;
	}
	public void setPassword(String password) {
		this.password = password;
	}

	
}
