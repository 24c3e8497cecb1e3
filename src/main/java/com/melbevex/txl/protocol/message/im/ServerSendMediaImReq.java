/*
 * Encodes and decodes a media instant-message body as a flat byte array, reading and writing
 * through NetBits with one OffSet cursor that advances field by field. The fields use fixed-width
 * strings, strings capped at a maximum length, a short-counted recipient list and an int-counted
 * content blob. getData_Length sizes the buffer that writeBody fills, and readBody parses the
 * fields in the same order. idCount and count set how many recipients and content bytes are
 * written, so set them through setRecipientIds and setContent, or through readBody.
 */
package com.melbevex.txl.protocol.message.im;

import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class ServerSendMediaImReq implements MediaMessage {
	private int cmd;
	private int seq;
	private String conversationId;
	private byte type;
	private int senderId;
	private String sendTime;
	private short idCount;
	private String[] recipientIds;
	private String imgType;
	private short second;
	private byte[] content;
	private int count;
	private int managerId;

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
	 * The total is 59 fixed bytes, plus the capped length of each recipient, plus the tail fields.
	 * It must add up exactly what writeBody writes, or the buffer overflows or keeps unused bytes.
	 */
	public int getData_Length() {
		// fixed header: cmd, seq, conversationId, type, senderId, sendTime, idCount
		int data_length = 59;
		for (int i=0;i<idCount;i++)
		{
			data_length+=NetBits.getUnfixedStringLen(recipientIds[i], 20);
		}
		// The tail is imgType (capped at 5), 2 bytes for second, 4 for count, count content bytes
		// and 4 for managerId. For example, with no recipients and 10 content bytes, the size is
		// 59 + imgType length + 20.
		return NetBits.getUnfixedStringLen(imgType, 5)+2+4+count+4+data_length;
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


	public String getSendTime() {
		return sendTime;
	}


	public int getSenderId() {
		return senderId;
	}


	public int getSeq() {
		return seq;
	}


	public byte getType() {
		return type;
	}

	@Override
	public void readBody(byte[] bytes) {
		OffSet offSet = new OffSet(0);
		this.cmd=NetBits.getInt(bytes, offSet);
		this.seq=NetBits.getInt(bytes, offSet);
		this.conversationId=NetBits.getString(bytes, offSet,32);
		this.type=NetBits.getByte(bytes, offSet);
		this.senderId=NetBits.getInt(bytes, offSet);
		this.sendTime=NetBits.getString(bytes, offSet,12);
		this.idCount=NetBits.getShort(bytes, offSet);
		// The count comes straight from the input, so it is checked before it sizes an array.
		// Negative values, or values larger than the whole buffer, cannot be real, and they would
		// cause a failed or huge allocation.
		if (this.idCount < 0 || this.idCount > bytes.length) {
			throw new IllegalArgumentException("invalid recipient count: " + this.idCount);
		}
		this.recipientIds=new String[this.idCount];
		for (int i=0;i<idCount;i++)
		{
			recipientIds[i]=NetBits.getString_MaxLen(bytes, offSet, 20, (byte) 0x0);
		}
		this.imgType=NetBits.getString_MaxLen(bytes, offSet, 5, (byte) 0x0);
		this.second=NetBits.getShort(bytes, offSet);
		this.count=NetBits.getInt(bytes, offSet);
		// The same guard is applied to the content length before it sizes the byte copy.
		if (this.count < 0 || this.count > bytes.length) {
			throw new IllegalArgumentException("invalid content length: " + this.count);
		}
		this.content=NetBits.getBytes(bytes, offSet,this.count);
		// managerId follows the variable-length content, so its position depends on count being
		// parsed correctly.
		this.managerId=NetBits.getInt(bytes, offSet);
	}


	public void setCmd(int cmd) {
		this.cmd = cmd;
	}


	public void setContent(byte[] content) {
		this.content = content;
		// This keeps count equal to the content length, with null giving 0, so that writeBody and
		// getData_Length agree.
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


	public void setRecipientIds(String[] recipientIds) {
		this.recipientIds = recipientIds;
		// The count is stored as a short to match the wire field, so an array longer than 32767
		// wraps.
		this.idCount = (short) (recipientIds == null ? 0 : recipientIds.length);
	}


	public void setSecond(short second) {
		this.second = second;
	}


	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}


	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}


	public void setSeq(int seq) {
		this.seq = seq;
	}


	public void setType(byte type) {
		this.type = type;
	}


	@Override
	public byte[] writeBody() {
		OffSet offSet = new OffSet(0);
		// The buffer is allocated at exactly the computed length, and the writes below must follow
		// readBody's order.
		byte[] buf=new byte[getData_Length()];
		NetBits.putInt(buf, offSet, cmd);
		NetBits.putInt(buf, offSet, seq);
		NetBits.putString(buf, offSet, conversationId,32);
		NetBits.putByte(buf, offSet, type);
		NetBits.putInt(buf, offSet, senderId);
		NetBits.putString(buf, offSet, sendTime,12);
		NetBits.putShort(buf, offSet, idCount);
		for (int i=0;i<idCount;i++)
		{
			NetBits.putString_MaxLen(buf, offSet, recipientIds[i], 20, (byte) 0x0);
		}
		NetBits.putString_MaxLen(buf, offSet, imgType,5, (byte) 0x0);
		NetBits.putShort(buf, offSet, second);
		NetBits.putInt(buf, offSet, count);
		// Exactly count bytes are written, so count must match content, which setContent ensures.
		NetBits.putBytes(buf, offSet, content, count);
		NetBits.putInt(buf, offSet, managerId);
		return buf;
	}
	
	public ServerSendMediaImReq() {
		super();
	}
	
	public ServerSendMediaImReq(int cmd) {
		super();
		this.cmd=cmd;
	}
}
