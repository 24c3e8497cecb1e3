/*
 * Plain bean for a client error report: client model, numeric client type, version string,
 * creation Date, enterprise id, error text, mobile and password. Nothing is validated or copied;
 * the Date is stored and returned as the same mutable object, so changing it elsewhere changes
 * this record.
 */
package com.melbevex.txl.protocol.message.http;

import java.util.Date;

public class ClientExceptionInfo{
	private String clientModel;
	private int clientType;
	private String clientVersion;
	private Date createDate;
	/**
	 * Boxed Long, so it can be null when unset, unlike the primitive int client type.
	 */
	private Long entId;
	private String errorInfo;
	private String mobile;
	private String password;
	public String getClientModel() {
		return clientModel;
	}
	public int getClientType() {
		return clientType;
	}
	public String getClientVersion() {
		return clientVersion;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public Long getEntId() {
		return entId;
	}
	public String getErrorInfo() {
		return errorInfo;
	}
	public String getMobile() {
		return mobile;
	}
	public String getPassword() {
		return password;
	}
	public void setClientModel(String clientModel) {
		this.clientModel = clientModel;
	}
	public void setClientType(int clientType) {
		this.clientType = clientType;
	}
	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public void setEntId(Long entId) {
		this.entId = entId;
	}
	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setPassword(String password) {
		this.password = password;
	}
}
