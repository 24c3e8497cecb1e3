package com.melbevex.gx.ipioffice.model;

/**
 * A contact offered for backup.
 */
public class BakContact {
	public String name;
	public boolean check;
}
