/*
 * Another EmailBaseException subtype; its constructors pass nothing, a cause, a cause with a
 * message, or a message through to the superclass.
 */
package com.melbevex.ipimailtool.mail.exception;

/**
 * System exception.
 */
public class SystemException extends EmailBaseException
{

	private static final long serialVersionUID = -3342022583278439648L;
	
	public SystemException()
	{
	}
	
	public SystemException(Exception ex)
	{
		super(ex);
	}
	
	public SystemException(Exception e, String message)
	{
		super(e,message);
	}
	
	public SystemException(String message)
	{
		super(message);
	}
}
