package com.melbevex.ipimailtool.mail.exception;

/**
 * The connection to the mail server was lost after it had been made.
 */
public class ConnectionException extends EmailBaseException
{

	private static final long serialVersionUID = 1L;

	public ConnectionException(Exception e, String message)
	{
		super(e, message);
	}
}
