package com.melbevex.ipimailtool.mail.service;

import com.melbevex.ipimailtool.mail.exception.ConnectionException;
import com.melbevex.ipimailtool.mail.exception.LoginInvalidException;
import com.melbevex.ipimailtool.mail.exception.ServerDownException;
import com.melbevex.ipimailtool.mail.exception.SystemException;
import com.melbevex.ipimailtool.mail.folder.InboxFolder;
import com.melbevex.ipimailtool.mail.model.FolderHolder;
import com.melbevex.ipimailtool.mail.model.MailAccount;
import com.melbevex.ipimailtool.mail.model.MailConnection;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import jakarta.mail.AuthenticationFailedException;
import jakarta.mail.FetchProfile;
import jakarta.mail.Folder;
import jakarta.mail.FolderClosedException;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.StoreClosedException;

/**
 * Reads a mailbox's inbox over POP3 or IMAP.
 */
public class MailReceiver {

	private final FolderHolder holder;
	private final MailAccount account;
	private final MailConnection connection;
	private Folder folder;

	public MailReceiver(FolderHolder holder, MailAccount account, MailConnection connection) {
		this.holder = holder;
		this.account = account;
		this.connection = connection;
	}

	/**
	 * Logs in and opens the inbox for reading.
	 *
	 * @throws LoginInvalidException when the server refuses the user name or password
	 * @throws ServerDownException when the server can't be reached
	 */
	public MailReceiver open() throws LoginInvalidException, ServerDownException, SystemException {
		try {
			if (!connection.getStore().isConnected()) {
				connection.getStore().connect(account.getUserName(), account.getPassword());
			}
			folder = connection.getStore().getFolder(InboxFolder.getInboxFolderName(holder));
			folder.open(Folder.READ_ONLY);
			return this;
		} catch (AuthenticationFailedException e) {
			close();
			throw new LoginInvalidException(e, "Login refused for " + account.getUserName());
		} catch (MessagingException e) {
			close();
			if (e.getCause() instanceof IOException) {
				throw new ServerDownException("Mail server unreachable: " + holder.getFetchServer(), e);
			}
			throw new SystemException(e, "Could not open the inbox");
		}
	}

	/**
	 * Counts the inbox's messages whose Message-ID is not among the known ids (angle brackets
	 * aside), then closes the inbox and the connection. A null list counts every message.
	 *
	 * @throws ConnectionException when the connection drops while reading
	 */
	public int countNewMails(String[] knownMsgIds) throws ConnectionException, SystemException {
		try {
			Message[] messages = folder.getMessages();
			FetchProfile profile = new FetchProfile();
			profile.add(FetchProfile.Item.ENVELOPE);
			folder.fetch(messages, profile);
			Set<String> known = new HashSet<>();
			if (knownMsgIds != null) {
				for (String id : knownMsgIds) {
					known.add(normalize(id));
				}
			}
			int count = 0;
			for (Message message : messages) {
				String[] ids = message.getHeader("Message-ID");
				if (knownMsgIds == null || ids == null || !known.contains(normalize(ids[0]))) {
					count++;
				}
			}
			return count;
		} catch (FolderClosedException | StoreClosedException e) {
			throw new ConnectionException(e, "Connection to the mail server lost");
		} catch (MessagingException e) {
			if (e.getCause() instanceof IOException) {
				throw new ConnectionException(e, "Connection to the mail server lost");
			}
			throw new SystemException(e, "Could not read the inbox");
		} finally {
			close();
		}
	}

	private static String normalize(String msgId) {
		String id = msgId == null ? "" : msgId.trim();
		if (id.startsWith("<") && id.endsWith(">")) {
			id = id.substring(1, id.length() - 1);
		}
		return id;
	}

	private void close() {
		try {
			if (folder != null && folder.isOpen()) {
				folder.close(false);
			}
			connection.getStore().close();
		} catch (MessagingException e) {
			// already closed
		}
	}
}
