/*
 * Routes each incoming file block request to the receiving DownloadTask for its sourceId, using
 * MsgChatActivity.downloadThreads as the task map. The first block of a sourceId creates a task,
 * hands it that block and starts it through ThreadUtil; later blocks go to the existing task.
 */
package com.melbevex.gx.ipioffice.upload;

import com.melbevex.gx.ipioffice.activity.MsgChatActivity;
import com.melbevex.gx.ipioffice.fileThread.DownloadTask;
import com.melbevex.gx.ipioffice.fileThread.LanFileSocketHandler;
import com.melbevex.gx.ipioffice.net.ResponseCallback;
import com.melbevex.gx.ipioffice.util.ThreadUtil;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionReq;

import java.util.Map;

public class UploadDispatcher implements ResponseCallback {

    private Map<Long, DownloadTask> uploadTasks;
    private LanFileSocketHandler transferManager;
    private long sourceId;
    public UploadDispatcher(LanFileSocketHandler transferManager) {
        this.transferManager = transferManager;
        this.uploadTasks = MsgChatActivity.downloadThreads;
    }

    @Override
    public void onResult(Object paramObject) {
        sourceId = ((FileTransactionReq) paramObject).getSourceid();
        // Blocks are dropped only when cancelledFlags holds true for this sourceId; a missing
        // entry counts as not cancelled.
        if (!MsgChatActivity.cancelledFlags.containsKey(sourceId)
                || !MsgChatActivity.cancelledFlags.get(sourceId)) {
            DownloadTask task = null;
            if (uploadTasks.get(sourceId) == null) {
                task = new DownloadTask(transferManager, sourceId);
                // The first block is queued before the task is stored and started, so run finds it
                // on its first poll.
                task.onBlock(paramObject);
                uploadTasks.put(sourceId, task);
                ThreadUtil.execute(task);
            } else {
                uploadTasks.get(sourceId).onBlock(paramObject);
            }
        }
    }
}
