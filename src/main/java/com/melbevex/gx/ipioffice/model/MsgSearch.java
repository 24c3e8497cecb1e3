/*
 * Carries search-result data in public fields: names in plain and pinyin forms, content, a
 * conversation id, an id list, a read int and several flags. toString prints only the three name
 * fields.
 */
package com.melbevex.gx.ipioffice.model;

import java.util.List;

public class MsgSearch {

	public String name;
	public String allName;
	public String allNamePy;
	public String allNameFullPy;
	public String content;
	public int uid;
	public boolean isStick;
	public boolean isSignle;
	public boolean isDisturbing; 
	public boolean isNetGroup;
	
	public List<Long> idList;
	public String conversationId;
	public int read;
	@Override
	public String toString() {
		return "MsgSearch [name=" + name + ", allName=" + allName
				+ ", allNamePy=" + allNamePy + "]";
	}
}
