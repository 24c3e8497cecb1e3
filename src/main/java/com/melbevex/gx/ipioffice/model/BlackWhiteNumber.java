/*
 * Plain holder for a list entry's id, name, phone number and black-or-white flag.
 */
package com.melbevex.gx.ipioffice.model;

/**
 * A do-not-disturb list entry (table Disturb_BlackOrWhiteNumber); isBlackNumber is 1 for the
 * black list and 0 for the white list.
 */
public class BlackWhiteNumber {
	/**
	 * Stays 0 after the three-argument constructor until setId is called.
	 */
	private int id;
	private String name;
	private String phoneNumber;
	private int isBlackNumber;

	public BlackWhiteNumber() {
	}

	/**
	 * Sets everything except the id; the default constructor leaves all fields unset, for filling
	 * through setters.
	 */
	public BlackWhiteNumber(String name, String phoneNumber, int isBlackNumber) {
		this.name = name;
		this.phoneNumber = phoneNumber;
		this.isBlackNumber = isBlackNumber;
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

	public int getIsBlackNumber() {
		return isBlackNumber;
	}

	public void setIsBlackNumber(int isBlackNumber) {
		this.isBlackNumber = isBlackNumber;
	}
}
