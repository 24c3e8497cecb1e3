/*
 * Carries a conference id, a user id and a long iCycleNo in a serializable CommonReqResp message.
 * With only the implicit constructor, each field is filled through its setter; unset strings read
 * as null and iCycleNo as 0.
 */
package com.melbevex.txl.protocol.conference;

import java.io.Serializable;

public class QueryInfoRequest extends CommonReqResp implements Serializable {
	private static final long serialVersionUID = 1L;
	private String strConfID;
	private String strUserId;
	private long iCycleNo;

	public String getStrConfID() {
		return strConfID;
	}

	public String getStrUserId() {
		return strUserId;
	}

	public long getiCycleNo() {
		return iCycleNo;
	}

	public void setStrConfID(String strConfID) {
		this.strConfID = strConfID;
	}

	public void setStrUserId(String strUserId) {
		this.strUserId = strUserId;
	}

	public void setiCycleNo(long iCycleNo) {
		this.iCycleNo = iCycleNo;
	}

}
