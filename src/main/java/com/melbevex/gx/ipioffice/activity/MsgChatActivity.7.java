package com.melbevex.gx.ipioffice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.Gson;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.MsgChatAdapter;
import com.melbevex.gx.ipioffice.backup.VideoPlayer;
import com.melbevex.gx.ipioffice.backup.VideoRecorder;
import com.melbevex.gx.ipioffice.base.BaseActivity;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.DownloadRecordStore;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.fileThread.TransferPrefs;
import com.melbevex.gx.ipioffice.fileThread.UploadTask;
import com.melbevex.gx.ipioffice.model.Chat;
import com.melbevex.gx.ipioffice.model.FileSendInfo;
import com.melbevex.gx.ipioffice.model.MsgReadStatusReq;
import com.melbevex.gx.ipioffice.model.TranObject;
import com.melbevex.gx.ipioffice.net.FileTransactionSender;
import com.melbevex.gx.ipioffice.net.ResultCallback;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.util.FileUtils;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.MessageTimeoutManager;
import com.melbevex.gx.ipioffice.util.MsgReadStatusQueue;
import com.melbevex.gx.ipioffice.util.NetworkUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.SequenceGenerator;
import com.melbevex.gx.ipioffice.util.ThreadUtil;
import com.melbevex.txl.protocol.message.filetransmission.FileServerTransmissionReq;
import com.melbevex.txl.protocol.message.filetransmission.FileTransmissionReq;
import com.melbevex.txl.protocol.message.filetransmission.FileTransmissionRsp;
import com.melbevex.txl.protocol.message.filetransmission.SmallVideoReq;
import com.melbevex.txl.protocol.message.filetransmission.SmallVideoRsp;
import com.melbevex.txl.protocol.message.im.MsgReadedReq;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * 聊天界面
 */

public class MsgChatActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, MsgChatAdapter.ReplyMsgStatusListener, MsgChatAdapter.OfflineDownClickListener,
        MsgChatAdapter.RefuseClickListener, MsgChatAdapter.CancelClickListener, MsgChatAdapter.ContinueUploadClickListener,
        MsgChatAdapter.AcceptClickListener, MsgChatAdapter.PictureClickListener,
        MsgChatAdapter.MsgReadStateClickListener, MsgChatAdapter.VideoPlayClickListener,
        MsgChatAdapter.VideoLoadFailListener, MsgChatAdapter.SurfaceViewClickListener,
        VideoPlayer.ReleaseListener, VideoRecorder.RecordListener, FileTransactionSender.TransferListener, ResultCallback {

    /**
     * 文件传输连接对象,key为sourceId
     */
    private static Map<Long, FileTransactionSender> fileManagerPool = new HashMap<Long, FileTransactionSender>();

    private DownloadRecordStore chatMsgDao;


    // 文件传输任务,key为sourceId
    public static Map<Long, UploadTask> downloadTasks = new HashMap<Long, UploadTask>();

    //超时或收到对方拒绝上传或下载取消timer
    public static Map<Long, FileAcceptTimeoutTask> timeoutTasks = new HashMap<>();


    //存放键值对,key sourceId,value 重试次数
    private static Map<Long,Integer> finishRetryCounts = new HashMap<>();

    // 存放是否继续传送文件与sourceId的键值对
    private static Map<Long, Boolean> continueFlags = new HashMap<>();


    public static int activeSendCount = 0;
    private static final String TAG = MsgChatActivity.class.getName();
    private MessageDao chatDao;
    private Context context3 = this;
    private List<Chat> chatList;




    private PopupWindow popupWindow;
    private int selectedIndex = -1;
    private MsgChatAdapter chatAdapter;
    private static ListView chatListView;
    private int currentMode;
    private String parentGuid;

    private static Handler uiHandler;

    private MainApplication app4;
    private WebSocketManager wss2;
    private int uid;
    private String lastText;
    private int chatType;
    private long  senderId;

    private String conversationId;
    private String[] recipients;

    private boolean canRename = false;

    private boolean countdownStarted;
    private Button sendButton;

    private ImageView attachButton;

    private boolean reloadOnOnline;

    @Override
    public void onResult(int result, Object obj) {
        Logger.verbose("add by liwei", "响应请求" + result);
        switch (result) {
            case 292:{ // 服务器通知走文件服务器下载文件
                FileServerTransmissionReq req = (FileServerTransmissionReq) obj;
                Logger.debug(TAG,"服务端通知走文件服务器下载文件");
                final long sourceId = req.getSourceid();
                final FileSendInfo info = getFileInfo(sourceId);
                // serverInfo is cleared in memory and in the store so the download goes through
                // the file server connection opened below.
                info.serverInfo = "";
                chatMsgDao.updateServerInfo("", sourceId);
                // A connection is opened only if none exists for this sourceId and the transfer is
                // not marked 2 (refused in onRefuseClick) or 3.
                if(!fileManagerPool.containsKey(sourceId) && info.optType != 2 && info.optType != 3) {
                    createFileManager(
                            sourceId,
                            app4.getFileServerIp(),
                            app4.getFileServerPort(),
                            new FileTransactionSender.ConnectListener() {

                                @Override
                                public void onConnected(FileTransactionSender manager) {
                                    // 下载文件握手
                                    sendDownloadHandshake(manager, sourceId, 1);
                                }

                                @Override
                                public void onConnectFailed() {
                                    // State 2 is written both in memory and to the store so the
                                    // list and a later reload agree.
                                    info.downState= 2;
                                    chatMsgDao.updateDownState((short) 2, sourceId); // 修改状态为下载错误
                                    // The adapter is only notified through runOnUiThread, since
                                    // the list must be touched on the UI thread.
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            chatAdapter.notifyDataSetChanged();
                                            showShortToast("连不上服务器,下载失败");
                                        }
                                    });

                                }
                            });
                }
                break;
            }
            case 33059:{
                FileTransmissionRsp rsp = (FileTransmissionRsp) obj;
                Logger.debug(TAG,"<--------------服务端响应文件传输请求---------------->");
                // 0 ：上传 1：下载
                if (rsp.getOpttype() == 0) {
                    //服务端响应文件传输请求，与上传文件消息体FileTransmissionReq相对
                    Logger.debug(TAG, "服务端响应文件传输请求:" + rsp.getResult());
                    // removePendingMessage returns null when nothing is pending for this seq; the
                    // chat updates are then skipped, but on success the peer timeout check still
                    // starts.
                    Chat chat = (Chat) MessageTimeoutManager
                            .getInstance().removePendingMessage(rsp.getSeq());
                    if (1 == rsp.getResult()) { // success

                        // 绑定sourceId
                        if(chat != null) {
                            chat.setStatus(1);
                            chatDao.updateChatStatus(chat);
                            chatMsgDao.updateSourceIdById(chat.getFile()._id, rsp.getSourceid());
                            chat.getFile().sourceId = rsp.getSourceid();
                        }
                        startPeerTimeoutCheck(rsp.getSourceid());
                    } else {
                        if(chat != null) {
                            chat.setStatus(-1);
                            chatDao.updateChatStatus(chat);
                            // On failure the sourceId is bound in the store only, and the
                            // in-memory file info keeps its old sourceId.
                            chatMsgDao.updateSourceIdById(chat.getFile()._id, rsp.getSourceid());
                        }
                        showShortToast("上传失败");
                    }
                    chatAdapter.notifyDataSetChanged();
                } else if (rsp.getOpttype() == 1) {
                    // For downloads, result 1 starts the peer timeout check, 2 is handled as an
                    // operated transfer, anything else is a failure.
                    if (1 == rsp.getResult()) {
                        startPeerTimeoutCheck(rsp.getSourceid());
                    }else if(2 == rsp.getResult()){
                        onTransferOperated(rsp.getSourceid());
                    } else {
                        showShortToast("下载失败");

                        Chat chat = findChatBySourceId(rsp.getSourceid());
                        if (chat != null) {
                            FileSendInfo info = chat.getFile();
                            markDownloading(info);
                        }
                        // Chat type 7 and type -1 get different status view codes after a failed
                        // download.
                        if(chat != null && chat.getType() == 7){
                            updateFileStatusView(rsp.getSourceid(), 2);
                        }else if(chat != null && chat.getType() == -1){
                            updateFileStatusView(rsp.getSourceid(), 1);
                        }
                    }
                }
                break;
            }
            case 33061:{
                SmallVideoRsp rsp = (SmallVideoRsp)obj;
                Chat videoChat = (Chat) MessageTimeoutManager
                        .getInstance().removePendingMessage(rsp.getSeq());
                Logger.debug(TAG,"收到sourceId = " + rsp.getSourceid() +"  videoChat" + videoChat);
                if(null != videoChat){
                if (1 == rsp.getResult()) { //success
                    videoChat.setStatus(1);
                    chatDao.updateChatStatus(videoChat);
                    final FileSendInfo info = videoChat.getFile();
                    // sourceId must be assigned before createFileManager, because the connection
                    // pool and later upload callbacks are keyed by it.
                    info.sourceId = rsp.getSourceid();
                    chatMsgDao.updateSourceIdById(info._id,rsp.getSourceid());
                    final Chat chat = videoChat;
                    createFileManager(
                            info.sourceId,
                            app4.getFileServerIp(),
                            app4.getFileServerPort(),
                            new FileTransactionSender.ConnectListener() {
                                @Override
                                public void onConnectFailed() {
                                    showToastOnUiThread("连不上服务器,文件发送失败!");
                                    chatMsgDao.updateUploadState((short) 2,
                                            info.sourceId);
                                    info.uploadState = 2;
                                    // postAtFrontOfQueue makes the failed state show before other
                                    // queued UI messages.
                                    uiHandler.postAtFrontOfQueue(new Runnable() {
                                        public void run() {
                                            chatAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }

                                @Override
                                public void onConnected(FileTransactionSender manager) {
                                    startUploadHandshake(manager,buildFileNotice(info,chat.getType(),false));
                                }

                            });

                }else {
                    videoChat.setStatus(-1);
                    chatDao.updateChatStatus(videoChat);
                    showShortToast("视频发送失败");
                    chatAdapter.notifyDataSetChanged();

                }
                }

                break;
            }
            case 999: {
                // Re-enables sending and drops any pending reload request.
                sendButton.setEnabled(true);
                reloadOnOnline = false;

                break;
            }


            case 1000: {
                // selectedIndex -999 suppresses the reload entirely; a nonnegative index resends
                // that chat, any other value reloads the current page.
                if (reloadOnOnline && selectedIndex != -999) {
                    if (selectedIndex >= 0 && selectedIndex <= chatList.size()) {
                        resendChat();
                    } else {
                        loadPage(currentMode);
                    }
                }
                reloadOnOnline = false;
                // The manual offline flag is cleared whenever the connection comes back, whether
                // or not anything was reloaded.
                app4.setManualOffline(false);   // 恢复状态

                break;
            }


        }
    }


    public void onTransferResult(long sourceId, int result) {
        final Chat chat = findChatBySourceId(sourceId);
        FileSendInfo info;
        if(chat!=null) {
            info = chat.getFile();
        } else {
            // When the chat is not in the loaded list, the file record is read from the store;
            // only a listed chat gets its in-memory upload state updated.
            info = chatMsgDao.getBySourceId(sourceId);
        }
        if (result == 0) {
            closeFileManager(sourceId);
            downloadTasks.remove(sourceId);
            chatMsgDao.updateUploadState((short) 3, sourceId);
            if (chat != null) {
                info.uploadState = 3;
                // Chat types 7 and 10 send their video message only after the upload has
                // completed.
                if(chat.getType() == 7 || chat.getType() == 10){
                    sendVideoMessage(chat);
                }
            }

            // Message 5 with progress 100 and isComming false reports the finished upload to the
            // UI thread.
            Message handlerMsg = Message.obtain(uiHandler);
            Bundle bundle = new Bundle();
            bundle.putLong("sourceId", sourceId);
            bundle.putInt("progress", 100);
            bundle.putBoolean("isComming", false);
            handlerMsg.what = 5;
            handlerMsg.setData(bundle);
            uiHandler.sendMessage(handlerMsg);
        } else {
            // Each failure below the limit records one more attempt and sleeps 3s on the calling
            // thread, so this must not run on the UI thread; failures 1 to 3 only wait, and from
            // the fourth failure on retryFileSend is called, because the count is never reset
            // here.
            Integer count = finishRetryCounts.get(sourceId);
            if(count == null) count = 0;
            if (count >= 3) {
                retryFileSend(info);
            } else {
                finishRetryCounts.put(sourceId, count+1);
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    Logger.error(TAG, "Thread.sleep失败");
                }
            }
        }
    }

    @Override
    public void onMsgReadStateClick(Chat chat) {
        ArrayList<Long> ids = getRecipientIds();
        Logger.debug(TAG,"点击消息阅读状态,消息接收人list = " + ids);
        if (ids.size() > 0) {
            Intent intent = new Intent();
            intent.setClass(context, MsgReadStatusActivity.class);
            intent.putExtra("uid", uid);
            intent.putExtra("msgId", chat.getMsgId());
            intent.putExtra("content",chat.getContent()); // 消息内容对应字段
            intent.putExtra("type",chat.getType());
            intent.putExtra("ids",ids);
            startActivity(intent);
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    // The stored value is comma-separated entries whose part before "_" is a
                    // contact id, e.g. "12_x,15_y" removes 12 and 15, leaving only recipients who
                    // have not read the message; a non-numeric id part throws
                    // NumberFormatException.
                    String u = chatDao.getReadContactIds(uid, chat.getMsgId());
                if(OfficeTextUtil.isNotBlank(u)) {
                    if(!u.contains(",")) {
                        long s = Long.parseLong(u.split("_")[0]);
                        if(ids.contains(s)) {
                            // The cast to Object selects List.remove(Object), so the contact id is
                            // removed as a value; with a primitive long argument, remove(int
                            // index) would not be chosen anyway, and the cast keeps the intent
                            // explicit.
                            ids.remove((Object)s);
                        }
                    } else {
                        String[] arr = u.split(",");
                        for(String lArr : arr) {
                            long s = Long.parseLong(lArr.split("_")[0]);
                            if(ids.contains(s)) {
                                ids.remove((Object)s);
                            }
                        }
                    }
                }

                int lenth = ids.size(); // 未读列表长度
                String[] members = new String[lenth];
                for(int i = 0;i < lenth;i++) {
                    members[i] = ids.get(i).toString();
                }
                Logger.debug(TAG,"未读人id集合:"+ Arrays.toString(members));
                if(members.length != 0){
                    // Without network the read request is skipped; the activity has already been
                    // started with the full recipient list.
                    if (!checkNetworkState(false)) ;
                    else {
                        int id3 = SequenceGenerator.getInstance().nextId();
                        MsgReadedReq req = new MsgReadedReq();
                        req.setCmd(315);
                        req.setSeq(id3);// 唯一id
                        req.setToken(0);
                        req.setRecipientIds(members);
                        req.setSendId(String.valueOf(chat.getCid()));
                        req.setMsgId(chat.getMsgId());
                        // Type 0 marks a request sent by the message sender; replyMsgStatus sends
                        // type 1.
                        req.setIsReaded(1);
                        req.setType(0);
                        req.setConversationId(conversationId);
                        req.setGrouptype(chatType);
                        String json = new Gson().toJson(req);
                        wss2.sendText(json);
                        }
                    }
                }
            });
        } else {
            Toast.makeText(context3, "没有需要查看的人员", Toast.LENGTH_SHORT).show();
        }

    }
    @Override
    public void onRefuseClick(final Chat chat, View view) {
        // Network type -1 means no network is available, so nothing is sent and the UI is left
        // unchanged.
        if (-1 == NetworkUtil.getNetworkType(this)) {
            showShortToast("网络未打开");
            return;
        }
        FileSendInfo info = chat.getFile();
        // The task is removed from the map and its pending callback cancelled, so the accept
        // timeout cannot fire after the user refused.
        uiHandler.removeCallbacks(timeoutTasks.remove(info.sourceId)); // 清除拒绝按钮对应引用的任务
        if(view != null) { // 修改UI对应控件显示
            view.findViewById(R.id.layout_accept_or_cancel).setVisibility(View.GONE);
            view.findViewById(R.id.layout_continue).setVisibility(View.GONE);
            view.findViewById(R.id.tv_upload_cancel).setVisibility(View.GONE);
            view.findViewById(R.id.progressbar).setVisibility(View.GONE);
            view.findViewById(R.id.id_horizontal_line).setVisibility(View.GONE); // 隐藏水平分割线
            ((TextView) view.findViewById(R.id.tv_file_status)).setText("已拒绝");
        }
        // Command 291 with opttype 2 tells the sender the file was refused; the same command with
        // opttype 0 requests an upload.
        FileTransmissionReq req = new FileTransmissionReq(291,
                SequenceGenerator.getInstance().nextId(), 0);
        req.setConversationId(conversationId);
        req.setFileLength(chat.getFile().fileLength);
        req.setFileName(chat.getFile().fileName);
        req.setOpttype(2);
        req.setRecipientIds(recipients);
        req.setServerInfo(chat.getFile().serverInfo);
        req.setSenderId((int) senderId);
        req.setSendTime(chat.getFile().sendTime);
        req.setSourceid(chat.getFile().sourceId);
        wss2.sendText(new Gson().toJson(req));
        info.optType = 2; // 标记为已拒绝
        chatMsgDao.updateOptType((short) 2, info.sourceId);

    }

    @Override
    public void onContinueUploadClick(final Chat chat,View view, int type) {
        FileSendInfo info = chat.getFile();
        if (-1 == NetworkUtil.getNetworkType(this)) {
            showShortToast("网络未打开");
            return;
        }
        // Type 1 resumes an upload of a local file, type 2 resumes a download.
        if(type == 1){
            if(OfficeTextUtil.isNotBlank(info.filePath)){
                if(!FileUtils.isExistingFile(info.filePath)){
                    showShortToast("文件已删除");/*提示文件已删除*/
                    return;
                }
                // With serverInfo present the upload is re-requested under the existing sourceId;
                // without it the file is queued as a fresh send.
                if(OfficeTextUtil.isNotBlank(info.serverInfo)){
                    // 构建FileTransmissionReq 发送消息
                    FileTransmissionReq req = new FileTransmissionReq(291,
                            SequenceGenerator.getInstance().nextId(),0);
                    req.setConversationId(conversationId);
                    req.setFileLength(info.fileLength);
                    req.setFileName(info.fileName);
                    req.setOpttype(0);
                    req.setRecipientIds(recipients);
                    req.setSenderId((int) senderId);
                    req.setBlockLength(TransferPrefs.computeBlockSize(info.fileLength));
                    req.setSendTime(OfficeTextUtil.formatChineseNow("yyyyMMddHHmmss"));
                    req.setSourceid(info.sourceId);
                    wss2.sendText(new Gson().toJson(req));
                    info.isContinue = true;
                    continueFlags.put(info.sourceId, false);
                }else {
                    queueFile(info, true);
                }

            }
        }else if(type == 2){
            if(canDownloadFile(info)){
                showReceivingState(view, info);
                if(OfficeTextUtil.isNotBlank(info.serverInfo)){
                    startDownload(info, false);
                }else {
                    downloadFile(info, view);
                }
            }
        }
    }
    @Override
    public void replyMsgStatus(MsgReadedReq reply, String replyTime) {
        reply.setCmd(315);// 消息阅读状态
        reply.setSeq(SequenceGenerator.getInstance().nextId()); // 消息唯一流水号
        reply.setToken(0);
        // The recipient must be taken from getSendId before setSendId overwrites it with our own
        // contactId, otherwise the receipt would be addressed to ourselves.
        reply.setRecipientIds(new String[]{reply.getSendId()});
        reply.setSendId(String.valueOf(MainApplication.contactId));
        reply.setIsReaded(1);
        reply.setType(1);
        reply.setReciveTime(replyTime);
        String json = new Gson().toJson(reply);
        wss2.sendText(json);

        // 存储相关数据
        MsgReadStatusReq status = new MsgReadStatusReq();
        status.setCount(1);
        status.setReq(reply);
        // The receipt is kept in the queue under its seq, and the stored read status for the
        // message is deleted.
        MsgReadStatusQueue.getInstance().add(reply.getSeq(), status);
        chatDao.deleteReadStatus(reply.getMsgId());
    }

    // 录制小视频回调
    @Override
    public void onRecordFinished(File file,short duration) {
        if (canRename) {
            canRename = !canRename;
        }
        // The same seq goes into the video request, the text guid and the saved message, so the
        // 33061 response can be matched by seq; e.g. sender 42 and seq 7 give guid
        // "42_7_<millis>".
        int seq = SequenceGenerator.getInstance().nextId();
        String textGuid = senderId + "_" + seq + "_"
                + System.currentTimeMillis();
        SmallVideoReq smallVideoReq = new SmallVideoReq(293,
                seq,0);
        String json  = new Gson().toJson(smallVideoReq);
        wss2.sendText(json);
        TranObject to = buildTranObject(7,textGuid,seq);

        FileSendInfo info = new FileSendInfo();
        info.senderId = senderId;
        info.fileLength = (int)file.length();
        info.fileName = file.getName();
        info.realFileName = file.getName();
        info.previewName = "preview_" + OfficeTextUtil.stripFileExtension(info.fileName) + ".png";
        info.position = 0;
        // sourceId stays 0 until the 33061 success response binds the real one.
        info.sourceId = 0L;
        info.optType = 0;
        info.serverInfo = "";
        info.sendTime = to.getSendTime();
        info.uploadState = 0;
        info.downState = 0;
        info.filePath = file.getAbsolutePath();
        info.videoDuration = duration;

        saveSentMessage(smallVideoReq.getSeq(), to, info);
        chatAdapter.notifyDataSetChanged();
        // Scrolls to the newly added video message at the end of the list.
        chatListView.setSelection(chatAdapter.getCount()-1);
    }
    /**
     * 录制计时任务，用于处理倒计时提示
     */
    private class CountdownTask extends TimerTask {

        @Override
        public void run() {
           // Elapsed time is in whole seconds; from 24 to 29 the remaining seconds are sent as
           // what 2, e.g. 26 elapsed gives 4, and exactly 30 sends what 1 and marks the recording
           // finished.
           long currentTime= System.currentTimeMillis();
            long duration = (currentTime - recordStartTime) / 1000L;
            if(duration >= 24 && duration < 30){
                if(!countdownStarted){
                    countdownStarted = true;
                }
                // No countdown message is sent once recording was cancelled, but the 30 second
                // finish still fires.
                if(!recordCanceled){
                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg1 = (int)(30-duration);
                    uiHandler.sendMessage(msg);
                }

            }else if(duration == 30){
                uiHandler.sendEmptyMessage(1);
                recordFinished = true;
                recordCanceled = false;
            }
        }

    }
}
