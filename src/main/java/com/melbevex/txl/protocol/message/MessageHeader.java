package com.melbevex.txl.protocol.message;

import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

/**
 * 消息头。
 * 
 * 
 */
public abstract class MessageHeader implements MessageConstant {
	/**
	 * 消息命令ID
	 */
	private short	command_Id;
	/**
	 * Zip压缩消息后的长度
	 * 
	 */
	private int		zip_message_Length		= 0;
	/**
	 * 顺序号或流水号
	 */
	private int		sequence_Id;
	/**
	 * 是否压缩（0:不压缩 1：gzip压缩）
	 */
	private short	zip						= 0;
	/**
	 * 消息长度
	 */
	private int		message_Length			= 0;

	/**
	 * 协议编号
	 */

	private short	protocol_Id;
	private boolean	rspMessage;			// 辨别是不是响应消息

	/** Creates a new instance of MessageHeader 构造函数。 */
	public MessageHeader(short command_id) {
		this.command_Id = command_id;
		this.protocol_Id = PROTOCOL_ID;
		rspMessage = false;
	}

	/**
	 * 判断消息是否采用Zip压缩。
	 * 
	 * @return true 表示被压缩，false 表示没有压缩。
	 */
	public boolean IsZip() {
		return zip == 1;
	}

	/**
	 * 获取消息命令ID。
	 * 
	 * @return 消息命令ID。
	 */
	public short getCommand_Id() {
		return command_Id;
	}

	/**
	 * 获取消息头的长度。
	 * 
	 * @return 消息头的长度。
	 */
	public int getHeaderLength() {
		return BASEMESSAGE_LENGTH;
	}

	public int getMessage_Length() {
		return message_Length;
	}

	/**
	 * 获取协议编号。
	 * 
	 * @return 协议编号。
	 */
	public short getProtocol_Id() {
		return protocol_Id;
	}

	/**
	 * 获取消息顺序号。
	 * 
	 * @return 消息顺序号。
	 */
	public int getSequence_Id() {
		return sequence_Id;
	}

	/**
	 * 获取压缩后的数据包长度
	 * 
	 * @return
	 */
	public int getZip_Message_Length() {
		return this.zip_message_Length;
	}

	/**
	 * 获取是不是响应消息标志。
	 * 
	 * @return true 响应消息 false 其它消息。
	 */
	public boolean isRspMessage() {
		return rspMessage;
	}

	/**
	 * 消息头体反序列化实现函数。
	 * 
	 * @param b
	 *            消息字节流缓冲区。
	 */
	protected abstract void readBody(byte[] b);

	/**
	 * 把字节流中的数据按照消息头部字段定义进行反序列化，保存至消息头对象中。
	 * 
	 * @param b
	 *            字节流缓冲区。
	 */
	public final void readObject(byte[] b) {

		OffSet offset = new OffSet(0);
		this.protocol_Id = NetBits.getShort(b, offset);
		this.command_Id = NetBits.getShort(b, offset);
		this.message_Length = NetBits.getInt(b, offset);
		this.sequence_Id = NetBits.getInt(b, offset);
		byte[] body = NetBits.getBytes(b, offset, 2);
		readBody(body); // 由于Body是可扩展的，所以所有的Header类需要自己定制
		this.zip = NetBits.getShort(b, offset);
	}

	/**
	 * 设置消息长度。
	 * 
	 * @param message_length
	 *            消息长度。
	 */
	public void setMessage_Length(int message_length) {
		this.message_Length = message_length;
	}

	/**
	 * 设置是不是响应消息标志。
	 * 
	 * @param rspMessage
	 *            true 响应消息 false 请求消息。
	 */
	public void setRspMessage(boolean rspMessage) {
		this.rspMessage = rspMessage;
	}

	/**
	 * 设置消息顺序号。
	 * 
	 * @param sequence_Id
	 *            消息顺序号。
	 */
	public void setSequence_Id(int sequence_Id) {
		this.sequence_Id = sequence_Id;
	}

	/**
	 * 设置消息头是否有压缩标志。
	 * 
	 * @param zip
	 *            当zip=1时，表示消息体被压缩，否则没有被压缩。
	 */
	public void setZip(short zip) {
		this.zip = zip;
	}
	
	/**
	 * 获取消息头描述。
	 * 
	 * @return 调试输出时的信息。
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("protocol_Id=").append(this.protocol_Id).append(";")
		.append("command_Id=0x").append(Integer.toHexString(this.command_Id & 0xffff))
		.append("(" + CommandKey.getCommadName(this.command_Id) + ")").append(";")
		.append("zip_message_Length=0x").append(Integer.toHexString(this.zip_message_Length)).append(";")
		.append("sequence_Id=").append(this.sequence_Id).append(";")
		.append("zip=").append(this.zip)
		.append(";")
		.append("message_Length=").append(this.message_Length).append(";")
		;
		return buf.toString();
	}

	/**
	 * 消息头序列化实现函数，由派生类实现，不同的派生类可能存在不同的报文格式。
	 * 
	 * @return 把消息头所有字段打成字节流，并返回。
	 */
	protected abstract byte[] writeBody();

	/**
	 * 消息头序列化。
	 * 
	 * @return 数据包头部打包成字节序列返回。
	 */
	public byte[] writeObject() {
		byte[] body = writeBody(); // 由于Body是可扩展的，所以所有的Header类需要自己定制
		byte[] b = new byte[BASEMESSAGE_LENGTH];
		OffSet offset = new OffSet(0);
		NetBits.putShort(b, offset, this.protocol_Id);
		NetBits.putShort(b, offset, this.command_Id);
		NetBits.putInt(b, offset, this.message_Length);
		NetBits.putInt(b, offset, this.sequence_Id);
		NetBits.putBytes(b, offset, body);
		NetBits.putShort(b, offset, this.zip);
		return b;
	}

}
