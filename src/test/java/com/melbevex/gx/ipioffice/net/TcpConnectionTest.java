package com.melbevex.gx.ipioffice.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import static org.junit.Assert.assertNotEquals;

import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.sync.LoginRequest;
import com.melbevex.gx.ipioffice.sync.TokenRequest;
import com.melbevex.txl.protocol.message.Message;
import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.message.MessageMapping;
import com.melbevex.txl.protocol.message.header.MessageHeaderReq;
import com.melbevex.txl.protocol.message.header.MessageHeaderRsp;
import com.melbevex.txl.protocol.message.login.GetServerUrlNewReq;
import com.melbevex.txl.protocol.message.login.GetServerUrlNewRsp;
import com.melbevex.txl.protocol.message.login.GetTokenReq;
import com.melbevex.txl.protocol.message.login.GetTokenRsp;
import com.melbevex.txl.protocol.message.login.LoginReq;
import com.melbevex.txl.protocol.message.login.LoginRsp;
import com.melbevex.txl.protocol.util.LogAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = TcpConnectionTest.App.class)
public class TcpConnectionTest {
	/** The app's Application without its start-up: the requests need only its fields. */
	public static class App extends MainApplication {
		@Override
		public void onCreate() {
		}
	}

	/** Reads one request frame the way the server does, under the client's session factor. */
	private static Message readRequest(InputStream in, long factor) throws Exception {
		MessageMapping mapping = MessageMapping.getInstance(new LogAdapter());
		// The header is decoded first. The factor must be set before decodeBody, because the body
		// bytes are decoded under it.
		Message req = mapping.decodeHeader((byte[]) new TxlMessageCodec().decode(in));
		req.setEncryptFactor(factor);
		req.setBodys(req.decodeBody());
		return mapping.decodeBody(req);
	}

	private static void answer(OutputStream out, Message req, MessageBody body, long factor) throws Exception {
		// The reply's command id is the request's with the high bit set: 111 | 0x8000 is 0x806F,
		// which as a short is -32657, the id the first test listens on. The copied sequence id
		// lets the client match the reply to its request.
		MessageHeaderRsp header = new MessageHeaderRsp((short) (req.getCommand_Id() | 0x8000));
		header.setSequence_Id(req.getHeader().getSequence_Id());
		out.write(new Message(header, body, factor).writeObject(0));
	}

	/** Runs what the callbacks post to the main looper until a result arrives. */
	private static <T> T onMainLooper(BlockingQueue<T> results) throws InterruptedException {
		// Up to 100 rounds of 50 ms while nothing has arrived, then one last idle. It returns null
		// if no result came, which the callers' equality checks then reject.
		for (int i = 0; i < 100 && results.isEmpty(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(getMainLooper()).idle();
		return results.poll();
	}

	private static ServerSocket mainServer() throws Exception {
		// server.example resolves to 127.0.0.1 through stubs/hosts
		ServerSocket server = new ServerSocket();
		// Address reuse lets each test bind port 505 again soon after the previous test closed it.
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", 505));
		return server;
	}

	@Test
	public void answerReachesTheCommandsCallbackAndAnUnansweredRequestFailsWithStatus21() throws Exception {
		BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
		try (ServerSocket server = mainServer()) {
			TcpConnection connection = TcpConnection.getInstance();
			connection.addListener(-32657, answers::add);
			assertTrue(connection.connect());
			long factor = connection.getEncryptFactor();

			try (Socket peer = server.accept()) {
				GetServerUrlNewReq body = new GetServerUrlNewReq();
				body.setMobile("13800000000");
				body.setEntId(42);
				// The request is encrypted with the connection's own factor, so the fake server
				// reads it with the same value.
				connection.send(new Message(new MessageHeaderReq((short) 111), body, factor));

				Message req = readRequest(peer.getInputStream(), factor);
				assertEquals(111, req.getCommand_Id());
				assertEquals("13800000000", ((GetServerUrlNewReq) req.getMbody()).getMobile());
				GetServerUrlNewRsp rsp = new GetServerUrlNewRsp();
				rsp.setContactId(7);
				answer(peer.getOutputStream(), req, rsp, factor);

				Message answer = (Message) answers.poll(5, TimeUnit.SECONDS);
				assertEquals(0, ((MessageHeaderRsp) answer.getHeader()).getStatus());
				assertEquals(7, ((GetServerUrlNewRsp) answer.getMbody()).getContactId());

				// the second request is read and left unanswered: the peer goes away
				connection.send(new Message(new MessageHeaderReq((short) 111), body, factor));
				readRequest(peer.getInputStream(), factor);
			}
			Message failed = (Message) answers.poll(5, TimeUnit.SECONDS);
			// After the peer socket closes, the pending request is reported to the same listener
			// with header status 21, and the connection reports itself as disconnected.
			assertEquals(21, ((MessageHeaderRsp) failed.getHeader()).getStatus());
			assertEquals(false, connection.isConnected());
		}
	}

	@Test
	public void accountLoginTellsTheServerTheSessionFactorThatTheNextRequestsUse() throws Exception {
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		app.setEntId(42);
		BlockingQueue<Integer> statuses = new LinkedBlockingQueue<>();
		class Done extends ProgressTask {
			@Override
			public void run() {
				statuses.add(getStatus());
			}
		}
		try (ServerSocket server = mainServer()) {
			Thread login = new Thread(() -> new LoginRequest(app, new Done()).requestLogin("13800000000", "PWD", 0, 42, false));
			login.start();
			try (Socket peer = server.accept()) {
				// 113 goes under the fixed key and carries the session factor
				Message req = readRequest(peer.getInputStream(), MessageConstant.FIXED_ENCRYPT_FACTOR);
				assertEquals(113, req.getCommand_Id());
				// The session factor the server must use from here on is taken from the login
				// body. A value of 0 would mean none was sent.
				long factor = ((LoginReq) req.getMbody()).getEncryptFactor();
				assertNotEquals(0, factor);
				answer(peer.getOutputStream(), req, new LoginRsp(), factor);
				assertEquals(Integer.valueOf(1), onMainLooper(statuses));
				// the login call ends once it sees the session logged in, before the session stops
				login.join();

				Thread token = new Thread(() -> new TokenRequest(app, new Done()).quickLogin());
				token.start();
				req = readRequest(peer.getInputStream(), factor);
				// This request can only be read under the factor from the login, which shows the
				// client switched keys after logging in.
				assertEquals(42, ((GetTokenReq) req.getMbody()).getEntId());
				GetTokenRsp rsp = new GetTokenRsp();
				rsp.setToken("sso-7");
				answer(peer.getOutputStream(), req, rsp, factor);
				assertEquals(Integer.valueOf(1), onMainLooper(statuses));
				assertEquals("sso-7", app.getSSOToken());
			} finally {
				// The session is stopped even when an assertion fails, so the next test does not
				// inherit it.
				ServerSession.stopSession();
			}
		}
	}
}
