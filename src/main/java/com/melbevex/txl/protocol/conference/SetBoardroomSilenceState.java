/*
 * Holds a user id, a conference id and a boolean operation flag in a serializable CommonReqResp
 * message, with the same fields as LockConference and SetRecord.
 */
package com.melbevex.txl.protocol.conference;

import java.io.Serializable;

public class SetBoardroomSilenceState extends CommonReqResp implements Serializable{
	private static final long serialVersionUID = 1L;
	private String userId;
	private String confererenceID;
	private boolean operation;
	/**
	 * Leaves both ids null and operation false; the three-argument constructor sets all fields at
	 * once.
	 */
	public SetBoardroomSilenceState(){}
	public SetBoardroomSilenceState(String userId, String confererenceID,
			boolean operation) {
		super();
		this.userId = userId;
		this.confererenceID = confererenceID;
		this.operation = operation;
	}
	
	public String getConfererenceID() {
		return confererenceID;
	}
	public boolean getOperation() {
		return operation;
	}
	public String getUserId() {
		return userId;
	}
	public void setConfererenceID(String confererenceID) {
		this.confererenceID = confererenceID;
	}
	public void setOperation(boolean operation) {
		this.operation = operation;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	

}
