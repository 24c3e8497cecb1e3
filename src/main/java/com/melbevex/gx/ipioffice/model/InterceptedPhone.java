/*
 * Plain holder for one blocked call: record id, caller name, number and time string.
 */
package com.melbevex.gx.ipioffice.model;

/**
 * A call that do-not-disturb blocked (table Disturb_InterceptRecord).
 */
public class InterceptedPhone {
	private int id;
	private String name;
	private String phoneNumber;
	private String time;

	public InterceptedPhone() {
	}

	/**
	 * Takes the number first, then the name; id and time stay unset until their setters are
	 * called.
	 */
	public InterceptedPhone(String phoneNumber, String name) {
		this.phoneNumber = phoneNumber;
		this.name = name;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
