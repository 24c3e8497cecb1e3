/*
 * Holds one system or notice message as public fields that mirror the table columns, with ids,
 * type codes, times, text and links.
 */
package com.melbevex.gx.ipioffice.model;

/**
 * A system or notice message (table SYSTEM_MSG).
 */
public class SystemMsg {
	public int id;
	public int msgType;
	public int acception;
	public int busType;
	public int source;
	public int openType;
	public int notificationBarId;
	public long groupId;
	public long noticeId;
	public long receiverTime;
	public String msgContent;
	public String msgTime;
	public String title;
	public String issuer;
	public String url;
	public String imageUrl;
}
