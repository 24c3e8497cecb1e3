package com.melbevex.gx.ipioffice.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melbevex.txl.protocol.message.Message;
import com.melbevex.txl.protocol.message.MessageMapping;
import com.melbevex.txl.protocol.message.header.MessageHeaderReq;
import com.melbevex.txl.protocol.message.header.MessageHeaderRsp;
import com.melbevex.txl.protocol.message.login.GetServerUrlNewReq;
import com.melbevex.txl.protocol.message.login.GetServerUrlNewRsp;
import com.melbevex.txl.protocol.util.LogAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TcpConnectionTest {

	/** Reads one request frame the way the server does, under the client's session factor. */
	private static Message readRequest(InputStream in, long factor) throws Exception {
		MessageMapping mapping = MessageMapping.getInstance(new LogAdapter());
		Message req = mapping.decodeHeader((byte[]) new TxlMessageCodec().decode(in));
		req.setEncryptFactor(factor);
		req.setBodys(req.decodeBody());
		return mapping.decodeBody(req);
	}

	@Test
	public void answerReachesTheCommandsCallbackAndAnUnansweredRequestFailsWithStatus21() throws Exception {
		BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
		// server.example resolves to 127.0.0.1 through stubs/hosts
		try (ServerSocket server = new ServerSocket()) {
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress("127.0.0.1", 505));
			TcpConnection connection = TcpConnection.getInstance();
			connection.addListener(-32657, answers::add);
			assertTrue(connection.connect());
			long factor = connection.getEncryptFactor();

			try (Socket peer = server.accept()) {
				GetServerUrlNewReq body = new GetServerUrlNewReq();
				body.setMobile("13800000000");
				body.setEntId(42);
				connection.send(new Message(new MessageHeaderReq((short) 111), body, factor));

				Message req = readRequest(peer.getInputStream(), factor);
				assertEquals(111, req.getCommand_Id());
				assertEquals("13800000000", ((GetServerUrlNewReq) req.getMbody()).getMobile());
				MessageHeaderRsp header = new MessageHeaderRsp((short) (111 | 0x8000));
				header.setSequence_Id(req.getHeader().getSequence_Id());
				GetServerUrlNewRsp rsp = new GetServerUrlNewRsp();
				rsp.setContactId(7);
				peer.getOutputStream().write(new Message(header, rsp, factor).writeObject(0));

				Message answer = (Message) answers.poll(5, TimeUnit.SECONDS);
				assertEquals(0, ((MessageHeaderRsp) answer.getHeader()).getStatus());
				assertEquals(7, ((GetServerUrlNewRsp) answer.getMbody()).getContactId());

				// the second request is read and left unanswered: the peer goes away
				connection.send(new Message(new MessageHeaderReq((short) 111), body, factor));
				readRequest(peer.getInputStream(), factor);
			}
			Message failed = (Message) answers.poll(5, TimeUnit.SECONDS);
			assertEquals(21, ((MessageHeaderRsp) failed.getHeader()).getStatus());
			assertEquals(false, connection.isConnected());
		}
	}
}
