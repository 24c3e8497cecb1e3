/*
 * Carries one contact entry for search and listing, with name, phone, department and pinyin forms
 * of the name as public fields. compareTo orders entries by full-name pinyin, ignoring case.
 */
package com.melbevex.gx.ipioffice.model;

import android.graphics.Bitmap;

import java.util.List;

public class ContactInfo implements Comparable<ContactInfo> {
	public ContactInfo(){
		super();
	}
	public int ctype=1; // 联系人信息类别
	public int type=8;// 号码类型

	public String input;// 搜索到的电话或者name
	public int src=0;// 搜索来源
	public long dept_id;// 部门id

	public long _id;// 联系人id
	public long contact_id;

	public String phone;
	public String name;
	public int photo_contact_id;
	public String deptName; // 部门名称
	public String mobile; // 手机号
	public String shortnum; 
	public String own;
	public Bitmap head;
	/**
	 * Starts at 10 until a search sets it.
	 */
	public int matchIndex = 10; // 联系人名字为搜索字符做分割处 名字的 索引
	public String firstNamePy;//----联系人名字姓氏拼音
	public String firstNameToNumber;//----联系人名字姓氏数字对照
	public String fullNamePy;//-----全名拼音
	public String fullNameToNumber;//----全名数字对照
	
	/**
	 * Stays null until assigned and is not printed by toString.
	 */
	public List<String> phones; // 所有的电话号码
	

	@Override
	public int compareTo(ContactInfo another) {
		// Both entries need a non-null fullNamePy, because calling compareToIgnoreCase on null
		// throws NullPointerException. For example, "li" sorts before "Wang".
		return this.fullNamePy.compareToIgnoreCase(another.fullNamePy);
	}

	@Override
	public String toString() {
		return "ContactInfo [type=" + type + ", input=" + input + ", dept_id="
				+ dept_id + ", _id=" + _id + ", phone=" + phone + ", name="
				+ name + ", deptName=" + deptName + ", mobile=" + mobile
				+ ", shortnum=" + shortnum + ", own=" + own + ", head=" + head
				+ ", matchIndex=" + matchIndex + ", firstNamePy="
				+ firstNamePy + ", firstNameToNumber=" + firstNameToNumber
				+ ", fullNamePy=" + fullNamePy + ", fullNameToNumber="
				+ fullNameToNumber + "]";
	}

	
}
