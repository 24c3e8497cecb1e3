package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melbevex.gx.ipioffice.util.XorBase64Codec;
import com.melbevex.txl.protocol.message.filetransmission.FileServerTransmissionReq;
import com.melbevex.txl.protocol.message.filetransmission.FileTransmissionReq;
import com.melbevex.txl.protocol.message.filetransmission.FileTransmissionRsp;
import com.melbevex.txl.protocol.message.filetransmission.SmallVideoRsp;
import com.melbevex.txl.protocol.message.group.GroupChatMsgRsp;
import com.melbevex.txl.protocol.message.group.GroupCreateReq;
import com.melbevex.txl.protocol.message.group.GroupCreateRsp;
import com.melbevex.txl.protocol.message.group.GroupInfoChangeReq;
import com.melbevex.txl.protocol.message.group.GroupInvite;
import com.melbevex.txl.protocol.message.group.GroupInviteReq;
import com.melbevex.txl.protocol.message.group.GroupReqChatMsg;
import com.melbevex.txl.protocol.message.group.GroupReqChatMsgReq;
import com.melbevex.txl.protocol.message.group.GroupSyncPushReq;
import com.melbevex.txl.protocol.message.group.TempGroupChange;
import com.melbevex.txl.protocol.message.group.TempGroupChangeInfoRsp;
import com.melbevex.txl.protocol.message.group.TempGroupChangeReq;
import com.melbevex.txl.protocol.message.group.TempGroupChangeRsp;
import com.melbevex.txl.protocol.message.group.TempGroupInfoChange;
import com.melbevex.txl.protocol.message.group.TempGroupInfoChangeReq;
import com.melbevex.txl.protocol.message.im.ClientSendImReq;
import com.melbevex.txl.protocol.message.im.ClientSendReqMediaImReq;
import com.melbevex.txl.protocol.message.im.ClientWebRTCCMDReq;
import com.melbevex.txl.protocol.message.im.GetTokenReq;
import com.melbevex.txl.protocol.message.im.MediaMessage;
import com.melbevex.txl.protocol.message.im.MsgReadedOfflineReq;
import com.melbevex.txl.protocol.message.im.MsgReadedReq;
import com.melbevex.txl.protocol.message.im.NoticePushInfo;
import com.melbevex.txl.protocol.message.im.NoticePushInfoReq;
import com.melbevex.txl.protocol.message.im.NoticeStatusChangeReq;
import com.melbevex.txl.protocol.message.im.Response;
import com.melbevex.txl.protocol.message.im.SendBroadReq;
import com.melbevex.txl.protocol.message.im.ServerOfflineImRsp;
import com.melbevex.txl.protocol.message.im.ServerReqOfflineIm;
import com.melbevex.txl.protocol.message.im.ServerReqOfflineImReq;
import com.melbevex.txl.protocol.message.im.ServerSendBroadReq;
import com.melbevex.txl.protocol.message.im.ServerSendImReq;
import com.melbevex.txl.protocol.message.im.ServerSendReqMediaImReq;
import com.melbevex.txl.protocol.message.im.ServerWebRTCCMDReq;
import com.melbevex.txl.protocol.message.im.StatusBatchNoticeReq;
import com.melbevex.txl.protocol.message.im.StatusChangeReq;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.Enterprise.Contact;
import standin.Enterprise.Ent;
import standin.Enterprise.Group;

/**
 * Stand-in for the enterprise's instant-messaging server, the WebSocket at msgServer (net/WebSocketManager):
 * ws://msgServer/IMServer/{enterpriseID}/{contactId}/{SSO token}/{key}?..., admitted only with an SSO token
 * that the main TCP server's 600 issued to that contact of that enterprise. Text frames are the Base64 of
 * the XOR'd GBK JSON and binary frames the XOR'd bodies, both through the app's util/XorBase64Codec, read
 * and written with the project's protocol classes. It relays chats, media, fixed-group chats, broadcasts,
 * status changes, read receipts, file offers and call signalling to the contacts of the sender's enterprise,
 * keeps the discussion groups and the fixed groups (the latter in {@link Enterprise}, so that the main
 * server's 215 lists them) and tells their members of each change. What is for a contact who is offline is
 * kept and delivered when the contact connects: chats as 313, fixed-group chats as 314 and notices as 1276
 * until the contact acknowledges them, read receipts as 316, and the other pushes once. A second login of a
 * contact closes the first connection with 1008.
 * <p>
 * The msgServer port also serves the HTTP of {@link StandIns#msgHttp} (the error report sink): this server
 * listens on it and hands each connection that asks for a WebSocket upgrade to its WebSocket server, and
 * every other one to that HTTP server, both on ports of their own.
 */
public class ImServer implements Closeable {
    /** Results the app reads in the acks: 1 done, 0 failed, 6 already a member (MipcaCaptureActivity). */
    static final int OK = 1, FAILED = 0, ALREADY_MEMBER = 6;
    /** Temporary-group changes (ChatMembersActivity, MipcaCaptureActivity, NotifyService). */
    static final int INVITE = 1, REMOVE = 2, QUIT = 3, QR_JOIN = 5;
    /** Fixed-group changes (NetGroupMainActivity, NetGroupMembersActivity, MipcaCaptureActivity). */
    static final int RENAME = 0, ADD = 1, DELETE = 2, LEAVE = 3, DISSOLVE = 4, SCAN_JOIN = 5;
    private static final Charset GBK = Charset.forName("GBK");

    private final Enterprise data;
    private final int httpPort;
    private final ServerSocket front = new ServerSocket();
    private final Set<Socket> piped = ConcurrentHashMap.newKeySet();
    private final Sockets sockets = new Sockets();
    private final Gson gson = new Gson();

    /** The connection of each contact online; callers hold the lock of {@link #data} for these. */
    private final Map<Contact, WebSocket> online = new HashMap<>();
    /** The status each contact last set (266), told to colleagues who connect later as 267. */
    private final Map<Contact, Integer> statuses = new HashMap<>();
    private final Map<Contact, Outbox> outboxes = new HashMap<>();
    private final Map<String, TempGroup> tempGroups = new HashMap<>();
    private int lastSeq;
    private long lastSourceId = System.currentTimeMillis();

    /** What waits for a contact who is offline. */
    private static final class Outbox {
        /** chats by conversation (313) and fixed-group chats by group (314), kept until acknowledged */
        final Map<String, ServerReqOfflineImReq> chats = new LinkedHashMap<>();
        final Map<Long, GroupReqChatMsgReq> groupChats = new LinkedHashMap<>();
        /** read receipts (316), kept until each is acknowledged */
        final List<MsgReadedReq> receipts = new ArrayList<>();
        /** notices (1276), kept until acknowledged (34044) */
        final List<NoticePushInfoReq> notices = new ArrayList<>();
        /** every other push, sent once at the next connect */
        final List<Object> pushes = new ArrayList<>();
    }

    /** A discussion group, named by its conversation id. */
    private static final class TempGroup {
        String name = "";
        int nameType = 1, managerId;
        final Set<Contact> members = new LinkedHashSet<>();
    }

    public ImServer(StandIns standIns) throws IOException {
        data = standIns.enterprise;
        standIns.im = this;
        httpPort = standIns.msgHttp.getAddress().getPort();
        sockets.setDaemon(true);
        sockets.setReuseAddr(true);
        sockets.start();
        try {
            if (!sockets.started.await(10, TimeUnit.SECONDS)) {
                throw new IOException("the IM stand-in's WebSocket server did not start");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        front.setReuseAddress(true);
        try {
            front.bind(new InetSocketAddress(StandIns.HOST, StandIns.MSG_PORT));
        } catch (IOException e) {
            close();
            throw e;
        }
        StandIns.daemon("msg port stand-in", this::accept);
    }

    @Override
    public void close() throws IOException {
        front.close();
        for (Socket socket : piped) {
            socket.close();
        }
        try {
            sockets.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- the msgServer port: WebSocket upgrades to the WebSocket server, the rest to the HTTP server

    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                StandIns.daemon("msg port stand-in connection", () -> route(client));
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void route(Socket client) {
        piped.add(client);
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int b, last = 0; last != 0x0D0A0D0A && (b = in.read()) != -1; last = last << 8 | b) {
                head.write(b);
            }
            boolean upgrade = head.toString(StandardCharsets.ISO_8859_1).toLowerCase().contains("\nupgrade: websocket");
            Socket server = new Socket(StandIns.HOST, upgrade ? sockets.getPort() : httpPort);
            piped.add(server);
            server.getOutputStream().write(head.toByteArray());
            StandIns.daemon("msg port stand-in pipe", () -> pipe(server, client));
            pipe(client, server);
        } catch (IOException e) {
            close(client);
        }
    }

    /** Copies from one socket to the other until either side ends, then closes both. */
    private void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // closed
        }
        close(from);
        close(to);
    }

    private void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // closed already
        }
        piped.remove(socket);
    }

    // ---- the WebSocket server

    private final class Sockets extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Sockets() {
            super(new InetSocketAddress(StandIns.HOST, 0));
        }

        /** Admits /IMServer/{enterprise}/{contact}/{SSO token}/... only with a token issued to that contact. */
        @Override
        public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
                ClientHandshake request) throws InvalidDataException {
            String[] path = request.getResourceDescriptor().split("\\?")[0].split("/");
            Contact contact = path.length >= 5 && path[1].equals("IMServer") ? data.contactOfSsoToken(path[4]) : null;
            if (contact == null || !path[2].equals(String.valueOf(contact.ent.entId))
                    || !path[3].equals(String.valueOf(contact.contactId))) {
                throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "unknown contact or token");
            }
            conn.setAttachment(contact);
            return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            synchronized (data) {
                connected(conn.getAttachment(), conn);
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            synchronized (data) {
                online.remove(conn.<Contact>getAttachment(), conn);
            }
        }

        @Override
        public void onMessage(WebSocket conn, String frame) {
            String json = XorBase64Codec.decodeGbkBase64(frame);
            if (json == null) {
                return;
            }
            try {
                JsonObject message = JsonParser.parseString(json).getAsJsonObject();
                synchronized (data) {
                    onJson(conn.getAttachment(), conn, message.get("cmd").getAsInt(), message);
                }
            } catch (RuntimeException e) {
                System.out.println("IM stand-in: unreadable message " + json + ": " + e);
            }
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer frame) {
            byte[] body = new byte[frame.remaining()];
            frame.get(body);
            XorBase64Codec.xorWithKey(body);
            try {
                synchronized (data) {
                    onBinary(conn.getAttachment(), conn, NetBits.getInt(body, new OffSet(0)), body);
                }
            } catch (RuntimeException e) {
                System.out.println("IM stand-in: unreadable binary message: " + e);
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                System.out.println("IM stand-in: " + ex);
            }
        }
    }

    /** A contact has connected: a login before it is closed, and what waits is delivered. */
    private void connected(Contact me, WebSocket conn) {
        WebSocket earlier = online.put(me, conn);
        if (earlier != null) {
            earlier.close(CloseFrame.POLICY_VALIDATION, "logged in elsewhere");
        }
        // the statuses of the colleagues online, one 267 a status
        Map<Integer, List<Long>> byStatus = new HashMap<>();
        for (Contact c : online.keySet()) {
            if (c != me && c.ent == me.ent && statuses.containsKey(c)) {
                byStatus.computeIfAbsent(statuses.get(c), k -> new ArrayList<>()).add(c.contactId);
            }
        }
        for (Map.Entry<Integer, List<Long>> batch : byStatus.entrySet()) {
            StatusBatchNoticeReq notice = new StatusBatchNoticeReq();
            notice.setCmd(267);
            notice.setSeq(++lastSeq);
            notice.setStatus(batch.getKey());
            notice.setContactIds(batch.getValue().stream().mapToLong(Long::longValue).toArray());
            send(conn, notice);
        }
        Outbox box = outboxes.get(me);
        if (box == null) {
            return;
        }
        for (ServerReqOfflineImReq chats : box.chats.values()) {
            chats.setOfflineImList(chats.getOfflineImList());
            sendBinary(conn, chats);
        }
        for (GroupReqChatMsgReq groupChats : box.groupChats.values()) {
            groupChats.setSeq(++lastSeq);
            groupChats.setImList(groupChats.getImList());
            sendBinary(conn, groupChats);
        }
        if (!box.receipts.isEmpty()) {
            MsgReadedOfflineReq receipts = new MsgReadedOfflineReq(316);
            receipts.setMsgReadedList(box.receipts);
            send(conn, receipts);
        }
        for (NoticePushInfoReq notice : box.notices) {
            send(conn, notice);
        }
        for (Object push : box.pushes) {
            send(conn, push);
        }
        box.pushes.clear();
    }

    private void send(WebSocket conn, Object message) {
        conn.send(XorBase64Codec.encodeGbkBase64(gson.toJson(message)));
    }

    private void sendBinary(WebSocket conn, MediaMessage message) {
        conn.send(XorBase64Codec.xorWithKey(message.writeBody()));
    }

    /** Sends a push to the contact now, or at the next connect. */
    private void push(Contact to, Object message) {
        WebSocket conn = online.get(to);
        if (conn != null) {
            send(conn, message);
        } else if (message instanceof NoticePushInfoReq) {
            outbox(to).notices.add((NoticePushInfoReq) message);
        } else {
            outbox(to).pushes.add(message);
        }
    }

    /**
     * The web OA publishes a notice to the enterprise (busType 1 an announcement, kept with its
     * notices; 3 a to-do, 5 a mail notice, ...): pushed to every contact as 1276, now or at each
     * next connect until the app acks it with 34044.
     */
    public void publishNotice(long entId, int busType, String title, String content) {
        synchronized (data) {
            Ent ent = data.ent(entId);
            if (busType == 1) {
                Enterprise.Notice n = new Enterprise.Notice();
                n.title = title;
                n.content = content;
                n.time = now("yyyy-MM-dd HH:mm:ss");
                ent.notices.add(n);
            }
            for (Contact c : ent.contacts) {
                NoticePushInfo info = new NoticePushInfo();
                info.setSeq(++lastSeq);
                info.setId(lastSeq);
                info.setBusType(busType);
                info.setTitle(title);
                info.setContent(content);
                info.setIssuer("OA");
                info.setIssuedTime(now("yyyyMMddHHmmss"));
                info.setUrl("noticeWapMain!noticeDetail.do?id=" + (ent.notices.size() - 1));
                info.setRecipientId(c.contactId);
                info.setEid(entId);
                NoticePushInfoReq req = new NoticePushInfoReq(1276);
                req.setList(List.of(info));
                push(c, req);
            }
        }
    }

    private Outbox outbox(Contact c) {
        return outboxes.computeIfAbsent(c, k -> new Outbox());
    }

    private void answer(WebSocket conn, int cmd, int seq, int result) {
        Response response = new Response(cmd);
        response.setSeq(seq);
        response.setResult(result);
        send(conn, response);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** The contacts of the sender's enterprise that ids ("3_10001", "4_10001" or "10001") name, the sender left out. */
    private static Set<Contact> recipients(Contact me, String[] ids) {
        Set<Contact> found = new LinkedHashSet<>();
        for (String id : ids == null ? new String[0] : ids) {
            Contact c = id == null ? null : contact(me.ent, id.substring(id.lastIndexOf('_') + 1));
            if (c != null && c != me) {
                found.add(c);
            }
        }
        return found;
    }

    private static Contact contact(Ent ent, String id) {
        try {
            return Enterprise.contact(ent, Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String[] ids(Set<Contact> contacts) {
        List<String> ids = new ArrayList<>();
        for (Contact c : contacts) {
            ids.add("3_" + c.contactId);
        }
        return ids.toArray(new String[0]);
    }

    private void onJson(Contact me, WebSocket conn, int cmd, JsonObject message) {
        switch (cmd) {
            case 269: // heartbeat
                answer(conn, 33037, 0, OK);
                break;
            case 264:
                textChat(me, conn, gson.fromJson(message, ClientSendImReq.class));
                break;
            case 263:
                broadcast(me, conn, gson.fromJson(message, SendBroadReq.class));
                break;
            case 266:
                statusChange(me, conn, gson.fromJson(message, StatusChangeReq.class));
                break;
            case 605:
                webToken(me, conn, gson.fromJson(message, GetTokenReq.class));
                break;
            case 275:
                tempGroupChange(me, conn, gson.fromJson(message, TempGroupChangeReq.class));
                break;
            case 294:
                tempGroupRename(me, conn, gson.fromJson(message, TempGroupInfoChangeReq.class));
                break;
            case 276:
                createGroup(me, conn, gson.fromJson(message, GroupCreateReq.class));
                break;
            case 280:
                changeGroup(me, conn, gson.fromJson(message, GroupInfoChangeReq.class));
                break;
            case 315:
                readReceipt(me, conn, gson.fromJson(message, MsgReadedReq.class));
                break;
            case 291:
                fileOffer(me, conn, gson.fromJson(message, FileTransmissionReq.class));
                break;
            case 292: {
                FileServerTransmissionReq req = gson.fromJson(message, FileServerTransmissionReq.class);
                Contact to = Enterprise.contact(me.ent, req.getRecipientId());
                if (to != null) {
                    push(to, req);
                }
                break;
            }
            case 293: { // a small video or an offline file: the source id its upload goes under
                SmallVideoRsp rsp = new SmallVideoRsp(33061, message.get("seq").getAsInt());
                rsp.setResult(OK);
                rsp.setSourceid(++lastSourceId);
                send(conn, rsp);
                break;
            }
            case 300: {
                ClientWebRTCCMDReq req = gson.fromJson(message, ClientWebRTCCMDReq.class);
                Contact to = Enterprise.contact(me.ent, req.getRecipientId());
                WebSocket peer = to == null ? null : online.get(to);
                if (peer != null) {
                    ServerWebRTCCMDReq relay = new ServerWebRTCCMDReq(301);
                    relay.setSeq(++lastSeq);
                    relay.setSenderId(me.contactId);
                    relay.setRecipientId(to.contactId);
                    relay.setContent(req.getContent());
                    send(peer, relay);
                }
                break;
            }
            case 33081: { // offline chats delivered
                ServerOfflineImRsp ack = gson.fromJson(message, ServerOfflineImRsp.class);
                ServerReqOfflineImReq chats = outbox(me).chats.get(ack.getConversationId());
                if (chats != null && ack.getSeqs() != null) {
                    for (int seq : ack.getSeqs()) {
                        chats.getOfflineImList().removeIf(im -> im.getSeq() == seq);
                    }
                    if (chats.getOfflineImList().isEmpty()) {
                        outbox(me).chats.remove(ack.getConversationId());
                    }
                }
                break;
            }
            case 33082: { // fixed-group chats delivered
                GroupChatMsgRsp ack = gson.fromJson(message, GroupChatMsgRsp.class);
                GroupReqChatMsgReq chats = outbox(me).groupChats.get(ack.getGroupId());
                if (chats != null && ack.getSeqs() != null) {
                    for (int seq : ack.getSeqs()) {
                        chats.getImList().removeIf(im -> im.getSeq() == seq);
                    }
                    if (chats.getImList().isEmpty()) {
                        outbox(me).groupChats.remove(ack.getGroupId());
                    }
                }
                break;
            }
            case 33084: { // a read receipt delivered
                int seq = message.get("seq").getAsInt();
                outbox(me).receipts.removeIf(r -> r.getSeq() == seq);
                break;
            }
            case 34044: { // notices delivered (a broadcast's ack has no seqs)
                JsonArray seqs = message.getAsJsonArray("seqs");
                for (int i = 0; seqs != null && i < seqs.size(); i++) {
                    int seq = seqs.get(i).getAsInt();
                    outbox(me).notices.removeIf(n -> n.getList().get(0).getSeq() == seq);
                }
                break;
            }
            default: // the app's acks of other pushes
        }
    }

    private void onBinary(Contact me, WebSocket conn, int cmd, byte[] body) {
        if (cmd == 311) {
            ClientSendReqMediaImReq req = new ClientSendReqMediaImReq();
            req.readBody(body);
            mediaChat(me, conn, req);
        } else if (cmd == 314) {
            GroupReqChatMsgReq req = new GroupReqChatMsgReq();
            req.readBody(body);
            groupChat(me, conn, req);
        }
    }

    // ---- chats

    /**
     * Who a chat of the conversation goes to: for a two-person conversation ("10001_10002") the
     * recipients it names; for a discussion group the members kept, the group kept from its first
     * message's recipients. Null when the sender is not a member.
     */
    private Set<Contact> chatRecipients(Contact me, String conversationId, String[] recipientIds, int managerId) {
        if (conversationId == null || conversationId.contains("_")) {
            return recipients(me, recipientIds);
        }
        TempGroup group = tempGroup(me, conversationId, recipientIds);
        if (group.managerId == 0) {
            group.managerId = managerId;
        }
        if (!group.members.contains(me)) {
            return null;
        }
        Set<Contact> members = new LinkedHashSet<>(group.members);
        members.remove(me);
        return members;
    }

    private TempGroup tempGroup(Contact me, String conversationId, String[] recipientIds) {
        TempGroup group = tempGroups.get(conversationId);
        if (group == null) {
            group = new TempGroup();
            group.members.add(me);
            group.members.addAll(recipients(me, recipientIds));
            tempGroups.put(conversationId, group);
        }
        return group;
    }

    private String[] memberIds(String conversationId, String[] recipientIds) {
        TempGroup group = tempGroups.get(conversationId);
        return group == null ? recipientIds : ids(group.members);
    }

    /** Keeps a chat for an offline contact, to go out in the conversation's 313. */
    private void keep(Contact to, String conversationId, int managerId, ServerReqOfflineIm im) {
        ServerReqOfflineImReq chats = outbox(to).chats.computeIfAbsent(conversationId, id -> {
            ServerReqOfflineImReq req = new ServerReqOfflineImReq(313, id);
            req.setOfflineImList(new ArrayList<>());
            return req;
        });
        chats.setManagerId(managerId);
        chats.getOfflineImList().add(im);
    }

    private ServerReqOfflineIm offline(Contact me, String[] recipientIds, String msgId, int model, byte type,
            String imgType, short second, byte[] content) {
        ServerReqOfflineIm im = new ServerReqOfflineIm();
        im.setSeq(++lastSeq);
        im.setType(type);
        im.setSenderId((int) me.contactId);
        im.setSendTime(now("yyMMddHHmmss"));
        im.setRecipientIds(recipientIds);
        im.setImgType(imgType);
        im.setSecond(second);
        im.setContent(content);
        im.setMsgId(msgId);
        im.setModel(model);
        return im;
    }

    /** 264: acked with 33032, relayed as 265. */
    private void textChat(Contact me, WebSocket conn, ClientSendImReq req) {
        Set<Contact> to = chatRecipients(me, req.getConversationId(), req.getRecipientIds(), req.getManagerId());
        answer(conn, 33032, req.getSeq(), to == null ? FAILED : OK);
        String[] members = memberIds(req.getConversationId(), req.getRecipientIds());
        for (Contact c : to == null ? new LinkedHashSet<Contact>() : to) {
            WebSocket peer = online.get(c);
            if (peer == null) {
                byte[] content = req.getContent() == null ? new byte[0] : req.getContent().getBytes(GBK);
                keep(c, req.getConversationId(), req.getManagerId(),
                        offline(me, members, req.getMsgId(), req.getModel(), (byte) 0, "", (short) 0, content));
                continue;
            }
            ServerSendImReq im = new ServerSendImReq(265);
            im.setSeq(++lastSeq);
            im.setContent(req.getContent());
            im.setConversationId(req.getConversationId());
            im.setManagerId(req.getManagerId());
            im.setModel(req.getModel());
            im.setMsgId(req.getMsgId());
            im.setRecipientIds(members);
            im.setSendTime(now("yyMMddHHmmss"));
            im.setSenderId(me.contactId);
            send(peer, im);
        }
    }

    /** 311 (voice, picture, location, video, file card): acked with 33079, relayed as binary 312. */
    private void mediaChat(Contact me, WebSocket conn, ClientSendReqMediaImReq req) {
        Set<Contact> to = chatRecipients(me, req.getConversationId(), req.getRecipientIds(), req.getManagerId());
        answer(conn, 33079, req.getSeq(), to == null ? FAILED : OK);
        String[] members = memberIds(req.getConversationId(), req.getRecipientIds());
        for (Contact c : to == null ? new LinkedHashSet<Contact>() : to) {
            WebSocket peer = online.get(c);
            if (peer == null) {
                keep(c, req.getConversationId(), req.getManagerId(), offline(me, members, req.getMsgId(),
                        req.getModel(), req.getType(), req.getImgType(), req.getSecond(), req.getContent()));
                continue;
            }
            ServerSendReqMediaImReq im = new ServerSendReqMediaImReq(312);
            im.setSeq(++lastSeq);
            im.setConversationId(req.getConversationId());
            im.setType(req.getType());
            im.setSenderId((int) me.contactId);
            im.setSendTime(now("yyMMddHHmmss"));
            im.setRecipientIds(members);
            im.setImgType(req.getImgType());
            im.setSecond(req.getSecond());
            im.setContent(req.getContent());
            im.setManagerId(req.getManagerId());
            im.setMsgId(req.getMsgId());
            im.setModel(req.getModel());
            sendBinary(peer, im);
        }
    }

    /** 314: acked with 33082 (the sent seqs), relayed as binary 314 to the group's other members, online or later. */
    private void groupChat(Contact me, WebSocket conn, GroupReqChatMsgReq req) {
        Group group = group(me.ent, req.getGroupId());
        boolean member = group != null && group.members.contains((int) me.contactId);
        GroupChatMsgRsp rsp = new GroupChatMsgRsp(33082);
        rsp.setGroupId(req.getGroupId());
        rsp.setResult(member ? OK : FAILED);
        int[] seqs = new int[req.getImList().size()];
        for (int i = 0; i < seqs.length; i++) {
            seqs[i] = req.getImList().get(i).getSeq();
        }
        rsp.setSeqs(seqs);
        send(conn, rsp);
        if (!member) {
            return;
        }
        for (Integer id : group.members) {
            Contact c = Enterprise.contact(me.ent, id);
            if (c == null || c == me) {
                continue;
            }
            List<GroupReqChatMsg> relayed = new ArrayList<>();
            for (GroupReqChatMsg sent : req.getImList()) {
                GroupReqChatMsg im = new GroupReqChatMsg();
                im.setSeq(++lastSeq);
                im.setType(sent.getType());
                im.setSenderId((int) me.contactId);
                im.setSendTime(sent.getSendTime());
                im.setImgType(sent.getImgType());
                im.setSecond(sent.getSecond());
                im.setContent(sent.getContent());
                im.setMsgId(sent.getMsgId());
                im.setModel(sent.getModel());
                relayed.add(im);
            }
            WebSocket peer = online.get(c);
            if (peer != null) {
                GroupReqChatMsgReq relay = new GroupReqChatMsgReq(314, group.groupId);
                relay.setSeq(++lastSeq);
                relay.setImList(relayed);
                sendBinary(peer, relay);
            } else {
                outbox(c).groupChats.computeIfAbsent(group.groupId, gid -> {
                    GroupReqChatMsgReq kept = new GroupReqChatMsgReq(314, gid);
                    kept.setImList(new ArrayList<>());
                    return kept;
                }).getImList().addAll(relayed);
            }
        }
    }

    /** 263: acked with 33031, told to each recipient as 268. */
    private void broadcast(Contact me, WebSocket conn, SendBroadReq req) {
        answer(conn, 33031, req.getSeq(), OK);
        for (Contact c : recipients(me, req.getRecipientIds())) {
            ServerSendBroadReq notice = new ServerSendBroadReq(268);
            notice.setSeq(++lastSeq);
            notice.setContent(req.getContent());
            notice.setSendTime(now("yyMMddHHmmss"));
            notice.setSenderId(me.contactId);
            push(c, notice);
        }
    }

    /** 266: acked with 33034, kept, told to the enterprise's contacts online as 260. */
    private void statusChange(Contact me, WebSocket conn, StatusChangeReq req) {
        answer(conn, 33034, req.getSeq(), OK);
        statuses.put(me, req.getStatus());
        for (Map.Entry<Contact, WebSocket> other : online.entrySet()) {
            if (other.getKey() != me && other.getKey().ent == me.ent) {
                NoticeStatusChangeReq notice = new NoticeStatusChangeReq(260);
                notice.setSeq(++lastSeq);
                notice.setContactId(me.contactId);
                notice.setStatus(req.getStatus());
                send(other.getValue(), notice);
            }
        }
    }

    /** 605: a new SSO token for the web pages, answered as -32163 (empty when the account is not this contact's). */
    private void webToken(Contact me, WebSocket conn, GetTokenReq req) {
        JsonObject rsp = new JsonObject();
        rsp.addProperty("cmd", -32163);
        rsp.addProperty("seq", req.getSeq());
        if (me.ent.entId == req.getEntId() && me.mobile.equals(req.getMobile())) {
            rsp.addProperty("token", data.newSsoToken(me));
        }
        send(conn, rsp);
    }

    /** 1276: a notice to the contact (OfficeWeb: a colleague's work circle post), now or at each next connect until acked (34044). */
    void notice(Contact to, NoticePushInfo info) {
        synchronized (data) {
            NoticePushInfoReq req = new NoticePushInfoReq(1276);
            info.setSeq(++lastSeq);
            req.setSeq(lastSeq);
            req.setList(List.of(info));
            push(to, req);
        }
    }

    /** 315: acked with 33083, relayed as 315 to each recipient, or later in a 316. */
    private void readReceipt(Contact me, WebSocket conn, MsgReadedReq req) {
        answer(conn, 33083, req.getSeq(), OK);
        for (Contact c : recipients(me, req.getRecipientIds())) {
            MsgReadedReq relay = gson.fromJson(gson.toJson(req), MsgReadedReq.class);
            relay.setSeq(++lastSeq);
            WebSocket peer = online.get(c);
            if (peer != null) {
                send(peer, relay);
            } else {
                outbox(c).receipts.add(relay);
            }
        }
    }

    /**
     * 291: an offer of a file from phone to phone (opttype 0) gets its source id; it and the answers
     * (1 accept, 2 refuse, 3 cancel) are acked with 33059 and relayed to the conversation's others.
     */
    private void fileOffer(Contact me, WebSocket conn, FileTransmissionReq req) {
        if (req.getOpttype() == 0 && req.getSourceid() == 0) {
            req.setSourceid(++lastSourceId);
        }
        FileTransmissionRsp rsp = new FileTransmissionRsp(33059, req.getSeq());
        rsp.setResult(OK);
        rsp.setSourceid(req.getSourceid());
        rsp.setBlockLength(req.getBlockLength());
        rsp.setOpttype(req.getOpttype());
        send(conn, rsp);
        for (Contact c : recipients(me, req.getRecipientIds())) {
            push(c, req);
        }
    }

    // ---- groups

    /**
     * 275: a discussion group's members invited (1), removed (2), leaving (3) or joining by its QR
     * code (5); acked with 33043 and told as 275 to its members, old and new (the one who joined by
     * QR code too, as that phone learns the group from it).
     */
    private void tempGroupChange(Contact me, WebSocket conn, TempGroupChangeReq req) {
        int result = OK;
        List<Integer> seqs = new ArrayList<>();
        for (TempGroupChange change : req.getList()) {
            seqs.add(change.getSeq());
            boolean known = tempGroups.containsKey(change.getConversationId());
            TempGroup group = change.getType() == QR_JOIN ? tempGroups.get(change.getConversationId())
                    : tempGroup(me, change.getConversationId(), change.getRecipientIds());
            if (group == null || change.getType() != QR_JOIN && !group.members.contains(me)) {
                result = FAILED;
                continue;
            }
            if (change.getType() == QR_JOIN && group.members.contains(me)) {
                result = ALREADY_MEMBER;
                continue;
            }
            if (!known) {
                group.name = change.getImGroupName();
                group.nameType = change.getImGroupNameType();
            }
            Set<Contact> told = new LinkedHashSet<>(group.members);
            Set<Contact> targets = new LinkedHashSet<>();
            if (change.getType() == QR_JOIN) {
                targets.add(me);
            } else if (change.getTargetId() != null) {
                for (int id : change.getTargetId()) {
                    Contact c = Enterprise.contact(me.ent, id);
                    if (c != null) {
                        targets.add(c);
                    }
                }
            }
            if (change.getType() == INVITE || change.getType() == QR_JOIN) {
                group.members.addAll(targets);
            } else if (change.getType() == REMOVE || change.getType() == QUIT) {
                group.members.removeAll(targets);
            }
            told.addAll(group.members);
            if (change.getType() != QR_JOIN) {
                told.remove(me);
            }
            TempGroupChange pushed = new TempGroupChange();
            pushed.setSeq(++lastSeq);
            pushed.setConversationId(change.getConversationId());
            pushed.setType(change.getType());
            pushed.setRecipientIds(ids(group.members));
            int[] targetIds = new int[targets.size()];
            int i = 0;
            for (Contact c : targets) {
                targetIds[i++] = (int) c.contactId;
            }
            pushed.setTargetId(targetIds);
            pushed.setSenderId((int) me.contactId);
            pushed.setSendTime(now("yyMMddHHmmss"));
            pushed.setImGroupName(group.name);
            pushed.setImGroupNameType(group.nameType);
            TempGroupChangeReq notice = new TempGroupChangeReq(275);
            notice.setSeq(++lastSeq);
            notice.setList(List.of(pushed));
            for (Contact c : told) {
                push(c, notice);
            }
        }
        TempGroupChangeRsp rsp = new TempGroupChangeRsp(33043);
        rsp.setSeq(req.getSeq());
        rsp.setResult(result);
        rsp.setSeqs(seqs.stream().mapToInt(Integer::intValue).toArray());
        send(conn, rsp);
    }

    /** 294: a discussion group renamed; acked with 33062 and told as 294 to the other members. */
    private void tempGroupRename(Contact me, WebSocket conn, TempGroupInfoChangeReq req) {
        List<Integer> seqs = new ArrayList<>();
        for (TempGroupInfoChange change : req.getList()) {
            seqs.add(change.getSeq());
            TempGroup group = tempGroup(me, change.getConversationId(), change.getRecipientIds());
            group.name = change.getImGroupName();
            group.nameType = 2;
            TempGroupInfoChange pushed = new TempGroupInfoChange();
            pushed.setSeq(++lastSeq);
            pushed.setConversationId(change.getConversationId());
            pushed.setImGroupName(group.name);
            pushed.setRecipientIds(ids(group.members));
            pushed.setSenderId((int) me.contactId);
            pushed.setSendTime(now("yyMMddHHmmss"));
            TempGroupInfoChangeReq notice = new TempGroupInfoChangeReq(294);
            notice.setSeq(++lastSeq);
            notice.setList(List.of(pushed));
            for (Contact c : group.members) {
                if (c != me) {
                    push(c, notice);
                }
            }
        }
        TempGroupChangeInfoRsp rsp = new TempGroupChangeInfoRsp(33062);
        rsp.setSeq(req.getSeq());
        rsp.setResult(OK);
        rsp.setSeqs(seqs.stream().mapToInt(Integer::intValue).toArray());
        send(conn, rsp);
    }

    private static Group group(Ent ent, long groupId) {
        for (Group g : ent.groups) {
            if (g.groupId == groupId) {
                return g;
            }
        }
        return null;
    }

    /** 276: a fixed group made with its creator as manager; acked with 33044, its members invited (277) and synced (279). */
    private void createGroup(Contact me, WebSocket conn, GroupCreateReq req) {
        Group group = new Group();
        for (Ent ent : data.enterprises) {
            for (Group g : ent.groups) {
                group.groupId = Math.max(group.groupId, g.groupId);
            }
        }
        group.groupId++;
        group.name = req.getGroupName();
        group.managerId = me.contactId;
        group.createTime = now("yyyyMMddHHmmss");
        group.members.add((int) me.contactId);
        Set<Integer> invited = new LinkedHashSet<>();
        for (int id : req.getMembers() == null ? new int[0] : req.getMembers()) {
            if (Enterprise.contact(me.ent, id) != null && !group.members.contains(id)) {
                group.members.add(id);
                invited.add(id);
            }
        }
        me.ent.groups.add(group);
        GroupCreateRsp rsp = new GroupCreateRsp(33044);
        rsp.setSeq(req.getSeq());
        rsp.setResult(OK);
        rsp.setGroupId(group.groupId);
        send(conn, rsp);
        tellGroup(me.ent, group, new LinkedHashSet<>(group.members), invited);
    }

    /**
     * 280: a fixed group renamed (0), members added (1) or removed (2), left (3), dissolved (4) or
     * joined by its QR code (5); acked with 33048, members and those who left synced (279), the new
     * ones invited (277).
     */
    private void changeGroup(Contact me, WebSocket conn, GroupInfoChangeReq req) {
        Group group = group(me.ent, req.getGroupId());
        int mine = (int) me.contactId;
        int result = group == null ? FAILED
                : req.getType() == SCAN_JOIN && group.members.contains(mine) ? ALREADY_MEMBER : OK;
        answer(conn, 33048, req.getSeq(), result);
        if (result != OK) {
            return;
        }
        Set<Integer> told = new LinkedHashSet<>(group.members);
        Set<Integer> added = new LinkedHashSet<>();
        List<Integer> targets = new ArrayList<>();
        for (int id : req.getTargetId() == null ? new int[0] : req.getTargetId()) {
            targets.add(id);
        }
        switch (req.getType()) {
            case RENAME:
                group.name = req.getGroupName();
                break;
            case ADD:
            case SCAN_JOIN:
                for (int id : req.getType() == ADD ? targets : List.of(mine)) {
                    if (Enterprise.contact(me.ent, id) != null && !group.members.contains(id)) {
                        group.members.add(id);
                        added.add(id);
                    }
                }
                break;
            case DELETE:
            case LEAVE:
                group.members.removeAll(targets);
                break;
            case DISSOLVE:
                group.members.clear();
                me.ent.groups.remove(group);
                break;
            default:
        }
        told.addAll(group.members);
        added.remove(mine);
        tellGroup(me.ent, group, told, added);
    }

    private void tellGroup(Ent ent, Group group, Set<Integer> synced, Set<Integer> invited) {
        int[] members = group.members.stream().mapToInt(Integer::intValue).toArray();
        for (Integer id : synced) {
            Contact c = Enterprise.contact(ent, id);
            if (c == null) {
                continue;
            }
            GroupSyncPushReq sync = new GroupSyncPushReq(279);
            sync.setSeq(++lastSeq);
            sync.setGroupId(group.groupId);
            sync.setGroupName(group.name);
            sync.setManagerId((int) group.managerId);
            sync.setCreateTime(group.createTime);
            sync.setMembers(members);
            push(c, sync);
            if (invited.contains(id)) {
                GroupInvite invite = new GroupInvite();
                invite.setGroupId(group.groupId);
                invite.setGroupName(group.name);
                invite.setManagerId((int) group.managerId);
                invite.setSendTime(now("yyyyMMddHHmmss"));
                GroupInviteReq notice = new GroupInviteReq(277);
                notice.setSeq(++lastSeq);
                notice.setList(List.of(invite));
                push(c, notice);
            }
        }
    }
}
