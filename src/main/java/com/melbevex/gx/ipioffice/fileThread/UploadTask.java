/*
 * Sends a local file to a peer in blocks and reports progress to a chat screen. The pointers list
 * names each block still to send and the absolute offset reached in it. run first totals the bytes
 * already sent, then scheduleBlocks queues a batch of block uploads followed by a finisher; the
 * finisher schedules the next batch until every pointer is used, then reports the final status and
 * closes the file. Each block upload reads its region through a read-only mapping and sends
 * 4096-byte chunks, each waiting up to 30 seconds for an acknowledgement. Any failure calls abort,
 * which marks the upload failed and notifies the handler.
 */
package com.melbevex.gx.ipioffice.fileThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melbevex.gx.ipioffice.activity.MsgChatActivity;
import com.melbevex.gx.ipioffice.dao.DownloadRecordStore;
import com.melbevex.gx.ipioffice.fileThread.async.AsyncTask2;
import com.melbevex.gx.ipioffice.fileThread.async.AsyncUtil;
import com.melbevex.gx.ipioffice.model.FileSendInfo;
import com.melbevex.gx.ipioffice.net.FileTransactionSender;
import com.melbevex.gx.ipioffice.util.SequenceGenerator;
import com.melbevex.txl.protocol.message.contact.FileTransPointer;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionReq;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionResp;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UploadTask implements Runnable {
    /**
     * Shared across all uploads: each outgoing request is stored under its seq as text just before
     * sending, so a reply carrying that seq can be matched to it.
     */
    public static ConcurrentHashMap<String, FileTransactionReq> pendingRequests = new ConcurrentHashMap();
    public Map<Long, UploadTask> tasks;
    public final String tag = UploadTask.class.getName();
    private FileChannel channel = null;
    public FileTransactionSender connection;
    private FileSendInfo sendInfo;
    private DownloadRecordStore dbHelper;
    private long sourceId;
    private Handler handler;
    /**
     * Bytes per block; with type 1 it equals the file length.
     */
    private long blockSize = 0L;
    private AsyncUtil.AsyncQueue asyncQueue;

    private int blockCount = 0;

    long uploadedBytes = 0l;


    private MsgChatActivity chatActivity;
    private volatile boolean cancelled = false;
    private RandomAccessFile file = null;
    /**
     * One entry per block still to send, giving its block id and the absolute file offset already
     * reached in it.
     */
    private ArrayList<FileTransPointer> pointers = new ArrayList();
    /**
     * Index of the next pointer to schedule; each scheduleBlocks call advances it by one batch.
     */
    private int nextIndex = 0;
    /**
     * Set only by abort; the finisher returns it, and that value picks the status passed to
     * setTransferStatus.
     */
    private boolean finished = false;

    /**
     * blockCount is the file length divided by blockSize, rounded up: 2500 bytes in 1000-byte
     * blocks give 3, and 3000 bytes give 3. A blockSize of 0 throws and falls back to 1 block.
     * type 1 sends the whole file as a single block. pointers must be an ArrayList, since it is
     * cast to one.
     */
    public UploadTask(FileSendInfo fileSendInfo, List<FileTransPointer> pointers, MsgChatActivity chatActivity, Handler handler, FileTransactionSender connection, Map<Long, UploadTask> tasks, int type, long blockSize) {
        this.sendInfo = fileSendInfo;
        this.sourceId = fileSendInfo.sourceId;
        this.pointers = ((ArrayList) pointers);
        this.blockSize = blockSize;
        try {
            if (fileSendInfo.fileLength % blockSize == 0L) {
                this.blockCount = ((int) (fileSendInfo.fileLength / blockSize));
            } else {
                this.blockCount = ((int) (fileSendInfo.fileLength / blockSize) + 1);
            }
        } catch (Exception localException) {
            this.blockCount = 1;
        }
        if (type == 1) {
            this.blockCount = 1;
            this.blockSize = fileSendInfo.fileLength;
        }
        this.chatActivity = chatActivity;
        this.dbHelper = new DownloadRecordStore(chatActivity);
        this.handler = handler;
        this.connection = connection;
        this.tasks = tasks;
        File localFile = new File(fileSendInfo.filePath);
        try {
            this.file = new RandomAccessFile(localFile, "r");
            this.channel = this.file.getChannel();
        } catch (FileNotFoundException localFileNotFoundException) {
            // A file that cannot be opened marks the upload failed at once, and the channel stays
            // null.
            abort();
        }
    }

    /**
     * Synchronized so callers update sendInfo.position one at a time. Returns the percent sent,
     * e.g. 1500 of 3000 gives 50; a zero file length throws inside and gives 0.
     */
    private synchronized int advancePosition(int bytes) {
        sendInfo.position += bytes;
        int progress = 0;
        try {
            progress = (int) (sendInfo.position * 100L / sendInfo.fileLength);
        } catch (Exception ex) {
        }
        return progress;
    }

    /**
     * Builds the task that sends one block starting at startPos, an offset inside that block.
     */
    private AsyncTask2<Boolean> createBlockUpload(final int blockId, final long startPos) {
        return new AsyncTask2<Boolean>() {
            protected Boolean doInBackground() {
                boolean bool = true;
                MappedByteBuffer out = null;
                try {
                    UploadTask.this.sendInfo.uploadState = 1;
                    UploadTask.this.dbHelper.updateUploadState((short) 1, UploadTask.this.sourceId);
                    byte[] buff = new byte[4096];
                    // endPos is the block's length: the full blockSize, except for the last of
                    // several blocks, which gets the remainder, e.g. 2500 - 1000 × 2 = 500 for
                    // block 2.
                    long endPos = UploadTask.this.blockSize;
                    if ((UploadTask.this.blockCount > 1) && (blockId == UploadTask.this.blockCount - 1)) {
                        endPos = UploadTask.this.sendInfo.fileLength - UploadTask.this.blockSize * blockId;
                    }
                    out = UploadTask.this.channel.map(FileChannel.MapMode.READ_ONLY, blockId * UploadTask.this.blockSize, endPos);
                    out.position((int) startPos);
                    // Send the block in 4 KB chunks, each waiting for its acknowledgement
                    for (long pos = startPos; (pos < endPos) && (!UploadTask.this.cancelled); pos += 4096L) {
                        // The final chunk may be shorter: with endPos 10000 and pos 8192, a buffer
                        // of 1808 bytes is read.
                        if (endPos - pos < 4096L) {
                            buff = new byte[(int) (endPos - pos)];
                        }
                        out.get(buff);
                        FileTransactionReq req = new FileTransactionReq(103);
                        req.setSourceid(UploadTask.this.sourceId);
                        req.setBlockId(blockId);
                        req.setSeq(SequenceGenerator.getInstance().nextId());
                        // A copy, because buff is refilled for the next chunk while the request
                        // keeps its data.
                        req.setFiledata(buff.clone());
                        UploadTask.pendingRequests.put("" + req.getSeq(), req);
                        UploadTask.this.connection.sendTransaction(req);
                        try {
                            // Blocks until a reply arrives or 30000 ms pass; an interruption fails
                            // the upload unless it was cancelled.
                            req.waitForResponse(30000L);
                        } catch (InterruptedException localInterruptedException1) {
                            if (!UploadTask.this.cancelled) {
                                UploadTask.this.abort();
                            }
                            bool = true;
                            return bool;
                        }
                        FileTransactionResp resp = (FileTransactionResp) req.getResponse();
                        // No reply within the wait, or a non-zero result, fails the upload.
                        if (resp == null) {
                            if (!UploadTask.this.cancelled) {
                                UploadTask.this.abort();
                            }
                            return Boolean.valueOf(true);
                        }
                        if (resp.getResult() != 0) {
                            if (!UploadTask.this.cancelled) {
                                UploadTask.this.abort();
                            }
                            return Boolean.valueOf(true);
                        }
                        if (!UploadTask.this.cancelled) {
                            Message msg = UploadTask.this.handler.obtainMessage();
                            Bundle msgBundle = new Bundle();
                            msgBundle.putLong("sourceId", UploadTask.this.sourceId);
                            // Capped at 99 so chunk progress never reads 100; the final state
                            // comes through setTransferStatus.
                            int progress = UploadTask.this.advancePosition(buff.length);
                            if (progress >= 100)
                                progress = 99;
                            msgBundle.putInt("progress", progress);
                            msgBundle.putBoolean("isComming", false);
                            msg.what = 5;
                            msg.setData(msgBundle);
                            UploadTask.this.handler.sendMessage(msg);
                        }
                    }
                } catch (Exception ex) {
                    Log.e("", ex.toString());
                    if (!UploadTask.this.cancelled) {
                        UploadTask.this.abort();
                    }
                    return Boolean.valueOf(true);
                } finally {
                    // Saves the total on every exit so a later attempt can resume; clear only
                    // resets the buffer's position and limit.
                    UploadTask.this.dbHelper.updatePosition(UploadTask.this.sendInfo.position, UploadTask.this.sourceId);
                    if (out != null) {
                        out.clear();
                    }

                }


                return bool;
            }


            protected void onCancelled() {
            }

            protected void onPostExecute(Boolean success) {
            }
        };
    }

    private void closeQuietly(Closeable... closeables) {
        if (closeables != null) {
            for (Closeable c : closeables) {
                if (c != null) {
                    try {
                        c.close();
                    } catch (IOException localIOException) {
                    }
                }
            }
        }
    }

    private void scheduleBlocks() {
        AsyncTask2<Boolean> finisher = new AsyncTask2<Boolean>() {
            // Its result is the finished flag, which abort sets.
            protected Boolean doInBackground() {
                return Boolean.valueOf(UploadTask.this.finished);
            }

            protected void onPostExecute(final Boolean success) {
                // If more pointers remain, the next batch starts; otherwise, after 1000 ms, the
                // status is reported unless cancelled and the file is closed.
                if (UploadTask.this.nextIndex < UploadTask.this.pointers.size()) {
                    UploadTask.this.scheduleBlocks();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (!UploadTask.this.cancelled)
                                if (success.booleanValue()) {
                                    UploadTask.this.tasks.remove(Long.valueOf(UploadTask.this.sourceId));
                                    UploadTask.this.chatActivity.setTransferStatus(UploadTask.this.sourceId, 1);
                                } else {
                                    UploadTask.this.chatActivity.setTransferStatus(UploadTask.this.sourceId, 0);
                                }

                            UploadTask.this.closeQuietly(new Closeable[]{UploadTask.this.file, UploadTask.this.channel});
                        }
                    }, 1000L);
                }
            }
        };
        // The batch size is TransferPrefs.defaultBlockSize, or what remains when fewer are left.
        // With 10 pointers and a default of 4, nextIndex 6 gives 10 - 7 = 3 < 4, so count is 4,
        // the remaining entries; nextIndex 8 gives count 2.
        int count = TransferPrefs.defaultBlockSize;
        if (this.pointers.size() - (this.nextIndex + 1) < TransferPrefs.defaultBlockSize) {
            count = this.pointers.size() - this.nextIndex;
        }
        this.asyncQueue = AsyncUtil.newQueue();
        for (int i = 0; i < count; i++) {
            try {
                if (this.pointers.get(this.nextIndex) != null) {
                    // Offset inside the block: a pointer at 2300 in block 2 with blockSize 1000
                    // gives 300.
                    long fileStartPos = this.pointers.get(this.nextIndex).getDownLoadPointer() - this.pointers.get(this.nextIndex).getBlockId() * this.blockSize;
                    AsyncTask2<Boolean> sendTask = createBlockUpload(this.pointers.get(this.nextIndex).getBlockId(), fileStartPos);
                    this.asyncQueue.submit(sendTask);
                }
            } catch (Exception localException) {
            }
            // Advances even for a null pointer or a failed submit, so that entry is skipped, not
            // retried.
            this.nextIndex += 1;
        }
        // The finisher runs on the same queue as this batch, and its onPostExecute drives the next
        // call.
        this.asyncQueue.execute(finisher);
    }

    /**
     * Acts only while fewer than fileLength bytes are counted as sent. It sets finished, sends
     * message what 8 with arg1 1 and the sourceId, closes the file manager for this sourceId and
     * stores upload state 2.
     */
    public void abort() {
        if (this.sendInfo.position < this.sendInfo.fileLength) {
            this.finished = true;
            Message msg = Message.obtain(this.handler, 8, Long.valueOf(this.sourceId));
            msg.arg1 = 1;
            this.handler.sendMessage(msg);
            MsgChatActivity.closeFileManager(this.sourceId);
            this.dbHelper.updateUploadState((short) 2, this.sourceId);
            this.sendInfo.uploadState = 2;
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * cancelled is volatile and each block loop checks it before every chunk, so a running block
     * stops at its next chunk.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void run() {
        // Bytes already sent: partial progress of the pending blocks plus all completed blocks
        boolean lastEmpty = false;
        for (int i = 0; i < this.pointers.size(); i++) {
            uploadedBytes += this.pointers.get(i).getDownLoadPointer() - (this.pointers.get(i)).getBlockId() * this.blockSize;
            if ((this.pointers.get(i)).getBlockId() == this.blockCount - 1)
                lastEmpty = true;
        }
        // Blocks missing from pointers count as fully sent. When the last block is among the
        // pointers, every missing block is full-sized; otherwise one missing block is the last
        // block, counted at its shorter length. Example: fileLength 2500, blockSize 1000 and a
        // single pointer at 1300 in block 1 give 300 + 1000 + 500 = 1800.
        int needUploadCount = this.blockCount - this.pointers.size();
        if (lastEmpty) {
            uploadedBytes += needUploadCount * this.blockSize;
        } else {
            uploadedBytes += (needUploadCount - 1) * this.blockSize + (this.sendInfo.fileLength - (this.blockCount - 1) * this.blockSize);
        }


        // Progress for new chunks continues from this total.
        sendInfo.position = uploadedBytes;
        scheduleBlocks();
    }
}
