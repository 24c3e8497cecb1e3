/*
 * Carries a user id, a conference id and a long length in a serializable CommonReqResp message,
 * set together by the three-argument constructor or one by one through the setters.
 */
package com.melbevex.txl.protocol.conference;

import java.io.Serializable;

public class ProlongConference extends CommonReqResp implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String confererenceID;
	/**
	 * Stored exactly as given; no unit or range is enforced here, so zero or negative values pass
	 * through.
	 */
	private long length;
	public ProlongConference(){}
	public ProlongConference(String userId, String confererenceID, long length) {
		super();
		this.userId = userId;
		this.confererenceID = confererenceID;
		this.length = length;
	}
	public String getConfererenceID() {
		return confererenceID;
	}
	public long getLength() {
		return length;
	}
	public String getUserId() {
		return userId;
	}
	public void setConfererenceID(String confererenceID) {
		this.confererenceID = confererenceID;
	}
	public void setLength(long length) {
		this.length = length;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
}
