/*
 * Keeps one process-wide WebSocket link to the IM server and routes everything it receives, by
 * numeric command code, to registered ResultCallback listeners. Outgoing text and bytes pass
 * through XorBase64Codec, and incoming frames are reversed the same way. Text frames are parsed as
 * JSON into a protocol class chosen by the cmd field, and binary frames are read into a
 * MediaMessage chosen by a leading int. A heartbeat thread forces a reconnect when no 33037 reply
 * arrives. Reconnects run NetworkSyncTask, then a quick login through TokenRequest, then
 * connect(), and the reconnecting flag under reconnectLock keeps one such chain in flight; setApp
 * must precede connect, which reads the address and token from the app.
 */
package com.melbevex.gx.ipioffice.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.google.gson.Gson;
import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.DownloadRecordStore;
import com.melbevex.gx.ipioffice.model.CMD;
import com.melbevex.gx.ipioffice.service.NotifyService;
import com.melbevex.gx.ipioffice.sync.TokenRequest;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.DialogUtils;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.MessageNotifier;
import com.melbevex.gx.ipioffice.util.XorBase64Codec;
import com.melbevex.txl.protocol.message.filetransmission.FileOptedTransReq;
import com.melbevex.txl.protocol.message.filetransmission.FileServerTransmissionReq;
import com.melbevex.txl.protocol.message.filetransmission.FileTransmissionReq;
import com.melbevex.txl.protocol.message.filetransmission.FileTransmissionRsp;
import com.melbevex.txl.protocol.message.filetransmission.SmallVideoRsp;
import com.melbevex.txl.protocol.message.group.GroupChatMsgReq;
import com.melbevex.txl.protocol.message.group.GroupChatMsgRsp;
import com.melbevex.txl.protocol.message.group.GroupCreateRsp;
import com.melbevex.txl.protocol.message.group.GroupInviteReq;
import com.melbevex.txl.protocol.message.group.GroupReqChatMsgReq;
import com.melbevex.txl.protocol.message.group.GroupSyncPushReq;
import com.melbevex.txl.protocol.message.group.TempGroupChangeInfoRsp;
import com.melbevex.txl.protocol.message.group.TempGroupChangeReq;
import com.melbevex.txl.protocol.message.group.TempGroupChangeRsp;
import com.melbevex.txl.protocol.message.group.TempGroupInfoChangeReq;
import com.melbevex.txl.protocol.message.im.BusinessPushInfoReq;
import com.melbevex.txl.protocol.message.login.GetTokenRsp;
import com.melbevex.txl.protocol.message.im.MediaMessage;
import com.melbevex.txl.protocol.message.im.MsgReadedOfflineReq;
import com.melbevex.txl.protocol.message.im.MsgReadedReq;
import com.melbevex.txl.protocol.message.im.NoticeContactsUpdateReq;
import com.melbevex.txl.protocol.message.im.NoticePushInfoReq;
import com.melbevex.txl.protocol.message.im.NoticeStatusChangeReq;
import com.melbevex.txl.protocol.message.im.Response;
import com.melbevex.txl.protocol.message.im.ServerReqOfflineImReq;
import com.melbevex.txl.protocol.message.im.ServerSendBroadReq;
import com.melbevex.txl.protocol.message.im.ServerSendImReq;
import com.melbevex.txl.protocol.message.im.ServerSendReqMediaImReq;
import com.melbevex.txl.protocol.message.im.ServerWebRTCCMDReq;
import com.melbevex.txl.protocol.message.im.StatusBatchNoticeNewReq;
import com.melbevex.txl.protocol.message.im.StatusBatchNoticeReq;
import com.melbevex.txl.protocol.message.im.TempGroupInfoFullRsp;
import com.melbevex.txl.protocol.util.OffSet;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketHandler;
import de.tavendo.autobahn.WebSocketOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * WebSocket连接管理类
 */
public class WebSocketManager {

    private final String tag = WebSocketManager.class.getName();
    /**
     * Listeners are called in the order they were added, and since add does not check for
     * duplicates, a listener added twice is called twice per message.
     */
    private List<ResultCallback> listeners;
    /**
     * Replaced by a fresh WebSocketConnection in connect() when pendingReconnect is set.
     */
    private WebSocketConnection connection;
    private WebSocketOptions options;
    /**
     * Created eagerly when the class loads, so the heartbeat thread and mainHandler exist before
     * setApp is ever called.
     */
    private static WebSocketManager instance = new WebSocketManager();
    private MainApplication app;
    /**
     * Set when forceReconnect or tryReconnect starts a chain, and cleared by onOpen or by the
     * 30-second timer task; while it is true, further reconnect requests return at once.
     */
    private boolean reconnecting;
    /**
     * Set by forceReconnect so that the next connect() drops the old connection object even if it
     * still reports connected.
     */
    private boolean pendingReconnect;
    private Object reconnectLock = new Object();
    /**
     * A single Timer thread that runs the 30-second resets of the reconnecting flag.
     */
    private Timer timer;
    /**
     * Volatile because it is written by the thread handling the 33037 reply and read by the
     * heartbeat thread.
     */
    private volatile boolean heartbeatAcked;
    /** A connect of the login screen's, asked for before NotifyService listened (see connectWithNotifyService). */
    private boolean connectAsked;
    /**
     * Stamped by the heartbeat loop at the top of every pass, about every 20 to 30 seconds, and
     * read by checkHeartbeat to detect a stalled loop.
     */
    private static long lastHeartbeatTime = 0;

    /**
     * Frames and messages are capped at 1 MiB (1,048,576 bytes) through options, which are passed
     * to every connect.
     */
    private WebSocketManager() {
        connection = new WebSocketConnection();
        options = new WebSocketOptions();
        options.setMaxFramePayloadSize(1 * 1024 * 1024);
        options.setMaxMessagePayloadSize(1 * 1024 * 1024);
        listeners = new ArrayList<ResultCallback>();
        reconnecting = false;
        pendingReconnect = false;
        timer = new Timer();
        // The thread starts here, at class load, and only idles until setApp supplies the
        // application.
        new HeartbeatThread().start();
    }

    public static WebSocketManager getInstance() {
        return instance;
    }

    public void setApp(MainApplication app) {
        this.app = app;
    }

    /**
     * If the login screen asked to connect before NotifyService registered, the first
     * NotifyService to register triggers that connect, and the flag is cleared so it happens once.
     */
    public void addListener(ResultCallback listener) {
        listeners.add(listener);
        if (connectAsked && listener instanceof NotifyService) {
            connectAsked = false;
            connect();
        }
    }

    /**
     * The login screen's connect, made once NotifyService listens: what the IM server sends at a connect
     * (offline chats, notices) is NotifyService's to handle, and MainActivity starts it after the login.
     */
    public void connectWithNotifyService() {
        for (ResultCallback listener : listeners) {
            if (listener instanceof NotifyService) {
                connect();
                return;
            }
        }
        // No NotifyService is listening yet, so the request is remembered and addListener performs
        // it later.
        connectAsked = true;
    }

    /**
     * When the socket is down, ensureConnected starts tryReconnect and the text is dropped rather
     * than queued; a send that throws forces a full reconnect.
     */
    public void sendText(String sendText) {
        if (!ensureConnected())
            return;
        Logger.debug(tag, "发送消息:" + sendText);
        try {
            // encodeGbkBase64 here pairs with decodeGbkBase64 in onTextMessage, so both directions
            // must change together.
            connection.sendTextMessage(XorBase64Codec.encodeGbkBase64(sendText));
        } catch (Exception e) {
            Logger.error(tag, "发送消息异常String，重新连接消息服务器!");
            forceReconnect();
        }
    }

    public void sendBytes(byte[] sendData) {
        if (!ensureConnected())
            return;
        try {
            // The same xorWithKey is applied to incoming binary frames in onBinaryMessage, so
            // outgoing and incoming bytes share one transform.
            connection.sendBinaryMessage(XorBase64Codec.xorWithKey(sendData));
        } catch (Exception e) {
            Logger.error(tag, "发送消息异常byte[]，重新连接消息服务器!");
            forceReconnect();
        }
    }

    /**
     * The loop normally restamps lastHeartbeatTime every 20 to 30 seconds, so a gap above 180,000
     * ms means it stalled. For example, a stamp 40 s old does nothing, while one 200 s old forces
     * a reconnect.
     */
    public void checkHeartbeat() {
        if ((System.currentTimeMillis() - lastHeartbeatTime) > (3 * 60 * 1000)) {
            // Restamped before reconnecting, so calls in the next three minutes do not start a
            // second reconnect.
            lastHeartbeatTime = System.currentTimeMillis();
            forceReconnect();
        }
    }

    /**
     * Sends a heartbeat after each 20-second idle wait, then waits 10 seconds and forces a
     * reconnect if the 33037 reply has not set heartbeatAcked.
     */
    @SuppressLint("Wakelock")
    private class HeartbeatThread extends Thread {

        @Override
        public void run() {
            while (true) {
                try {
                    lastHeartbeatTime = System.currentTimeMillis();
                    // The waits act as timed sleeps on the thread's own monitor: 20 seconds idle,
                    // then 10 seconds for the reply.
                    synchronized (this) {
                        this.wait(20 * 1000l);
                    }

                    // Skipped while the app is unset, the user is manually offline or the login
                    // flow is showing; a skip also skips the acknowledgement check, so no
                    // reconnect is forced.
                    if (app == null || app.isManualOffline() || ActivityStackManager.getInstance().isLoginFlow())
                        continue;
                    // Cleared before each send, so only a 33037 reply handled after this point
                    // counts as the acknowledgement.
                    heartbeatAcked = false;
                    // If the socket is down, sendText starts tryReconnect and returns; the flag
                    // then stays false, and forceReconnect ten seconds later returns at once while
                    // that chain still holds reconnecting.
                    sendText("{cmd:269,seq:0,token:0}");
                    synchronized (this) {
                        this.wait(10 * 1000l);
                    }
                    if (!heartbeatAcked)
                        forceReconnect();
                } catch (Exception e) {
                    Logger.error(tag, "心跳发送异常");
                }
            }
        }

    }

    public void removeListener(ResultCallback listener) {
        listeners.remove(listener);
    }

    /**
     * The message is parsed once into CMD for the code and again into the class for that code.
     * Codes with no class (999, 1000, 1001, 1002, 33037 and unknown ones) still reach listeners,
     * with null data. A parse failure is only logged, and then no listener is called. Internal
     * callers feed synthetic JSON such as {"cmd":1000} through here, so that status events reach
     * listeners by the same path.
     */
    public void handleJsonMessage(String message) {
        Object data = null;
        try {
            Gson gson = new Gson();
            CMD cmd = gson.fromJson(message, CMD.class);
            if (cmd == null) {
                Logger.error(tag, "Json数据解析失败:" + message);
                return;
            }
            int resultCode = cmd.getCmd();
            Logger.debug(tag, "收到服务端消息,cmd = " + resultCode);
            switch (resultCode) {
                case 1000:
                    Logger.debug(tag, "重连WebSocket成功回调:" + message);
                    break;
                case 999:
                    Logger.debug(tag, "重连WebSocket失败回调:" + message);
                    break;
                case 265:
                    data = gson.fromJson(message, ServerSendImReq.class);
                    // Offline-flagged messages return before notifying, so listeners never see
                    // them through code 265.
                    if (((ServerSendImReq) data).isOffLine())
                        return;
                    Logger.debug(tag, "服务端转发送消息给指定集团用户联系人:" + message);
                    break;
                case 268:
                    data = gson.fromJson(message, ServerSendBroadReq.class);
                    Logger.debug(tag, "服务端转发广播消息:" + message);
                    break;
                case 33032:
                    data = gson.fromJson(message, Response.class);
                    Logger.debug(tag, "客户端发送消息给指定集团用户联系人（返回结果）:" + message);
                    break;
                case 33031:
                    data = gson.fromJson(message, Response.class);
                    Logger.debug(tag, "服务端响应广播发送结果:" + message);
                    break;
                case 33034:
                    data = gson.fromJson(message, Response.class);
                    Logger.debug(tag, "客户端变更自己状态（返回结果）:" + message);
                    break;
                case 291:
                    data = gson.fromJson(message, FileTransmissionReq.class);
                    Logger.debug(tag, "服务器转发文件传输请求:" + message);
                    break;
                case 290:
                    data = gson.fromJson(message, FileOptedTransReq.class);
                    Logger.debug(tag, "服务端通知客户端文件传输已在其他终端处理:"
                            +  message);
                    break;
                case 33059:
                    data = gson.fromJson(message,
                            FileTransmissionRsp.class);
                    Logger.debug(tag, "服务器回复文件上传请求:" + message);
                    break;
                case 33061:
                    data = gson.fromJson(message, SmallVideoRsp.class);
                    Logger.debug(tag, "服务器回复小视频sourceId:" + message);
                    break;
                case 260:
                    data = gson.fromJson(message, NoticeStatusChangeReq.class);
                    // kept where the chat (LAN or file server) and the directory read a contact's status
                    app.getStatusMap().put(((NoticeStatusChangeReq) data).getContactId(), ((NoticeStatusChangeReq) data).getStatus());
                    Logger.debug(tag, "服务端通知有人员状态变更:" + message);
                    break;
                case 261:
                    data = gson.fromJson(message, NoticeContactsUpdateReq.class);
                    Logger.debug(tag, "更通讯录发生变更:" + message);
                    break;
                case 1275:
                    data = gson.fromJson(message, BusinessPushInfoReq.class);
                    Logger.debug(tag, "服务端推送广告到客户端:" + message);
                    break;
                case -32163:
                    data = gson.fromJson(message, GetTokenRsp.class);
                    Logger.debug(tag, "服务端响应token获取:" + message);
                    break;
                case 301:
                    data = gson.fromJson(message, ServerWebRTCCMDReq.class);
                    Logger.debug(tag, "服务端转发sdp信息:" + message);
                    break;
                case 315:
                    data = gson.fromJson(message, MsgReadedReq.class);
                    Logger.debug(tag, "服务端转发消息阅读查询结果:" + message);
                    break;
                case 316:
                    data = gson.fromJson(message, MsgReadedOfflineReq.class);
                    Logger.debug(tag, "服务端转发消息阅读查询结果(离线消息):" + message);
                    break;
                case 267:
                    data = gson.fromJson(message,
                            StatusBatchNoticeReq.class);
                    // kept with the single changes (260)
                    for (long contactId : ((StatusBatchNoticeReq) data).getContactIds()) {
                        app.getStatusMap().put(contactId, ((StatusBatchNoticeReq) data).getStatus());
                    }
                    Logger.debug(tag, "群发状态通知:" + message);
                    break;
                case 275:
                    data = gson.fromJson(message, TempGroupChangeReq.class);
                    Logger.debug(tag, "服务器下发临时组成员变更通知:" + message);
                    break;
                case 277:
                    data = gson.fromJson(message, GroupInviteReq.class);
                    Logger.debug(tag, "服务器转发固定组 成员邀请 消息到客户端:" + message);
                    break;
                case 279:
                    data = gson.fromJson(message, GroupSyncPushReq.class);
                    Logger.debug(tag, "服务器发送群信息同步到客户端的消息:" + message);
                    break;
                case 33043:
                    data = gson.fromJson(message, TempGroupChangeRsp.class);
                    Logger.debug(tag, "响应客户端对临时组成员的添加删除退出操作:" + message);
                    break;
                case 294:
                    data = gson.fromJson(message,
                            TempGroupInfoChangeReq.class);
                    Logger.debug(tag, "服务器下发临时组资料变更通知:" + message);
                    break;
                case 33062:
                    data = gson.fromJson(message,
                            TempGroupChangeInfoRsp.class);
                    Logger.debug(tag, "响应客户端对临时组的资料变更操作:" + message);
                    break;
                case 33066:
                    data = gson.fromJson(message,
                            StatusBatchNoticeNewReq.class);
                    Logger.debug(tag, "获取上线状态通知响应:" + message);
                    break;
                case 33083:
                    data = gson.fromJson(message, Response.class);
                    Logger.debug(tag, "服务器回复消息状态查询请求:" + message);
                    break;
                case 33044:
                    data = gson.fromJson(message, GroupCreateRsp.class);
                    Logger.debug(tag, "服务器下发创建固定群响应通知:" + message);
                    break;
                case 33048:
                    data = gson.fromJson(message, Response.class);
                    Logger.debug(tag, "服务器下发固定群变更响应通知:" + message);
                    break;
                case 33037:
                    Logger.debug(tag, "接收到心跳包信息（返回结果）:" + message);
                    heartbeatAcked = true;
                    // When the show status is 0, the reply also sets the temp and current status
                    // to 1 and replays the 1000 event that onOpen emits.
                    if (app.getShowStatus() == 0)
                    {
                        app.setTempStatus((short) 1);
                        app.setCurrStatus(1);
                        // This nested call notifies listeners of 1000 with null data before the
                        // outer call notifies them of 33037, also with null data.
                        handleJsonMessage("{\"cmd\":1000}");
                    }
                    break;
                case 292:
                    data = gson.fromJson(message,
                            FileServerTransmissionReq.class);
                    // Only while the app is in the background, the sourceId is written to
                    // DownloadRecordStore, opened on the current display context.
                    if (app.isInBackground()) {
                        long sourceId = ((FileServerTransmissionReq) data).getSourceid();
                        DownloadRecordStore store = new DownloadRecordStore(ActivityStackManager.getInstance().getDisplayContext());
                        store.updateServerInfo("", sourceId);
                    }
                    Logger.debug(tag, "服务器转发走文件服务器传输请求:" + message);
                    break;
                case 33079:
                    data = gson.fromJson(message,
                            Response.class);
                    Logger.debug(tag, "客户端发送消息给指定集团用户联系人（返回结果）:" + message);
                    break;
                case 33082:
                    data = gson.fromJson(message,
                            GroupChatMsgRsp.class);
                    Logger.debug(tag, "服务器收到客户端固定群发送的聊天消息后的响应:" + message);
                    break;
                case 1276:
                    data = gson.fromJson(message, NoticePushInfoReq.class);
                    Logger.debug(tag, "服务端下发通知到客户端:" + message);
                    break;
                case 1277:
                    data = gson.fromJson(message, NoticePushInfoReq.class);
                    Logger.debug(tag, "服务端删除通知:" + message);
                    break;
                case 33085:
                    data = gson.fromJson(message, TempGroupInfoFullRsp.class);
                    Logger.debug(tag, "服务端转发讨论组信息:" + message);
                    break;
                default:
                    break;
            }
            // Reached for every code that parsed, including those with no class and a null data.
            if (listeners.size() > 0)
                notifyListeners(resultCode, data);
        } catch (Exception ex) {
            Logger.error(tag, "json解析出错：" + ex);
        }
    }

    /**
     * The payload has already been passed through xorWithKey. The int read at offset 0 chooses the
     * class, but readBody is given the whole array. Unknown codes are passed on with null data,
     * and with no try block here a failure in readBody propagates to onBinaryMessage.
     */
    public void handleBinaryMessage(byte[] payload) {
        OffSet offSet = new OffSet(0);
        int typeCode = MessageNotifier.readInt(payload, offSet);
        MediaMessage data = null;
        switch (typeCode) {
            case 312:
                data = new ServerSendReqMediaImReq();
                data.readBody(payload);
                Logger.debug(tag, "服务端转发送media消息给指定集团用户联系人");
                break;
            case 313:
                data = new ServerReqOfflineImReq();
                data.readBody(payload);
                Logger.debug(tag, "接收离线消息");
                break;
            case 281:
                data = new GroupChatMsgReq();
                data.readBody(payload);
                Logger.debug(tag, "服务器转发群组(在线或离线)消息给客户端");
                break;
            case 314:
                data = new GroupReqChatMsgReq();
                data.readBody(payload);
                Logger.debug(tag, "服务器转发群组(在线或离线)消息给客户端,快闪模式后新协议:" + data);
                break;
            default:
                break;
        }

        if (listeners.size() > 0)
            notifyListeners(typeCode, data);
    }

    /**
     * Runs on whichever thread delivered the message, whether a socket callback, the heartbeat
     * thread or a caller of disconnect.
     */
    public void notifyListeners(int resultCode, Object data) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onResult(resultCode, data);
        }
    }

    /**
     * Tears down both links and logs in again from scratch. It returns without acting when the app
     * is unset, the user chose to go offline, or a chain is already running. Otherwise it drops
     * the TCP link and this socket, marks the connection for replacement and runs NetworkSyncTask
     * on a new thread, with LoginResultTask leading to relogin and then connect().
     */
    public synchronized void forceReconnect() {
        if (app == null) {
            return;
        }
        if (app.isManualOffline()) {
            return;
        }

        synchronized (reconnectLock) {
            if (reconnecting)
                return;
            TcpConnection.getInstance().disconnect();
            // Set before disconnect(), so that the next connect() builds a new connection even if
            // the old one still reports connected.
            pendingReconnect = true;
            // disconnect() emits 999 and 1001 to listeners when the current status was non-zero.
            disconnect();
            reconnecting = true;
        }
        // Ensures that a chain which never reaches onOpen cannot block reconnects for good. For
        // example, after a failed attempt at t=0, a request at t=10 s returns, while one at t=31 s
        // proceeds.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (reconnectLock) {
                    if (reconnecting)
                        reconnecting = false;
                }
            }
        }, 30 * 1000);
        // The network check and login run off the caller's thread, since this is reached from
        // sendText, sendBytes and the heartbeat thread.
        new Thread() {
            @Override
            public void run() {
                NetworkSyncTask syncTask = new NetworkSyncTask(app,
                        new LoginResultTask());
                syncTask.checkNetworkAndSync(null);
                Logger.error(tag, "<----------- 重新登录 ----------->");
            }
        }.start();
    }

    public synchronized void connect() {
        Logger.verbose("Log.v", "wsc.isConnected()：" + connection.isConnected());
        if (pendingReconnect && connection.isConnected()) {
            connection.disconnect();
            connection = new WebSocketConnection();
            pendingReconnect = false;
        }
        if (!connection.isConnected()) {
            SharedPreferences pref = app.getSharedPreferences("config", 0);
            long enterpriseId = pref.getLong("enterpriseID", 0);
            try {
                StringBuffer sb = new StringBuffer();
                sb.append("ws://");
                sb.append(app.getMsgIp());
                sb.append(":");
                sb.append(app.getMsgPort());
                sb.append("/IMServer");
                sb.append("/");
                sb.append(enterpriseId);
                sb.append("/");
                sb.append(MainApplication.contactId);
                sb.append("/");
                sb.append(app.getSSOToken());
                sb.append("/");
                sb.append(8896391982563141749L);
                sb.append("?clientType=0&clientVersion=");
                sb.append(app.getShortClientVersion());
                sb.append("&mobSerNum=");
                sb.append(app.getDeviceId_2());
                // the full url carries the SSO token, so only the server part is logged
                Logger.error(tag, "url = ws://" + app.getMsgIp() + ":" + app.getMsgPort() + "/IMServer/" + enterpriseId);
                connection.connect(sb.toString(), new WebSocketHandler() {

                    @Override
                    public void onOpen() {
                        synchronized (reconnectLock) {
                            reconnecting = false;
                        }
                        app.setTempStatus((short) 1);
                        app.setCurrStatus(1);
                        handleJsonMessage("{\"cmd\":1000}");
                        handleJsonMessage("{\"cmd\":1002}");
                        app.setManualOffline(false);
                        //重连webSocket之后，重新获取token
                        app.sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_get_token_again"));

                    }

                    @Override
                    public void onTextMessage(String payload) {
                        // The "&nbsp;" entities are turned into spaces after decoding and before
                        // JSON parsing.
                        payload = XorBase64Codec.decodeGbkBase64(payload).replace("&nbsp;", " ");
                        handleJsonMessage(payload);
                    }

                    @Override
                    public void onClose(int code, String reason) {
                        handleCloseCode(code, reason);
                        TcpConnection.getInstance().setLogined(false);
                        if (app.getCurrStatus() != 0) {
                            app.setCurrStatus(0);
                            handleJsonMessage("{\"cmd\":999}");
                            handleJsonMessage("{\"cmd\":1001}");
                        }
                    }

                    @Override
                    public void onBinaryMessage(byte[] paramArrayOfByte) {
                        handleBinaryMessage(XorBase64Codec.xorWithKey(paramArrayOfByte));
                    }
                }, options);
            } catch (Exception e) {
                Logger.error(tag, "WebSocketException:" + e);
            }
        }
    }

    /**
     * Manual-offline is set before disconnecting, so the heartbeat and both reconnect methods
     * stand down until onOpen clears it.
     */
    public void logout() {
        if (app != null) {
            app.setManualOffline(true);
        }
        disconnect();
    }

    /**
     * The status guard matches onClose, so whichever of the two runs first emits 999 and 1001, and
     * the other sees status 0 and skips them.
     */
    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
            TcpConnection.getInstance().setLogined(false);
            if (app != null && app.getCurrStatus() != 0) {
                app.setCurrStatus(0);
                handleJsonMessage("{\"cmd\":999}");
                handleJsonMessage("{\"cmd\":1001}");
            }
        }
    }

    /**
     * Only code 1008 is acted on. It sets manual-offline, so no automatic reconnect follows. On
     * the main thread, unless the login flow is showing, it broadcasts the other-phone-login
     * action during a video call, or otherwise shows the relogin dialog.
     */
    private void handleCloseCode(int code, String reason) {

        Logger.error(tag, "WebSocket code = " + code + " : reason = " + reason);
        switch (code) {
            case 1008:
                if (app != null) {
                    app.setManualOffline(true);
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ActivityStackManager.getInstance().isLoginFlow()) {
                            Context context = ActivityStackManager.getInstance().getDisplayContext();
                            if (ActivityStackManager.getInstance().isVideoCall()) {
                                Intent intent = new Intent("com.melbevex.gx.ipioffice.action_other_phone_login");
                                context.sendBroadcast(intent);
                            } else {
                                DialogUtils.showReloginDialog(context, instance, app);
                            }
                        }
                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the singleton, which
     * is the thread that first loads this class.
     */
    private Handler mainHandler = new Handler();

    /**
     * Like forceReconnect, but it keeps the TCP link, leaves pendingReconnect unset and returns
     * when the socket is already connected, so it only revives a dropped link.
     */
    public synchronized void tryReconnect() {
        if (app == null) {
            return;
        }
        if (app.isManualOffline()) {
            return;
        }

        synchronized (reconnectLock) {
            if (reconnecting)
                return;
            if (connection.isConnected())
                return;
            reconnecting = true;
        }
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                synchronized (reconnectLock) {
                    if (reconnecting)
                        reconnecting = false;
                }
            }

        }, 30 * 1000);
        new Thread() {

            @Override
            public void run() {
                NetworkSyncTask syncTask = new NetworkSyncTask(app, new LoginResultTask());
                syncTask.checkNetworkAndSync(null);
                Logger.error(tag, "<----------- 重新登录 ----------->");
            }

        }.start();
    }

    /**
     * A false result has already started a reconnect, and callers drop their message instead of
     * retrying.
     */
    public boolean ensureConnected() {
        if (connection.isConnected()) {
            return true;
        } else {
            //尝试自动重连
            tryReconnect();
            return false;
        }
    }

    /**
     * Acts only when the network sync reports 100 percent. A failed quick login is broadcast to
     * the display context; otherwise status 1 leads to relogin.
     */
    class LoginResultTask extends ProgressTask {
        @Override
        public void run() {
            if (getPercent() == 100) {
                if (app.isQuickLoginFailed()) {
                    Context context = ActivityStackManager.getInstance().getDisplayContext();
                    Intent intent = new Intent();
                    intent.setAction("com.melbevex.gx.ipioffice.action_quick_login_failed");
                    context.sendBroadcast(intent);
                } else {
                    if (getStatus() == 1) {
                        relogin();
                    }
                }
            }
        }
    }

    /**
     * ReconnectTask receives the quick-login result and reconnects the socket on success.
     */
    private void relogin() {
        TokenRequest request = new TokenRequest(app, new ReconnectTask());
        request.quickLogin();
    }

    /**
     * On any status other than 1 the chain stops here, and reconnecting stays set until the
     * 30-second timer clears it.
     */
    private class ReconnectTask extends ProgressTask {

        @Override
        public void run() {
            super.run();
            if (getStatus() == 1) {
                connect();
            }
        }

    }

}
