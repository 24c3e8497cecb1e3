/*
 * Carries a user id, a ConferenceKey, an address string and a long expire value in a serializable
 * CommonReqResp message, set together by the four-argument constructor or one at a time through
 * the setters.
 */
package com.melbevex.txl.protocol.conference;

import java.io.Serializable;

public class SubscribeConference extends CommonReqResp implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private ConferenceKey conferenceKey;
	private String address;
	/**
	 * Stored as given with no unit or lower bound enforced; the no-argument constructor leaves it
	 * at 0.
	 */
	private long expire;
    public SubscribeConference(){}
	public SubscribeConference(String userId, ConferenceKey conferenceKey,
			String address, long expire) {
		super();
		this.userId = userId;
		this.conferenceKey = conferenceKey;
		this.address = address;
		this.expire = expire;
	}
	public String getAddress() {
		return address;
	}
	public ConferenceKey getConferenceKey() {
		return conferenceKey;
	}
	public long getExpire() {
		return expire;
	}
	public String getUserId() {
		return userId;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setConferenceKey(ConferenceKey conferenceKey) {
		this.conferenceKey = conferenceKey;
	}
	public void setExpire(long expire) {
		this.expire = expire;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	

}
