/*
 * Encodes and decodes the body of a file transaction notice. The body holds the source id, file
 * length, name, sender, send time, recipient, type, block length and block count. An optional
 * conversation id follows, then one 12-byte pointer per block. writeBody sizes the buffer from the
 * field values before filling it. readBody walks the same layout with one shared OffSet cursor and
 * uses the bytes left to decide whether the optional conversation id is there. The static hex
 * helper and main are not used by the encoding.
 */
package com.melbevex.txl.protocol.message.fileupload;

import com.melbevex.txl.protocol.message.contact.FileTransPointer;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.ArrayList;
import java.util.List;

public class FileTransactionNoticeReq extends FileUploadBase {
	
	private long sourceid; 							//文件事务id
	private long fileLength;						//文件长度
	private String fileName; 						//文件名
	private int senderId; 							//发送人id
	private String sendTime; 						//发送时间
	private int recipientId; 						//接收人id
	/**
	 * A plain int written and read as 4 bytes between the recipient id and the block length.
	 * Nothing in this class interprets its value.
	 */
	private int type;
	private long blockLength; 						//文件每块长度
	private int blockCount; 						//文件总块数
	private String conversationId; 					//会话id
	/**
	 * Starts empty and readBody appends to it, so each call adds its pointers after any already in
	 * the list.
	 */
	private List<FileTransPointer> list = new ArrayList<FileTransPointer>();

	public FileTransactionNoticeReq(){
		super(101);
	}

	public FileTransactionNoticeReq(int cmdid) {
		super(cmdid);
	}

	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		// Null or empty input returns null, not an empty string.
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			// Masking with 0xFF turns a negative byte into 0 to 255 before formatting. For
			// example, byte -1 becomes 255 and prints "ff", not a sign-extended value.
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			// Single-digit values get a leading zero, so byte 5 gives "05" and every byte takes
			// two characters.
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	/**
	 * Writes one file name through putString_MaxLen with a 100 cap, reads it back with
	 * getString_MaxLen, and prints the result as a round-trip check.
	 */
	public static void main(String[] args){
		String name = "\u00a0360卫士.apk";
		name = name.replaceAll(" ", "1");
		OffSet os = new OffSet(0);
		// The buffer is sized by getUnfixedStringLen with the same cap that putString_MaxLen uses,
		// so the write fits.
		byte buf[] = new byte[NetBits.getUnfixedStringLen(name,100)];
		NetBits.putString_MaxLen(buf, os, name, 100, (byte)0);

		OffSet osr = new OffSet(0);
		System.out.println(NetBits.getString_MaxLen(buf, osr, 100, (byte)0) + "......");
	}
	public int getBlockCount() {
		return blockCount;
	}

	public long getBlockLength() {
		return blockLength;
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

	public List<FileTransPointer> getList() {
		return list;
	}

	public int getRecipientId() {
		return recipientId;
	}

	public String getSendTime(){
		return sendTime;
	}
	
	public int getSenderId() {
		return senderId;
	}

	public long getSourceid() {
		return sourceid;
	}

	public int getType() {
		return type;
	}

	@Override
	protected void readBody(byte[] body) {
		OffSet offSet = new OffSet(0);
		this.sourceid = NetBits.getLong(body, offSet);
		this.fileLength = NetBits.getLong(body, offSet);
		// The file name is read with a 100 cap and a zero filler byte, the same arguments
		// writeBody uses, so the cursor advances by the same amount it was written with.
		this.fileName = NetBits.getString_MaxLen(body, offSet,100,(byte)0);

		this.senderId = NetBits.getInt(body, offSet);
		// The send time is a fixed 14-byte field, matching the 14 reserved in writeBody.
		this.sendTime = NetBits.getString(body, offSet, 14);

		this.recipientId = NetBits.getInt(body, offSet);
		this.type = NetBits.getInt(body, offSet);
		this.blockLength = NetBits.getLong(body, offSet);
		this.blockCount = NetBits.getInt(body, offSet);

		/*body 长度 - 已读取字节 > blockCount * 12 说明还有其它参数字段，即 conversationId*/
		if (body.length - offSet.getOff() > (long) blockCount * 12){
			this.conversationId = NetBits.getString_MaxLen(body, offSet, 50, (byte)0);
		}

		// Each pointer is a 4-byte block id plus an 8-byte position, 12 bytes. The loop stops at
		// blockCount entries or when fewer than 12 bytes remain, so a short body yields fewer
		// pointers instead of overrunning.
		for(int i = 0; i < blockCount && body.length - offSet.getOff() >= 12; i++){
			FileTransPointer filePointer = new FileTransPointer();
			filePointer.setBlockId(NetBits.getInt(body, offSet));
			filePointer.setDownLoadPointer(NetBits.getLong(body, offSet));
			list.add(filePointer);
		}
	}

	public void setBlockCount(int blockCount) {
		this.blockCount = blockCount;
	}

	public void setBlockLength(long blockLength) {
		this.blockLength = blockLength;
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
	 * Replaces the list by reference. writeBody skips the pointer section when the list is null,
	 * but readBody would then fail on add.
	 */
	public void setList(List<FileTransPointer> list) {
		this.list = list;
	}

	public void setRecipientId(int recipientId) {
		this.recipientId = recipientId;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public void setSourceid(long sourceid) {
		this.sourceid = sourceid;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("请求参数：[")
			.append("sourceid=").append(sourceid)
			.append(',').append("fileLength=").append(fileLength)
			.append(',').append("fileName=").append(fileName)
			.append(',').append("senderId=").append(senderId)
			.append(',').append("sendTime=").append(sendTime)
			.append(',').append("blockLength=").append(blockLength)
			.append(',').append("recipientId=").append(recipientId)
			.append(',').append("conversationId=").append(conversationId)
			.append(']');
		return builder.toString();
	}

	@Override
	protected byte[] writeBody() {
		OffSet offSet = new OffSet(0);
		// The fixed parts are 8+8+4+14+4+4+8+4 = 54 bytes. The two strings are added as sized by
		// getUnfixedStringLen, plus 12 bytes per block. For example, blockCount 2 adds 24 bytes.
		byte body[] = new byte[8 + 8 + NetBits.getUnfixedStringLen(fileName,100) + 4 + 14 + 4+4+8+4 + blockCount * 12 + NetBits.getUnfixedStringLen(conversationId,50)];
		NetBits.putLong(body, offSet, sourceid);
		NetBits.putLong(body, offSet, fileLength);
		NetBits.putString_MaxLen(body, offSet, fileName,100,(byte)0);

		NetBits.putInt(body, offSet, senderId);
		NetBits.putString(body, offSet, sendTime, 14);

		NetBits.putInt(body, offSet, recipientId);
		NetBits.putInt(body, offSet, type);
		NetBits.putLong(body, offSet, blockLength);
		NetBits.putInt(body, offSet, blockCount);

		// A null or empty conversation id is not written, so the bytes that follow start right
		// after the block count.
		if (conversationId != null && !"".equals(conversationId)) {
			NetBits.putString_MaxLen(body, offSet, conversationId, 50, (byte)0);
		}

		if (list != null && list.size() > 0) {
			// At most blockCount entries are written even if the list is longer. If the list is
			// shorter, the remaining pointer slots stay zero because new byte arrays start zeroed.
			for (int i = 0; i < list.size() && i < blockCount; i++) {
				FileTransPointer filePointer = list.get(i);
				NetBits.putInt(body, offSet, filePointer.getBlockId());
				NetBits.putLong(body, offSet, filePointer.getDownLoadPointer());
			}
		}
		return body;
	}
}
