/*
 * Carries one picked entry, which may be a contact, a department or a personal contact, through
 * the choosers. Parcelable packs the fields into three arrays by type and CREATOR reads them back
 * in the same order. Serializable and Comparable let lists be stored and sorted by pinyin.
 */
package com.melbevex.gx.ipioffice.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A contact, department or personal contact picked in the choosers. Screens hand lists of it on
 * both as Parcelable and as Serializable extras; the head bitmap stays behind in either form.
 * Lists sort by pinyin, so members group under their initial letters.
 */
public class SelectedContact implements Parcelable, Serializable, Comparable<SelectedContact> {
	private static final long serialVersionUID = 1L;
	public long selected_contact_id;
	public long selected_dept_id;
	public long selected_per_id;
	public long dept_id;
	public long parentId;
	public long selected_size;
	public String selected_contact_name;
	public String selected_dept_name;
	public String selected_phone;
	public String selected_position;
	public String pinyin;
	public String name_pinyin_first;
	/**
	 * Transient and left out of writeToParcel, so a copy from either form has a null head and must
	 * reload it.
	 */
	public transient Bitmap selected_head;
	public int photo_contact_id;
	public int openAccount;
	public int openLev;
	/**
	 * Not public like the fields above; it is reached through isCheck and setCheck and crosses the
	 * parcel as 1 or 0.
	 */
	private boolean check;
	private int index;
	private int type;

	public SelectedContact() {
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public void setSelected_contact_name(String selected_contact_name) {
		this.selected_contact_name = selected_contact_name;
	}

	public void setSelected_dept_name(String selected_dept_name) {
		this.selected_dept_name = selected_dept_name;
	}

	@Override
	public int compareTo(SelectedContact another) {
		// A null pinyin counts as "", so an entry without a key sorts before one with pinyin
		// "abc", and the comparison never throws on null.
		String a = pinyin == null ? "" : pinyin;
		return a.compareToIgnoreCase(another.pinyin == null ? "" : another.pinyin);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The positions in these arrays are a contract with createFromParcel below. Adding or
		// moving a field means changing both places in the same order, or the values land in the
		// wrong fields.
		out.writeLongArray(new long[]{selected_contact_id, selected_dept_id, selected_per_id, dept_id, parentId, selected_size});
		out.writeStringArray(new String[]{selected_contact_name, selected_dept_name, selected_phone,
				selected_position, pinyin, name_pinyin_first});
		// Parcel has no boolean array in this form, so check is written as 1 for true and 0 for
		// false.
		out.writeIntArray(new int[]{photo_contact_id, openAccount, openLev, check ? 1 : 0, index, type});
	}

	public static final Parcelable.Creator<SelectedContact> CREATOR = new Parcelable.Creator<SelectedContact>() {
		@Override
		public SelectedContact createFromParcel(Parcel in) {
			SelectedContact c = new SelectedContact();
			long[] l = in.createLongArray();
			c.selected_contact_id = l[0];
			c.selected_dept_id = l[1];
			c.selected_per_id = l[2];
			c.dept_id = l[3];
			c.parentId = l[4];
			c.selected_size = l[5];
			String[] s = in.createStringArray();
			c.selected_contact_name = s[0];
			c.selected_dept_name = s[1];
			c.selected_phone = s[2];
			c.selected_position = s[3];
			c.pinyin = s[4];
			c.name_pinyin_first = s[5];
			int[] i = in.createIntArray();
			c.photo_contact_id = i[0];
			c.openAccount = i[1];
			c.openLev = i[2];
			// Any value other than 0 reads back as true.
			c.check = i[3] != 0;
			c.index = i[4];
			c.type = i[5];
			return c;
		}

		@Override
		public SelectedContact[] newArray(int size) {
			return new SelectedContact[size];
		}
	};
}
