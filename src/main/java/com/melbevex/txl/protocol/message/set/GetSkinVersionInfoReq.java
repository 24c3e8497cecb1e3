/*
 * Requests skin version information with a three-byte body: a client type byte followed by the
 * client's current skin version short. Reading and writing use the same order with one advancing
 * offset.
 */
package com.melbevex.txl.protocol.message.set;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

/**
 * 获取皮肤版本
 */
public class GetSkinVersionInfoReq extends MessageBody {

	private byte clientType;
	private short skinVersion;

	@Override
	protected int getBody_Length() {
		// One byte for the client type and two for the skin version.
		return (1 + 2);
	}

	public byte getClientType() {
		return clientType;
	}
	
	public short getSkinVersion() {
		return skinVersion;
	}

	@Override
	protected void readBody(byte[] body) {
		OffSet offSet = new OffSet(0);
		clientType = NetBits.getByte(body, offSet);
		skinVersion = NetBits.getShort(body, offSet);		
	}

	public void setClientType(byte clientType) {
		this.clientType = clientType;
	}
	
	public void setSkinVersion(short skinVersion) {
		this.skinVersion = skinVersion;
	}

	@Override
	public String toString() {
		StringBuffer stringBuffer = new StringBuffer();
		// The labels client and clientVersion print the clientType and skinVersion fields.
		stringBuffer.append(this.getClass().getSimpleName() + "[").append(
				"client=").append(clientType).append(";").append(
				"clientVersion=").append(skinVersion).append(";").append("]");
		return stringBuffer.toString();
	}

	@Override
	protected byte[] writeBody() {
		byte[] body = new byte[getBody_Length()];
		OffSet offSet = new OffSet(0);
		NetBits.putByte(body, offSet, clientType);
		NetBits.putShort(body, offSet, skinVersion);
		return body;
	}

}
