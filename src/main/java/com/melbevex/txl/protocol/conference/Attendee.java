/*
 * A serializable bean describing one conference participant: an AddressEntry, a display name, an
 * invite state string and a default-mute flag, each set and read through plain accessors with no
 * checks.
 */
package com.melbevex.txl.protocol.conference;

import java.io.Serializable;

/**
 * 会议中的一个参加者信息
 */
public class Attendee implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private enum conferenceRole {chair,general}  //会议中的角色
	private AddressEntry addressEntry;  //参加者信息
	/**
	 * Starts false, so a new Attendee is unmuted by default until setDefaultMute(true) is called.
	 */
	private boolean isDefaultMute;  //参加者默认是否为mute
	private String attendeeName;  //参加者名称
	/**
	 * Free-form text; no set of allowed values is enforced here.
	 */
	private String inviteState;  //参加者的邀请状态
	
	public AddressEntry getAddressEntry() {
		return addressEntry;
	}
	public String getAttendeeName() {
		return attendeeName;
	}
	public String getInviteState() {
		return inviteState;
	}
	public boolean isDefaultMute() {
		return isDefaultMute;
	}
	public void setAddressEntry(AddressEntry addressEntry) {
		this.addressEntry = addressEntry;
	}
	public void setAttendeeName(String attendeeName) {
		this.attendeeName = attendeeName;
	}
	public void setDefaultMute(boolean isDefaultMute) {
		this.isDefaultMute = isDefaultMute;
	}
	public void setInviteState(String inviteState) {
		this.inviteState = inviteState;
	}
}
