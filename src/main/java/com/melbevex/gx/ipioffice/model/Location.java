package com.melbevex.gx.ipioffice.model;

import java.io.Serializable;

/**
 * A place picked on the map or sent in a chat.
 */
public class Location implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String address;
	public double latitude;
	public double longitude;
	public boolean isChecked;
}
