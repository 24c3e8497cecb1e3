/*
 * Request naming a user and a conference key, on top of the cmd, seq and head inherited from
 * CommonReqResp.
 */
package com.melbevex.txl.protocol.conference;

import java.io.Serializable;

/**
 * 录音文件对象
 */
public class ConferenceRecordFile extends CommonReqResp implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private String userId;  //用户ID
    private ConferenceKey conferenceKey;  //会议ID

    public ConferenceRecordFile(){
    	
    }
    
    /**
     * Stores the given ConferenceKey itself, not a copy, so edits through the caller's reference
     * change this request as well.
     */
    public ConferenceRecordFile(String userId, ConferenceKey conferenceKey) {
    	this.userId = userId;
    	this.conferenceKey = conferenceKey;
    }
    
    
	public ConferenceKey getConferenceKey() {
		return conferenceKey;
	}
	public String getUserId() {
		return userId;
	}
	public void setConferenceKey(ConferenceKey conferenceKey) {
		this.conferenceKey = conferenceKey;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
   
}
