/*
 * Frames TXL protocol traffic. decode reads a 16-byte head, checks its leading short against a
 * fixed marker value, takes the frame length from the head and returns the whole frame, head
 * included, as a byte array. encode serializes a Message with writeObject(0) and writes the bytes
 * in one call.
 */
package com.melbevex.gx.ipioffice.net;

import android.util.Log;

import com.melbevex.txl.protocol.message.Message;
import com.melbevex.txl.protocol.util.NetBits;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

/**
 * TXL协议消息编解码器
 * 
 */
public class TxlMessageCodec implements MessageCodec {

	@Override
	public Object decode(InputStream in) throws IOException {

		// Every failure inside is rethrown by the catches below: EOF and socket errors keep their
		// type, and anything else becomes an IOException prefixed with 解包失败.
		try {
			// read head
			byte[] head = new byte[16];
			int totalBytes = 0;
			// The loop covers short reads, since read may return fewer bytes than were requested.
			while (totalBytes < 16) {
				int readByteCount = in.read(head, totalBytes,
						16 - totalBytes);
				if (-1 == readByteCount) {
					throw new EOFException(
							"when read head, end of stream has been reached");
				}
				totalBytes += readByteCount;
			}

			// analyse the protocol head
			short header = NetBits.getShort(head, 0);
			// Any other leading value rejects the frame, and the last catch below wraps this
			// exception into an IOException.
			if (header != -23788) {
				throw new Exception("无效协议:0x" + NetBits.shortToHexString(header));
			}			
			
			// 这里有一个坑，header.length占3Bytes，即只能表示2^24的长度，即16777216B，如果超过16M不能会得到错误的长度，从而导致一系列的异常
			// 如果是2^32，需改为Nebits.getInt(head, 4)
			int lengthInBytes = NetBits.getInt(head, 4) & 0xFFFFFF; 
			// The length counts the 16-byte head, so 16 means no body; a length of 40, for
			// example, leads to 24 more bytes read into data.
			if (lengthInBytes < 16){
				throw new IOException("数据长度异常，数据包长度小于头结构的大小。");
			}
			
			// read body for all message
			byte[] data = new byte[lengthInBytes];
			System.arraycopy(head, 0, data, 0, head.length);
			totalBytes = 16;
			while (totalBytes < lengthInBytes) {
				int readByteCount = in.read(data, totalBytes, lengthInBytes
						- totalBytes);
				if (-1 == readByteCount) {
					throw new EOFException(
							"when read body, end of stream has been reached");
				}
				totalBytes += readByteCount;
			}

			return data;

		} catch (EOFException eof) {
			// 流中断异常
			throw new EOFException(eof.getMessage());
		} catch (java.net.SocketException e) {
			throw new SocketException(e.getMessage());
		} catch (Exception e) {
			throw new IOException("解包失败:" + e.toString());
		}

	}

	@Override
	public String getName2() {
		return "IPITXL";
	}

	@Override
	public void encode(Object msg, OutputStream out) throws IOException {
		if (msg instanceof Message == false) {
			Log.e("PROTOCOL_ERROR",
					msg.getClass().getName() + "不是Message类，不能进行协议编码，丢弃！");
		} else {
			Message msgtemp = (Message) msg;
			byte[] data = null;
			try {
				data = msgtemp.writeObject(0);
			} catch (Exception e) {
				// A failed encoding is logged and skipped, so nothing is written for that message
				// and the caller sees no exception.
				Log.e("PROTOCOL_ERROR", "消息封包异常:" + e.getMessage());
				return;
			}
			out.write(data);
		}
	}

}
