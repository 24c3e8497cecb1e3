/*
 * Invitation request extending CommonReqResp with a user ID, one Subscriber and a Subscriber list.
 */
package com.melbevex.txl.protocol.conference;

import java.io.Serializable;
import java.util.List;

/**
 * 会议邀请对象
 */
public class InviteSubscriber extends CommonReqResp implements Serializable  {
	
	private static final long serialVersionUID = 1L;
	
	private String userId;   //userId
	
	/**
	 * The single subscriber and the list are independent fields; setting one neither clears nor
	 * updates the other, and the list is kept by reference.
	 */
	private Subscriber subscriber;  //被邀请参与者
	
	private List<Subscriber> subscribers;  //被邀请参与者列表
	
	public Subscriber getSubscriber() {
		return subscriber;
	}
	public List<Subscriber> getSubscribers() {
		return subscribers;
	}
	public String getUserId() {
		return userId;
	}
	public void setSubscriber(Subscriber subscriber) {
		this.subscriber = subscriber;
	}
	public void setSubscribers(List<Subscriber> subscribers) {
		this.subscribers = subscribers;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
