/*
 * An EmailBaseException subtype whose four constructors hand nothing, a cause, a cause plus
 * message, or a message straight to the matching superclass constructor.
 */
package com.melbevex.ipimailtool.mail.exception;

public class LoginInvalidException extends EmailBaseException
{

  private static final long serialVersionUID = 1L;

public LoginInvalidException()
  {
  }
  
  public LoginInvalidException(Exception ex)
  {
    super(ex);
  }
  
  /**
   * Takes the cause first and the message second, the reverse of the (msg, cause) order in
   * ServerDownException.
   */
  public LoginInvalidException(Exception e, String message)
  {
    super(e,message);
  }
  
  public LoginInvalidException(String message)
  {
    super(message);
  }
}
