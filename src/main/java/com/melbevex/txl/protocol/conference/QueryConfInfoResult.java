/*
 * Pairs a conference id with a ConfParticularInfo and a long result code in a serializable
 * CommonReqResp message. No constructor is declared, so the implicit one leaves confInfo and
 * strConfID null and iResult at 0 until the setters run.
 */
package com.melbevex.txl.protocol.conference;

import java.io.Serializable;

public class QueryConfInfoResult extends CommonReqResp implements Serializable {
	private static final long serialVersionUID = 1L;
	private ConfParticularInfo confInfo;
	private String strConfID;
	private long iResult;

	public ConfParticularInfo getConfInfo() {
		return confInfo;
	}

	public String getStrConfID() {
		return strConfID;
	}

	public long getiResult() {
		return iResult;
	}

	public void setConfInfo(ConfParticularInfo confInfo) {
		this.confInfo = confInfo;
	}

	public void setStrConfID(String strConfID) {
		this.strConfID = strConfID;
	}

	public void setiResult(long iResult) {
		this.iResult = iResult;
	}

}
