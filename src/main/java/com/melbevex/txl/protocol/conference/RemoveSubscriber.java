/*
 * Carries a user id, a call id and a conference id as three plain strings in a serializable
 * CommonReqResp message. The constructor takes them in the order userId, callID, conferenceID.
 * Swapping two of these string arguments still compiles but stores each value in the other's
 * field.
 */
package com.melbevex.txl.protocol.conference;

import java.io.Serializable;

public class RemoveSubscriber extends CommonReqResp implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String callID;
	private String conferenceID;
	public RemoveSubscriber(){}
	public RemoveSubscriber(String userId, String callID, String conferenceID) {
		super();
		this.userId = userId;
		this.callID = callID;
		this.conferenceID = conferenceID;
	}
	public String getCallID() {
		return callID;
	}
	public String getConferenceID() {
		return conferenceID;
	}
	public String getUserId() {
		return userId;
	}
	public void setCallID(String callID) {
		this.callID = callID;
	}
	public void setConferenceID(String conferenceID) {
		this.conferenceID = conferenceID;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	

}
