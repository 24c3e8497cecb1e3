/*
 * Serializable pair of a conference ID string and a sub-conference number that together identify
 * one conference.
 */
package com.melbevex.txl.protocol.conference;

import java.io.Serializable;

/**
 * 会议键值对象
 */
public class ConferenceKey implements Serializable{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Leaves conferenceID null and subConferenceID zero until the setters are called.
	 */
	public ConferenceKey(){
		
	}
	
	/**
	 * Fills both parts at once. Because equals and hashCode are not overridden, two keys built
	 * with the same values still compare unequal and act as different map keys.
	 */
	public 	ConferenceKey(String conferenceID,long subConferenceID) {
		this.conferenceID = conferenceID ;
		this.subConferenceID = subConferenceID;
	}

    /**
     * 会议ID
     */
    private String conferenceID;
    /**
     * 子会议ID
     */
    private long subConferenceID;

	/**
	 * Getter methods.
	 */
	public String getConferenceID() {
		return conferenceID;
	}
	public long getSubConferenceID() {
		return subConferenceID;
	}
	
    
	/**
	 * Setter methods.
	 */
	public void setConferenceID(String conferenceID) {
		this.conferenceID = conferenceID;
	}
	public void setSubConferenceID(long subConferenceID) {
		this.subConferenceID = subConferenceID;
	}
	
}
