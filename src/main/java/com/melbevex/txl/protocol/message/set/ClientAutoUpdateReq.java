/*
 * Carries a client's type byte and a packed 16-bit version in a three-byte body. The version is
 * kept both as the packed short and as its major, minor and compile-number parts. readBody and
 * setClientVersion unpack the short into the parts. getClientVersion and writeBody repack the
 * parts into the short, so after any part setter is used, the parts are what gets sent.
 */
package com.melbevex.txl.protocol.message.set;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class ClientAutoUpdateReq extends MessageBody {
	
	private int clientMajorVer;
	private int clientMinorVer;
	private int clientCompiledNo;
	private byte clientType;
	private short clientVersion;
	/**
	 * Example: 0x1203 gives major 1, minor 2 and compile number 3. The masks keep each part in
	 * range even though the short is sign-extended to an int before shifting.
	 */
	private void analyzeField()	{
		clientMajorVer = (clientVersion>>>12)&0xf;
		clientMinorVer = (clientVersion>>>8)&0xf;
		clientCompiledNo = clientVersion&0xff;
	}
	/**
	 * Reverses analyzeField: major 1, minor 2 and compile 3 give 4096 + 512 + 3 = 0x1203. Parts
	 * outside 0-15 or 0-255 spill into the neighbouring bits.
	 */
	private void buildField()	{
		clientVersion = (short)((clientMajorVer<<12)+(clientMinorVer<<8)+clientCompiledNo);
	}
	@Override
	protected int getBody_Length() {
		// One byte of client type followed by two bytes of packed version.
		return (1+2);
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
	public byte getClientType() {
		return clientType;
	}
	public short getClientVersion() {
		buildField();
		return clientVersion;
	}
	@Override
	protected void readBody(byte[] body) {
		OffSet offSet = new OffSet(0);
		// The type byte comes first, then the version, and the offset advances after each read.
		clientType = NetBits.getByte(body, offSet);	
		clientVersion = NetBits.getShort(body, offSet);
		analyzeField();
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
	public void setClientType(byte clientType) {
		this.clientType = clientType;
	}
	/**
	 * FIXME:版本号合理性校验,目前没校验
	 * maj ver of this version,[0-15],byte 0 bit 4-7
	 * minor ver of this version,[0-15],byte 0 bit 0-3
	 * compile no of this version,byte 1 bit 0-7
	 */
	public void setClientVersion(short clientVersion) {
		this.clientVersion = clientVersion;
		analyzeField();
	}
	@Override
	public String toString() {
		// Prints the stored short as it is, without repacking the parts first.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(this.getClass().getSimpleName()+"[").append("clientType=").append(clientType).append(";")
			.append("clientVersion=").append(clientVersion).append(";").append("]");
		return stringBuffer.toString();
	}
	@Override
	protected byte[] writeBody() {
		buildField();
		byte[] body = new byte[getBody_Length()];
		OffSet offSet = new OffSet(0);
		NetBits.putByte(body, offSet, clientType);
		NetBits.putShort(body, offSet, clientVersion);
		return body;
	}
	

}
