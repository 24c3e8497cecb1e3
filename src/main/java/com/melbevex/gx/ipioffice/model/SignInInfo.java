/*
 * Holds one sign-in place with its name, address, coordinates and range. Every value is kept as
 * text, so callers must convert the coordinates and the range before using them in arithmetic.
 */
package com.melbevex.gx.ipioffice.model;

/**
 * A sign-in place as the server sends it (parsed with fastjson); the numbers come as strings.
 */
public class SignInInfo {
	private String name;
	private String address;
	private String latitude;
	private String longitude;
	/**
	 * Stored as sent; nothing here checks that it is numeric, so callers must handle text that
	 * does not parse.
	 */
	private String signRange;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getSignRange() {
		return signRange;
	}

	public void setSignRange(String signRange) {
		this.signRange = signRange;
	}
}
