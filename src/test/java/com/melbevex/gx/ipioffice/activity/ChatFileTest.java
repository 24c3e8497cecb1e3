/*
 * Drives the chat screen under Robolectric through file transfers in both directions, with
 * OtherPhone acting as contact 10001 over the IM connection and FileTransactionSender acting on
 * the file channel. The tests compose the static helpers: offer or offerToOnline starts a
 * transfer, accept or send acts on the app's side, upload and chunks push bytes to a receiver, and
 * download pulls them back from the file server to compare byte for byte. file and row read the
 * last row of the list, so each test waits with AppDriver.idleUntil until the expected row is laid
 * out before touching it.
 */
package com.melbevex.gx.ipioffice.activity;

import static com.melbevex.gx.ipioffice.activity.ChatTest.chatFromCard;
import static com.melbevex.gx.ipioffice.activity.ChatTest.last;
import static com.melbevex.gx.ipioffice.activity.ChatTest.back;
import static com.melbevex.gx.ipioffice.activity.ChatTest.more;
import static com.melbevex.gx.ipioffice.activity.ChatTest.next;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melbevex.gx.ipioffice.AppDriver;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.model.FileSendInfo;
import com.melbevex.gx.ipioffice.net.FileTransactionSender;
import com.melbevex.gx.ipioffice.util.XorBase64Codec;
import com.melbevex.txl.protocol.message.contact.FileTransPointer;
import com.melbevex.txl.protocol.message.filetransmission.FileTransmissionReq;
import com.melbevex.txl.protocol.message.filetransmission.SmallVideoReq;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionNoticeReq;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionNoticeResp;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionReq;
import com.melbevex.txl.protocol.message.im.ClientSendReqMediaImReq;
import com.melbevex.txl.protocol.message.im.StatusChangeReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.OtherPhone;
import standin.StandIns;

/** Files in the chat screen, both ways, against the IM and file stand-ins and another contact's phone. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatFileTest {

    /** The other phone's offer (291) of a file to the app's user; gives the source id the IM server gave it. */
    static long offer(OtherPhone other, String name, byte[] bytes) throws Exception {
        // The offer names both members of conversation 10001_10002 and gives a block length equal
        // to the file length, so the file travels as a single block.
        FileTransmissionReq offer = new FileTransmissionReq(291, 5, 0);
        offer.setConversationId("10001_10002");
        offer.setRecipientIds(new String[]{"3_10001", "3_10002"});
        offer.setSenderId(10001);
        offer.setFileName(name);
        offer.setFileLength(bytes.length);
        offer.setBlockLength(bytes.length);
        offer.setSendTime("20261216093000");
        other.sendJson(offer);
        // Blocks until the other phone receives a frame of command 33059, then reads its sourceid;
        // tests later match this id against the row's file record and reuse it for the upload.
        return next(other, 33059).get("sourceid").getAsLong();
    }

    /** The other phone's connection to a file receiver (the file server, or the app's own on the LAN). */
    static FileTransactionSender link(String host, int port) {
        FileTransactionSender link = new FileTransactionSender(host, port);
        // A successful connect needs no action; a failure raises an AssertionError from the
        // listener that names the host and port.
        link.connect(new FileTransactionSender.ConnectListener() {
            @Override
            public void onConnected(FileTransactionSender sender) {
            }

            @Override
            public void onConnectFailed() {
                throw new AssertionError("no receiver at " + host + ":" + port);
            }
        });
        return link;
    }

    /** The other phone sends the bytes up to until as UploadTask does: a 101 notice of one block, then 4 KB chunks (103). */
    static FileTransactionSender upload(String host, int port, long sourceId, byte[] bytes, int until) throws Exception {
        FileTransactionSender link = link(host, port);
        // The notice carries one empty FileTransPointer and one block whose length equals the file
        // length, and it goes out on the link before any chunk.
        FileTransactionNoticeReq notice = new FileTransactionNoticeReq();
        notice.setSourceid(sourceId);
        notice.setFileLength(bytes.length);
        notice.setBlockLength(bytes.length);
        notice.setConversationId("10001_10002");
        notice.setList(List.of(new FileTransPointer()));
        notice.setBlockCount(1);
        link.sendTransactionNotice(notice);
        // Only bytes below until are sent here; the link is returned still open, so a caller can
        // push the rest later with chunks, as the LAN cancel test does from offset 16384.
        chunks(link, sourceId, bytes, 0, until);
        return link;
    }

    /**
     * Sends bytes[from, until) in 4096-byte chunks numbered from 1 by absolute offset, so a
     * resumed run keeps its numbering: from 16384 the first chunk is seq 5, and for a 40000-byte
     * file the last chunk starts at 36864 with 3136 bytes as seq 10. An until off a 4096 boundary
     * gives a short last chunk; from >= until sends nothing.
     */
    static void chunks(FileTransactionSender link, long sourceId, byte[] bytes, int from, int until) throws Exception {
        for (int at = from; at < until; at += 4096) {
            FileTransactionReq chunk = new FileTransactionReq();
            chunk.setSeq(at / 4096 + 1);
            chunk.setSourceid(sourceId);
            chunk.setFiledata(Arrays.copyOfRange(bytes, at, Math.min(at + 4096, until)));
            link.sendTransaction(chunk);
        }
    }

    /** The other phone downloads a file from the file server as the chat screen does (sendDownloadHandshake), from its start. */
    static byte[] download(long sourceId) throws Exception {
        // Opens its own link to the file server and collects every result the link reports into a
        // queue, separate from any link used to upload.
        FileTransactionSender link = link(StandIns.HOST, StandIns.FILE_PORT);
        BlockingQueue<Object> got = new LinkedBlockingQueue<>();
        link.setResultHandler(got::add);
        // Asks with command 32869 for the whole source as one block with one empty pointer, so the
        // data comes from the file's start.
        FileTransactionNoticeResp ask = new FileTransactionNoticeResp(32869);
        ask.setSourceid(sourceId);
        ask.setList(List.of(new FileTransPointer()));
        ask.setBlockCount(1);
        link.sendTransactionNoticeResp(ask);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Appends chunk data until a poll waits 10 s with nothing or a result that is not a
        // FileTransactionReq arrives, so each call spends up to 10 s after the last chunk; no seq
        // is checked, so chunks are taken in arrival order.
        for (Object m; (m = got.poll(10, TimeUnit.SECONDS)) instanceof FileTransactionReq; ) {
            bytes.write(((FileTransactionReq) m).getFiledata());
        }
        link.disconnect();
        return bytes.toByteArray();
    }

    /** The app's user accepts the other phone's offer on the chat row; gives the port the app's receiver listens at. */
    static int accept(ListView list, OtherPhone other) throws Exception {
        // Taps accept on the last laid-out row, then waits for the app's 291 reply to the other
        // phone, which must carry opttype 1.
        row(list).findViewById(R.id.tv_accept).performClick();
        JsonObject accepted = next(other, 291);
        assertEquals(1, accepted.get("opttype").getAsInt());
        String server = accepted.get("serverInfo").getAsString();
        // serverInfo has the form host:port, so the text after the first colon is the port:
        // "h:40123" gives 40123.
        return Integer.parseInt(server.substring(server.indexOf(':') + 1));
    }

    /** The row's file record once the list shows its row. */
    static FileSendInfo file(ListView list) {
        return last(list).getFile();
    }

    static View row(ListView list) {
        // The last child is the last row laid out on screen, not necessarily the last adapter
        // item, which is why callers first wait on getChildCount.
        return list.getChildAt(list.getChildCount() - 1);
    }

    /** The app's user picks a document in SelectFileActivity and sends it to the chat. */
    static void send(AppDriver d, MsgChatActivity chat, String name, byte[] bytes) throws Exception {
        // External storage is marked mounted and the document is written at its root, so the
        // picker's document list can show exactly the one entry the wait below expects.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Files.write(new File(Environment.getExternalStorageDirectory(), name).toPath(), bytes);
        // more(…, 4, …) yields the SelectFileActivity opened from the chat; the document filter is
        // chosen, the single file is clicked and confirmed, and back returns control to the chat
        // screen.
        SelectFileActivity picker = more(d, chat, 4, SelectFileActivity.class);
        AppDriver.tap(picker, R.id.radio_doc);
        ListView files = picker.findViewById(R.id.listview);
        AppDriver.idleUntil(() -> files.getAdapter().getCount() == 1);
        shadowOf(files).performItemClick(0);
        AppDriver.tap(picker, R.id.btn_confirm);
        back(d, picker, chat);
    }

    /**
     * A 600000-byte random file from seed 9 goes up through the file server; the loop below cuts
     * its connection right after the first 4096-byte chunk, then the row's resend button completes
     * it and a download compares every byte.
     */
    @Test
    public void anUploadCutOffIsResentFromTheRowGoesOnWhereItStoppedAndArrivesByteForByte() throws Exception {
        try (AppDriver d = new AppDriver()) {
            OtherPhone other = OtherPhone.connect(d.standIns, 1001, 10001);
            MsgChatActivity chat = chatFromCard(d, d.logIn(AppDriver.ONE, "abc123", 0), 0);
            byte[] bytes = new byte[600000];
            new Random(9).nextBytes(bytes);
            send(d, chat, "plan.txt", bytes);

            // the upload reports each chunk to the main looper's queue: held there after its first, its connection breaks;
            // the queue is held from the looper's pass that binds the file's source id on, so no later chunk gets through
            ListView list = chat.findViewById(R.id.chat_list);
            long sourceId = 0;
            // Up to 1200 tries, 25 ms apart. While holding the queue's monitor, the test idles the
            // looper on its own thread (re-entering the monitor) until the record has a source id,
            // then waits up to 400 × 25 ms for position to leave 0 before closing the transfer.
            for (int tries = 0; tries < 1200 && sourceId == 0; tries++) {
                synchronized (getMainLooper().getQueue()) {
                    shadowOf(getMainLooper()).idle();
                    sourceId = file(list).sourceId;
                    for (int i = 0; sourceId != 0 && i < 400 && file(list).position == 0; i++) {
                        Thread.sleep(25);
                    }
                    if (sourceId != 0) {
                        // Closing while the queue is still held keeps any later chunk's report
                        // from reaching the main thread, which is what leaves position at exactly
                        // 4096.
                        MsgChatActivity.closeFileManager(sourceId);
                    }
                }
                // Releasing the monitor between tries lets other threads post to the main queue
                // again.
                Thread.sleep(25);
            }
            // Once the break is handled, the row shows its continue layout; uploadState 2 with
            // position 4096 records a failure after one chunk, and the row's status text must
            // equal the app's failure string.
            AppDriver.idleUntil(() -> row(list).findViewById(R.id.layout_continue).getVisibility() == View.VISIBLE);
            assertEquals(2, file(list).uploadState);
            assertEquals(4096, file(list).position);
            assertEquals("传输失败", ((TextView) row(list).findViewById(R.id.tv_file_status)).getText().toString());

            // resent from the row, it goes on from there; once through, its card goes to the other side
            row(list).findViewById(R.id.tv_continue_upload_or_download).performClick();
            // gotBinary fills when the card reaches the other phone, which marks the end of the
            // upload; uploadState must then be 3, and the file server must return all 600000 bytes
            // under the same source id.
            AppDriver.idleUntil(() -> !other.gotBinary.isEmpty());
            assertEquals(3, file(list).uploadState);
            assertArrayEquals(bytes, download(sourceId));
        }
    }

    /** The other phone sets its status (266): told to the app as 260 when it is online, else as 267 when it connects. */
    static void setOnline(OtherPhone other) throws Exception {
        // Sets status 1 for contact 10001, then waits until the other phone receives command 33034
        // before returning.
        StatusChangeReq online = new StatusChangeReq(266);
        online.setContactId(10001);
        online.setStatus(1);
        other.sendJson(online);
        next(other, 33034);
    }

    /** The app's user picks a file for the other phone, which has set its status: it is offered (291). */
    static JsonObject offerToOnline(AppDriver d, OtherPhone other, MsgChatActivity chat, byte[] bytes) throws Exception {
        // The pick is made only after the app's status map holds contact 10001; the next 291 the
        // other phone gets must name plan.txt.
        AppDriver.idleUntil(() -> d.app.getStatusMap().containsKey(10001L));
        send(d, chat, "plan.txt", bytes);
        JsonObject offered = next(other, 291);
        assertEquals("plan.txt", offered.get("fileName").getAsString());
        return offered;
    }

    /**
     * A 5000-byte zero file is offered, and the other phone echoes the offer back with opttype 2.
     * The row must reach uploadState 4, show the refusal text, hide its cancel button, and no card
     * may reach the other phone.
     */
    @Test
    public void aFileOfferedToAnOnlineContactIsRefusedAndStopsOnBothSides() throws Exception {
        try (AppDriver d = new AppDriver()) {
            OtherPhone other = OtherPhone.connect(d.standIns, 1001, 10001);
            setOnline(other); // before the app's login: told to it as 267
            MsgChatActivity chat = chatFromCard(d, d.logIn(AppDriver.ONE, "abc123", 0), 0);
            // Parsing the offer JSON back into a FileTransmissionReq keeps its source id and other
            // fields in the reply, so only opttype changes.
            FileTransmissionReq refused = new Gson().fromJson(offerToOnline(d, other, chat, new byte[5000]), FileTransmissionReq.class);
            refused.setOpttype(2);
            other.sendJson(refused);
            ListView list = chat.findViewById(R.id.chat_list);
            AppDriver.idleUntil(() -> file(list).uploadState == 4);
            assertEquals("对方已拒绝", ((TextView) row(list).findViewById(R.id.tv_file_status)).getText().toString());
            assertEquals(View.GONE, row(list).findViewById(R.id.tv_upload_cancel).getVisibility());
            assertTrue(other.gotBinary.isEmpty());
        }
    }

    /**
     * Here the status is set after login. The row's cancel is tapped before any answer, so the
     * other phone must get a 291 with opttype 3 for the same source id while the row goes to
     * uploadState 5.
     */
    @Test
    public void anOfferCancelledOnTheRowBeforeItIsAnsweredStopsOnBothSides() throws Exception {
        try (AppDriver d = new AppDriver()) {
            OtherPhone other = OtherPhone.connect(d.standIns, 1001, 10001);
            MsgChatActivity chat = chatFromCard(d, d.logIn(AppDriver.ONE, "abc123", 0), 0);
            setOnline(other);
            long sourceId = offerToOnline(d, other, chat, new byte[5000]).get("sourceid").getAsLong();
            ListView list = chat.findViewById(R.id.chat_list);
            // Waits until the row holds this source id and exactly one row is laid out, so row()
            // is the offered file's row.
            AppDriver.idleUntil(() -> file(list).sourceId == sourceId && list.getChildCount() == 1);
            row(list).findViewById(R.id.tv_upload_cancel).performClick();
            JsonObject cancelled = next(other, 291);
            assertEquals(3, cancelled.get("opttype").getAsInt());
            assertEquals(sourceId, cancelled.get("sourceid").getAsLong());
            assertEquals(5, file(list).uploadState);
            assertEquals("已取消", ((TextView) row(list).findViewById(R.id.tv_file_status)).getText().toString());
        }
    }

    /**
     * 300000 random bytes from seed 4. The acceptance points the app at the file server as the
     * receiver, so a download from there afterwards shows exactly what the app sent directly.
     */
    @Test
    public void aFileOfferedToAnOnlineContactIsAcceptedAndGoesStraightToItsReceiverByteForByte() throws Exception {
        try (AppDriver d = new AppDriver()) {
            OtherPhone other = OtherPhone.connect(d.standIns, 1001, 10001);
            MsgChatActivity chat = chatFromCard(d, d.logIn(AppDriver.ONE, "abc123", 0), 0);
            setOnline(other);
            byte[] bytes = new byte[300000];
            new Random(4).nextBytes(bytes);
            FileTransmissionReq accepted = new Gson().fromJson(offerToOnline(d, other, chat, bytes), FileTransmissionReq.class);
            // the other phone accepts, naming its receiver: one that takes the frames the app's own takes (the file stand-in)
            accepted.setOpttype(1);
            accepted.setServerInfo(StandIns.HOST + ":" + StandIns.FILE_PORT);
            // One empty pointer, matching the single block of the offer.
            accepted.setFileTransPointers(List.of(new FileTransPointer()));
            other.sendJson(accepted);
            ListView list = chat.findViewById(R.id.chat_list);
            // uploadState 3 marks the end of the send.
            AppDriver.idleUntil(() -> file(list).uploadState == 3);
            assertEquals(3, file(list).uploadState);
            assertArrayEquals(bytes, download(accepted.getSourceid()));
            assertTrue(other.got.stream().noneMatch(frame -> frame.contains("\"cmd\":292"))); // not by way of the file server
        }
    }

    /**
     * 40000 zero bytes are offered over the LAN. After acceptance only the first 16384 reach the
     * app's receiver; the row is then cancelled, and the rest, pushed afterwards, must be ignored.
     */
    @Test
    public void aLanTransferCancelledOnTheRowStopsOnBothSides() throws Exception {
        try (AppDriver d = new AppDriver()) {
            OtherPhone other = OtherPhone.connect(d.standIns, 1001, 10001);
            MsgChatActivity chat = chatFromCard(d, d.logIn(AppDriver.ONE, "abc123", 0), 0);
            byte[] bytes = new byte[40000];
            long sourceId = offer(other, "notes.doc", bytes);
            // Registers block counts for the app's files directory (100000 total, 50000 free and
            // available) before the row is accepted.
            ShadowStatFs.registerStats(d.app.getFilesDir(), 100000, 50000, 50000);
            ListView list = chat.findViewById(R.id.chat_list);
            AppDriver.idleUntil(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
            // accept returns the app's receiver port; upload sends the notice and chunks seq 1 to
            // 4, keeping the link open for the later chunks.
            FileTransactionSender link = upload(StandIns.HOST, accept(list, other), sourceId, bytes, 16384);
            // the row shows how far it is; cancelled there, the other side is told (291, cancel)
            ProgressBar progress = row(list).findViewById(R.id.progressbar);
            // 16384 of 40000 is 40.96 %, which the progress bar shows as 40, so the wait covers
            // both the record and the bar.
            AppDriver.idleUntil(() -> file(list).position == 16384 && progress.getProgress() == 40);
            assertEquals(40, progress.getProgress());
            row(list).findViewById(R.id.tv_upload_cancel).performClick();
            assertEquals(3, next(other, 291).get("opttype").getAsInt());
            assertEquals("已取消", ((TextView) row(list).findViewById(R.id.tv_file_status)).getText().toString());

            // what the other side had sent on before it was told is no longer taken
            chunks(link, sourceId, bytes, 16384, bytes.length);
            // One second of looper time gives any handling of the late chunks, seq 5 to 10, the
            // chance to reach the record; position must still be 16384 and downState 5.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals(16384, file(list).position);
            assertEquals(5, file(list).downState);
        }
    }

    @Test
    public void aFileSentThroughTheFileServerIsDownloadedOnTheRowByteForByte() throws Exception {
        // 300000 random bytes from seed 5 go to the file server first, then a card of type 10
        // tells the app about them; the row's offline download must reach downState 3 and write
        // the same bytes to the record's filePath.
        try (AppDriver d = new AppDriver()) {
            OtherPhone other = OtherPhone.connect(d.standIns, 1001, 10001);
            MsgChatActivity chat = chatFromCard(d, d.logIn(AppDriver.ONE, "abc123", 0), 0);
            byte[] bytes = new byte[300000];
            new Random(5).nextBytes(bytes);
            // the other phone's offline file: a source id (293), the bytes up to the file server, then its card (311, type 10)
            other.sendJson(new SmallVideoReq(293, 6, 0));
            // The source id arrives on the frame of command 33061 and is used for both the upload
            // and the card.
            long sourceId = next(other, 33061).get("sourceid").getAsLong();
            upload(StandIns.HOST, StandIns.FILE_PORT, sourceId, bytes, bytes.length);
            // The SmallVideoReq acts as the card's file description; its JSON is GBK-encoded into
            // the card's content.
            SmallVideoReq offline = new SmallVideoReq(0, 0, 0);
            offline.setFileName("budget.xls");
            offline.setFileLength(bytes.length);
            offline.setSourceid(sourceId);
            offline.setBlockLength(bytes.length);
            offline.setSendTime("20261216093000");
            ClientSendReqMediaImReq card = new ClientSendReqMediaImReq(311);
            card.setSeq(7);
            card.setConversationId("10001_10002");
            card.setRecipientIds(new String[]{"3_10001", "3_10002"});
            card.setType((byte) 10);
            card.setContent(new Gson().toJson(offline).getBytes("GBK"));
            card.setMsgId("10001_7_10");
            // The card body goes to the app as raw bytes run through XorBase64Codec.xorWithKey,
            // rather than through sendJson.
            other.send(XorBase64Codec.xorWithKey(card.writeBody()));

            ShadowStatFs.registerStats(d.app.getFilesDir(), 100000, 50000, 50000);
            ListView list = chat.findViewById(R.id.chat_list);
            // Waits for one adapter item and one laid-out row before tapping the download button.
            AppDriver.idleUntil(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
            row(list).findViewById(R.id.tv_offline_down).performClick();
            AppDriver.idleUntil(() -> file(list).downState == 3);
            assertArrayEquals(bytes, Files.readAllBytes(new File(file(list).filePath).toPath()));
        }
    }

    @Test
    public void aFileOfferedOverTheLanIsAcceptedArrivesByteForByteAndOpens() throws Exception {
        // 20000 random bytes from seed 3 are offered over the LAN. After acceptance the other
        // phone uploads them to the app's own receiver port; the row must reach downState 3, and
        // the saved file must match.
        try (AppDriver d = new AppDriver()) {
            OtherPhone other = OtherPhone.connect(d.standIns, 1001, 10001);
            MsgChatActivity chat = chatFromCard(d, d.logIn(AppDriver.ONE, "abc123", 0), 0);
            byte[] bytes = new byte[20000];
            new Random(3).nextBytes(bytes);
            long sourceId = offer(other, "report.pdf", bytes);
            ShadowStatFs.registerStats(d.app.getFilesDir(), 100000, 50000, 50000); // the phone's free space

            ListView list = chat.findViewById(R.id.chat_list);
            AppDriver.idleUntil(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
            // The row must carry the source id from the offer.
            assertEquals(sourceId, file(list).sourceId);
            // the app's answer names where its own receiver listens (on the Wi-Fi address)
            upload(StandIns.HOST, accept(list, other), sourceId, bytes, bytes.length);
            AppDriver.idleUntil(() -> file(list).downState == 3);
            assertArrayEquals(bytes, Files.readAllBytes(new File(file(list).filePath).toPath()));

            // tapped, the row opens the file it holds
            row(list).findViewById(R.id.layout_main_content).performClick();
            // The tap must start an ACTION_VIEW intent whose data is the file URI of the saved
            // path.
            Intent open = shadowOf(d.app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(Uri.fromFile(new File(file(list).filePath)), open.getData());
        }
    }
}
