/*
 * Asks for the latest version information by sending the packed client version, a client byte and
 * the handset model as a string of at most 1000 bytes. The version is kept both as a short and as
 * major, minor and compile parts. Reading or setting the short unpacks it, and getClientVersion or
 * writeBody repack the parts before use. In this message the version comes before the client byte.
 */
package com.melbevex.txl.protocol.message.set;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class GetLastVersionInfoReq extends MessageBody {
	protected short clientVersion;
	private byte client;
	private String mobileModel;//客户端手机型号
	private int clientMajorVer;
	private int clientMinorVer;
	private int clientCompiledNo;

	/**
	 * Example: 0x2105 unpacks to major 2, minor 1 and compile 5.
	 */
	private void analyzeField() {
		clientMajorVer = (clientVersion >>> 12) & 0xf;
		clientMinorVer = (clientVersion >>> 8) & 0xf;
		clientCompiledNo = (clientVersion) & 0xff;
	}
	/**
	 * Repacking 2, 1 and 5 gives 8192 + 256 + 5 = 0x2105. The part setters change nothing on the
	 * wire until this runs.
	 */
	private void buildField() {
		clientVersion = (short) ((clientMajorVer << 12)+(clientMinorVer << 8)+clientCompiledNo);
	}

	@Override
	protected int getBody_Length() {
		// Counts 2 version bytes and 1 client byte, plus the bounded model string length as
		// NetBits computes it with the same 1000 limit that writeBody uses.
		return (2 + 1 + NetBits.getUnfixedStringLen(mobileModel,1000));
	}

	public byte getClient() {
		return client;
	}

	public int getClientCompiledNo() {
		return clientCompiledNo;
	}

	public int getClientMajorVer() {
		return clientMajorVer;
	}

	public int getClientMinorVer() {
		return clientMinorVer;
	}

	public short getClientVersion() {
		buildField();
		return clientVersion;
	}

	public String getMobileModel() {
		return mobileModel;
	}

	@Override
	protected void readBody(byte[] body) {
		OffSet offSet = new OffSet(0);
		clientVersion = NetBits.getShort(body, offSet);
		client = NetBits.getByte(body, offSet);
		mobileModel = NetBits.getString_MaxLen(body, offSet, 1000, (byte) 0x00);
		// The parts are refreshed only after the short is read, so the major, minor and compile
		// getters reflect the received version.
		analyzeField();
	}

	public void setClient(byte client) {
		this.client = client;
	}

	public void setClientCompiledNo(int clientCompiledNo) {
		this.clientCompiledNo = clientCompiledNo;
	}

	public void setClientMajorVer(int clientMajorVer) {
		this.clientMajorVer = clientMajorVer;
	}

	public void setClientMinorVer(int clientMinorVer) {
		this.clientMinorVer = clientMinorVer;
	}

	public void setClientVersion(short clientVersion) {
		this.clientVersion = clientVersion;
		analyzeField();
	}

	public void setMobileModel(String mobileModel) {
		this.mobileModel = mobileModel;
	}

	@Override
	public String toString() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(this.getClass().getSimpleName() + "[").append(
				"clientVersion=").append(clientVersion).append(";").append(
				"client=").append(client).append(";").append("mobileModel=")
				.append(mobileModel).append(";").append("]");
		return stringBuffer.toString();
	}

	@Override
	protected byte[] writeBody() {
		// Repacks first, so values given through the part setters replace the stored short.
		buildField();
		byte[] body = new byte[getBody_Length()];
		OffSet offSet = new OffSet(0);
		NetBits.putShort(body, offSet, clientVersion);
		NetBits.putByte(body, offSet, client);
		NetBits.putString_MaxLen(body, offSet, mobileModel, 1000,(byte) 0x00);
		return body;
	}


}
