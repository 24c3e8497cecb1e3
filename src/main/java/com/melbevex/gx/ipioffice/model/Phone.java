package com.melbevex.gx.ipioffice.model;

import android.provider.ContactsContract;
import java.io.Serializable;

/**
 * A phone number of a personal contact; type is a ContactsContract Phone.TYPE_* value.
 */
public class Phone implements Serializable {
	private static final long serialVersionUID = 1L;
	private String number;
	private int type;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** The label the detail screen looks for to put the mobile number first. */
	public String getTypeName() {
		return type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE ? "手机号码" : "电话";
	}
}
