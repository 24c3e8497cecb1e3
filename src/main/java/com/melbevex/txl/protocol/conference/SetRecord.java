/*
 * Holds a user id, a conference id and a boolean operation flag in a serializable CommonReqResp
 * message. With only the implicit constructor, operation reads false and both ids read null until
 * the setters are called.
 */
package com.melbevex.txl.protocol.conference;

import java.io.Serializable;

public class SetRecord extends CommonReqResp implements Serializable{
	private static final long serialVersionUID = 1L;
	private String userId;
	private String confererenceID;
	private boolean operation;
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
