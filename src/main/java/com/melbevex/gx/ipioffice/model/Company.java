package com.melbevex.gx.ipioffice.model;

import java.io.Serializable;

/**
 * A company (job title) entry of a personal contact.
 */
public class Company implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private int type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
