/*
 * Models a response that reports, for one source id, a result code, a block count, a block length,
 * an optional conversation id and a list of block pointers, each a block id with a position.
 * readBody decodes a fixed 24-byte prefix, then decides from the leftover length whether a
 * conversation id is present, then reads up to blockCount 12-byte pointers. writeBody emits the
 * same layout, sized from blockCount. The blockId and uploadPosition fields end up holding the
 * last pointer decoded, and getKey joins sourceid and blockId.
 */
package com.melbevex.txl.protocol.message.fileupload;

import com.melbevex.txl.protocol.message.contact.FileTransPointer;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.ArrayList;
import java.util.List;

public class FileTransactionNoticeResp extends FileUploadBase {
	private long sourceid;
	private int result;
	private int blockId;
	private long uploadPosition;
	/**
	 * Starts empty and readBody only appends to it, so decoding into the same instance twice keeps
	 * the earlier pointers.
	 */
	private List<FileTransPointer> list = new ArrayList<FileTransPointer>();
	private int blockCount;
	private String conversationId;
	private long blockLength;

	public FileTransactionNoticeResp() {
		super(32869);
	}

	public FileTransactionNoticeResp(int cmd) {
		super(cmd);
	}

	public int getBlockCount() {
		return blockCount;
	}

	public int getBlockId() {
		return blockId;
	}

	public long getBlockLength() {
		return blockLength;
	}

	public String getConversationId() {
		return conversationId;
	}

	/**
	 * Joins the decimal text of both numbers with no separator, e.g. sourceid 12 and blockId 3
	 * give "123".
	 */
	public String getKey() {
		String key = "";
		try {
			key = String.valueOf(sourceid).concat(String.valueOf(blockId));
		} catch (Exception e) {

		}
		return key;
	}

	public List<FileTransPointer> getList() {
		return list;
	}

	public int getResult() {
		return result;
	}

	public long getSourceid() {
		return sourceid;
	}

	public long getUploadPosition() {
		return uploadPosition;
	}

	@Override
	protected void readBody(byte[] body) {
		OffSet offSet = new OffSet(0);
		sourceid = NetBits.getLong(body, offSet);
		result = NetBits.getInt(body, offSet);
		blockCount = NetBits.getInt(body, offSet);
		blockLength = NetBits.getLong(body, offSet);
		// Bytes left after the 24-byte prefix (8 + 4 + 4 + 8). With blockCount 2 and 30 bytes
		// left, 30 > 24, so a conversation id is read first; with exactly 24 left it is not.
		int leftLen = body.length - offSet.getOff();
		// 检查剩余的长度是否只包含多个uploadPointer。
		// 每个uploadPointer 4+8=12个字节
		if (leftLen > ((long) blockCount * 12)) {
			conversationId = NetBits.getString_MaxLen(body, offSet, 50, (byte) 0);
		}
		// Never reads past the body: blockCount 3 with only 30 bytes remaining yields 30 / 12 = 2
		// pointers, and a zero or negative blockCount reads none.
		int pointerCount = Math.min(blockCount, (body.length - offSet.getOff()) / 12);
		for (int i = 0; i < pointerCount; i++) {
			FileTransPointer ftp = new FileTransPointer();
			// These fields are overwritten on each pass, so they keep only the last pointer; with
			// no pointers they are left unchanged.
			blockId = NetBits.getInt(body, offSet);
			uploadPosition = NetBits.getLong(body, offSet);
			ftp.setBlockId(blockId);
			ftp.setDownLoadPointer(uploadPosition);
			list.add(ftp);
		}
	}

	public void setBlockCount(int blockCount) {
		this.blockCount = blockCount;
	}

	public void setBlockId(int blockId) {
		this.blockId = blockId;
	}

	public void setBlockLength(long blockLength) {
		this.blockLength = blockLength;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public void setList(List<FileTransPointer> list) {
		this.list = list;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setSourceid(long sourceid) {
		this.sourceid = sourceid;
	}

	public void setUploadPosition(long uploadPosition) {
		this.uploadPosition = uploadPosition;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("FileTransactionNoticeResp [blockCount=");
		sb.append(blockCount);
		sb.append(", blockId=");
		sb.append(blockId);
		sb.append(", blockLength=");
		sb.append(blockLength);
		sb.append(", result=");
		sb.append(result);
		sb.append(", sourceid=");
		sb.append(sourceid);
		sb.append(",");
		sb.append("conversationId=");
		sb.append(conversationId);
		sb.append(", uploadPosition=");
		sb.append(uploadPosition);
		sb.append("]");
		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {
		OffSet offSet = new OffSet(0);

		// Sized from blockCount, not list.size(); pointers past blockCount are not written.
		// E.g. blockCount 2 gives 24 + string length + 24.
		boolean hasId = conversationId != null && !"".equals(conversationId);
		byte[] body = new byte[(24 + (hasId ? NetBits.getUnfixedStringLen(conversationId, 50) : 0)) + Integer.parseInt(String.valueOf(blockCount * 12))];
		NetBits.putLong(body, offSet, sourceid);
		NetBits.putInt(body, offSet, result);
		NetBits.putInt(body, offSet, blockCount);
		NetBits.putLong(body, offSet, blockLength);

		// A null or empty id is not written, nor counted in the size: readBody detects it only
		// from the leftover length.
		if (hasId) {
			NetBits.putString_MaxLen(body, offSet, conversationId, 50, (byte) 0);
		}
		if (list != null && list.size() > 0) {
			// Stops at whichever is smaller, list size or blockCount; if the list is shorter, the
			// remaining pointer slots stay zero-filled.
			for (int i = 0; i < list.size() && i < blockCount; i++) {
				FileTransPointer ftp = list.get(i);
				NetBits.putInt(body, offSet, ftp.getBlockId());
				NetBits.putLong(body, offSet, ftp.getUploadPointer());
			}
		}

		return body;
	}

}
