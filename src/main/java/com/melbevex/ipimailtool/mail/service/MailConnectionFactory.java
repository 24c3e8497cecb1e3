/*
 * Derives a Jakarta Mail store protocol from the fetch settings, fills a session's properties for
 * that protocol and wraps the unconnected store. MailReceiver connects it with the password later.
 */
package com.melbevex.ipimailtool.mail.service;

import com.melbevex.ipimailtool.mail.exception.SystemException;
import com.melbevex.ipimailtool.mail.model.FolderHolder;
import com.melbevex.ipimailtool.mail.model.MailAccount;
import com.melbevex.ipimailtool.mail.model.MailConnection;

import java.util.Locale;
import java.util.Properties;

import jakarta.mail.NoSuchProviderException;
import jakarta.mail.Session;

/**
 * Makes the Jakarta Mail store for a mailbox's fetch settings.
 */
public class MailConnectionFactory {

	private static final String TIMEOUT_MS = "30000";

	/**
	 * @throws SystemException when the protocol is neither POP3 nor IMAP
	 */
	public static MailConnection createConnection(FolderHolder holder, MailAccount account)
			throws SystemException {
		// For example, " IMAP " becomes "imap", and any non-blank security adds "s" to give
		// "imaps". Every property key below is built from that name.
		String protocol = holder.getProtocol() == null ? "" : holder.getProtocol().trim().toLowerCase(Locale.ROOT);
		String security = holder.getFetchSecurity();
		if (security != null && !security.trim().isEmpty()) {
			protocol += "s";
		}
		Properties props = new Properties();
		// Properties rejects null values, so a missing server, port or user name throws
		// NullPointerException.
		props.setProperty("mail." + protocol + ".host", holder.getFetchServer());
		props.setProperty("mail." + protocol + ".port", holder.getFetchPort());
		props.setProperty("mail." + protocol + ".user", account.getUserName());
		// Both the connect wait and the read wait end after 30 seconds.
		props.setProperty("mail." + protocol + ".connectiontimeout", TIMEOUT_MS);
		props.setProperty("mail." + protocol + ".timeout", TIMEOUT_MS);
		try {
			return new MailConnection(Session.getInstance(props).getStore(protocol));
		} catch (NoSuchProviderException e) {
			throw new SystemException(e, "Unknown mail protocol: " + holder.getProtocol());
		}
	}
}
