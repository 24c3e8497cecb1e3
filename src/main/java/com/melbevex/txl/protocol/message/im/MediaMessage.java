/*
 * Contract for messages that decode themselves from, and encode themselves to, a raw byte body.
 */
package com.melbevex.txl.protocol.message.im;

public interface MediaMessage{
	
	public void readBody(byte[] bodyBytes);
	
	public byte[] writeBody();
}
