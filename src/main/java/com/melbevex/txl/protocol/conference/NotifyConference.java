/*
 * Bundles a ConferenceInfo, an address string and a long update time into a serializable
 * CommonReqResp message. The three-argument constructor sets all three at once. The no-argument
 * one leaves conferenceInfo and address null and updateTime at 0 for the setters to fill.
 */
package com.melbevex.txl.protocol.conference;

import java.io.Serializable;

public class NotifyConference extends CommonReqResp implements Serializable {
	private static final long serialVersionUID = 1L;
	private ConferenceInfo conferenceInfo;
	private String address;
	private long updateTime;

	public NotifyConference() {
	}

	public NotifyConference(ConferenceInfo conferenceInfo, String address,
			long updateTime) {
		super();
		this.conferenceInfo = conferenceInfo;
		this.address = address;
		this.updateTime = updateTime;
	}

	public String getAddress() {
		return address;
	}

	public ConferenceInfo getConferenceInfo() {
		return conferenceInfo;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setConferenceInfo(ConferenceInfo conferenceInfo) {
		this.conferenceInfo = conferenceInfo;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

}
