/*
 * A data holder for a file transmission request. It carries the operation type, source id, file
 * length and name, sender and client type, send time, block length, conversation id, recipients,
 * per-block pointers and server info. It only stores values; encoding and decoding happen
 * elsewhere. SmallVideoReq extends it with one text field.
 */
package com.melbevex.txl.protocol.message.filetransmission;

import com.melbevex.txl.protocol.message.contact.FileTransPointer;

import java.util.List;

public class FileTransmissionReq extends FileTransmissionBase{

	private int opttype;
	private long sourceid;
	private long fileLength;
	private String fileName;
	private int senderId;
	private int clientType;
	private String sendTime;
	private long blockLength;
	private String conversationId;
	/**
	 * Recipients are kept as strings in an array, so one request can address several recipients,
	 * unlike the single int recipient of FileServerTransmissionReq.
	 */
	private String[] recipientIds;
	/**
	 * Per-block pointers, one entry per block, each tying a block id to its download position. The
	 * field starts null until it is set.
	 */
	private List<FileTransPointer> fileTransPointers;
	private String serverInfo;
	
	public FileTransmissionReq(int cmd, int seq, int token) {
		super(cmd, seq, token);
	}

	public long getBlockLength() {
		return blockLength;
	}

	public int getClientType() {
		return clientType;
	}

	public String getConversationId() {
		return conversationId;
	}


	public long getFileLength() {
		return fileLength;
	}

	public String getFileName() {
		return fileName;
	}

	public List<FileTransPointer> getFileTransPointers() {
		return fileTransPointers;
	}

	public int getOpttype() {
		return opttype;
	}

	/**
	 * Returns the stored array itself, so a caller's changes to its elements are seen by this
	 * request.
	 */
	public String[] getRecipientIds() {
		return recipientIds;
	}

	public String getSendTime() {
		return sendTime;
	}

	public int getSenderId() {
		return senderId;
	}

	public String getServerInfo() {
		return serverInfo;
	}

	public long getSourceid() {
		return sourceid;
	}


	public void setBlockLength(long blockLength) {
		this.blockLength = blockLength;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}


	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Keeps the caller's list by reference, so later changes to that list show up here.
	 */
	public void setFileTransPointers(List<FileTransPointer> fileTransPointers) {
		this.fileTransPointers = fileTransPointers;
	}

	public void setOpttype(int opttype) {
		this.opttype = opttype;
	}

	public void setRecipientIds(String[] recipientIds) {
		this.recipientIds = recipientIds;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public void setServerInfo(String serverInfo) {
		this.serverInfo = serverInfo;
	}

	public void setSourceid(long sourceid) {
		this.sourceid = sourceid;
	}
	
	

}
