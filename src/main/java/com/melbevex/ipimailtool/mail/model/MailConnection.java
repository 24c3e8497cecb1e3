package com.melbevex.ipimailtool.mail.model;

import jakarta.mail.Store;

/**
 * A mail store (POP3 or IMAP) set up for one mailbox; it connects when a receiver opens it.
 */
public class MailConnection {

	private final Store store;

	public MailConnection(Store store) {
		this.store = store;
	}

	public Store getStore() {
		return store;
	}
}
