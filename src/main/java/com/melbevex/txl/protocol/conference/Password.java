/*
 * Holds two strings, strChairman and strParticipant, as a serializable value with plain accessors;
 * both stay null until their setters run.
 */
package com.melbevex.txl.protocol.conference;

import java.io.Serializable;

public class Password implements Serializable{
	/**
	 * Java serialization compares this value with the one in the stream, so changing it stops
	 * older serialized forms from loading.
	 */
	private static final long serialVersionUID = 1L;
	private String strChairman;
	private String strParticipant;
	public Password(){
		
	}
	public String getStrChairman() {
		return strChairman;
	}
	public String getStrParticipant() {
		return strParticipant;
	}
	public void setStrChairman(String strChairman) {
		this.strChairman = strChairman;
	}
	public void setStrParticipant(String strParticipant) {
		this.strParticipant = strParticipant;
	}
	
	
}
