/*
 * Round-trips three kinds of txl protocol data. A Message with a header and a body writes a TCP
 * frame, and readFrame decodes it back through MessageMapping. A binary media request is written
 * with writeBody and read with readBody. TxlMessageCodec splits a byte stream into frames and
 * refuses a wrong protocol id. Frame bodies are XORed with the session factor, so the same factor
 * must be given when writing and when reading.
 */
package com.melbevex.txl.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.melbevex.gx.ipioffice.net.TxlMessageCodec;
import com.melbevex.gx.ipioffice.util.XorBase64Codec;
import com.melbevex.txl.protocol.message.EmptyMessageBody;
import com.melbevex.txl.protocol.message.Message;
import com.melbevex.txl.protocol.message.MessageMapping;
import com.melbevex.txl.protocol.message.header.MessageHeaderReq;
import com.melbevex.txl.protocol.message.header.MessageHeaderRsp;
import com.melbevex.txl.protocol.message.im.ClientSendReqMediaImReq;
import com.melbevex.txl.protocol.message.login.LoginReq;
import com.melbevex.txl.protocol.message.login.LoginRsp;
import com.melbevex.txl.protocol.util.EncryptUtil;
import com.melbevex.txl.protocol.util.LogAdapter;
import com.melbevex.txl.protocol.util.NetBits;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

public class ProtocolCodecTest {

	/**
	 * Passed both to each written Message and to readFrame; the body's XOR depends on it.
	 */
	private static final long SESSION_FACTOR = 0x1C2D3E4F5A6B7C8DL;

	/** Reads a frame back the way TcpConnection.onReceive does. */
	private static Message readFrame(byte[] frame, long factor) {
		// The factor must be set between decodeHeader and decodeBody, because decodeBody removes
		// the XOR; mapping.decodeBody then builds the typed body that matches the command id.
		MessageMapping mapping = MessageMapping.getInstance(new LogAdapter());
		Message msg = mapping.decodeHeader(frame);
		msg.setEncryptFactor(factor);
		msg.setBodys(msg.decodeBody());
		return mapping.decodeBody(msg);
	}

	@Test
	public void tcpFramesRoundTripThroughMessageAndMessageMapping() {
		LoginReq req = new LoginReq();
		req.setMobile("13800000000");
		req.setPassword("E1786865F3D7024B76DFD51F520D51DF");
		req.setMobileModel("华为 P30");
		req.setType("2");
		req.setEntId(4000000001L);
		req.setEntVer(7);
		// Command 113 carries a login request.
		MessageHeaderReq header = new MessageHeaderReq((short) 113);
		header.setSequence_Id(7);
		// Zip 1 makes writeObject gzip the body.
		header.setZip((short) 1);
		byte[] frame = new Message(header, req, SESSION_FACTOR).writeObject(0);

		// A frame starts with the protocol id as a short; the codec test below refuses any other
		// value.
		assertEquals((short) 0xA314, NetBits.getShort(frame, 0));
		// The int at byte 4 holds the whole frame length, the 16-byte header included.
		assertEquals(frame.length, NetBits.getInt(frame, 4));
		// gzip first, then the XOR: the gzip magic shows only once the factor is taken off
		byte[] body = Arrays.copyOfRange(frame, 16, frame.length);
		assertNotEquals((byte) 0x1F, body[0]);
		// Only after CoverXor with the factor does the gzip magic 0x1F appear, so compression
		// comes before the XOR.
		assertEquals((byte) 0x1F, EncryptUtil.CoverXor(body, SESSION_FACTOR)[0]);

		Message read = readFrame(frame, SESSION_FACTOR);
		assertEquals(113, read.getCommand_Id());
		assertEquals(7, read.getHeader().getSequence_Id());
		assertTrue(read.getHeader().IsZip());
		LoginReq back = (LoginReq) read.getMbody();
		assertEquals("华为 P30", back.getMobileModel());
		// Comparing the fastjson text of both objects checks every field at once.
		assertEquals(JSON.toJSONString(req), JSON.toJSONString(back));

		// the server's answer: command | 0x8000 as a signed short, the status in the header
		LoginRsp rsp = new LoginRsp();
		rsp.setToken(4294967295L);
		rsp.setMobile("13800000000");
		// 113 | 0x8000 is 0x8071, 32881 unsigned, which is 32881 - 65536 = -32655 as a signed
		// short.
		MessageHeaderRsp rspHeader = new MessageHeaderRsp((short) (113 | 0x8000));
		rspHeader.setSequence_Id(7);
		rspHeader.setStatus((short) 3);
		Message answer = readFrame(new Message(rspHeader, rsp, SESSION_FACTOR).writeObject(0), SESSION_FACTOR);
		assertEquals(-32655, answer.getCommand_Id());
		assertTrue(answer.getHeader().isRspMessage());
		// The status travels in the response header, not in the body.
		assertEquals(3, ((MessageHeaderRsp) answer.getHeader()).getStatus());
		// 4294967295 is the largest unsigned 32-bit value, beyond the int range, and must come
		// back unchanged.
		assertEquals(4294967295L, ((LoginRsp) answer.getMbody()).getToken());

		// a body-less request is the 16-byte header alone
		byte[] headerOnly = new Message(new MessageHeaderReq((short) 211), new EmptyMessageBody(), SESSION_FACTOR)
				.writeObject(0);
		// An EmptyMessageBody writes no body bytes, only the 16-byte header.
		assertEquals(16, headerOnly.length);
		assertTrue(readFrame(headerOnly, SESSION_FACTOR).getMbody() instanceof EmptyMessageBody);
	}

	@Test
	public void binaryMediaMessageReadsBackFieldForField() {
		// The constructor argument is the command, written as the int at byte 0.
		ClientSendReqMediaImReq req = new ClientSendReqMediaImReq(311);
		req.setSeq(9);
		req.setToken(222);
		req.setConversationId("3_12");
		req.setType((byte) 2);
		req.setRecipientIds(new String[] { "3_15", "张三" });
		// Longer than its field, so it is cut on reading; "jpeg" coming back implies a cap of 5
		// bytes.
		req.setImgType("jpeg-too-long");
		req.setSecond((short) 11);
		req.setContent(new byte[] { 1, 2, 3 });
		req.setManagerId(1000001);
		// 36 characters, read back as 29, which implies a cap of 30 bytes.
		req.setMsgId("m-0123456789012345678901234567890123");
		req.setModel(1);

		// what WebSocketManager sends, and what a peer reads after taking the fixed key off
		byte[] payload = XorBase64Codec.xorWithKey(XorBase64Codec.xorWithKey(req.writeBody()));
		assertEquals(req.getData_Length(), payload.length);
		assertEquals(311, NetBits.getInt(payload, 0));
		// conversationId is 32 bytes wide, zero-padded; recipient ids are zero-terminated GBK
		byte[] conversation = Arrays.copyOfRange(payload, 12, 44);
		assertArrayEquals(Arrays.copyOf("3_12".getBytes(), 32), conversation);
		byte[] gbkName = "张三".getBytes(Charset.forName("GBK"));
		// The first id is "3_15" and a zero, then the four GBK bytes of the name and a zero.
		assertArrayEquals(new byte[] { '3', '_', '1', '5', 0, gbkName[0], gbkName[1], gbkName[2], gbkName[3], 0 },
				Arrays.copyOfRange(payload, 47, 57));

		ClientSendReqMediaImReq back = new ClientSendReqMediaImReq();
		back.readBody(payload);
		assertEquals(311, back.getCmd());
		assertEquals(9, back.getSeq());
		assertEquals(222, back.getToken());
		assertEquals("3_12", back.getConversationId());
		assertEquals(2, back.getType());
		assertArrayEquals(new String[] { "3_15", "张三" }, back.getRecipientIds());
		// capped strings keep cap - 1 bytes and the terminator; later fields stay in step
		assertEquals("jpeg", back.getImgType());
		assertEquals(11, back.getSecond());
		assertArrayEquals(new byte[] { 1, 2, 3 }, back.getContent());
		assertEquals(1000001, back.getManagerId());
		assertEquals("m-012345678901234567890123456", back.getMsgId());
		assertEquals(1, back.getModel());
	}

	@Test
	public void frameCodecSplitsFramesAndRefusesAnotherProtocolId() throws IOException {
		// A body-less frame with factor 0, followed in the stream by a full login frame.
		byte[] frame = new Message(new MessageHeaderReq((short) 211), new EmptyMessageBody(), 0).writeObject(0);
		byte[] login = new Message(new MessageHeaderReq((short) 113), new LoginReq(), SESSION_FACTOR).writeObject(0);
		byte[] stream = Arrays.copyOf(frame, frame.length + login.length);
		System.arraycopy(login, 0, stream, frame.length, login.length);
		TxlMessageCodec codec = new TxlMessageCodec();
		ByteArrayInputStream in = new ByteArrayInputStream(stream);
		// Each decode reads exactly one frame by its length field and leaves the stream at the
		// start of the next one.
		assertArrayEquals(frame, (byte[]) codec.decode(in));
		assertArrayEquals(login, (byte[]) codec.decode(in));

		// Replacing the first two bytes changes the protocol id to 0x1234; decode must throw an
		// IOException whose message names it in hex.
		frame[0] = 0x12;
		frame[1] = 0x34;
		try {
			codec.decode(new ByteArrayInputStream(frame));
			fail("a foreign protocol id was accepted");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("0x1234"));
		}
	}
}
