package com.melbevex.gx.ipioffice.fileThread;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melbevex.gx.ipioffice.activity.MainActivity;
import com.melbevex.gx.ipioffice.activity.MsgChatActivity;
import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.FileDao;
import com.melbevex.gx.ipioffice.model.FileDownloadNotificationReq;
import com.melbevex.gx.ipioffice.model.FileDownloadNotificationResp;
import com.melbevex.gx.ipioffice.model.FileDownloadReq;
import com.melbevex.gx.ipioffice.model.FileDownloadResp;
import com.melbevex.gx.ipioffice.model.FileSendInfo;
import com.melbevex.gx.ipioffice.model.FileUploadNotificationReq;
import com.melbevex.gx.ipioffice.model.FileUploadNotificationResp;
import com.melbevex.gx.ipioffice.model.MyFileInfo;
import com.melbevex.gx.ipioffice.net.FileTransactionSender;
import com.melbevex.gx.ipioffice.net.ServerSession;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.sync.LoginRequest;
import com.melbevex.gx.ipioffice.sync.ServerUrlRequest;
import com.melbevex.gx.ipioffice.sync.StandInSyncTest;
import com.melbevex.gx.ipioffice.sync.TokenRequest;
import com.melbevex.gx.ipioffice.util.FileUtils;
import com.melbevex.gx.ipioffice.util.HttpUtil;
import com.melbevex.gx.ipioffice.util.SignUtil;
import com.melbevex.gx.ipioffice.util.StorageUtil;
import com.melbevex.gx.ipioffice.util.WorkCircleRemindPoller;
import com.melbevex.txl.protocol.message.contact.FileTransPointer;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionFinishResp;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionNoticeReq;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionNoticeResp;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionReq;
import com.melbevex.txl.protocol.message.fileupload.FileUploadBase;
import com.melbevex.txl.protocol.message.login.LoginRsp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandIns;

/**
 * The app's file transfers and web calls against the stand-in file, cloud-drive and office
 * servers (stubs/server), joined as the chat, cloud-drive and work screens join them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInSyncTest.App.class)
public class StandInFilesTest {
    private StandIns standIns;
    private StandInSyncTest.App app;

    /** The chat screen, as UploadTask reports to it. */
    public static class Chat extends MsgChatActivity {
        /**
         * Every status UploadTask reports is queued in call order; the source id is not kept.
         */
        final BlockingQueue<Integer> statuses = new LinkedBlockingQueue<>();

        @Override
        public void setTransferStatus(long sourceId, int status) {
            statuses.add(status);
        }
    }

    /** What the transfer tasks post to the screens' handlers, taken as they post it. */
    private static class Posted extends Handler {
        final BlockingQueue<Message> messages = new LinkedBlockingQueue<>();
        Runnable onProgress = () -> { };

        Posted() {
            super(Looper.getMainLooper());
        }

        /**
         * Handler.sendMessage and sendEmptyMessage both end up here, so this catches every post.
         * The message is never enqueued, so nothing runs on the looper. A copy is kept because the
         * caller's Message object is not owned by this queue.
         */
        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            messages.add(Message.obtain(msg));
            // Posts with what 5 or 1 also run onProgress. The resume test uses this to count acked
            // chunks before it cuts the connection.
            if (msg.what == 5 || msg.what == 1) {
                onProgress.run();
            }
            return true;
        }

        /**
         * Skips and drops messages of any other kind, then returns arg1 of the first match. Each
         * wait is capped by take, so a missing message fails after 20 seconds instead of blocking.
         */
        int next(int what) throws InterruptedException {
            for (Message m = take(messages); ; m = take(messages)) {
                if (m.what == what) {
                    return m.arg1;
                }
            }
        }
    }

    /** A connection to the file server with what it answers, handed to the test or to the screen's code. */
    private class Link {
        final BlockingQueue<FileUploadBase> got = new LinkedBlockingQueue<>();
        final FileTransactionSender sender;
        /**
         * Starts out queuing every reply in got. A test may replace it after construction, because
         * the sender's handler reads this field on each reply.
         */
        FileTransactionSender.ResultHandler screen = result -> got.add((FileUploadBase) result);

        Link() {
            this(new FileTransactionSender(app.getFileServerIp(), app.getFileServerPort()));
        }

        Link(FileTransactionSender sender) {
            this.sender = sender;
            // This goes through the field rather than capturing the current screen, so a later
            // assignment to screen takes effect for replies still to come.
            sender.setResultHandler(result -> screen.onResult(result));
            sender.connect(new FileTransactionSender.ConnectListener() {
                @Override
                public void onConnected(FileTransactionSender connected) {
                }

                @Override
                public void onConnectFailed() {
                    // Any failure to connect ends the test through this error.
                    throw new AssertionError("no file server");
                }
            });
        }

        <T extends FileUploadBase> T next(int cmd) throws InterruptedException {
            // Replies with another command are discarded. The cast is unchecked, so the caller's
            // target type must match what the server sends for that command.
            for (FileUploadBase m = take(got); ; m = take(got)) {
                if (m.getCmd() == cmd) {
                    return (T) m;
                }
            }
        }
    }

    private static <T> T take(BlockingQueue<T> queue) throws InterruptedException {
        // A timed poll, so a reply that never comes fails with "nothing came" instead of hanging
        // the test.
        T item = queue.poll(20, TimeUnit.SECONDS);
        assertNotNull("nothing came", item);
        return item;
    }

    /** Runs what the app posts to the main looper until the condition holds. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of running the main looper's queued tasks and sleeping 25 ms, about
        // 10 seconds. The closing assert then fails if the condition still does not hold.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Logs in to enterprise 1001 as the login screen does, then fetches the server addresses and the SSO token. */
    @Before
    public void logIn() throws Exception {
        standIns = StandIns.start();
        // The shared static instance is pointed at the Robolectric application before any request
        // is built.
        app = (StandInSyncTest.App) RuntimeEnvironment.getApplication();
        MainApplication.instance = app;
        // the folder MainApplication.onCreate makes for received files
        FileUtils.ensureDirExists(StorageUtil.getReceivedPath(app));
        BlockingQueue<ProgressTask> posted = new LinkedBlockingQueue<>();
        // One callback is shared by all three requests: each finished request queues this task.
        // Polling the queue empties it, so each later idleUntil waits for the next request's
        // result.
        ProgressTask done = new ProgressTask() {
            @Override
            public void run() {
                posted.add(this);
            }
        };
        assertTrue(new LoginRequest(app, done).requestLogin("13800000001", "123456", 0, 1001, false));
        idleUntil(() -> !posted.isEmpty());
        LoginRsp rsp = (LoginRsp) posted.poll().getData();
        // The logged-in identity is stored in the statics, the application and the "config"
        // preferences before the server-address and token requests run.
        MainApplication.contactId = rsp.getContactId();
        MainApplication.mobile = "13800000001";
        app.setEntId(rsp.getEntId());
        app.getSharedPreferences("config", 0).edit().putLong("contactId", rsp.getContactId())
                .putString("mobile", "13800000001").putLong("enterpriseID", rsp.getEntId()).commit();
        assertTrue(new ServerUrlRequest(app, done).requestServerUrl(0));
        idleUntil(() -> !posted.isEmpty());
        // A status of 1 from each follow-up request is what these tests take as success.
        assertEquals(1, posted.poll().getStatus());
        assertTrue(new TokenRequest(app, done).quickLogin());
        idleUntil(() -> !posted.isEmpty());
        assertEquals(1, posted.poll().getStatus());
    }

    @After
    public void stop() throws Exception {
        WorkCircleRemindPoller.getInstance().setStopped(true);
        WebSocketManager.getInstance().logout();
        ServerSession.stopSession();
        standIns.close();
    }

    private static byte[] sample(int length, File file) throws Exception {
        byte[] bytes = new byte[length];
        // Seeding with the length makes the bytes repeatable for a given size. They are written to
        // the file and returned for comparison.
        new Random(length).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    /** A pointer to the start of each block, as the chat screen asks for a file it has none of (buildFilePointers). */
    private static ArrayList<FileTransPointer> fromTheStart(long length, boolean download) {
        // Sends one pointer per block while i * blockSize < length, which is ceil(length /
        // blockSize) pointers. A length that is an exact multiple gets no empty trailing block.
        long blockSize = TransferPrefs.computeBlockSize(length);
        ArrayList<FileTransPointer> pointers = new ArrayList<>();
        for (int i = 0; i * blockSize < length; i++) {
            FileTransPointer pointer = new FileTransPointer();
            pointer.setBlockId(i);
            // A receiver's handshake marks progress with the upload pointer, while an upload
            // notice uses the download pointer. Each one starts at the block's first byte.
            if (download) {
                pointer.setUploadPointer(i * blockSize);
            } else {
                pointer.setDownLoadPointer(i * blockSize);
            }
            pointers.add(pointer);
        }
        return pointers;
    }

    /** The upload notice as the chat screen builds it (buildFileNotice), each block asked from its start. */
    private static FileTransactionNoticeReq notice(FileSendInfo info) {
        FileTransactionNoticeReq req = new FileTransactionNoticeReq();
        req.setSourceid(info.sourceId);
        req.setFileLength(info.fileLength);
        req.setFileName(info.fileName);
        // The sender, recipient, send time and conversation id are fixed values. The block length
        // and block count come from the file length.
        req.setSenderId(10001);
        req.setRecipientId(10002);
        req.setSendTime("20240301093000");
        req.setBlockLength(TransferPrefs.computeBlockSize(info.fileLength));
        req.setConversationId("10001_10002");
        req.setList(fromTheStart(info.fileLength, false));
        req.setBlockCount(req.getList().size());
        return req;
    }

    @Test
    public void chatFileComesBackByteForByteAfterAnInterruptedUploadResumes() throws Exception {
        File source = new File(app.getFilesDir(), "plan.bin");
        // two blocks, sent side by side
        byte[] bytes = sample(1024 * 1024 + 300, source);
        FileSendInfo info = new FileSendInfo();
        info.sourceId = 9001;
        info.fileLength = bytes.length;
        info.fileName = "plan.bin";
        info.filePath = source.getPath();
        Chat chat = Robolectric.buildActivity(Chat.class).get();
        // One map is shared by both UploadTasks, so the resumed task sees the same registry as the
        // interrupted one.
        Map<Long, UploadTask> uploads = new HashMap<>();
        long blockSize = TransferPrefs.computeBlockSize(info.fileLength);

        // the connection drops as the first block goes on to its third chunk, once the second
        // block's only chunk is through too: each chunk sent is acked, none is left waiting
        Posted posted = new Posted();
        Semaphore acked = new Semaphore(0);
        posted.onProgress = acked::release;
        Link first = new Link(new FileTransactionSender(app.getFileServerIp(), app.getFileServerPort()) {
            private int firstBlockChunks;

            @Override
            public void sendTransaction(FileTransactionReq request) throws IOException {
                try {
                    // Only block-0 requests move the counter, because the && stops before the
                    // increment for other blocks. On the third block-0 chunk it waits up to 20
                    // seconds for three progress posts before disconnecting. If the wait times
                    // out, the chunk goes out unchanged.
                    if (request.getBlockId() == 0 && ++firstBlockChunks == 3 && acked.tryAcquire(3, 20, TimeUnit.SECONDS)) {
                        disconnect();
                    }
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                // The third block-0 chunk is still sent after the disconnect, so it is this call
                // on a dropped connection that the task has to handle.
                super.sendTransaction(request);
            }
        });
        first.sender.sendTransactionNotice(notice(info));
        FileTransactionNoticeResp start = first.next(32869);
        assertEquals(2, start.getBlockCount());
        // The server's answer to a fresh notice has one pointer per block, with block 1 still at
        // its own start.
        assertEquals(blockSize, start.getList().get(1).getDownLoadPointer());
        new Thread(new UploadTask(info, start.getList(), chat, posted, first.sender, uploads,
                start.getBlockCount(), blockSize)).start();
        // The interrupted task posts a message with what 8, and its arg1 must be 1.
        assertEquals(1, posted.next(8));

        // asked again from the start, the server says where to go on from, and the rest goes
        Link second = new Link();
        second.sender.sendTransactionNotice(notice(info));
        FileTransactionNoticeResp resume = second.next(32869);
        assertEquals(2, resume.getBlockCount());
        long held = 0;
        for (FileTransPointer pointer : resume.getList()) {
            // For each block, the server's pointer minus the block's start is the bytes it holds
            // of that block. The expected total, 2 * 4096 + 300, counts the two acked first-block
            // chunks plus the 300 bytes of the second block.
            held += pointer.getDownLoadPointer() - pointer.getBlockId() * blockSize;
        }
        assertEquals(2 * 4096 + 300, held);
        new Thread(new UploadTask(info, resume.getList(), chat, new Posted(), second.sender, uploads,
                resume.getBlockCount(), blockSize)).start();
        // The finish reply must carry result 0 once the resumed task has sent the remaining bytes.
        assertEquals(0, ((FileTransactionFinishResp) second.next(32870)).getResult());
        second.sender.disconnect();

        // the receiver's handshake (sendDownloadHandshake) and the chat screen's hand-over of each chunk
        FileSendInfo received = new FileSendInfo();
        received.sourceId = info.sourceId;
        received.fileLength = info.fileLength;
        received.fileName = info.fileName;
        Link receiver = new Link();
        Map<Long, FileDownloadTask> receivers = new HashMap<>();
        List<Thread> running = new ArrayList<>();
        // The first chunk for a source id creates a FileDownloadTask, hands it that chunk before
        // its thread starts, and registers it. Later chunks for the same id go to the registered
        // task.
        receiver.screen = result -> {
            if (((FileUploadBase) result).getCmd() == 103) {
                FileTransactionReq chunk = (FileTransactionReq) result;
                if (receivers.get(chunk.getSourceid()) == null) {
                    FileDownloadTask task = new FileDownloadTask(received, app, new Posted(), receivers, receiver.sender);
                    task.handleTransaction(chunk);
                    Thread thread = new Thread(task);
                    running.add(thread);
                    thread.start();
                    receivers.put(chunk.getSourceid(), task);
                } else {
                    receivers.get(chunk.getSourceid()).handleTransaction(chunk);
                }
            }
        };
        FileTransactionNoticeResp handshake = new FileTransactionNoticeResp(32869);
        handshake.setSourceid(info.sourceId);
        handshake.setBlockLength((int) blockSize);
        // Every block is asked for from its start, so the server sends the whole file back.
        handshake.setList(fromTheStart(info.fileLength, true));
        handshake.setBlockCount(handshake.getList().size());
        handshake.setConversationId("10001_10002");
        receiver.sender.sendTransactionNoticeResp(handshake);
        idleUntil(() -> !running.isEmpty());
        running.get(0).join(20000);
        // The download task fills in received.position and received.filePath. The test reads them
        // only after its thread has ended, or after the 20-second join cap.
        assertEquals(info.fileLength, received.position);
        assertArrayEquals(bytes, Files.readAllBytes(new File(received.filePath).toPath()));
    }

    @Test
    public void cloudUploadIsListedAndDownloadsUnchanged() throws Exception {
        File source = new File(app.getFilesDir(), "report.bin");
        byte[] bytes = sample(3 * 4096 + 123, source);
        MyFileInfo upload = new MyFileInfo();
        upload.setFileName("report.bin");
        upload.setFileLength(bytes.length);
        upload.setClientFileUrl(source.getPath());

        // MyFileFragment.startUpload, then its handling of 21 and 23
        Link link = new Link();
        Map<Long, FileCheckTask> tasks = new HashMap<>();
        List<Thread> running = new ArrayList<>();
        link.screen = result -> {
            FileUploadBase base = (FileUploadBase) result;
            // When the reply with command 21 arrives, the upload starts from the position the
            // server gives, with the file id it assigned. Command 23 wakes the task waiting on its
            // own monitor, which notify may only do while holding it.
            if (base.getCmd() == 21) {
                FileUploadNotificationResp resp = (FileUploadNotificationResp) result;
                upload.setId(resp.getFileId());
                FileCheckTask task = new FileCheckTask(upload, resp.getPosition(), app, new Posted(), link.sender, tasks,
                        resp.getContactId());
                tasks.put(resp.getFileId(), task);
                Thread thread = new Thread(task);
                running.add(thread);
                thread.start();
            } else if (base.getCmd() == 23) {
                FileCheckTask task = tasks.get(upload.getId());
                synchronized (task) {
                    task.notify();
                }
            }
        };
        FileUploadNotificationReq req = new FileUploadNotificationReq();
        req.setSeq(7);
        req.seteId((int) app.getEntId());
        req.setFileLength(bytes.length);
        req.setFileUrl(upload.getFileName());
        req.setFilePath(upload.getClientFileUrl());
        req.setContactId(MainApplication.contactId);
        req.setSaveType(0);
        link.sender.sendFileUploadNotification(req);
        idleUntil(() -> !running.isEmpty());
        running.get(0).join(20000);
        // The task advances upload.getPosition as it sends. The full length means every byte was
        // sent.
        assertEquals(bytes.length, upload.getPosition());

        // YunFileFragmentActivity.loadFileList
        JSONObject json = new JSONObject();
        json.put("inter", "fileList");
        json.put("channel", "ipioa_android");
        json.put("eid", app.getEntId());
        json.put("contactId", MainApplication.contactId);
        json.put("version", "1.0.1");
        json.put("saveType", 0);
        json.put("sortType", 0);
        json.put("fileId", 0);
        json.put("uploadStatus", -1);
        // The signature covers the fields named in this list under the given key, so it must be
        // computed after all of them are put and before the sign field itself is added.
        json.put("sign", SignUtil.signParams(json, "inter,channel,eid,contactId,version,saveType,sortType,fileId,uploadStatus", "OA_IPI"));
        JSONObject list = JSON.parseObject(HttpUtil.postXmlWithTokenRelogin(app.getYunFileServerUrl(),
                JSON.toJSONString(json), app.getSSOToken(), app));
        assertEquals("200", list.getString("code"));
        MyFileInfo listed = JSON.parseArray(list.getString("datas"), MyFileInfo.class).get(0);
        assertEquals("report.bin", listed.getFileName());
        assertEquals(bytes.length, listed.getFileLength());
        // Upload status 1 is what the listing must report for a completed upload.
        assertEquals(1, listed.getUploadStatus());

        // YunFileDetailActivity.requestDownload, then its handling of 25 and 27
        Map<Long, FileDownloadTask2> writers = new HashMap<>();
        List<Thread> writing = new ArrayList<>();
        Link download = new Link();
        download.screen = result -> {
            FileUploadBase base = (FileUploadBase) result;
            try {
                // The data request is sent only when the download notice reply has result 0. Any
                // other result leaves the test waiting until the thread wait fails.
                if (base.getCmd() == 25 && ((FileDownloadNotificationResp) base).getResult() == 0) {
                    FileDownloadReq data = new FileDownloadReq();
                    data.setContactId(MainApplication.contactId);
                    data.setFileId(listed.getId());
                    download.sender.sendFileDownload(data);
                } else if (base.getCmd() == 27) {
                    FileDownloadResp chunk = (FileDownloadResp) base;
                    FileDownloadTask2 task = writers.get(chunk.getFileId());
                    // The first chunk is appended before the writer's thread starts, and later
                    // chunks are appended to the registered writer. Each append is followed by a
                    // notify so a waiting writer wakes up.
                    if (task == null) {
                        task = new FileDownloadTask2(listed, app, new Posted(), writers, new FileDao(app), false, download.sender);
                        task.appendData(chunk.getFileData());
                        writers.put(chunk.getFileId(), task);
                        Thread thread = new Thread(task);
                        writing.add(thread);
                        thread.start();
                    } else {
                        task.appendData(chunk.getFileData());
                    }
                    synchronized (task) {
                        task.notify();
                    }
                }
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        };
        FileDownloadNotificationReq ask = new FileDownloadNotificationReq();
        ask.seteId((int) app.getEntId());
        ask.setFileId(listed.getId());
        ask.setFileLength(listed.getFileLength());
        ask.setFileUrl(listed.getFileName());
        ask.setContactId(MainApplication.contactId);
        ask.setSaveType(0);
        ask.setPointer(0);
        download.sender.sendFileDownloadNotification(ask);
        idleUntil(() -> !writing.isEmpty());
        writing.get(0).join(20000);
        // The writer sets listed's client file path, which is where the downloaded copy is read
        // from.
        assertArrayEquals(bytes, Files.readAllBytes(new File(listed.getClientFileUrl()).toPath()));
    }

    @Test
    public void oaCallWithAStaleTokenIsRetriedAfterTheTokenIsRenewed() throws Exception {
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isQuickLogin", true)).setup();
        WebSocketManager.getInstance().connect();
        // Waits until the web socket session reports status 1 before it makes the office call.
        idleUntil(() -> app.getCurrStatus() == 1);

        // WorkActivity.fetchNewEmailStatus, with a token the server no longer knows
        app.setSSOToken("5f3c0a1b2c3d4e5f60718293a4b5c6d7");
        JSONObject params = new JSONObject();
        params.put("requestInter", "NoticeReceiveMainInter");
        params.put("channel", "ipioa_android");
        params.put("token", app.getSSOToken());
        params.put("eid", String.valueOf(app.getEntId()));
        params.put("contactId", MainApplication.contactId);
        params.put("version", "1.0.1");
        params.put("source", "wap");
        params.put("sign", SignUtil.signParams(params, "requestInter,channel,token,eid,contactId,version,source", "SIGN_KEY_PLACEHOLDER"));
        // The call runs on its own thread while idleUntil keeps the main looper running, so
        // anything the renewal posts there can still run.
        FutureTask<String> call = new FutureTask<>(() -> HttpUtil.postXmlWithTokenResultCheck(
                app.getOaServerUrl() + "/oa_api", JSON.toJSONString(params), app.getSSOToken(), app));
        new Thread(call).start();
        idleUntil(call::isDone);
        assertEquals("200", JSON.parseObject(call.get()).getString("resultCode"));
        // Success means the helper's result carries code 200 and the application now holds a token
        // other than the stale one.
        assertNotEquals("5f3c0a1b2c3d4e5f60718293a4b5c6d7", app.getSSOToken());
    }
}
