/*
 * Splits file-transfer traffic into frames and writes outgoing file-transfer messages. A frame
 * begins with a 12-byte head whose int at offset 0 is the total frame length, head included;
 * decode returns the whole frame, head and body, as one byte array. encode writes the bytes that
 * the message's writeObject produces.
 */
package com.melbevex.gx.ipioffice.net;

import android.util.Log;

import com.melbevex.txl.protocol.message.fileupload.FileUploadBase;
import com.melbevex.txl.protocol.util.NetBits;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

/**
 * 文件传输消息编解码器
 * 
 */
public class FileMessageCodec implements MessageCodec {

	private final String logTag = FileMessageCodec.class.getName();

	@Override
	public Object decode(InputStream in) throws IOException {
		return readPacket(in);
	}

	@Override
	public String getName2() {
		return "IPIFILE";
	}

	@Override
	public void encode(Object msg, OutputStream out) throws IOException {
		// Any other type is logged and dropped, so nothing reaches the stream; a null msg throws a
		// NullPointerException when getClass is called for the log.
		if (msg instanceof FileUploadBase == false) {
			Log.e(logTag,
					msg.getClass().getName() + "不是FileUploadBase类，不能进行协议编码，丢弃！");
		} else {
			FileUploadBase msgtemp = (FileUploadBase) msg;
			byte[] data = msgtemp.writeObject();
			out.write(data);
		}
	}

	// 解包方法
	public byte[] readPacket(InputStream in) throws IOException {
		// EOF and socket errors are rethrown with their type kept, so callers can tell a closed
		// connection from a bad frame; every other failure becomes a plain IOException.
		try {
			// read head
			byte[] head = new byte[12];
			int totalBytes = 0;
			// read may return fewer bytes than asked, so the loop keeps reading until all 12 head
			// bytes have arrived.
			while (totalBytes < 12) {
				int readByteCount = in.read(head, totalBytes,
						12 - totalBytes);
				if (-1 == readByteCount) {
					throw new EOFException(
							"when read head, end of stream has been reached");
				}
				totalBytes += readByteCount;
			}

			// analyse the protocol head
			int lengthInBytes = NetBits.getInt(head, 0); // 文件上传协议
			// The length counts the head, so 12 means an empty body; for a length of 20, eight
			// more bytes are read below.
			if (lengthInBytes < 12) {
				throw new IOException("数据长度异常，数据包长度小于头结构的大小。");
			}
			// read body for all message
			byte[] buffer = new byte[8192];
			// The initial capacity is capped at the 8192-byte buffer, so a large declared length
			// is not allocated all at once; the stream grows as chunks arrive.
			ByteArrayOutputStream data = new ByteArrayOutputStream(
					Math.min(lengthInBytes, buffer.length));
			data.write(head, 0, head.length);
			totalBytes = 12;
			while (totalBytes < lengthInBytes) {
				int readByteCount = in.read(buffer, 0,
						Math.min(buffer.length, lengthInBytes - totalBytes));
				if (-1 == readByteCount) {
					throw new EOFException(
							"when read body, end of stream has been reached");
				}
				data.write(buffer, 0, readByteCount);
				totalBytes += readByteCount;
			}

			return data.toByteArray();

		} catch (EOFException eof) {
			// 流中断异常
			throw new EOFException(eof.getMessage());
		} catch (java.net.SocketException e) {
			throw new SocketException(e.getMessage());
		} catch (Exception e) {
			throw new IOException("解包失败:" + e.toString());
		}
	}
}
