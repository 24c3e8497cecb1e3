package com.melbevex.ipimailtool.mail.exception;

/**
 * The mail tool's checked exceptions. The two-argument constructor takes the cause first.
 */
public class EmailBaseException extends Exception
{

	private static final long serialVersionUID = 1L;

	public EmailBaseException()
	{
	}

	public EmailBaseException(Exception ex)
	{
		super(ex);
	}

	public EmailBaseException(Exception e, String message)
	{
		super(message, e);
	}

	public EmailBaseException(String message)
	{
		super(message);
	}
}
