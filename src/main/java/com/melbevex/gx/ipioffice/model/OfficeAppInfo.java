package com.melbevex.gx.ipioffice.model;

/**
 * A tile of the work screen.
 */
public class OfficeAppInfo {
	public String officeName;
	public int resId;
	public int type;
	public boolean hasNewMsg;
}
