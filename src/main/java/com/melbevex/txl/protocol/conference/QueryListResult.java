/*
 * Returns a list of ConferenceSummary entries with a long result code and a total record count in
 * a serializable CommonReqResp message. The list reference is stored and handed back as is, and it
 * stays null unless setSqSummaryList is called.
 */
package com.melbevex.txl.protocol.conference;

import java.io.Serializable;
import java.util.List;

public class QueryListResult extends CommonReqResp implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<ConferenceSummary> sqSummaryList;
	private long iResult;
	private long lTotalRecords;

	public List<ConferenceSummary> getSqSummaryList() {
		return sqSummaryList;
	}

	public long getiResult() {
		return iResult;
	}

	public long getlTotalRecords() {
		return lTotalRecords;
	}

	public void setSqSummaryList(List<ConferenceSummary> sqSummaryList) {
		this.sqSummaryList = sqSummaryList;
	}

	public void setiResult(long iResult) {
		this.iResult = iResult;
	}

	public void setlTotalRecords(long lTotalRecords) {
		this.lTotalRecords = lTotalRecords;
	}

}
