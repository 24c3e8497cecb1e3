/*
 * Serializable summary with the same state, time, ID, convener, subject and cycle fields and
 * accessor names as ConfParticularInfo, but without that class's member lists, media type or
 * password, and without the cmd, seq and head of CommonReqResp, since it does not extend it.
 */
package com.melbevex.txl.protocol.conference;

import java.io.Serializable;

/**
 * 会议小结对象
 */
public class ConferenceSummary implements Serializable  {
	
	private static final long serialVersionUID = 1L;
	
	private long confState;   //会议状态
	/**
	 * Times stay as the strings received; no format is parsed or checked.
	 */
	private String strBeginTime;  //会议开始时间
	private String strConfID;  //会议ID
	private String strConvener;  //会议发起者
	private String strEndTime;   //会议结束时间
	private String strSubject;   //会议主题
	private long iCycleNo;		//周期会议标志	
	
	public long getConfState() {
		return confState;
	}

	public String getStrBeginTime() {
		return strBeginTime;
	}

	public String getStrConfID() {
		return strConfID;
	}

	public String getStrConvener() {
		return strConvener;
	}

	public String getStrEndTime() {
		return strEndTime;
	}

	public String getStrSubject() {
		return strSubject;
	}
	/**
	 * Accessors keep the lower-case i of getiCycleNo and setiCycleNo, matching ConfParticularInfo.
	 */
	public long getiCycleNo(){
		return iCycleNo;
	}
	
	public void setConfState(long confState) {
		this.confState = confState;
	}

	public void setStrBeginTime(String beginTime) {
		this.strBeginTime = beginTime;
	}

	public void setStrConfID(String confID) {
		this.strConfID = confID;
	}

	public void setStrConvener(String convener) {
		this.strConvener = convener;
	}

	public void setStrEndTime(String endTime) {
		this.strEndTime = endTime;
	}

	public void setStrSubject(String subject) {
		this.strSubject = subject;
	}
	public void setiCycleNo(long iCycleNo){
		this.iCycleNo = iCycleNo;
	}
}
