/*
 * Serializable bean holding one conference's settings and status: scheduling fields such as start
 * time, length and auto-prolong, permission flags, recording and playback details, data-conference
 * IDs, and the arrays of attendees, subscribers and passwords. Each accessor stores or returns its
 * field exactly as given, with no validation, conversion or copying, so arrays and the TimeZone
 * passed in remain shared with the caller. A new instance has every boolean false, every number
 * zero and every reference null until set.
 */
package com.melbevex.txl.protocol.conference;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * 会议信息
 */
public class ConferenceInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private enum  conferenceState{Schedule,Creating,Created,Destroyed,Noncreated}  // 会议状态
	private enum  conferenceMode{common}   //会议模式
	private enum  chargeMode{scheduler}   //收费模式
	private enum  mediaTypes{Voice, Video, HDVideo, Data}  //媒体类型
	private enum  networkRecordState{OnRecord, OffRecord}  //网络录制状态
	
	/**
	 * Paired with autoProlongTime, but the two are set independently and nothing here checks one
	 * against the other.
	 */
	private boolean autoProlong;   //会议是否自动延长
	private long autoProlongTime;   //会议自动延长时间
	/**
	 * Length, start time and auto-prolong time are raw longs whose unit this class does not fix;
	 * callers must agree on it.
	 */
	private long length ;    //会议持续时长
	private boolean isAutoInvite ;  //会议是否自动邀请
	private boolean isAutoRecord ;   //会议是否自动录制
	private boolean isCycleType ;   //周期会议
	
	private boolean lockState;   //会议是否锁定
	private String accessNumber;   //会议电话接入号码
	/**
	 * Arrays are stored by reference: a caller that edits the array after setAttendees,
	 * setPasswords or setSubscribers changes this object too, and the getters may return null.
	 */
	private Attendee[] attendees;   //会议参加者列表
	private String dataConfState;   //数据会议状态
	private String dataConferenceID;  //数据会议ID 
	private String downloadFileURL;   //下载文件地址
	private boolean isAllowInvite;   //允许被邀请
	private boolean isAllowRecord;   //允许录制
	/**
	 * Declared without private, so other classes in this package can read or write it directly,
	 * bypassing isAllowRemovRecordFile and setAllowRemovRecordFile.
	 */
	boolean isAllowRemovRecordFile;  //是否允许删除录制文件
	private String language;   //语言
	private PasswordEntry[] passwords;   //参加者密码信息
	private String playbackAccessNumber;   //回放访问号码
	private String playbackFileURL;   //回放文件地址
	private String playbackPassword;   //回放密码
	/**
	 * Recording size, recording time and remaining time are strings, not numbers, so arithmetic on
	 * them needs parsing by the caller.
	 */
	private String rcdSize;   //录制文件大小
	private String rcdTime;   //录制文件时长
	private String remainningTime;   //会议剩余时长
	private boolean rollcallFlag;    //rollCall标志
	private String scheduserName;    //会议发起者名称
	/**
	 * Maximum participant count as an int; nothing ties it to the lengths of the attendee or
	 * subscriber arrays.
	 */
	private int size;   //会议最大参与者数量
	private long startTime;  //会议起始时间
	private int chatRoomID;  //聊天室Id
	
	private boolean confSilenceFlag;
	
	private String subject;  //会议主题
	private Subscriber[] subscribers;   //会议参与者列表
	/**
	 * java.util.TimeZone is mutable and kept by reference, so changing the zone object elsewhere
	 * changes this conference's zone.
	 */
	private TimeZone timeZone;   //时区

	/**
	 * Identifies the conference by an ID string plus a sub-conference number.
	 */
	private ConferenceKey conferenceKey;   //会议Key
	
	public String getAccessNumber() {
		return accessNumber;
	}
	/**
	 * Reads accountID, which is declared at the end of the class; field order does not matter to
	 * methods.
	 */
	public String getAccountID() {
		return accountID;
	}
	public Attendee[] getAttendees() {
		return attendees;
	}
	public long getAutoProlongTime() {
		return autoProlongTime;
	}
	public int getChatRoomID() {
		return chatRoomID;
	}
	public ConferenceKey getConferenceKey() {
		return conferenceKey;
	}
	public String getDataConfState() {
		return dataConfState;
	}
	public String getDataConferenceID() {
		return dataConferenceID;
	}
	public String getDownloadFileURL() {
		return downloadFileURL;
	}
	public String getLanguage() {
		return language;
	}
	public long getLength() {
		return length;
	}
	public PasswordEntry[] getPasswords() {
		return passwords;
	}
	public String getPlaybackAccessNumber() {
		return playbackAccessNumber;
	}
	public String getPlaybackFileURL() {
		return playbackFileURL;
	}
	public String getPlaybackPassword() {
		return playbackPassword;
	}
	public String getRcdSize() {
		return rcdSize;
	}
	public String getRcdTime() {
		return rcdTime;
	}
	public String getRemainningTime() {
		return remainningTime;
	}
	public String getScheduserName() {
		return scheduserName;
	}
	public int getSize() {
		return size;
	}
	public long getStartTime() {
		return startTime;
	}
	public String getSubject() {
		return subject;
	}
	public Subscriber[] getSubscribers() {
		return subscribers;
	}
	public TimeZone getTimeZone() {
		return timeZone;
	}
	/**
	 * Boolean fields named isX are exposed as isX() and setX(...), so the bean property names are
	 * allowInvite, allowRecord and so on, without the is prefix.
	 */
	public boolean isAllowInvite() {
		return isAllowInvite;
	}
	public boolean isAllowRecord() {
		return isAllowRecord;
	}
	public boolean isAllowRemovRecordFile() {
		return isAllowRemovRecordFile;
	}
	public boolean isAutoInvite() {
		return isAutoInvite;
	}
	/**
	 * Unlike the neighbouring flags, this field has no is prefix, but the pair isAutoProlong and
	 * setAutoProlong follows the same property pattern.
	 */
	public boolean isAutoProlong() {
		return autoProlong;
	}
	public boolean isAutoRecord() {
		return isAutoRecord;
	}
	public boolean isConfSilenceFlag() {
		return confSilenceFlag;
	}
	public boolean isCycleType() {
		return isCycleType;
	}
	public boolean isLockState() {
		return lockState;
	}
	public boolean isRollcallFlag() {
		return rollcallFlag;
	}
	public void setAccessNumber(String accessNumber) {
		this.accessNumber = accessNumber;
	}
	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}
	public void setAllowInvite(boolean isAllowInvite) {
		this.isAllowInvite = isAllowInvite;
	}
	public void setAllowRecord(boolean isAllowRecord) {
		this.isAllowRecord = isAllowRecord;
	}
	public void setAllowRemovRecordFile(boolean isAllowRemovRecordFile) {
		this.isAllowRemovRecordFile = isAllowRemovRecordFile;
	}
	public void setAttendees(Attendee[] attendees) {
		this.attendees = attendees;
	}
	public void setAutoInvite(boolean isAutoInvite) {
		this.isAutoInvite = isAutoInvite;
	}
	public void setAutoProlong(boolean autoProlong) {
		this.autoProlong = autoProlong;
	}
	public void setAutoProlongTime(long autoProlongTime) {
		this.autoProlongTime = autoProlongTime;
	}
	public void setAutoRecord(boolean isAutoRecord) {
		this.isAutoRecord = isAutoRecord;
	}
	public void setChatRoomID(int chatRoomID) {
		this.chatRoomID = chatRoomID;
	}
	public void setConfSilenceFlag(boolean confSilenceFlag) {
		this.confSilenceFlag = confSilenceFlag;
	}
	public void setConferenceKey(ConferenceKey conferenceKey) {
		this.conferenceKey = conferenceKey;
	}
	public void setCycleType(boolean isCycleType) {
		this.isCycleType = isCycleType;
	}
	public void setDataConfState(String dataConfState) {
		this.dataConfState = dataConfState;
	}
	public void setDataConferenceID(String dataConferenceID) {
		this.dataConferenceID = dataConferenceID;
	}
	public void setDownloadFileURL(String downloadFileURL) {
		this.downloadFileURL = downloadFileURL;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public void setLength(long length) {
		this.length = length;
	}
	public void setLockState(boolean lockState) {
		this.lockState = lockState;
	}
	public void setPasswords(PasswordEntry[] passwords) {
		this.passwords = passwords;
	}
	public void setPlaybackAccessNumber(String playbackAccessNumber) {
		this.playbackAccessNumber = playbackAccessNumber;
	}
	public void setPlaybackFileURL(String playbackFileURL) {
		this.playbackFileURL = playbackFileURL;
	}
	public void setPlaybackPassword(String playbackPassword) {
		this.playbackPassword = playbackPassword;
	}
	public void setRcdSize(String rcdSize) {
		this.rcdSize = rcdSize;
	}
	public void setRcdTime(String rcdTime) {
		this.rcdTime = rcdTime;
	}
	public void setRemainningTime(String remainningTime) {
		this.remainningTime = remainningTime;
	}
	public void setRollcallFlag(boolean rollcallFlag) {
		this.rollcallFlag = rollcallFlag;
	}
	public void setScheduserName(String scheduserName) {
		this.scheduserName = scheduserName;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public void setSubscribers(Subscriber[] subscribers) {
		this.subscribers = subscribers;
	}
	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * Declared last, after the accessors that use it; defaults to null.
	 */
	private String  accountID ;   //账户ID
}
