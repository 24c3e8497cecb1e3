package com.melbevex.txl.protocol.conference;

import java.io.Serializable;

/**
 * Address of a conference attendee; nothing reads its contents.
 */
public class AddressEntry implements Serializable {
	private static final long serialVersionUID = 1L;
}
