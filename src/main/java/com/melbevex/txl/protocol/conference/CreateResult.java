/*
 * Result of a create request, extending CommonReqResp with a password, conference ID, data
 * address, member limit and a numeric result code; accessors pass values through unchanged.
 */
package com.melbevex.txl.protocol.conference;

import java.io.Serializable;

/**
 * 会议创建结果消息
 */
public class CreateResult extends CommonReqResp implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
     * 密码
     */
    private Password stPassword;

    /**
     * 会议ID
     */
    private String strConfID;

    /**
     * 数据接入地址
     */
    private String strDataAddr;

    /**
     * 会议最大与会人数
     */
    private long iMaxMember;

    /**
     * 执行结果
     */
    private long iResult;

    /**
     * Kept as a string, not a number or flag; only its own getter and setter touch it.
     */
    private String iResultourceAvailable;
    
    public CreateResult(){
    	
    }
    
    /**
     * Sets only the result code, leaving password, ID and address null and the member limit zero;
     * the no-arg constructor leaves the result code zero as well.
     */
    public CreateResult(long iResult){
    	this.iResult = iResult;
    }

	public Password getStPassword() {
		return stPassword;
	}

	public String getStrConfID() {
		return strConfID;
	}

	public String getStrDataAddr() {
		return strDataAddr;
	}

	/**
	 * Uses a lower-case i, getiMaxMember, while ConfParticularInfo uses getIMaxMember for the same
	 * kind of field.
	 */
	public long getiMaxMember() {
		return iMaxMember;
	}

	public long getiResult() {
		return iResult;
	}

	public String getiResultourceAvailable() {
		return iResultourceAvailable;
	}

	public void setStPassword(Password password) {
		this.stPassword = password;
	}

	public void setStrConfID(String confID) {
		this.strConfID = confID;
	}

	public void setStrDataAddr(String dataAddr) {
		this.strDataAddr = dataAddr;
	}

	public void setiMaxMember(long maxMember) {
		this.iMaxMember = maxMember;
	}

	public void setiResult(long result) {
		this.iResult = result;
	}

	public void setiResultourceAvailable(String resultourceAvailable) {
		this.iResultourceAvailable = resultourceAvailable;
	}

}
