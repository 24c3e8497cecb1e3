package com.melbevex.gx.ipioffice.model;

import java.util.Comparator;

/**
 * One request parameter to sign; as a Comparator it orders parameters by name, the order
 * in which util.SignUtil joins their values.
 */
public class SignInfo implements Comparator<SignInfo> {
	public String param_name;
	public String param_value;

	public SignInfo(String paramName, String paramValue) {
		this.param_name = paramName;
		this.param_value = paramValue;
	}

	public String getparam_value() {
		return param_value;
	}

	@Override
	public int compare(SignInfo a, SignInfo b) {
		return a.param_name.compareTo(b.param_name);
	}
}
