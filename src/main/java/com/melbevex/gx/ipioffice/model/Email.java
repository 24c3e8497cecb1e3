/*
 * Holds one email entry, a numeric type code and an address string, with getters, setters and a
 * toString.
 */
package com.melbevex.gx.ipioffice.model;

public class Email {
	private int type;
	private String addres;

	public String getAddres() {
		return addres;
	}

	public int getType() {
		return type;
	}

	public void setAddres(String addres) {
		this.addres = addres;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "Email [type=" + type + ", addres=" + addres + "]";
	}

}
