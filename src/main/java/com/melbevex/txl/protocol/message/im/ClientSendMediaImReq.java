/*
 * Encodes and decodes a media send request through NetBits and an OffSet cursor that each put or
 * get call moves forward. writeBody sizes a buffer with getData_Length and writes the fields in a
 * fixed order, and readBody reads them back in the same order, so the two must change together.
 * setRecipientIds and setContent keep idCount and count in step with their arrays, which
 * getData_Length and writeBody depend on. The static main and printHexString are a small console
 * demo of the cursor.
 */
package com.melbevex.txl.protocol.message.im;

import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class ClientSendMediaImReq implements MediaMessage {
	private int cmd;
	private int seq;
	private int token;
	private String conversationId;
	private byte type;
	/**
	 * Recipient count as it goes on the wire; setRecipientIds keeps it equal to
	 * recipientIds.length.
	 */
	private short idCount;
	private String[] recipientIds;
	private String imgType;
	private short second;
	/**
	 * Byte length of content; set by setContent or read back from the wire.
	 */
	private int count;
	private byte[] content;
	private int managerId;

	public ClientSendMediaImReq() {

	}
	/**
	 * Writes a 4-byte int and one byte into a 5-byte array, prints it as hex, then reads both back
	 * with a fresh cursor at 0; the read values are not used.
	 */
	public static void main(String[] args) {
		byte[] data = new byte[5];
		OffSet offSet = new OffSet(0);
		NetBits.putInt(data, offSet, 15);
		NetBits.putByte(data, offSet, (byte)2);
		printHexString(data);
		offSet = new OffSet(0);
		NetBits.getInt(data, offSet);
		NetBits.getByte(data, offSet);
	}
	public static void printHexString(byte[] b) {
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF stops sign extension: byte -1 becomes ff (printed FF), not
			// ffffffff, and 0x0A gives a, padded below to 0A.
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			System.out.print(hex.toUpperCase() + " ");
		}
	}
	public ClientSendMediaImReq(int cmd) {
		this.cmd = cmd;
	}
	public int getCmd() {
		return cmd;
	}
	public byte[] getContent() {
		return content;
	}
	public String getConversationId() {
		return conversationId;
	}
	/**
	 * The fixed part is 40+4 = 44 for cmd, seq and token (3 × 4) plus the 32-byte conversation id,
	 * then 1 for type and 2 for idCount. After that come each recipient's length capped at 20,
	 * imgType capped at 5, 2 for second, 4 for count, count content bytes and 4 for managerId.
	 */
	public int getData_Length() {
		int data_Length = 40 + 4 + 1 + 2;
		// Loops over idCount, not recipientIds.length, so recipientIds must be non-null and hold
		// at least idCount entries whenever idCount is above zero.
		for (int i = 0; i < idCount; i++) {
			data_Length = data_Length + NetBits.getUnfixedStringLen(recipientIds[i], 20);
		}
		data_Length = data_Length + NetBits.getUnfixedStringLen(imgType, 5) + 2 + 4 + count + 4;
		return data_Length;
	}
	public String getImgType() {
		return imgType;
	}

	public int getManagerId() {
		return managerId;
	}
	public String[] getRecipientIds() {
		return recipientIds;
	}
	public short getSecond() {
		return second;
	}
	public int getSeq() {
		return seq;
	}
	public int getToken() {
		return token;
	}
	public byte getType() {
		return type;
	}
	@Override
	public void readBody(byte[] bodyBytes) {
		OffSet offset = new OffSet(0);
		// Field order mirrors writeBody: three ints, a 32-byte conversation id, the type byte,
		// then the recipient count.
		this.cmd = NetBits.getInt(bodyBytes, offset);
		this.seq = NetBits.getInt(bodyBytes, offset);
		this.token = NetBits.getInt(bodyBytes, offset);
		this.conversationId = NetBits.getString(bodyBytes, offset, 32);
		this.type = NetBits.getByte(bodyBytes, offset);
		this.idCount = NetBits.getShort(bodyBytes, offset);
		// The count comes from the wire as a signed short. A negative value, or one larger than
		// the whole body, is rejected before the array is allocated.
		if (idCount < 0 || idCount > bodyBytes.length) {
			throw new IllegalArgumentException("invalid recipient count: " + idCount);
		}
		this.recipientIds = new String[idCount];
		for (int i = 0; i < idCount; i++) {
			// Uses the same cap of 20 and (byte) 0 argument that writeBody passes to
			// putString_MaxLen.
			recipientIds[i] = NetBits.getString_MaxLen(bodyBytes, offset, 20, (byte) 0);
		}
		this.imgType = NetBits.getString_MaxLen(bodyBytes, offset, 5, (byte) 0);
		this.second = NetBits.getShort(bodyBytes, offset);
		this.count = NetBits.getInt(bodyBytes, offset);
		// Same bound as for the recipient count, applied to the content length before allocation.
		if (count < 0 || count > bodyBytes.length) {
			throw new IllegalArgumentException("invalid content length: " + count);
		}
		this.content = new byte[count];
		this.content = NetBits.getBytes(bodyBytes, offset, count);
		// managerId is read last and any exception is swallowed. A body that ends right after the
		// content still decodes, leaving managerId at its previous value (0 on a new object).
		try {
			this.managerId = NetBits.getInt(bodyBytes, offset);
		} catch (Exception e) {
		}
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public void setContent(byte[] content) {
		this.content = content;
		// Null content gives count 0, so getData_Length adds no content bytes.
		this.count = content == null ? 0 : content.length;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public void setImgType(String imgType) {
		this.imgType = imgType;
	}

	public void setManagerId(int managerId) {
		this.managerId = managerId;
	}

	public void setRecipientIds(String[] recipientId) {
		this.recipientIds = recipientId;
		// Narrowed to short to match the two-byte count on the wire; null gives 0.
		this.idCount = (short) (recipientId == null ? 0 : recipientId.length);
	}

	public void setSecond(short second) {
		this.second = second;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public void setToken(int token) {
		this.token = token;
	}

	public void setType(byte type) {
		this.type = type;
	}
	@Override
	public byte[] writeBody() {
		OffSet offset = new OffSet(0);
		// getData_Length is resolved on the runtime class, so a subclass override makes this
		// buffer large enough for the subclass's extra fields.
		byte[] bodyBytes = new byte[getData_Length()];
		NetBits.putInt(bodyBytes, offset, cmd);
		NetBits.putInt(bodyBytes, offset, seq);
		NetBits.putInt(bodyBytes, offset, token);
		NetBits.putString(bodyBytes, offset, conversationId, 32);
		NetBits.putByte(bodyBytes, offset, type);
		NetBits.putShort(bodyBytes, offset, idCount);
		for (int i = 0; i < idCount; i++) {
			NetBits.putString_MaxLen(bodyBytes, offset, recipientIds[i], 20, (byte) 0);
		}
		NetBits.putString_MaxLen(bodyBytes, offset, imgType, 5, (byte) 0);
		NetBits.putShort(bodyBytes, offset, second);
		NetBits.putInt(bodyBytes, offset, count);
		NetBits.putBytes(bodyBytes, offset, content, count);
		// managerId is written after the content bytes and is the last field of this layout.
		NetBits.putInt(bodyBytes, offset, managerId);
		return bodyBytes;
	}

}
