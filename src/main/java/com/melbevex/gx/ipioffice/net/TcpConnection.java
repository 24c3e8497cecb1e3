/*
 * Keeps one client TCP session to a fixed server and matches each reply to the request that caused
 * it. send tags an outgoing Message with a fresh sequence id and parks it in a shared pending map.
 * onReceive decodes the reply header, finds the parked request by that id, decodes the body with
 * the matching key and passes the result to a shared dispatcher. A background timer fails requests
 * left unanswered for over 60 s and drops the link after long idle. disconnect fails every pending
 * request before clearing the map.
 */
package com.melbevex.gx.ipioffice.net;

import android.annotation.SuppressLint;
import android.util.Log;

import com.melbevex.gx.ipioffice.util.AndroidLogAdapter;
import com.melbevex.txl.protocol.message.CommandKey;
import com.melbevex.txl.protocol.message.Message;
import com.melbevex.txl.protocol.message.MessageMapping;
import com.melbevex.txl.protocol.message.RespStatus;
import com.melbevex.txl.protocol.message.header.MessageHeaderRsp;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class TcpConnection extends StreamConnection {
    /**
     * Built on the first getInstance call; the constructor is private and is called only there.
     */
    private static TcpConnection instance;
    /**
     * Static dispatcher that delivers both real replies and synthesized failure replies to
     * listeners registered by command id; it is started in the constructor.
     */
    private static MessageDispatcher dispatcher = new MessageDispatcher();
    /**
     * Session key for decoding most reply bodies; it is generated on the first getEncryptFactor
     * call and is static, so every instance shares it.
     */
    private static long encryptFactor = 0;
    /**
     * Source of sequence ids, starting at 0; getAndIncrement gives each send a distinct id even
     * when several threads send at once.
     */
    private static AtomicInteger sequenceCounter = new AtomicInteger();

    // 这些命令字的响应使用固定的加密因子解码
    private boolean isSpecialCommand(short cmdId) {
        // The ids are compared as signed shorts, so command ids with the top bit set appear as
        // negative numbers.
        if (cmdId == -32463 || cmdId == -32465 || cmdId == -32458
                || cmdId == -32464) {
            return true;
        }
        return false;
    }

    /**
     * Requests sent but not yet answered, keyed by sequence id; every access locks the map itself
     * because send, onReceive, the timer and disconnect run on different threads.
     */
    @SuppressLint("UseSparseArrays")
    private static Map<Integer, Message> pendingRequests = new HashMap<Integer, Message>();
    /**
     * Static lock that serializes connect, so concurrent callers cannot start two socket threads.
     */
    private final static Object connectLock = new Object();
    private String serverHost;
    private int serverPort;
    /**
     * Volatile because the connect worker thread sets it while the calling thread polls it.
     */
    private volatile boolean connected2;
    /**
     * Set true only by a successful login reply or by setLogined; cleared by disconnect and by a
     * login request that is failed.
     */
    private boolean logined;
    /**
     * Time of the last successful write, read by the idle check on the timer thread.
     */
    private volatile long lastSent;
    private String logTag = TcpConnection.class.getName();
    private AndroidLogAdapter logAdapter = new AndroidLogAdapter();
    private Socket socket = null;

    /**
     * After storing the address, installs a handler for replies with no listener, starts the
     * dispatcher, then starts the timeout timer thread, which loops without end.
     */
    private TcpConnection(String serverHost, int serverPort) {
        this.serverHost = serverHost;
        this.serverPort = serverPort;

        dispatcher.setUnhandledHandler(new UnhandledMessageHandler());
        dispatcher.start();

        RequestTimeoutTask task = new RequestTimeoutTask();
        task.start();
    }

    /**
     * Catch-all for dispatched messages with no registered listener: it logs the command id and
     * drops the message.
     */
    private class UnhandledMessageHandler implements ResponseCallback {
        @Override
        public void onResult(Object result) {
            Message rsp = (Message) result;
            Log.w(logTag,
                    "业务侧未处理命令字为"
                            + rsp.getHeader().getCommand_Id() + "的消息，丢弃");
        }
    }

    // 用于定时清理过期信令
    private class RequestTimeoutTask extends Thread {
        /**
         * Each pass sleeps 10 s, runs the idle check, then fails every request whose sentTime is
         * more than TIME_OUT (60 s) old.
         */
        private final int TIME_OUT = 60000;
        /**
         * The counter must exceed 9, so the tenth consecutive idle pass, roughly 100 s of
         * idleness, triggers the disconnect.
         */
        private final long BACK_GROUND_TIME_OUT = 9;
        private int backGroundTime = 0;

        @Override
        public void run() {
            while (true) {
                try {
                    // An interrupt is swallowed and the loop carries on, so a pass may start
                    // early.
                    sleep(10 * 1000);
                } catch (Exception e) {

                }

                // idle: nothing waiting for an answer and nothing sent since the look before
                if (pendingRequests.size() > 0 || System.currentTimeMillis() - lastSent < 20 * 1000) {
                    backGroundTime = 0;
                } else {
                    backGroundTime++;
                    if (backGroundTime > BACK_GROUND_TIME_OUT) {
                        // Reset so that the next disconnect again needs ten idle passes.
                        backGroundTime = 0;
                        disconnect();
                        Log.i("RequestTimeOutTask", "空闲超时，断开TCP连接");
                    }
                }
                try {
                    // Expired messages are collected during the scan and removed afterwards, since
                    // removing from the map while iterating its values would throw
                    // ConcurrentModificationException.
                    List<Message> msgList = new ArrayList<>();
                    synchronized (pendingRequests) {
                        Collection<Message> requests = pendingRequests.values();
                        if ( requests != null ) {
                            for (Message msg : requests) {
                                if (msg.getCommand_Id() == 0x00da) {
                                    // Entries whose sentTime is not above 0 are skipped; send
                                    // stamps sentTime only after a successful write.
                                    if (msg.getSentTime() > 0
                                            && System.currentTimeMillis()
                                            - msg.getSentTime() > TIME_OUT) {
                                        msgList.add(msg);
                                    }
                                } else {
                                    if (msg.getSentTime() > 0
                                            && System.currentTimeMillis()
                                            - msg.getSentTime() > TIME_OUT) {
                                        msgList.add(msg);
                                    }
                                }
                            }
                            for (Message msg : msgList) {
                                pendingRequests.remove(msg.getHeader()
                                        .getSequence_Id());
                                // Each expired request gets a synthesized failure reply, so its
                                // listener is still called.
                                failRequest(msg);
                            }
                        }
                    }
                } catch(Throwable e) {
                    // A failure in one pass is only logged and the loop continues, which keeps the
                    // timer running.
                    Log.e("RequestTimeOutTask", "过期消息清理定时器异常");
                }
            }
        }
    }

    // 超时时生成反馈消息进行填充
    private void failRequest(Message message) {
        // Fails a request by dispatching a synthesized reply that carries the request's sequence
        // id.
        short cmdId = message.getCommand_Id();
        if (cmdId == CommandKey.IPITXL_LOGIN_NEW_REQ
                || cmdId == CommandKey.IPITXL_LOGIN_FAST) {
            // A login that gets no answer leaves the session logged out; its reply is built by
            // InnerTimeoutRsp.
            logined = false;
            Message rsp = InnerTimeoutRsp.buildTimeoutMessage(message);
            dispatcher.dispatch(rsp);
        } else {
            Message rsp = new Message();
            // Other commands get a header-only reply: the request's id with the top bit set, so
            // 0x00da becomes (short) 0x80da, which is -32550, plus the original sequence id and
            // status 21.
            MessageHeaderRsp timeoutRspHeader = new MessageHeaderRsp(
                    (short) (message.getCommand_Id() | 0xffff8000));
            timeoutRspHeader.setSequence_Id(message.getHeader()
                    .getSequence_Id());
            timeoutRspHeader.setStatus((short) 21);
            rsp.setHeader(timeoutRspHeader);

            // 把反馈直接丢到分发器中
            dispatcher.dispatch(rsp);
        }
    }

    /**
     * Synchronized so two threads cannot both see null and build two connections; the host and
     * port are fixed here.
     */
    public static synchronized TcpConnection getInstance() {
        if (instance == null) {
            instance = new TcpConnection("server.example", 505);
        }
        return instance;
    }

    /**
     * A null message is only logged; any other message gets the next sequence id and is handed to
     * the stream layer.
     */
    public void send(Message message) {
        if (message == null) {
            Log.w(logTag, "不能发送空消息给服务端");
            return;
        } else {
            Log.i(logTag, "发送消息，命令字：" + message.getCommand_Id());
        }

        int seqId = sequenceCounter.getAndIncrement();
        // kept before it goes out: the answer may come back before send returns
        synchronized (pendingRequests) {
            pendingRequests.put(seqId, message);
        }
        // Locking the message keeps its sequence id and sentTime consistent while it is written.
        synchronized (message) {
            message.getHeader().setSequence_Id(seqId);
            try {
                send((Object) message);
                // Stamping sentTime starts the message's 60 s timeout and also resets the idle
                // clock.
                message.setSentTime(lastSent = System.currentTimeMillis());
            } catch (IOException e) {
                Log.e(logTag, "发送消息异常");
                // A failed write drops the connection, and disconnect then fails this message as
                // well, since it is already pending.
                disconnect();
            }
        }
    }

    /**
     * Every failure reported by the stream layer ends in disconnect; the branches differ only in
     * the log line, and only the IOException and unknown branches log a stack trace.
     */
    @Override
    protected void onError(Exception ex) {
        if (ex instanceof EOFException) {
            Log.e(logTag, "接收到对端EOFException异常,主动删除该连接,连接信息:"
                    + this.toString() + ";" + "异常信息:" + ex.getMessage());
            disconnect();
        } else if (ex instanceof SocketException) {
            Log.e(logTag,
                    "接收到对端SocketException异常,主动删除该连接,连接信息:"
                            + this.toString() + ";" + "异常信息:" + ex.getMessage());
            disconnect();
        } else if (ex instanceof IOException) {
            Log.e(logTag,
                    "接收到对端IOException异常,主动删除该连接,连接信息:"
                            + this.toString() + ";" + "异常如下:", ex);
            disconnect();
        } else {
            Log.e(logTag,
                    "接收到一个未知异常,将导致该连接断开,连接信息:" + this.toString() + ";"
                            + "异常如下:", ex);
            disconnect();
        }
    }

    public void removeListener(Integer commandId) {
        dispatcher.removeListener(commandId);
    }

    public void addListener(Integer commandId, ResponseCallback rscb) {
        dispatcher.addListener(commandId, rscb);
    }

    /**
     * Sets the login flag directly, with no server exchange.
     */
    public void setLogined(boolean logined) {
        this.logined = logined;
    }

    /**
     * Handles one raw frame as a byte array and decodes it in two steps: the header first, so the
     * request can be found before the body key is chosen.
     */
    @Override
    protected void onReceive(Object obj) {
        if (obj == null) {
            Log.w(logTag, "解码后对象为空!");
            return;
        }

        Message rsp;
        try {
            // 分两段，分别获消息头和消息体，并在下层完成解析
            rsp = MessageMapping.getInstance(logAdapter).decodeHeader(
                    (byte[]) obj);
        } catch (RuntimeException e1) {
            Log.e(logTag, "解析消息头出错，原因：" + e1.getMessage());
            return;
        }

        // 解析出的消息为空，则直接返回，而不是出现解析空指针
        if (rsp == null || rsp.getHeader() == null) {
            Log.e(logTag, "解析出的消息头为空！");
            return;
        }

        short cmdId = rsp.getHeader().getCommand_Id();
        Log.i(logTag, "收到服务端消息，消息命令字：" + cmdId);

        Message reqMessage = null;
        synchronized (pendingRequests) {
            reqMessage = pendingRequests.get(rsp.getHeader().getSequence_Id());
        }

        // A reply with no matching pending request is logged and never dispatched; this includes
        // late replies whose request the timer already expired.
        if (reqMessage == null) {
            Log.w(logTag, "收到响应消息，但未找到原始请求，忽略！");
            return;
        } else {
            rsp.setRefmsg(reqMessage);
            // 如果登录成功则修改前端登录标识
            if (cmdId == -32655
                    || cmdId == -32651) {
                // Only a reply whose status RespStatus counts as success marks the session logged
                // in.
                if (RespStatus.isSuccess(((MessageHeaderRsp) rsp.getHeader())
                        .getStatus())) {
                    logined = true;
                }
            }

            if (isSpecialCommand(cmdId)) {
                rsp.setEncryptFactor(8896391982563141749L);
            } else {
                rsp.setEncryptFactor(encryptFactor);
            }

            try {
                // 由于Body封装信息已经加密，所以需要在自动解析之前手动解码
                rsp.setBodys(rsp.decodeBody());

                // 解码消息体
                rsp = MessageMapping.getInstance(logAdapter).decodeBody(rsp);

            } catch (Exception e) {
                // A body that fails to decode drops the whole connection, and disconnect fails
                // this request too, since it is still pending.
                e.printStackTrace();
                Log.e(logTag, "解析消息体时出错，原因：", e);
                disconnect();
                return;
            }

            // 从待处理仓库中删除该消息
            synchronized (pendingRequests) {
                // The request is removed only after a successful decode, so the failure path above
                // can still find it.
                pendingRequests.remove(rsp.getHeader().getSequence_Id());
            }
        }
        // Only matched and decoded replies reach this line.
        dispatcher.dispatch(rsp);
    }

    /**
     * Blocks the caller for up to about 10 s: a worker thread opens the socket while this thread
     * polls connected2 every 100 ms and gives up after 100 polls.
     */
    public boolean connect() {

        Log.i(logTag, "是否已经连接：" + connected2);
        synchronized (connectLock) {
            if (!connected2) {
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            socket = new Socket();
                            try {
                                // A value of 0 lets reads wait with no time limit; only the
                                // connect itself is bounded, by the 10 s timeout below.
                                socket.setSoTimeout(0);
                                InetSocketAddress sockaddr = new InetSocketAddress(
                                        serverHost, serverPort);
                                socket.connect(sockaddr, 10 * 1000);
                                Log.i(logTag, "启动socket连接成功");
                                startThreads(socket.getInputStream(),
                                        socket.getOutputStream(),
                                        socket.toString());
                                // connected2 is raised 100 ms after startThreads returns.
                                Thread.sleep(100L);
                                connected2 = true;
                                Log.i(logTag, "启动连接完成：" + connected2);
                                Log.i(logTag, "启动TCP连接成功");
                            } catch (IOException e) {
                                Log.e(logTag, "启动socket连接失败:" + e.getMessage());
                                // Any failure resets state through disconnect, which also fails
                                // the pending requests.
                                disconnect();
                            }
                        } catch (Exception ee) {
                            Log.e(logTag, "启动TCP连接失败:" + ee.getMessage());
                            disconnect();
                        }
                    }
                });
                t.start();

                int n = 0;
                while (!this.connected2) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException ex) {
                        Log.e(logTag, "InterruptedException:" + ex.getMessage());
                    }

                    // After 100 polls the method returns false, yet the worker thread may still
                    // finish and set connected2 later.
                    if (++n > 100) {
                        break;
                    }
                }
                return connected2;
            } else {
                return true;
            }
        }
    }

    /**
     * Synchronized on the instance, so calls from the timer, the reader error path and send run
     * one at a time; with no socket open, a call only repeats the flag reset and the pending
     * cleanup.
     */
    public synchronized void disconnect() {
        connected2 = false;
        logined = false;

        stopThreads();
        if (socket != null) {
            try {
                socket.close();
                Log.i(logTag, "关闭socket连接成功");
            } catch (IOException e) {
                Log.e(logTag, "关闭socket连接失败");
            }
            socket = null;
        }

        // loop notify client  response time out
        synchronized (pendingRequests) {
            // failRequest only dispatches and never changes the map, so its values can be iterated
            // directly here, unlike the timer's collect-then-remove approach.
            for(Message msg :pendingRequests.values()){
                failRequest(msg);
            }
            pendingRequests.clear();
        }

        Log.i(logTag, "关闭TCP连接成功");
    }

    public boolean isConnected() {
        return connected2;
    }

    public boolean isLogined() {
        return logined;
    }

    /**
     * Creates the key once, on the first call, from a SecureRandom long multiplied by a fixed
     * constant with wrap-around overflow; later calls return the same value, and disconnect never
     * resets it.
     */
    public synchronized long getEncryptFactor() {
        if (encryptFactor == 0L) {
            SecureRandom rnd = new SecureRandom();
            encryptFactor = (rnd.nextLong() * 8896391982563141749L);
        }
        return encryptFactor;
    }

    /**
     * This summary is what the onError log lines print.
     */
    @Override
    public String toString() {
        StringBuffer out = new StringBuffer("TCPConnection[");
        out.append("server:").append(serverHost).append(";");
        out.append("port:").append(serverPort).append(";");
        out.append("Protocol:").append(getProtocolName()).append(";");
        out.append("isConnect:").append(connected2).append(";");
        out.append("isLogined:").append(logined).append(";");
        out.append("]");
        return out.toString();
    }



}
