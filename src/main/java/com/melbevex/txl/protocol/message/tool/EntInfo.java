/*
 * Plain serializable holder for an enterprise ID, enterprise name and user name, read and written
 * only through its getters and setters; it has no length, read or write methods, so it defines no
 * byte encoding of its own.
 */
package com.melbevex.txl.protocol.message.tool;

import com.melbevex.txl.protocol.message.MessageConstant;

import java.io.Serializable;

public class EntInfo implements MessageConstant, Serializable {
	private static final long serialVersionUID = 3506207938573363776L;
	private long entId; // 企业ID
	private String entName; // 企业名称
	private String userName; // 用户名称

	public long getEntId() {
		return entId;
	}

	public String getEntName() {
		return entName;
	}

	public String getUserName() {
		return userName;
	}

	public void setEntId(long entId) {
		this.entId = entId;
	}

	public void setEntName(String entName) {
		this.entName = entName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
