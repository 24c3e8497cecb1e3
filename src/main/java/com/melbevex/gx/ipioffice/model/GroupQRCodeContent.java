/*
 * Plain holder for the values carried in a group QR code: an enterprise id, a network-group flag,
 * a conversation id and a name type. Callers fill and read it through setters and getters. It
 * implements no serialization interface itself.
 */
package com.melbevex.gx.ipioffice.model;

/**
 * 二维码内容格式
 */
public class GroupQRCodeContent 
{
	private int    entId;
	/**
	 * Kept as an int, not a boolean. Nothing here limits which values are allowed.
	 */
	private int  isNetGroup;
	private String conversationId;
	private int nameType;

	public String getConversationId() {
		return conversationId;
	}

	public int getEntId() {
		return entId;
	}

	public int getIsNetGroup() {
		return isNetGroup;
	}

	public int getNameType() {
		return nameType;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public void setEntId(int entId) {
		this.entId = entId;
	}

	public void setIsNetGroup(int isNetGroup) {
		this.isNetGroup = isNetGroup;
	}

	public void setNameType(int nameType) {
		this.nameType = nameType;
	}

}
