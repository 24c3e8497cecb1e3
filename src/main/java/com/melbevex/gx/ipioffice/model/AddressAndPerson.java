/*
 * Pairs an address string with a person string; toString prints both.
 */
package com.melbevex.gx.ipioffice.model;

public class AddressAndPerson {
	public String address;
	public String person;

	@Override
	public String toString() {
		return "AddressAndPerson [address=" + address + ", person=" + person
				+ "]";
	}

	

}
