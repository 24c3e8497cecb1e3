/*
 * Encodes a restore request for a personal contact backup as a fixed 15-byte body: the 14-byte
 * backup time that picks the backup, then a one-byte restore mode.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

/**
 * 
 * [功能说明]个人通讯录恢复备份通讯录请求消息体
 */
public class PerRestoreContactReq extends MessageBody {
	/**
	 * 通讯录备份时间
	 */
	private String backupTime;

	/**
	 * 通讯录恢复选项
	 */
	private byte mode;
	

	/**
	 * @return 通讯录备份时间
	 */
	public String getBackupTime() {
		return backupTime;
	}

	@Override
	protected int getBody_Length() {
		// 14 bytes for backupTime plus 1 byte for mode; writeBody sizes its array from this value.
		return 15;
	}

	
	/**
	 * @return 通讯录恢复选项
	 */
	public byte getMode() {
		return mode;
	}

	@Override
	protected void readBody(byte[] data) {
		// Parsing starts at the first byte of data, so the array must hold this body alone, in the
		// same order writeBody uses.
		OffSet offset = new OffSet(0);
		this.backupTime = NetBits.getString(data, offset, 14);
		this.mode = NetBits.getByte(data, offset);
		
	}

	/**
	 * @param backupTime 备份时间
	 */
	public void setBackupTime(String backupTime) {
		this.backupTime = backupTime;
	}

	/**
	 * 
	 * @param mode 恢复选项
	 */
	public void setMode(byte mode) {
		this.mode = mode;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[");		
		sb.append("backupTime=").append(backupTime).append(";");
		sb.append("mode=").append(mode).append(";");
		sb.append("]");
		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {
		byte data[] = new byte[getBody_Length()];											 		
		OffSet offset = new OffSet(0);	
		NetBits.putString(data, offset, backupTime,14);
		NetBits.putByte(data, offset, this.mode);							
		return data;
	}

}
