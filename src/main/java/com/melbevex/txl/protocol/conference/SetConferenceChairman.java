/*
 * Carries a user id, a ConferenceKey and a call id in a serializable CommonReqResp message.
 */
package com.melbevex.txl.protocol.conference;

import java.io.Serializable;

public class SetConferenceChairman extends CommonReqResp implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String callID;
	private ConferenceKey conferenceKey;
	public SetConferenceChairman(){}
	/**
	 * Sets only userId and conferenceKey; callID stays null unless setCallID is called afterwards.
	 */
	public SetConferenceChairman(String userId, ConferenceKey conferenceKey) {
		super();
		this.userId = userId;
		this.conferenceKey = conferenceKey;
	}
	public String getCallID() {
		return callID;
	}
	public ConferenceKey getConferenceKey() {
		return conferenceKey;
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
	public void setUserId(String userId) {
		this.userId = userId;
	}
	

}
