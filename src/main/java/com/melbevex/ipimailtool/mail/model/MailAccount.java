package com.melbevex.ipimailtool.mail.model;

/**
 * The user name and the plain password that log in to the mail server.
 */
public class MailAccount {

	private String userName;
	private String password;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
