/*
 * Holds the state shared by message types: a date string, an incoming flag, a status, a sort value
 * and a table id. Each is a plain field with a getter and a setter, and subclasses can reach them
 * directly because they are protected.
 */
package com.melbevex.gx.ipioffice.model;

import java.io.Serializable;

public class BaseMessage implements Serializable{
	protected String date;// 信息时间
	protected int isCome; // 是否为接收到的信息
	protected int status; // 消息的状态
	protected int seq;// 排序值
	private static final long serialVersionUID = -5054723316478795637L;

	public BaseMessage() {
	}
	public int getTbId() {
		return tbId;
	}

	public void setTbId(int tbId) {
		this.tbId = tbId;
	}

	protected int tbId;
	
	public String getDate() {
		return date;
	}

	public int getIsCome() {
		return isCome;
	}

	public int getSeq() {
		return seq;
	}

	public int getStatus() {
		return status;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setIsCome(int isCome) {
		this.isCome = isCome;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
