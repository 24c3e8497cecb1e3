/*
 * Holds a user id, a ConferenceKey, a subscriber id, a call id and a boolean operation flag in a
 * serializable CommonReqResp message, filled by the five-argument constructor or through the
 * setters.
 */
package com.melbevex.txl.protocol.conference;

import java.io.Serializable;

public class SetSilence extends CommonReqResp implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private ConferenceKey conferenceKey;
	private String subscriberID;
	private String callID;
	private boolean operation;
	public SetSilence(){}
	/**
	 * The argument order is userId, conferenceKey, subscriberID, callID, operation. subscriberID
	 * and callID are both strings, so passing them swapped compiles and stores each in the other's
	 * field.
	 */
	public SetSilence(String userId, ConferenceKey conferenceKey,
			String subscriberID, String callID, boolean operation) {
		super();
		this.userId = userId;
		this.conferenceKey = conferenceKey;
		this.subscriberID = subscriberID;
		this.callID = callID;
		this.operation = operation;
	}
	public String getCallID() {
		return callID;
	}
	public ConferenceKey getConferenceKey() {
		return conferenceKey;
	}
	public boolean getOperation() {
		return operation;
	}
	public String getSubscriberID() {
		return subscriberID;
	}
	public String getUserId() {
		return userId;
	}
	public void setCallID(String callID) {
		this.callID = callID;
	}
	public void setConferenceKey(ConferenceKey conferenceKey) {
		this.conferenceKey = conferenceKey;
	}
	public void setOperation(boolean operation) {
		this.operation = operation;
	}
	public void setSubscriberID(String subscriberID) {
		this.subscriberID = subscriberID;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	

}
