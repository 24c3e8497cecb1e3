/*
 * Holds a contact's extended details: mobile, short number, office and home phones and addresses,
 * messaging ids, fax, web site, and five free attribute strings. Two createFrom factories copy
 * each field from one of two protocol message forms into a new instance. Only the NewEntContactExt
 * form carries a department id, so the other leaves dept_id at 0. Neither factory fills phones.
 * The class is Serializable with a pinned serialVersionUID, so whole instances can be written out
 * and read back.
 */
package com.melbevex.gx.ipioffice.model;

import com.melbevex.txl.protocol.message.contact.EntContactExt;
import com.melbevex.txl.protocol.message.contact.NewEntContactExt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GrpContactExt implements Serializable{


	/**
	 * Fixed, so serialized instances stay readable after compatible field changes to this class.
	 */
	private static final long serialVersionUID = -2760147475005295474L;
	/**
	 * The string fields start as empty strings, but each factory copies the message getters'
	 * values over them as they are, including any null.
	 */
	private long contact_id = 0;
	private long dept_id;
	private String mobille = "";
	private String shortNum = "";
	private String officePhone = "";
	private String homePhone = "";
	private String officeAddr = "";
	private String homeAddr = "";
	private String QQ = "";
	private String feixin = "";
	private String msn = "";
	private String fax = "";
	private String perwebsite = "";
	private String attr1 = "";
	private String attr2 = "";
	private String attr3 = "";
	private String attr4 = "";
	private String attr5 = "";
	/**
	 * Neither factory fills this list. It starts empty, and setPhones stores the caller's list
	 * itself rather than a copy.
	 */
	private List<String> phones = new ArrayList<String>();

	/**
	 * Built from the older message form; dept_id is not copied, so it stays 0.
	 */
	public static GrpContactExt createFrom(EntContactExt entContactExt) {
		GrpContactExt iec = new GrpContactExt();
		iec.setAttr1(entContactExt.getAttr1());
		iec.setAttr2(entContactExt.getAttr2());
		iec.setAttr3(entContactExt.getAttr3());
		iec.setAttr4(entContactExt.getAttr4());
		iec.setAttr5(entContactExt.getAttr5());
		iec.setContact_id(entContactExt.getContactId());
		iec.setFax(entContactExt.getFax());
		iec.setFeixin(entContactExt.getFeixin());
		iec.setHomeAddr(entContactExt.getHomeAddr());
		iec.setHomePhone(entContactExt.getHomePhone());
		// The message's getMobile value goes into the field spelled mobille, and its getter and
		// setter keep that spelling.
		iec.setMobille(entContactExt.getMobile());
		iec.setMsn(entContactExt.getMsn());
		iec.setOfficeAddr(entContactExt.getOfficeAddr());
		iec.setOfficePhone(entContactExt.getOfficePhone());
		iec.setPerwebsite(entContactExt.getPerwebsite());
		iec.setQQ(entContactExt.getQq());
		iec.setShortNum(entContactExt.getShortNum());
		return iec;
	}
	/**
	 * Does the same copy as the other factory, plus dept_id from getDeptId.
	 */
	public static GrpContactExt createFrom(NewEntContactExt newEntContactExt) {
		GrpContactExt iec = new GrpContactExt();
		iec.setAttr1(newEntContactExt.getAttr1());
		iec.setAttr2(newEntContactExt.getAttr2());
		iec.setAttr3(newEntContactExt.getAttr3());
		iec.setAttr4(newEntContactExt.getAttr4());
		iec.setAttr5(newEntContactExt.getAttr5());
		iec.setContact_id(newEntContactExt.getContactId());
		iec.setDept_id(newEntContactExt.getDeptId());
		iec.setFax(newEntContactExt.getFax());
		iec.setFeixin(newEntContactExt.getFeixin());
		iec.setHomeAddr(newEntContactExt.getHomeAddr());
		iec.setHomePhone(newEntContactExt.getHomePhone());
		iec.setMobille(newEntContactExt.getMobile());
		iec.setMsn(newEntContactExt.getMsn());
		iec.setOfficeAddr(newEntContactExt.getOfficeAddr());
		iec.setOfficePhone(newEntContactExt.getOfficePhone());
		iec.setPerwebsite(newEntContactExt.getPerwebsite());
		iec.setQQ(newEntContactExt.getQq());
		iec.setShortNum(newEntContactExt.getShortNum());
		return iec;
	}

	public String getAttr1() {
		return attr1;
	}

	public String getAttr2() {
		return attr2;
	}

	public String getAttr3() {
		return attr3;
	}

	public String getAttr4() {
		return attr4;
	}

	public String getAttr5() {
		return attr5;
	}

	public long getContact_id() {
		return contact_id;
	}

	public long getDept_id() {
		return dept_id;
	}

	public String getFax() {
		return fax;
	}

	public String getFeixin() {
		return feixin;
	}

	public String getHomeAddr() {
		return homeAddr;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public String getMobille() {
		return mobille;
	}

	public String getMsn() {
		return msn;
	}

	public String getOfficeAddr() {
		return officeAddr;
	}

	public String getOfficePhone() {
		return officePhone;
	}

	public String getPerwebsite() {
		return perwebsite;
	}

	public List<String> getPhones() {
		return phones;
	}

	public String getQQ() {
		return QQ;
	}

	public String getShortNum() {
		return shortNum;
	}

	public void setAttr1(String attr1) {
		this.attr1 = attr1;
	}

	public void setAttr2(String attr2) {
		this.attr2 = attr2;
	}

	public void setAttr3(String attr3) {
		this.attr3 = attr3;
	}

	public void setAttr4(String attr4) {
		this.attr4 = attr4;
	}

	public void setAttr5(String attr5) {
		this.attr5 = attr5;
	}

	public void setContact_id(long contact_id) {
		this.contact_id = contact_id;
	}

	public void setDept_id(long dept_id) {
		this.dept_id = dept_id;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setFeixin(String feixin) {
		this.feixin = feixin;
	}

	public void setHomeAddr(String homeAddr) {
		this.homeAddr = homeAddr;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}

	public void setMobille(String mobille) {
		this.mobille = mobille;
	}

	public void setMsn(String msn) {
		this.msn = msn;
	}

	public void setOfficeAddr(String officeAddr) {
		this.officeAddr = officeAddr;
	}

	public void setOfficePhone(String officePhone) {
		this.officePhone = officePhone;
	}

	public void setPerwebsite(String perwebsite) {
		this.perwebsite = perwebsite;
	}

	public void setPhones(List<String> phones) {
		this.phones = phones;
	}

	/**
	 * The parameter is named qQ, so the assignment reaches the QQ field without needing this.
	 */
	public void setQQ(String qQ) {
		QQ = qQ;
	}

	public void setShortNum(String shortNum) {
		this.shortNum = shortNum;
	}

	/**
	 * Prints only the two ids, mobille and shortNum.
	 */
	@Override
	public String toString() {
		return "GrpContactExt [contact_id=" + contact_id + ", dept_id="
				+ dept_id + ", mobille=" + mobille + ", shortNum=" + shortNum
				+ "]";
	}
}
