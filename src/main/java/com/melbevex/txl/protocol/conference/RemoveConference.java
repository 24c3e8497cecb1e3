/*
 * Carries a user id and a ConferenceKey in a serializable CommonReqResp message. They are set by
 * the two-argument constructor or through the setters, and the no-argument constructor leaves both
 * null.
 */
package com.melbevex.txl.protocol.conference;

import java.io.Serializable;

public class RemoveConference extends CommonReqResp implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private ConferenceKey conferenceKey;
	public RemoveConference(){}
	public RemoveConference(String userId, ConferenceKey conferenceKey) {
		super();
		this.userId = userId;
		this.conferenceKey = conferenceKey;
	}
	public ConferenceKey getConferenceKey() {
		return conferenceKey;
	}
	public String getUserId() {
		return userId;
	}
	public void setConferenceKey(ConferenceKey conferenceKey) {
		this.conferenceKey = conferenceKey;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
}
