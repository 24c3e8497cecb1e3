/*
 * Runs a LAN file transfer inside one process. FileServer listens on its own thread, and a
 * LANDownload registered in LanFileSocketHandler.landDownloads under the source id waits for the
 * file. A FileTransactionSender then connects, sends an upload notice listing each block's start,
 * takes the receiver's reply from a queue and hands it to an UploadTask thread. The test idles the
 * main looper until the download leaves the map and the sender's position reaches the file length,
 * then compares the bytes. A second test checks that readPacket throws EOFException when a
 * packet's body is shorter than its declared length.
 */
package com.melbevex.gx.ipioffice.fileThread;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.melbevex.gx.ipioffice.activity.MsgChatActivity;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.model.FileSendInfo;
import com.melbevex.gx.ipioffice.model.LANDownload;
import com.melbevex.gx.ipioffice.net.FileTransactionSender;
import com.melbevex.gx.ipioffice.sync.StandInSyncTest;
import com.melbevex.gx.ipioffice.util.FileUtils;
import com.melbevex.gx.ipioffice.util.StorageUtil;
import com.melbevex.txl.protocol.message.contact.FileTransPointer;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionNoticeReq;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionNoticeResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A chat file sent over the LAN: UploadTask on the sender, the app's own receiver (FileServer, port 21025) on the other phone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInSyncTest.App.class)
public class LanTransferTest {

    @Test
    public void fileSentByUploadTaskToTheLanReceiverArrivesByteForByte() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // The code under test reads MainApplication.instance, so it is set before anything runs.
        MainApplication.instance = app;
        // The receiver writes into the received-files directory, which must exist first.
        FileUtils.ensureDirExists(StorageUtil.getReceivedPath(app));
        File source = new File(app.getFilesDir(), "plan.bin");
        // The file is 1 MiB plus 5000 bytes, filled from a seeded Random so every run sends the
        // same data. The receiver's reply below asks for 2 blocks.
        byte[] bytes = new byte[1024 * 1024 + 5000];
        new Random(7).nextBytes(bytes);
        Files.write(source.toPath(), bytes);
        long blockSize = TransferPrefs.computeBlockSize(bytes.length);

        // the receiver (MsgChatActivity.startDownload): its own file server, and what the download is
        FileSendInfo incoming = new FileSendInfo();
        incoming.sourceId = 9101;
        incoming.fileLength = bytes.length;
        incoming.fileName = "plan.bin";
        // Messages posted to this handler run only when the test idles the main looper.
        Handler receiverScreen = new Handler(Looper.getMainLooper());
        FileServer server = FileServer.getInstance();
        // listen blocks, so it runs on its own thread.
        new Thread(server::listen).start();
        // The download is registered under the source id that the incoming connection will name.
        // The loop below waits for it to be removed.
        LanFileSocketHandler.landDownloads.put(incoming.sourceId, new LANDownload(app, incoming, receiverScreen));

        // the sender (sendFile with the offer's serverInfo, then the upload notice of buildFileNotice)
        FileSendInfo outgoing = new FileSendInfo();
        outgoing.sourceId = incoming.sourceId;
        outgoing.fileLength = bytes.length;
        outgoing.fileName = "plan.bin";
        outgoing.filePath = source.getPath();
        // Replies from the sender's result handler are queued so the test thread can wait on them.
        BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        FileTransactionSender sender = new FileTransactionSender("127.0.0.1", 21025);
        sender.setResultHandler(answers::add);
        boolean[] connected = {false};
        // connected[0] is checked right after connect, so the test relies on the callback running
        // before connect returns.
        sender.connect(new FileTransactionSender.ConnectListener() {
            @Override
            public void onConnected(FileTransactionSender s) {
                connected[0] = true;
            }

            @Override
            public void onConnectFailed() {
            }
        });
        assertTrue(connected[0]);
        FileTransactionNoticeReq notice = new FileTransactionNoticeReq();
        notice.setCmd(101);
        notice.setSourceid(outgoing.sourceId);
        notice.setFileLength(outgoing.fileLength);
        notice.setFileName(outgoing.fileName);
        notice.setSendTime("20240301093000");
        notice.setBlockLength(blockSize);
        notice.setConversationId("10001_10002");
        List<FileTransPointer> pointers = new ArrayList<>();
        // Block i starts at i times blockSize, and the loop stops once a start reaches the length.
        // With a block size B that leaves starts 0, B, 2B and so on, with the last block short.
        for (int i = 0; i * blockSize < bytes.length; i++) {
            FileTransPointer pointer = new FileTransPointer();
            pointer.setBlockId(i);
            pointer.setDownLoadPointer(i * blockSize);
            pointers.add(pointer);
        }
        notice.setList(pointers);
        notice.setBlockCount(pointers.size());
        sender.sendTransactionNotice(notice);

        // the chat screen's answer to 32869 (MsgChatActivity.onResult): an UploadTask over the same connection
        FileTransactionNoticeResp start = (FileTransactionNoticeResp) answers.poll(5, TimeUnit.SECONDS);
        assertEquals(32869, start.getCmd());
        assertEquals(2, start.getBlockCount());
        // The activity is only constructed, not created; UploadTask takes it as the chat screen.
        MsgChatActivity chat = Robolectric.buildActivity(MsgChatActivity.class).get();
        Map<Long, UploadTask> uploads = new HashMap<>();
        new Thread(new UploadTask(outgoing, start.getList(), chat, new Handler(Looper.getMainLooper()), sender,
                uploads, start.getBlockCount(), blockSize)).start();

        // the sender counts its last chunk only once the receiver's answer to it is in, maybe after the receiver is done
        for (int i = 0; i < 400 && (LanFileSocketHandler.landDownloads.containsKey(incoming.sourceId)
                || outgoing.position < bytes.length); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertFalse(LanFileSocketHandler.landDownloads.containsKey(incoming.sourceId));
        // 3 is the download state the test expects once the file is complete.
        assertEquals(3, incoming.downState);
        assertEquals(bytes.length, outgoing.position);
        // The receiver sets incoming.filePath to where it wrote the file.
        assertArrayEquals(bytes, Files.readAllBytes(new File(incoming.filePath).toPath()));
        sender.disconnect();
    }

    @Test
    public void aPacketThatEndsBeforeItsDeclaredLengthIsAnEndOfStream() throws Exception {
        byte[] cut = new byte[16];
        cut[0] = 0x7f; cut[1] = -1; cut[2] = -1; cut[3] = -1; // declares 2 GB, sends 16 bytes
        try {
            // readPacket must end with EOFException once the stream runs out; fail() catches any
            // normal return.
            LanFileSocketHandler.readPacket(new ByteArrayInputStream(cut));
            fail();
        } catch (EOFException expected) {
        }
    }
}
