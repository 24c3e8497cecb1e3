/*
 * A checked exception built directly on Exception, outside the EmailBaseException family, so catch
 * blocks for that base type do not catch it; its constructors forward message and cause unchanged.
 */
package com.melbevex.ipimailtool.mail.exception;

/**
 * <p>
 * Description: Server exception
 * </p>
 */
public class ServerDownException extends Exception {

	
	private static final long serialVersionUID = -9053779960615352062L;

	public ServerDownException() {
        super();
    }

    public ServerDownException(String msg) {
        super(msg);
    }

    public ServerDownException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public ServerDownException(Throwable cause) {
        super(cause);
    }

}
