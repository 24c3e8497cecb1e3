/*
 * Returns the latest version information in the same layout as the auto-update response: a packed
 * version, an 8-character distribution time, a size, and a URL and a description bounded at 255
 * and 400. Sizing, reading and writing all walk the fields in the same order with one advancing
 * offset, so any field change must be made in all three. getVersion formats the packed short for
 * display, zero-padding single-digit minor and compile numbers.
 */
package com.melbevex.txl.protocol.message.set;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class GetLastVersionInfoRsp extends MessageBody {

	private short clientVersion;
	private String distributeTime;
	private int size;
	private String url;
	private String desc;

	@Override
	protected int getBody_Length() {
		// The fixed part is 14 bytes: 2 for the version, 8 for the time and 4 for the size.
		return (2 + 8 + 4
				+ NetBits.getUnfixedStringLen(url,255) + NetBits
				.getUnfixedStringLen(desc,400));
	}

	public short getClientVersion() {
		return clientVersion;
	}

	public String getDesc() {
		return desc;
	}

	public String getDistributeTime() {
		return distributeTime;
	}

	public int getSize() {
		return size;
	}

	public String getUrl() {
		return url;
	}

	public String getVersion() {
		// The parts are computed locally and not stored, since this class keeps only the packed
		// short.
		int clientMajorVer = (clientVersion >>> 12) & 0xf;
		int clientMinorVer = (clientVersion >>> 8) & 0xf;
		int clientCompiledNo = (clientVersion) & 0xff;
		StringBuilder stringBuilder = new StringBuilder();
		// Only values 1 to 9 get a leading zero, so 0x1203 shows as "V 1.02.03" while 0x1A00 shows
		// as "V 1.10.0".
		stringBuilder.append("V ").append(clientMajorVer)
				.append(".")
				.append(clientMinorVer > 0 && clientMinorVer <10 ? "0"+clientMinorVer: clientMinorVer)
				.append(".")
				.append(clientCompiledNo > 0 && clientCompiledNo <10 ? "0"+clientCompiledNo: clientCompiledNo);
		return stringBuilder.toString();
	}

	@Override
	protected void readBody(byte[] body) {
		OffSet offSet = new OffSet(0);
		// Must consume the fields in the order that writeBody produces them.
		clientVersion = NetBits.getShort(body, offSet);
		distributeTime = NetBits.getString(body, offSet, 8);
		size = NetBits.getInt(body, offSet);
		url = NetBits.getString_MaxLen(body, offSet, 255, (byte) 0x00);
		desc = NetBits.getString_MaxLen(body, offSet, 400, (byte) 0x00);
	}

	public void setClientVersion(short clientVersion) {
		this.clientVersion = clientVersion;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setDistributeTime(String distributeTime) {
		this.distributeTime = distributeTime;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(this.getClass().getSimpleName() + "[").append(
				"clientVersion=").append(clientVersion).append(";").append(
				"distributeTime=").append(distributeTime).append(";").append(
				"size=").append(size).append(";").append("url=").append(url)
				.append(";").append("desc=").append(desc).append(";").append(
						"]");
		return stringBuffer.toString();
	}

	@Override
	protected byte[] writeBody() {
		// The buffer is sized before writing, so getBody_Length and these puts must agree on every
		// string limit.
		byte[] body = new byte[getBody_Length()];
		OffSet offSet = new OffSet(0);
		NetBits.putShort(body, offSet, clientVersion);
		NetBits.putString(body, offSet, distributeTime, 8);
		NetBits.putInt(body, offSet, size);
		NetBits.putString_MaxLen(body, offSet, url, 255, (byte) 0x00);
		NetBits.putString_MaxLen(body, offSet, desc, 400, (byte) 0x00);
		return body;
	}

}
