/*
 * Gathers filter and paging fields into a serializable CommonReqResp message: user id, two query
 * type fields, conference id, subject, begin and end times as strings, and three long paging and
 * display values. Only the implicit constructor exists, so each field is filled through its setter
 * and unset ones stay null or 0.
 */
package com.melbevex.txl.protocol.conference;

import java.io.Serializable;

public class QueryListRequest extends CommonReqResp implements Serializable {
	private static final long serialVersionUID = 1L;
	private String strUserId;
	private String enQryType;
	/**
	 * enQryType is a string while QueryType is a long; the two are stored independently and
	 * neither is derived from the other.
	 */
	private long QueryType;
	private String strConfID;
	private String strSubject;
	/**
	 * Begin and end times are kept as raw strings, so no format, and no order between them, is
	 * checked here.
	 */
	private String strBeginTime;
	private String strEndTime;
	private long lPageNo;
	private long lPageItemsNo;
	private long lShowType;
	
	public String getEnQryType() {
		return enQryType;
	}
	public long getLPageItemsNo() {
		return lPageItemsNo;
	}
	public long getLPageNo() {
		return lPageNo;
	}
	public long getLShowType() {
		return lShowType;
	}
	public long getQueryType() {
		return QueryType;
	}
	public String getStrBeginTime() {
		return strBeginTime;
	}
	public String getStrConfID() {
		return strConfID;
	}
	public String getStrEndTime() {
		return strEndTime;
	}
	public String getStrSubject() {
		return strSubject;
	}
	public String getStrUserId() {
		return strUserId;
	}
	public void setEnQryType(String enQryType) {
		this.enQryType = enQryType;
	}
	public void setLPageItemsNo(long lPageItemsNo) {
		this.lPageItemsNo = lPageItemsNo;
	}
	public void setLPageNo(long lPageNo) {
		this.lPageNo = lPageNo;
	}
	public void setLShowType(long lShowType) {
		this.lShowType = lShowType;
	}
	/**
	 * The field is capitalized and the parameter is not, so the unqualified assignment reaches the
	 * field; renaming the parameter to QueryType would make it assign to itself.
	 */
	public void setQueryType(long queryType) {
		QueryType = queryType;
	}
	public void setStrBeginTime(String strBeginTime) {
		this.strBeginTime = strBeginTime;
	}
	public void setStrConfID(String strConfID) {
		this.strConfID = strConfID;
	}
	public void setStrEndTime(String strEndTime) {
		this.strEndTime = strEndTime;
	}
	public void setStrSubject(String strSubject) {
		this.strSubject = strSubject;
	}
	public void setStrUserId(String strUserId) {
		this.strUserId = strUserId;
	}
	
}
