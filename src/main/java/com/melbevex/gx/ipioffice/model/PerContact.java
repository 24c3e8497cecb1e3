/*
 * Holds one phone book contact for the list screens, including its photo, its phone numbers and
 * the sort key used to order contacts.
 */
package com.melbevex.gx.ipioffice.model;

import android.graphics.Bitmap;
import java.util.ArrayList;
import java.util.List;

/**
 * A personal (phone book) contact as the lists show it; ordered by pinyin, the sort key of
 * its name.
 */
public class PerContact implements Comparable<PerContact> {
	private long contact_id;
	private String contact_name;
	private String contact_phone;
	private Bitmap contact_photo;
	private int ctype;
	private int index;
	/**
	 * Starts as an empty list, so getPhones returns a list the caller can add to; setPhones
	 * replaces the reference itself.
	 */
	private List<String> phones = new ArrayList<String>();
	private int photo_contact_id;
	private long rawContactId;
	private int type;
	/**
	 * The field is public and also has a setter; both change the same value, and compareTo reads
	 * it directly.
	 */
	public String pinyin = "";

	public long getContact_id() {
		return contact_id;
	}

	public void setContact_id(long contact_id) {
		this.contact_id = contact_id;
	}

	public String getContact_name() {
		return contact_name;
	}

	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}

	public String getContact_phone() {
		return contact_phone;
	}

	public void setContact_phone(String contact_phone) {
		this.contact_phone = contact_phone;
	}

	public Bitmap getContact_photo() {
		return contact_photo;
	}

	public void setContact_photo(Bitmap contact_photo) {
		this.contact_photo = contact_photo;
	}

	public int getCtype() {
		return ctype;
	}

	public void setCtype(int ctype) {
		this.ctype = ctype;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public List<String> getPhones() {
		return phones;
	}

	public void setPhones(List<String> phones) {
		this.phones = phones;
	}

	public int getPhoto_contact_id() {
		return photo_contact_id;
	}

	public void setPhoto_contact_id(int photo_contact_id) {
		this.photo_contact_id = photo_contact_id;
	}

	public long getRawContactId() {
		return rawContactId;
	}

	public void setRawContactId(long rawContactId) {
		this.rawContactId = rawContactId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	@Override
	public int compareTo(PerContact another) {
		// The comparison ignores case, so "li" sorts before "Zhang", whereas a case-sensitive
		// compare would put "Zhang" first because capital letters have lower codes. A contact
		// whose pinyin was never set keeps "", which sorts before any key. Neither side may have
		// its pinyin set to null, since the comparison has no null check.
		return this.pinyin.compareToIgnoreCase(another.pinyin);
	}
}
