package com.melbevex.ipimailtool.mail.model;

/**
 * A mailbox's server settings: where mail is fetched from (POP3 or IMAP) and where it is sent
 * (SMTP). Ports are strings, as the settings arrive.
 */
public class FolderHolder {

	private String fetchServer;
	private String fetchPort;
	/** Blank for a plain connection; any other value asks for SSL. */
	private String fetchSecurity;
	/** "pop3" or "imap", in any case. */
	private String protocol;
	private String smtpServer;
	private String smtpPort;
	private String smtpSecurity;
	/** "1" when the SMTP server wants a login, else "0". */
	private String smtpAuth;

	public String getFetchServer() {
		return fetchServer;
	}

	public void setFetchServer(String fetchServer) {
		this.fetchServer = fetchServer;
	}

	public String getFetchPort() {
		return fetchPort;
	}

	public void setFetchPort(String fetchPort) {
		this.fetchPort = fetchPort;
	}

	public String getFetchSecurity() {
		return fetchSecurity;
	}

	public void setFetchSecurity(String fetchSecurity) {
		this.fetchSecurity = fetchSecurity;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public void setSmtpServer(String smtpServer) {
		this.smtpServer = smtpServer;
	}

	public void setSmtpPort(String smtpPort) {
		this.smtpPort = smtpPort;
	}

	public void setSmtpSecurity(String smtpSecurity) {
		this.smtpSecurity = smtpSecurity;
	}

	public void setSmtpAuth(String smtpAuth) {
		this.smtpAuth = smtpAuth;
	}
}
