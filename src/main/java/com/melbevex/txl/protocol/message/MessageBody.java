package com.melbevex.txl.protocol.message;

import java.io.UnsupportedEncodingException;

/**
 * 消息体。
 * 
 * 
 */
public abstract class MessageBody implements MessageConstant {
	/**
	 * 获取消息体长度。
	 * 
	 * @return 消息体字节序列的长度。
	 */
	protected abstract int getBody_Length();

	/**
	 * 返回字符串按GBK编码后的字节长度，编码不支持时返回0。
	 */
	public int getMsgLeng(String msg) {
		int result = 0;
		try {
			result = msg.getBytes("GBK").length;
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}

	/**
	 * 消息体反序列化实现函数。
	 * 
	 * @param b
	 *            字节流缓冲区。
	 */
	protected abstract void readBody(byte[] b);

	/**
	 * 消息反序列化。把字节数组按文件传输消息类规定的协议还原到消息体对象中。
	 * 
	 * @param body
	 *            消息体字节流。
	 */
	public void readObject(byte[] body) {

		if (body.length > 0) {
			readBody(body);
		}
	}

	/**
	 * 消息体序列化实现函数。
	 * 
	 * @return 返回序列化字节流数据。
	 */
	protected abstract byte[] writeBody();

	/**
	 * 消息序列化。
	 * 
	 * @return 文件传输消息体序列化生成的字节数据。
	 */
	public byte[] writeObject() {
		return writeBody();
	}

}
