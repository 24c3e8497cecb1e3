/*
 * Tracks outgoing messages awaiting confirmation and marks them failed once they are too old.
 * addPendingMessage lazily creates a map keyed by tbId and starts one TimeoutThread, and
 * removePendingMessage takes a message out. Every checkIntervalMillis the thread takes the
 * singleton's lock and runs checkTimeouts, which sets status -1, persists it through chatStore and
 * broadcasts to the open chat. setApplication and setChatStore must be called before the first
 * check, since both are dereferenced there. When the map stays empty past idleTimeoutMillis, the
 * thread nulls it and exits, so the next add starts a new thread.
 */
package com.melbevex.gx.ipioffice.util;

import android.content.Intent;

import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.DownloadRecordStore;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.model.BaseMessage;
import com.melbevex.gx.ipioffice.model.Chat;
import com.melbevex.gx.ipioffice.model.FileSendInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MessageTimeoutManager {
    private static final String TAG = MessageTimeoutManager.class.getSimpleName();
    /**
     * Keyed by tbId, so a second message with the same tbId replaces the first. It is null until
     * the first add and again after an idle shutdown, and every access holds the instance lock.
     */
    private Map<Integer, BaseMessage> pendingMessages;
    private long timeoutMillis = 60 * 1000L;//消息等待超时时长,默认60秒
    private long checkIntervalMillis = 60 * 1000L;//超时检测的间隔时长,默认60秒
    /**
     * Zero until the first add; refreshed only by adds, not by removals or checks.
     */
    private long lastActivityTime;//最后一次添加待发消息的时间点
    /**
     * 30 * 60 * 1000 = 1,800,000 ms.
     */
    private long idleTimeoutMillis = 30 * 60 * 1000;//检测线程闲置超时时长,默认 30分钟（如果30分钟内没有向消息等待队列中添加待发消息，检测线程自己就停掉,防止线程一直被占用）
    private MessageDao chatStore;//消息数据操作的库
    private MainApplication application;//用来发送广播
    private static MessageTimeoutManager instance = new MessageTimeoutManager();

    private MessageTimeoutManager() {
    }

    public static MessageTimeoutManager getInstance() {
        return instance;
    }

    /**
     * Only ever set to false in this class, so once stop has run, any TimeoutThread started later
     * leaves its loop at the first check.
     */
    private boolean running = true;

    /**
     * 发送消息超时的broadcast
     *
     * @param tbId
     */
    public void sendTimeoutBroadcast(int tbId) {
        // The tbId is sent under the uid extra. application must have been set, or this throws
        // NullPointerException.
        Intent broadIntent = new Intent();
        broadIntent.setAction("com.melbevex.gx.ipioffice.action_chat_time_out");
        broadIntent.putExtra("uid", tbId);
        application.sendBroadcast(broadIntent);
    }

    /**
     * 在队列中添加待发消息
     *
     * @param tbId
     * @param message
     */
    public void addPendingMessage(int tbId, BaseMessage message) {
        // Locks on the singleton, the same monitor the timeout thread and failPendingMessages use,
        // so the map is never replaced or iterated while being updated.
        synchronized (instance) {
            if (pendingMessages == null) {
                pendingMessages = new HashMap<Integer, BaseMessage>();
                //启动超时检测线程
                new TimeoutThread().start();
            }

            pendingMessages.put(tbId, message);

            //每次向等待队列中新添加待发消息时都刷新最后一次的操作时间,防止一直有待发消息添加时检测线程提前结束
            lastActivityTime = System.currentTimeMillis();
        }
    }

    public void setApplication(MainApplication application) {
        this.application = application;
    }

    public void setChatStore(MessageDao store) {
        chatStore = store;
    }

    /**
     * 根据指定Id 去移除指定消息
     *
     * @param id
     * @return
     */
    public BaseMessage removePendingMessage(int id) {
        BaseMessage resp = null;
        synchronized (instance) {
            // Returns null when the map is null after an idle shutdown, when it is empty, or when
            // id is absent.
            if (isPendingEmpty()) {
                return null;
            }

            resp = pendingMessages.remove(id);
        }

        return resp;
    }

    /**
     * 停止等待检测线程
     */
    public void stop() {
        // The thread notices this only after its current sleep, up to checkIntervalMillis later.
        // Pending messages are marked failed but stay in the map.
        this.running = false;
        //把所有的待发消息改为发送失败状态
        failPendingMessages();
    }

    private class TimeoutThread extends Thread {

        @Override
        public void run() {
            //pendingMessages不为空时检测等待超时,pendingMessages为空时检测线程是否已经闲置超过30分钟了:闲置超过30分钟线程自动结束
            while (MessageTimeoutManager.this.running) {
                try {
                    // Sleeps before the first check, so messages are first examined one interval
                    // after the thread starts; an interruption only cuts the sleep short.
                    sleep(checkIntervalMillis);
                } catch (InterruptedException e) {
                }
                //等待队列为空,判断线程是否闲置超过30分钟了
                synchronized (instance) {
                    if (isPendingEmpty()) {
                        // Setting the map to null here is what lets the next addPendingMessage
                        // start a new thread.
                        if (System.currentTimeMillis() - lastActivityTime > idleTimeoutMillis) {
                            pendingMessages = null;
                            break;
                        }
                    } else {
                        checkTimeouts();
                    }
                }
            }
        }
    }

    private void checkTimeouts() {
        // A new DownloadRecordStore is created on every check; it is used only for the
        // upload-state update below.
        DownloadRecordStore downloadRecordStore = new DownloadRecordStore(application.getApplicationContext());
        // Entries are removed through the iterator, which keeps the iteration valid while the map
        // shrinks.
        Iterator<Map.Entry<Integer, BaseMessage>> iterator = pendingMessages.entrySet().iterator();
        Map.Entry<Integer, BaseMessage> mapEntry = null;
        while (iterator.hasNext()) {

            mapEntry = iterator.next();
            BaseMessage chatMsg = mapEntry.getValue();

            //1.统一设置发送失败状态
            if (chatMsg.getStatus() == 0) {
                String date = chatMsg.getDate();
                // A 12-character date gets 20 prefixed to fit the 14-character yyyyMMddHHmmss
                // pattern. Age is measured from this date, not from when the message was added.
                // With a 60,000 ms timeout and a 60,000 ms interval, a message dated 59 s before a
                // check survives it and fails at the next check, about 119 s after its date.
                if (date.length() == 12) {
                    date = "20" + date;
                }
                long millis = OfficeTextUtil.parseDateToMillis(date, "yyyyMMddHHmmss");
                if (System.currentTimeMillis() - millis > timeoutMillis) {
                    chatMsg.setStatus(-1);
                    Logger.debug(TAG, "消息发送超时,消息seq = " + chatMsg.getSeq());

                    if (chatMsg instanceof Chat) {
                        chatStore.updateChatStatus((Chat) chatMsg);

                        Chat tempChat = (Chat) chatMsg;
                        //2.当发送小视频超时时需要设置失败状态
                        if (tempChat.getType() == 7) {
                            // Type 7 chats must carry a file, since getFile() is dereferenced.
                            // Upload state 2 is set in memory and in the store by sourceId.
                            FileSendInfo chatFile = tempChat.getFile();
                            chatFile.uploadState = 2;
                            downloadRecordStore.updateUploadState((short) 2, chatFile.sourceId);
                            Logger.debug(TAG, "小视频发送失败,seq = " + tempChat.getSeq());
                        }
                    }
                    //从等待队列中删除该消息
                    iterator.remove();
                    pendingMessages.remove(mapEntry.getKey());
                    //3.发送广播
                    if (!application.isInBackground() && application.getChatUid() == chatMsg.getTbId()) {
                        sendTimeoutBroadcast(chatMsg.getTbId());
                    }
                }
            }
        }
    }

    /**
     * 把所有等待中的消息置为发送失败状态
     */
    private synchronized void failPendingMessages() {
        // Only status-0 messages change; they stay in the map and no broadcast is sent. Being
        // synchronized on this, it holds the same lock as instance, the only object of this class.
        if (isPendingEmpty()) {
            return;
        }
        Iterator<Map.Entry<Integer, BaseMessage>> iterator = pendingMessages.entrySet().iterator();
        BaseMessage chatMsg = null;
        while (iterator.hasNext()) {
            Map.Entry<Integer, BaseMessage> mapEntry = iterator.next();
            chatMsg = pendingMessages.get(mapEntry.getKey());
            if (chatMsg.getStatus() == 0) {
                chatMsg.setStatus(-1);
                if (chatMsg instanceof Chat) {
                    chatStore.updateChatStatus((Chat) chatMsg);
                }
            }
        }
    }

    /**
     * Treats a null map like an empty one, so callers need no separate null check.
     */
    private boolean isPendingEmpty() {
        return pendingMessages == null || pendingMessages.size() == 0;
    }
}
