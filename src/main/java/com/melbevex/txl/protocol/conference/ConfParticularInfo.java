/*
 * Conference detail message: it extends CommonReqResp, so it carries cmd, seq and head alongside
 * state, member and recording lists, media type, password, times and IDs. Every accessor stores or
 * returns the field as given, with no parsing, copying or checks, so lists passed in stay shared
 * with the caller.
 */
package com.melbevex.txl.protocol.conference;

import java.io.Serializable;
import java.util.List;

/**
 * 会议详细信息的对象
 */
public class ConfParticularInfo extends CommonReqResp implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String confCtrlFlag;  //会议控制标志
	private String strUserId;
	/**
	 * Numeric state code; this class does not interpret its values.
	 */
	private long confState;   //会议状态
	private long iMaxMember;  //最大用户数
	private long operateID;   //操作ID
	/**
	 * Holds the caller's list itself, so later edits to that list show here; null until
	 * setSqMemberList is called.
	 */
	private List<User> sqMemberList;  //与会用户列表
	private List<String> sqRecordList; //录音文件地址列表
	private ConferenceType stConferenceType;  //会议的媒体类型
	/**
	 * The Password object is kept by reference; its contents are not copied.
	 */
	private Password stPassword;   //会议密码
	private String strAgenda;   //会议应着文件地址
	/**
	 * Begin and end times are kept as strings exactly as received; nothing checks their format or
	 * that begin precedes end.
	 */
	private String strBeginTime;  //会议开始时间
	/**
	 * Conference ID as a string; the separate ConferenceKey type pairs such an ID with a
	 * sub-conference number.
	 */
	private String strConfID;   //会议ID
	private String strConvener;  //会议发起者
	private String strDataURL;   //共享文件地址
	private String strEndTime;   //会议结束时间
	private String strMode;      //会议模式
	private String strSubject;   //会议主题
	private long iCycleNo;		 //periodic conference
	
	public String getConfCtrlFlag() {
		return confCtrlFlag;
	}
	
	public long getConfState() {
		return confState;
	}
	
	/**
	 * Getter and setter use an upper-case I, unlike getiCycleNo and setiCycleNo; bean-based
	 * mappers derive property names from these method names, so renaming either pair changes the
	 * key they read or write.
	 */
	public long getIMaxMember() {
		return iMaxMember;
	}
	
	public long getOperateID() {
		return operateID;
	}
	
	public List<User> getSqMemberList() {
		return sqMemberList;
	}
	
	public List<String> getSqRecordList() {
		return sqRecordList;
	}
	
	public ConferenceType getStConferenceType() {
		return stConferenceType;
	}
	
	public Password getStPassword() {
		return stPassword;
	}
	
	public String getStrAgenda() {
		return strAgenda;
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

	public String getStrDataURL() {
		return strDataURL;
	}

	public String getStrEndTime() {
		return strEndTime;
	}

	public String getStrMode() {
		return strMode;
	}

	public String getStrSubject() {
		return strSubject;
	}
	
	public String getStrUserId() {
		return this.strUserId;
	}
	
	public long getiCycleNo (){
		return iCycleNo;
	}
	
	public void setConfCtrlFlag(String confCtrlFlag) {
		this.confCtrlFlag = confCtrlFlag;
	}
	
	public void setConfState(long confState) {
		this.confState = confState;
	}

	public void setIMaxMember(long maxMember) {
		iMaxMember = maxMember;
	}

	public void setOperateID(long operateID) {
		this.operateID = operateID;
	}

	public void setSqMemberList(List<User> sqMemberList) {
		this.sqMemberList = sqMemberList;
	}

	public void setSqRecordList(List<String> sqRecordList) {
		this.sqRecordList = sqRecordList;
	}

	public void setStConferenceType(ConferenceType conferenceType) {
		this.stConferenceType = conferenceType;
	}

	public void setStPassword(Password password) {
		this.stPassword = password;
	}

	public void setStrAgenda(String agenda) {
		this.strAgenda = agenda;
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

	public void setStrDataURL(String dataURL) {
		this.strDataURL = dataURL;
	}

	public void setStrEndTime(String endTime) {
		this.strEndTime = endTime;
	}

	public void setStrMode(String mode) {
		this.strMode = mode;
	}

	public void setStrSubject(String subject) {
		this.strSubject = subject;
	}
	
	public void setStrUserId(String strUserId) {
		this.strUserId = strUserId;
	}

	public void setiCycleNo(long iCycleNo) {
		this.iCycleNo = iCycleNo;
	}
}
