/*
 * Holds identity strings, a state string, attend and left times, the owning ConferenceKey and
 * three boolean flags for one subscriber entry as a serializable value. It has only the implicit
 * constructor and plain accessors, so every field starts null, 0 or false and is filled through
 * the setters. No method ties one field to another.
 */
package com.melbevex.txl.protocol.conference;

import java.io.Serializable;

public class Subscriber implements Serializable {
	private static final long serialVersionUID = 1L;

	private enum conferenceRole {
		chair, general
	}

	private enum mediaAbility {
		Voice, Video, HDVideo, Data
	}

	private String subscriberID;
	private String subscribeName;
	private String indexID;
	private String callID;
	private String state;
	/**
	 * attendTime and leftTime are independent longs; nothing here requires leftTime to follow
	 * attendTime, and neither is set automatically.
	 */
	private long attendTime;
	private long leftTime;
	private ConferenceKey conferenceKey;
	private boolean hasTokenRing;
	private boolean isMute;
	private boolean canListen;

	public long getAttendTime() {
		return attendTime;
	}

	public String getCallID() {
		return callID;
	}

	public ConferenceKey getConferenceKey() {
		return conferenceKey;
	}

	public String getIndexID() {
		return indexID;
	}

	public long getLeftTime() {
		return leftTime;
	}

	public String getState() {
		return state;
	}

	public String getSubscribeName() {
		return subscribeName;
	}

	public String getSubscriberID() {
		return subscriberID;
	}

	public boolean isCanListen() {
		return canListen;
	}

	public boolean isHasTokenRing() {
		return hasTokenRing;
	}

	public boolean isMute() {
		return isMute;
	}

	public void setAttendTime(long attendTime) {
		this.attendTime = attendTime;
	}

	public void setCallID(String callID) {
		this.callID = callID;
	}

	public void setCanListen(boolean canListen) {
		this.canListen = canListen;
	}

	public void setConferenceKey(ConferenceKey conferenceKey) {
		this.conferenceKey = conferenceKey;
	}

	public void setHasTokenRing(boolean hasTokenRing) {
		this.hasTokenRing = hasTokenRing;
	}

	public void setIndexID(String indexID) {
		this.indexID = indexID;
	}

	public void setLeftTime(long leftTime) {
		this.leftTime = leftTime;
	}

	/**
	 * The parameter has the same name as the field, so this.isMute is needed; without it the value
	 * would go to the parameter and the field would keep its old value.
	 */
	public void setMute(boolean isMute) {
		this.isMute = isMute;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setSubscribeName(String subscribeName) {
		this.subscribeName = subscribeName;
	}

	public void setSubscriberID(String subscriberID) {
		this.subscriberID = subscriberID;
	}

}
