/*
 * Serializable holder that pairs an address string with an int type code, both set and read
 * through plain accessors.
 */
package com.melbevex.gx.ipioffice.model;

import java.io.Serializable;

/**
 * A postal address of a personal contact.
 */
public class Address implements Serializable {
	private static final long serialVersionUID = 1L;
	private String address;
	private int type;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
