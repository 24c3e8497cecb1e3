/*
 * Mirrors the columns of one SMS provider row as public fields. The full constructor fills them in
 * column order, and the empty one leaves every field at its default.
 */
package com.melbevex.gx.ipioffice.model;

/**
 * One row of the system SMS store (content://sms).
 */
public class SMS {
	public int _id;
	public long thread_id;
	public String address;
	public String person;
	public String body;
	public long date;
	public int type;

	public SMS() {
	}

	public SMS(int _id, long thread_id, String address, String person, String body, long date, int type) {
		this._id = _id;
		this.thread_id = thread_id;
		this.address = address;
		this.person = person;
		this.body = body;
		this.date = date;
		this.type = type;
	}
}
