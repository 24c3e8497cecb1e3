/*
 * Gathers everything known about one contact: id, display name, photo bytes, and lists of phones,
 * emails, companies, addresses, IM handles, birthdays and remarks. Each list starts as an empty
 * ArrayList, so its getter returns a usable list until a setter replaces it. The getters hand back
 * the stored list itself, so adding to a returned list changes the contact.
 */
package com.melbevex.gx.ipioffice.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Contact implements Serializable {
	private static final long serialVersionUID = 1121030235336777449L;
	private long _id;
	private String displayName;
	/**
	 * Raw image bytes; null until setPhoto is called.
	 */
	private byte[] photo;
	/**
	 * The setters store the given list as is, so passing null makes the matching getter return
	 * null.
	 */
	private List<Phone> phones = new ArrayList<Phone>();
	private List<Email> emails = new ArrayList<Email>();
	private List<Company> companies = new ArrayList<Company>();
	private List<Address> addresses = new ArrayList<Address>();
	private List<IM> ims = new ArrayList<IM>();
	private List<String> birthday = new ArrayList<String>();
	private List<String> remarks = new ArrayList<String>();

	public List<Address> getAddresses() {
		return addresses;
	}

	public List<String> getBirthday() {
		return birthday;
	}

	public List<Company> getCompanies() {
		return companies;
	}

	public String getDisplayName() {
		return displayName;
	}

	public List<Email> getEmails() {
		return emails;
	}

	public List<IM> getIms() {
		return ims;
	}

	public List<Phone> getPhones() {
		return phones;
	}

	public byte[] getPhoto() {
		return photo;
	}

	public List<String> getRemarks() {
		return remarks;
	}

	public long get_id() {
		return _id;
	}

	public void setAddresses(List<Address> addresses) {
		this.addresses = addresses;
	}

	public void setBirthday(List<String> birthday) {
		this.birthday = birthday;
	}

	public void setCompanies(List<Company> companies) {
		this.companies = companies;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setEmails(List<Email> emails) {
		this.emails = emails;
	}

	public void setIms(List<IM> ims) {
		this.ims = ims;
	}

	public void setPhones(List<Phone> phones) {
		this.phones = phones;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

	public void setRemarks(List<String> remarks) {
		this.remarks = remarks;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	@Override
	public String toString() {
		// Arrays.toString prints photo byte by byte, or "null" when no photo is set, so a large
		// photo makes a very long string.
		return "Contact [_id=" + _id + ", displayName=" + displayName
				+ ", photo=" + Arrays.toString(photo) + ", phones=" + phones
				+ ", emails=" + emails + ", companies=" + companies
				+ ", addresses=" + addresses + ", ims=" + ims + ", birthday="
				+ birthday + ", remarks=" + remarks + "]";
	}

}
