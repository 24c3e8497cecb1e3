/*
 * Holds a user id, a ConferenceKey, a subscriber id, a call id and a boolean operation flag in a
 * serializable CommonReqResp message. It declares no constructors, so instances start with null
 * references and operation false and are filled only through the setters. SetSilence carries the
 * same fields but also offers a full constructor.
 */
package com.melbevex.txl.protocol.conference;

import java.io.Serializable;

public class SetListenState extends CommonReqResp implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private ConferenceKey conferenceKey;
	private String subscriberID;
	private String callID;
	private boolean operation;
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
