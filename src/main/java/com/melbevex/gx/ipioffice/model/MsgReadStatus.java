/*
 * Records a contact by id, with an optional name, phone number and open level. The four
 * constructors fill more or fewer of these public fields. Equality and hashing use only contactId,
 * so two instances for the same contact count as one element in a set or as one map key, even when
 * their names or numbers differ.
 */
package com.melbevex.gx.ipioffice.model;

public class MsgReadStatus {

	/**
	 * @param contactId
	 */
	public MsgReadStatus(long contactId) {
		super();
		this.contactId = contactId;
	}

	public MsgReadStatus(long contactId, String phoneNumber) {
		super();
		this.contactId = contactId;
		this.phoneNumber = phoneNumber;
	}

	/**
	 * @param contactId
	 * @param phoneNumber
	 */
	public MsgReadStatus(long contactId, String contactName, String phoneNumber) {
		super();
		this.contactId = contactId;
		this.contactName = contactName;
		this.phoneNumber = phoneNumber;
	}

	public MsgReadStatus(long contactId, String contactName, String phoneNumber,
			int openLev) {
		super();
		this.contactId = contactId;
		this.contactName = contactName;
		this.phoneNumber = phoneNumber;
		this.openLev = openLev;
	}

	public long contactId;
	public int openLev;
	public String contactName;
	public String phoneNumber;

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MsgReadStatus other = (MsgReadStatus) obj;
		if (contactId != other.contactId)
			return false;
		return true;
	}

	/**
	 * 每个ContactId
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Adds the long id to 31 and casts the result to int; for example, contactId 5 gives 36.
		// Ids that differ by a multiple of 2^32 share a hash, but equals still tells them apart.
		result = (int) (prime * result + contactId);
		return result;
	}

	@Override
	public String toString() {
		return "MsgReadStatus [contactId=" + contactId + ", contactName="
				+ contactName + ", phoneNumber=" + phoneNumber + "]";
	}

}
