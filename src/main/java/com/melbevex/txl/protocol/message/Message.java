/*
 * Pairs a header with a body plus connection and user data, and turns them into wire bytes or
 * back. writeObject serializes the body, gzips it when the header's zip flag is 1, runs
 * EncryptUtil.CoverXor on it when encryptFactor is nonzero, sets the header's message length to 16
 * plus the body length, and writes the header bytes followed by the body bytes. decodeBody
 * reverses this on bytes stored with setBodys. waitForResponse and notifyWaitThread let one thread
 * block on this object until another thread wakes it.
 */
package com.melbevex.txl.protocol.message;

import com.alibaba.fastjson.JSON;
import com.melbevex.txl.protocol.util.EncryptUtil;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;
import com.melbevex.txl.protocol.util.ZipUtil;

import java.io.UnsupportedEncodingException;

/**
 * 信息
 * 
 * 
 */
public class Message {

	private MessageHeader		header			= null;
	private MessageBody			mbody			= null;
	private Message				refmsg			= null;
	private long				sentTime		= 0;
	public final byte			ENDCHAR			= 0;
	private String				loginIP;
	private int					loginPort;
	private byte[]				bodys			= null;
	private String				connectID		= "";
	private long				sessionId		= 0;
	private long				entId			= 0;
	private long				userId			= 0;
	private long				contactId		= 0;
	private String				userMobile		= "";
	/**
	 * When this is zero, both writeObject variants skip CoverXor; decodeBody applies it with
	 * whatever value is set, including zero.
	 */
	private long				encryptFactor	= 0L;

	/**
	 * 默认构造函数。
	 */
	public Message() {

	}

	/**
	 * header must be set before writeObject, writeObject(int) or decodeBody is called, since each
	 * of them reads its zip flag or its length.
	 */
	public Message(MessageHeader header, MessageBody mbody, long encryptFactor) {
		this.header = header;
		this.mbody = mbody;
		this.encryptFactor = encryptFactor;
	}

	/**
	 * Precondition: setBodys has been called with the received body bytes; with bodys null, the
	 * first line throws NullPointerException.
	 */
	public byte[] decodeBody() {
		byte[] temp = new byte[bodys.length];
		// 先解密
		temp = EncryptUtil.CoverXor(bodys, encryptFactor);
		// 再解压
		/**
		 * 如果选择了gzip压缩算法，则调用ZipUtil.unGZip
		 */
		if (header.IsZip()) {
			temp = ZipUtil.unGZip(temp);
		}
		// The decoded bytes replace bodys, so a second decodeBody call would apply both steps
		// again to data that is already decoded.
		this.setBodys(temp);
		return temp;
	}

	public byte[] getBodys() {
		return bodys;
	}

	/**
	 * 从header中获取消息类型ID
	 * 
	 * @return
	 */
	public short getCommand_Id() {

		// A message without a header reports command 0 instead of throwing.
		return (this.header == null) ? 0 : this.header.getCommand_Id();
	}

	public String getConnectID() {
		return connectID;
	}

	public long getContactId() {
		return contactId;
	}

	public long getEncryptFactor() {
		return encryptFactor;
	}

	public long getEntId() {
		return entId;
	}

	/**
	 * 返回消息头。
	 * 
	 * @return 文件传输消息头对象。
	 */
	public MessageHeader getHeader() {
		return header;
	}

	public String getLoginIP() {
		return loginIP;
	}

	public int getLoginPort() {
		return loginPort;
	}

	/**
	 * 返回消息体。
	 * 
	 * @return 文件传输消息体对象。
	 */
	public MessageBody getMbody() {
		return mbody;
	}

	/**
	 * 返回参考消息。
	 * 
	 * @return 文件传输消息对象。
	 */
	public Message getRefmsg() {
		return refmsg;
	}

	public long getSentTime() {
		return sentTime;
	}

	public long getSessionId() {
		return sessionId;
	}

	public long getUserId() {
		return userId;
	}

	public String getUserMobile() {
		return userMobile;
	}

	/**
	 * Wakes one thread blocked in waitForResponse on this same Message; the method is synchronized
	 * because notify needs this object's monitor.
	 */
	public synchronized void notifyWaitThread() {
		try {
			notify();
		} catch (RuntimeException e) {
		}
	}

	public void setBodys(byte[] bodys) {
		this.bodys = bodys;
	}

	public void setConnectID(String connid) {
		this.connectID = connid;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public void setEncryptFactor(long encryptFactor) {
		this.encryptFactor = encryptFactor;
	}

	public void setEntId(long entId) {
		this.entId = entId;
	}

	/**
	 * 保存消息头。
	 * 
	 * @param header
	 *            消息头对象。
	 */
	public void setHeader(MessageHeader header) {
		this.header = header;
	}

	public void setLoginIP(String loginIP) {
		this.loginIP = loginIP;
	}

	public void setLoginPort(int loginPort) {
		this.loginPort = loginPort;
	}

	public void setMbody(MessageBody mbody) {
		this.mbody = mbody;
	}

	public void setRefmsg(Message refmsg) {
		this.refmsg = refmsg;
	}

	public void setSentTime(long sentTime) {
		this.sentTime = sentTime;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setUserMobile(String userName) {
		this.userMobile = userName;
	}

	/**
	 * 获取消息的描述。
	 * 
	 * @return 消息描述字符串。
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();

		buf.append("\n *****消息头：").append(String.valueOf(this.header));
		if (mbody != null) {
			buf.append("\n ******消息体长度：").append(mbody.getBody_Length())
					.append("，消息体内容：").append(mbody.toString());
		}

		return buf.toString();
	}

	/**
	 * Blocks for up to timeout milliseconds until notifyWaitThread runs. The caller cannot tell
	 * whether it woke by notify, by timeout or spuriously, so it must check for the response
	 * itself.
	 */
	public synchronized void waitForResponse(long timeout)
			throws InterruptedException {
		wait(timeout);

	}
	/**
	 * 消息序列化。
	 * 
	 * @return 文件传输消息体序列化生成的字节数据。
	 */

	public byte[] writeObject() {
		byte[] data = null;
		// 空消息体直接发送消息头
		if (mbody == null) {
			// With no body, the packet is the header alone, so the length written into it is just
			// the 16-byte header length.
			this.header.setMessage_Length(this.header.getHeaderLength());
			return this.header.writeObject();
		}
		// 先序列化消息体
		byte[] bodys = mbody.writeObject();

		// 如果使用了Zip算法，则先压缩
		if (header.IsZip()) {
			// Compression comes before CoverXor so that decodeBody, which runs CoverXor first and
			// unzips second, undoes the steps in reverse order.
			bodys = ZipUtil.gZip(bodys);
		}
		// 加密因子不为0时才加密
		if (this.encryptFactor != 0) {
			bodys = EncryptUtil.CoverXor(bodys, this.encryptFactor);
		}

		// 构造消息长度
		this.header.setMessage_Length(this.header.getHeaderLength()
				+ bodys.length);
		// 数据包=消息头+压缩加密的消息体
		data = new byte[this.header.getMessage_Length()];
		// 序列化消息头，并写入到数据包
		byte[] headerData = this.header.writeObject();
		// Example: a 30-byte processed body gives a message length of 16 + 30 = 46. The header is
		// written after setMessage_Length, so its length field holds 46; the header fills bytes 0
		// to 15 and the body fills bytes 16 to 45.
		NetBits.putBytes(data, 0, headerData);
		NetBits.putBytes(data, headerData.length, bodys);

		return data;
	}

	/**
	 * Same packet layout as writeObject, but the body is mbody turned into JSON by fastjson and
	 * encoded as GBK bytes. An EmptyMessageBody is treated like a missing body, so only the
	 * 16-byte header is sent.
	 */
	public byte[] writeObject(int error) {
		byte[] data = null;
		// 空消息体直接发送消息头
		if (mbody == null || mbody instanceof EmptyMessageBody) {
			this.header.setMessage_Length(this.header.getHeaderLength());
			return this.header.writeObject();
		}

		// 1 使用fastjson序列化消息体
		String json = JSON.toJSONString(mbody);
		// 使用GBK编码进行编码
		int length = 0;
		try {
			// The buffer size is the encoded byte count, not the character count. In GBK each
			// Chinese character takes two bytes, so the JSON {"a":"中"}, which is 9 characters
			// long, encodes to 10 bytes.
			length = json.getBytes(MessageConstant.encoding).length;
		}
		catch (UnsupportedEncodingException e) {
			// 使用默认编码
			length = json.getBytes().length;
		}
		byte[] bodys = new byte[length];
		// 按指定编码把字符串写入消息字节数组
		NetBits.putString(bodys, new OffSet(0), json, length);

		// 2 如果使用了Zip算法，则先压缩
		if (header.IsZip()) {
			bodys = ZipUtil.gZip(bodys);
		}

		// 3 加密因子不为0时进行加密
		if (this.encryptFactor != 0) {
			bodys = EncryptUtil.CoverXor(bodys, this.encryptFactor);
		}
		// 4 构造消息长度
		this.header.setMessage_Length(this.header.getHeaderLength()
				+ bodys.length);
		// 数据包=消息头+压缩加密的消息体
		data = new byte[this.header.getMessage_Length()];
		// 序列化消息头，并写入到数据包
		byte[] headerData = this.header.writeObject();

		NetBits.putBytes(data, 0, headerData);
		NetBits.putBytes(data, headerData.length, bodys);
		return data;
	}
}
