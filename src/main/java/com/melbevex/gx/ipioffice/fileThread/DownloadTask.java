/*
 * Receives one file from a LAN peer and writes it to local storage. UploadDispatcher feeds each
 * incoming FileTransactionReq to onBlock, which queues it and acknowledges it at once; run drains
 * that queue, writes each request's data into the memory-mapped region of its block and posts
 * progress to the handler. Construction maps every block of the target file, restores per-block
 * write positions when a saved file name shows an earlier attempt, and starts a watchdog timer.
 * run stops on completion, on cancellation or when the watchdog has been stopped, then saves
 * positions for resuming, closes the file and removes the task from the shared maps.
 */
package com.melbevex.gx.ipioffice.fileThread;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.activity.MsgChatActivity;
import com.melbevex.gx.ipioffice.dao.DownloadRecordStore;
import com.melbevex.gx.ipioffice.fileThread.async.AsyncUtil;
import com.melbevex.gx.ipioffice.model.FileSendInfo;
import com.melbevex.gx.ipioffice.model.LANDownload;
import com.melbevex.gx.ipioffice.net.MessageQueue;
import com.melbevex.gx.ipioffice.util.FileUtils;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionReq;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionResp;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class DownloadTask implements Runnable {
    public final String tag = DownloadTask.class.getName();

    private FileChannel channel;

    private RandomAccessFile file = null;

    private DownloadRecordStore dbHelper;
    private FileSendInfo sendInfo;
    public boolean cancelled = false;
    private File saveFile;
    /**
     * True when the database already held a file name for this sourceId, meaning an earlier
     * attempt exists and saved block positions are restored.
     */
    private boolean resumed = false;
    /**
     * Mapped region per block, keyed by the block index as a string; each buffer's position is
     * where the next chunk of that block is written.
     */
    Map<String, MappedByteBuffer> blockBuffers = new HashMap<String, MappedByteBuffer>();
    private LanFileSocketHandler manager;
    private Handler handler;
    private MessageQueue blockQueue;
    private Context context;
    Timer watchdog;
    /**
     * Time of the last onBlock call; the watchdog compares the clock against it.
     */
    private long lastActivity;
    /**
     * Write position per block after its latest chunk, saved to TransferPrefs when run ends.
     */
    private Map<String, Integer> blockPositions = new HashMap<String, Integer>();
    private long sourceId;
    /**
     * Same map object as MsgChatActivity.downloadThreads.
     */
    private Map<Long, DownloadTask> downloads;
    String savePath;

    /**
     * Expects LanFileSocketHandler.landDownloads to hold a LANDownload for sourceId already, since
     * context, handler and FileSendInfo are read from it before init runs.
     */
    public DownloadTask(LanFileSocketHandler manager, long sourceId) {

        this.manager = manager;
        blockQueue = new MessageQueue();
        this.sourceId = sourceId;
        LANDownload download = LanFileSocketHandler.landDownloads.get(sourceId);
        this.downloads = MsgChatActivity.downloadThreads;
        this.context = download.getmContext();
        this.handler = download.getHandler();
        this.sendInfo = download.getFileSendInfo();
        this.dbHelper = new DownloadRecordStore(context);
        init();
    }

    /**
     * Marks the download failed (state 2) in the database and in sendInfo, and posts message what
     * 6 with arg1 2, the sourceId and the current position. Stopping the watchdog also ends run's
     * loop, which only continues while the watchdog is set.
     */
    private void onFailure(String tip) {
        MsgChatActivity.downloadThreads.remove(this.sourceId);
        showToast(tip, 0);
        this.dbHelper.updateDownState((short) 2, this.sourceId);
        this.sendInfo.downState = 2;
        Message message = Message.obtain(handler);
        Bundle bundle = new Bundle();
        bundle.putLong("sourceId", this.sourceId);
        bundle.putLong("position", this.sendInfo.position);
        message.what = 6;
        message.arg1 = 2;
        message.setData(bundle);
        handler.sendMessage(message);
        DownloadTask.this.stopWatchdog();
        return;
    }

    private void showToast(final String tip, final int length) {
        // Posted through the handler so the toast is created on the handler's thread.
        handler.post(new Runnable() {

            public void run() {
                Toast.makeText(context, tip, length).show();
            }
        });
    }

    /**
     * Closes each non-null argument, ignoring IOException so one failure does not stop the rest.
     */
    private void closeQuietly(Closeable... closeables) {
        if (closeables == null) return;
        for (Closeable c : closeables) {
            if (c != null)
                try {
                    c.close();
                } catch (IOException e) {
                }
        }
    }

    private void init() {
        savePath = FileUtils.getDownloadDir(context);
        String fileName = this.dbHelper.getRealFileName(this.sourceId);
        // No stored name means a fresh download: the new name and full path are saved so a later
        // task for the same sourceId finds them and resumes into the same file.
        if (OfficeTextUtil.isEmpty(fileName)) {
            this.resumed = false;
            String baseName = new File(this.sendInfo.fileName).getName();
            fileName = FileUtils.getUniqueFilePath(this.savePath, baseName, 1, baseName);
            this.dbHelper.updateFileNames(fileName, this.savePath + File.separator + fileName, this.sourceId);
            this.sendInfo.realFileName = fileName;
            this.sendInfo.filePath = (this.savePath + File.separator + fileName);
        } else {
            this.resumed = true;
        }
        this.saveFile = new File(this.savePath + File.separator + fileName);
        try {
            this.file = new RandomAccessFile(this.saveFile, "rwd");
            // Sizing the file to its full length first lets every block region below be mapped at
            // its final offset.
            this.file.setLength(this.sendInfo.fileLength);
            this.channel = this.file.getChannel();
        } catch (Exception localException1) {
            // On failure the channel stays null, so each map call below throws; because cancelled
            // is already true, onFailure is not called again.
            this.cancelled = true;
            onFailure("下载失败");
        }

        // Map every block of the target file; on resume restore each block's saved write position
        for (int i = 0; i < manager.getBlockCount(); i++) {
            MappedByteBuffer blockBuffer = null;
            try {
                // The last block maps only the remainder: fileLength 2500 with block length 1000
                // gives blocks at 0 and 1000 of 1000 bytes each, and block 2 at 2000 of 500 bytes.
                if (i == manager.getBlockCount() - 1) {
                    blockBuffer = this.channel.map(FileChannel.MapMode.READ_WRITE, manager.getBlockLength() * i, this.sendInfo.fileLength - manager.getBlockLength() * i);

                    // The prefs key is the sourceId followed directly by the block index, e.g.
                    // sourceId 12 and block 3 give "123"; run writes under the same keys.
                    if (this.resumed)
                        blockBuffer.position(TransferPrefs.getIntPref(this.context, "" + sourceId + i, 0));
                    this.blockBuffers.put(i + "", blockBuffer);
                } else {

                    blockBuffer = this.channel.map(FileChannel.MapMode.READ_WRITE, manager.getBlockLength() * i, manager.getBlockLength());
                    if (this.resumed)
                        blockBuffer.position(TransferPrefs.getIntPref(this.context, "" + sourceId + i, 0));
                    this.blockBuffers.put(i + "", blockBuffer);
                }
            } catch (Exception localException2) {
                if (!this.cancelled) {
                    this.cancelled = true;
                    onFailure("下载失败");
                }
            }
        }
        // Cancels any earlier timer so only one watchdog runs for this task.
        stopWatchdog();
        // Starts the idle window at construction, before the first block is written.
        this.lastActivity = System.currentTimeMillis();
        // Fails the download when no block has arrived for 30 seconds
        this.watchdog = AsyncUtil.schedule((Runnable) new Runnable() {

            public void run() {
                Logger.info(DownloadTask.this.tag, "bong!");
                // onBlock refreshes lastActivity on every incoming request; the cancelled check
                // keeps a stopped download from being reported as failed.
                if ((System.currentTimeMillis() - DownloadTask.this.lastActivity >= 30000L) && (!DownloadTask.this.cancelled)) {

                    onFailure("已超时," + "下载失败!");
                }
            }
        }, 5000L, 5000L);
    }

    public void stopWatchdog() {
        if (this.watchdog != null) {
            this.watchdog.cancel();
            this.watchdog = null;
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Called for every request of this sourceId, on the caller's thread. It refreshes the idle
     * time, queues the request for run, and acknowledges it with command 32871, result 0 and the
     * same seq, block id and sourceId, so the sender can pair the reply with its pending request.
     * The acknowledgement goes out before the data is written, and a send failure is ignored.
     */
    public void onBlock(Object paramObject) {
        this.lastActivity = System.currentTimeMillis();
        FileTransactionReq req = (FileTransactionReq) paramObject;
        this.blockQueue.offer(req);
        long sourceId = req.getSourceid();
        int blockId = req.getBlockId();
        int seq = req.getSeq();


        try {
            FileTransactionResp resp = new FileTransactionResp();
            resp.setCmd(32871);
            resp.setSeq(seq);
            resp.setResult(0);
            resp.setBlockId(blockId);
            resp.setSourceid(sourceId);
            this.manager.sendPacket(resp);
        } catch (Exception localException) {
        }
    }

    /**
     * Also records the flag in MsgChatActivity.cancelledFlags, which UploadDispatcher checks to
     * drop later blocks for this sourceId.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
        MsgChatActivity.cancelledFlags.put(this.sourceId, cancelled);
    }

    public void run() {
        // Removes the pending timeout callback stored for this sourceId, now that blocks are being
        // handled.
        this.handler.removeCallbacks(MsgChatActivity.timeoutTasks.remove(this.sourceId));

        // A null result leaves nothing to write; the loop re-checks completion and polls again.
        FileTransactionReq req = (FileTransactionReq) this.blockQueue.poll(1000);
        byte[] filedata = req != null ? req.getFiledata() : null;
        // Ends when cancelled, when the watchdog has been stopped by onFailure or stopWatchdog, or
        // by the break on completion.
        while ((!this.cancelled) && (this.watchdog != null)) {
            try {
                if (req != null) {
                    // Requests for a block id with no mapped region are skipped.
                    if (this.blockBuffers.get(req.getBlockId() + "") != null) {

                        byte[] data = filedata;
                        // put appends at the buffer's current position, so chunks of one block
                        // must arrive in order; the new position is kept for resuming.
                        this.blockBuffers.get(req.getBlockId() + "").put(data);
                        this.blockPositions.put(req.getBlockId() + "", this.blockBuffers.get(req.getBlockId() + "").position());
                        this.sendInfo.position += data.length;
                        // Percent of the whole file, e.g. 750 of 3000 bytes gives 25.
                        int progress = (int) (this.sendInfo.position * 100L / this.sendInfo.fileLength);
                        if (!this.cancelled) {
                            Message message = Message.obtain(this.handler);
                            Bundle bundle = new Bundle();
                            bundle.putLong("sourceId", this.sourceId);
                            bundle.putInt("progress", progress);
                            bundle.putBoolean("isComming", true);
                            message.what = 5;
                            message.setData(bundle);
                            this.handler.sendMessage(message);
                        }
                    }
                }
            } catch (Exception localException) {
                // An error while writing, such as data overflowing the block region, fails the
                // download; onFailure stops the watchdog, so the loop ends.
                if (!this.cancelled)
                    onFailure("下载失败");
            }
            // Done once the bytes written reach the file length: state 3 is stored and the task
            // leaves downloadThreads.
            if (this.sendInfo.position >= this.sendInfo.fileLength) {
                this.sendInfo.downState = 3;
                this.dbHelper.updateDownState((short) 3, this.sourceId);
                MsgChatActivity.downloadThreads.remove(this.sourceId);
                break;
            }
            req = (FileTransactionReq) this.blockQueue.poll(1000);
            if (req != null)
                filedata = req.getFiledata();
        }
        // Runs on every exit, complete or not, so a later task can resume from the saved total and
        // from the per-block positions that init reads back.
        this.dbHelper.updatePosition(this.sendInfo.position, this.sourceId);
        for (String key : this.blockPositions.keySet()) {
            int position = this.blockPositions.get(key);
            TransferPrefs.putIntPref(this.context, this.sourceId + key, position);
        }
        closeQuietly(new Closeable[]{this.file, this.channel});
        if (this.blockBuffers != null) {
            this.blockBuffers.clear();
            this.blockBuffers = null;
        }
        // With these entries gone, the next block for this sourceId makes UploadDispatcher create
        // a new task.
        MsgChatActivity.downloadThreads.remove(this.sourceId);
        LanFileSocketHandler.landDownloads.remove(this.sourceId);
        this.downloads.remove(this.sourceId);
        this.manager.close();
        // Cancels the timer when the loop ended through cancellation or completion while the
        // watchdog was still running.
        if (this.watchdog != null) {
            this.watchdog.cancel();
            this.watchdog = null;
        }
    }
}
