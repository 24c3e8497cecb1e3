/*
 * Plain holder for one blocked text message: record id, sender name, number, message content and
 * time string.
 */
package com.melbevex.gx.ipioffice.model;

/**
 * A text message that do-not-disturb blocked (table Disturb_InterceptRecord).
 */
public class InterceptedSMS {
	private int id;
	private String name;
	private String phoneNumber;
	private String content;
	private String time;

	public InterceptedSMS() {
	}

	/**
	 * Sets every field except the id, which stays 0 until setId is called.
	 */
	public InterceptedSMS(String phoneNumber, String name, String content, String time) {
		this.phoneNumber = phoneNumber;
		this.name = name;
		this.content = content;
		this.time = time;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
