/*
 * Serializable message header holding user ID, password, timestamp and token as strings, filled
 * either by the four-argument constructor or by setters.
 */
package com.melbevex.txl.protocol.conference;

import java.io.Serializable;

/**
 * 请求、响应消息头
 */
public class HttpHead implements Serializable{
	
	private static final long serialVersionUID = 1L;

	public HttpHead(){
		
	}
	
	/**
	 * Takes userId, passwd, timestamp, token in that order; all are strings, so swapped arguments
	 * compile and go unnoticed.
	 */
	public HttpHead(String userId, String passwd, String timestamp, String token){
		this.userId = userId;
		this.passwd = passwd;
		this.timestamp = timestamp;
		this.token = token;
	}
	
	private String userId;   //用户名
	private String passwd;   //密码
	/**
	 * The timestamp is a string; its format is not checked here.
	 */
	private String timestamp;   //时间戳
	private String token;
	
	public String getPasswd() {
		return passwd;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public String getToken() {
		return token;
	}
	public String getUserId() {
		return userId;
	}
	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
}
