/*
 * Holds one call-log row as public fields. It also keeps optional links to a group contact and a
 * personal contact, which stay null until they are set.
 */
package com.melbevex.gx.ipioffice.model;

import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

/**
 * 通话日志
 * 
 */
public class CallsLog {

	public int _id;
	public String name;
	public int type;
	public long date;
	public String number;
	public long time;
	public int count;
	public String typeName;
	private GrpContact grpContact;
	private PerContact perContact;

	public GrpContact getGrpContact() {
		return grpContact;
	}

	public PerContact getPerContact() {
		return perContact;
	}

	public void setGrpContact(GrpContact grpContact) {
		this.grpContact = grpContact;
	}

	public void setPerContact(PerContact perContact) {
		this.perContact = perContact;
	}

	@Override
	public String toString() {
		// date is printed through OfficeTextUtil.formatTimestamp rather than as the raw long.
		// typeName and the two contact links are left out.
		return "CallsLog [_id=" + _id + ", name=" + name + ", type=" + type
				+ ", date="
				+ OfficeTextUtil.formatTimestamp(date, "MM月dd月 HH:mm")
				+ ", number=" + number + ", time=" + time + ", count=" + count
				+ "]";
	}

	

}
