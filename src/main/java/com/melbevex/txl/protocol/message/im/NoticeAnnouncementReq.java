/*
 * Announcement notice bean with issued time as text, issuer and title strings; the int constructor
 * forwards a command number to BaseMessage.
 */
package com.melbevex.txl.protocol.message.im;

public class NoticeAnnouncementReq extends BaseMessage {

	private String issuedTime;
	private String issuer;
	private String title;

	public NoticeAnnouncementReq() {
	}

	public NoticeAnnouncementReq(int cmd) {
		super(cmd);
	}

	public String getIssuedTime() {
		return issuedTime;
	}

	public String getIssuer() {
		return issuer;
	}

	public String getTitle() {
		return title;
	}

	public void setIssuedTime(String issuedTime) {
		this.issuedTime = issuedTime;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
