/*
 * Extends the parent notice request by appending a 4-byte type after the parent's body, default
 * command 107. writeBody copies the parent's bytes into a buffer 4 bytes longer and writes type at
 * the end; readBody lets the parent decode first and then takes type from the last 4 bytes. main
 * runs one encode and decode round trip.
 */
package com.melbevex.txl.protocol.message.fileupload;

import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class TypeFileTransactionNoticeReq extends FileTransactionNoticeReq {
	private int type;
	public TypeFileTransactionNoticeReq() {
		super(107);
	}

	public TypeFileTransactionNoticeReq(int cmd) {
		super(cmd);
	}

	public static void main(String args[]) {
		TypeFileTransactionNoticeReq fileTransactionNoticeReq = new TypeFileTransactionNoticeReq();
		fileTransactionNoticeReq.setCmd(107);
		fileTransactionNoticeReq.setFileLength(12306L);
		fileTransactionNoticeReq.setFileName("12306");
		fileTransactionNoticeReq.setRecipientId(12306);
		fileTransactionNoticeReq.setSenderId(12306);
		fileTransactionNoticeReq.setSendTime("12306");
		fileTransactionNoticeReq.setSeq(1);
		fileTransactionNoticeReq.setSourceid(12306L);
		fileTransactionNoticeReq.setType(1);

		byte data[] = fileTransactionNoticeReq.writeObject();
		// writeObject puts the 12-byte header first, so this split mirrors what readObject
		// expects.
		byte header[] = new byte[12];
		System.arraycopy(data, 0, header, 0, header.length);
		byte body[] = new byte[data.length - 12];
		System.arraycopy(data, 12, body, 0, body.length);
		fileTransactionNoticeReq.readObject(header, body);
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	protected void readBody(byte[] body) {
		// The parent receives the whole body, including the trailing type bytes.
		super.readBody(body);
		// type 占包体最后4个字节
		OffSet offSet = new OffSet(body.length - 4);
		type = NetBits.getInt(body, offSet);
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("文件上传握手请求参数：[");
		sb.append(super.toString());
		sb.append("type=");
		sb.append(type);
		sb.append(',');
		sb.append(']');
		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {
		byte body[] = super.writeBody();
		OffSet offSet = new OffSet(body.length);
		// E.g. a 40-byte parent body becomes 44 bytes, with type in bytes 40 to 43.
		byte totalBody[] = new byte[body.length + 4];
		System.arraycopy(body, 0, totalBody, 0, body.length);
		NetBits.putInt(totalBody, offSet, type);
		return totalBody;
	}
}
