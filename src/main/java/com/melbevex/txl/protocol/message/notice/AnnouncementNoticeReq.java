/*
 * Announcement-change notice body laid out as a fixed 14-character issue time followed by issuer
 * and title strings, each limited to 100. The same OffSet instance is passed through every NetBits
 * call, so reads and writes must keep this field order for the positions to line up.
 */
package com.melbevex.txl.protocol.message.notice;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

/**
 * 公告变更通知
 */
public class AnnouncementNoticeReq extends MessageBody {

	private String issuedTime;// YYYYMMDDhhmmss 14位字符表示
	private String issuer;
	private String title;

	@Override
	protected int getBody_Length() {
		// Fourteen bytes for the time stamp, plus the lengths NetBits.getUnfixedStringLen reports
		// for issuer and title under a 100 limit. Only those two strings vary in size.
		return 14
				+ NetBits.getUnfixedStringLen(issuer, 100)
				+ NetBits.getUnfixedStringLen(title, 100);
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

	@Override
	protected void readBody(byte[] data) {
		OffSet offSet = new OffSet(0);

		this.issuedTime = NetBits.getString(data, offSet, 14);
		this.issuer = NetBits.getString_MaxLen(data, offSet, 100, (byte) 0);
		this.title = NetBits.getString_MaxLen(data, offSet, 100, (byte) 0);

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

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append(this.getClass().getSimpleName() + "[")
				.append("issuedTime=").append(this.issuedTime).append(";")
				.append("issuer=").append(this.issuer).append(";")
				.append("title=").append(this.title).append(";");
		sb.append("]");
		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {
		byte data[] = new byte[this.getBody_Length()];
		OffSet offSet = new OffSet(0);

		// The time goes first at a fixed width of 14, matching the 14 counted in getBody_Length
		// and the getString width in readBody.
		NetBits.putString(data, offSet, this.issuedTime, 14);
		NetBits.putString_MaxLen(data, offSet, this.issuer, 100, (byte) 0);
		NetBits.putString_MaxLen(data, offSet, this.title, 100, (byte) 0);

		return data;
	}

}
