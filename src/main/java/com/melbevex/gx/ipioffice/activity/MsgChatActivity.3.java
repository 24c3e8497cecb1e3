package com.melbevex.gx.ipioffice.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.SurfaceHolder;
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
import com.melbevex.gx.ipioffice.adapter.MsgSearchAtAdapter;
import com.melbevex.gx.ipioffice.backup.VideoPlayer;
import com.melbevex.gx.ipioffice.backup.VideoRecorder;
import com.melbevex.gx.ipioffice.base.BaseActivity;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.DepartmentDao;
import com.melbevex.gx.ipioffice.dao.DownloadRecordStore;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.fileThread.TransferPrefs;
import com.melbevex.gx.ipioffice.model.Chat;
import com.melbevex.gx.ipioffice.model.FileInfoForSend;
import com.melbevex.gx.ipioffice.model.FileSendInfo;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.model.SelectedContact;
import com.melbevex.gx.ipioffice.model.TranObject;
import com.melbevex.gx.ipioffice.net.FileTransactionSender;
import com.melbevex.gx.ipioffice.net.ResultCallback;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.util.AudioRecordChecker;
import com.melbevex.gx.ipioffice.util.AudioRecorder;
import com.melbevex.gx.ipioffice.util.FileCache;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.NetworkUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.SequenceGenerator;
import com.melbevex.gx.ipioffice.util.StorageUtil;
import com.melbevex.gx.ipioffice.util.ThreadUtil;
import com.melbevex.gx.ipioffice.view.MyEditText;
import com.melbevex.txl.protocol.message.filetransmission.FileTransmissionReq;
import com.melbevex.txl.protocol.message.filetransmission.SmallVideoReq;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionNoticeReq;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.ConnectionClosedException;

/**
 * Chat screen listener hub: besides the view and text callbacks it receives the adapter's per-row
 * clicks for files, pictures and videos, recorder and player events, and file-transfer and request
 * results.
 */
public class MsgChatActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        TextWatcher, VideoRecorder.RecordListener,
        MsgChatAdapter.VideoPlayClickListener, MsgChatAdapter.ReplyMsgStatusListener,
        MsgChatAdapter.VideoLoadFailListener, MsgChatAdapter.MsgReadStateClickListener,
        MsgChatAdapter.OfflineDownClickListener, MsgChatAdapter.SurfaceViewClickListener,
        MsgChatAdapter.PictureClickListener, MsgChatAdapter.AcceptClickListener,
        MsgChatAdapter.RefuseClickListener, MsgChatAdapter.CancelClickListener,
        MsgChatAdapter.ContinueUploadClickListener, VideoPlayer.ReleaseListener,
        FileTransactionSender.Callback, ResultCallback {
    private static ListView chatListView;
    private boolean recordCanceled = false;
    private TextView chatNameText;
    private ArrayList<SelectedContact> contactsForSearch;
    private static final String TAG = MsgChatActivity.class.getName();
    private PopupWindow popupWindow, recordPopup;
    private MyEditText inputEditText;
    private ImageView addImage;
    private ArrayList<SelectedContact> allContacts;

    private Context context3 = this;
    private DepartmentDao deptHelper;
    private DownloadRecordStore chatMsgDao;
    private WebSocketManager netClient;
    private MsgSearchAtAdapter atAdapter;
    private boolean canRename;
    private MainApplication app4;
    private ImageView amplitudeView, emojiButton;

    private Button sendButton, radioButton;
    private int chatType, unreadCount;
    private long senderId;
    private String[] recipientIds;
    private String lastText;
    private boolean recordInProgress = false;
    private AudioRecorder audioPlayer;
    private int selectedIndex = -1;
    private TextView recordTipText;
    private List<Chat> chatList;
    private String conversationId, fileSoundPath;

    private MsgChatAdapter chatAdapter;
    private SurfaceHolder videoHolder;
    public MediaPlayer mediaPlayer;
    private static Handler uiHandler;
    private MessageDao chatDao;
    public static int activeSendCount;
    private long recordStartTime;
    private short recordDuration;
    private int uid;
    private Timer countdownTimer;
    private Runnable amplitudeUpdater;
    private boolean countdownRunning;
    private boolean countdownStarted;

    /**
     * Static, so these maps are shared by every instance and outlive the activity; both are keyed
     * by file source id and are plain HashMaps, so they have no locking of their own.
     */
    public static Map<Long, TransferTask> transferTasks = new HashMap<>();
    private static Map<Long, Integer> finishRetryCounts = new HashMap();

    /* 语音录制超过30s处理，开始计时任务 */
    private class CountdownTask extends TimerTask {
        @Override
        public void run() {
            long duration = (System.currentTimeMillis() - recordStartTime) / 1000;

            // Only the last six seconds of the 30-second limit drive the countdown; with 25 s
            // elapsed the handler gets what=2 and arg1=5.
            if ((duration >= 24) && (duration < 30)) {
                if (!countdownStarted) {
                    countdownStarted = true;
                }
                if (!recordCanceled) {
                    Message msg = new Message();
                    // 更新剩余录音秒数
                    msg.what = 2;
                    msg.arg1 = (int) (30 - duration);
                    uiHandler.sendMessage(msg);
                }
            } else if (duration == 30) {
                // 录音时间已到
                uiHandler.sendEmptyMessage(1);
                recordFinished = true;
                // Clearing the cancel flag keeps a recording that reached the limit from being
                // treated as cancelled.
                recordCanceled = false;
            }
        }
    }

    /* 在后台线程发送文件的上传握手 */
    private void startUploadHandshake(final FileTransactionSender manager, final FileTransactionNoticeReq req) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.debug(TAG, "发送文件:" + req + "的上传握手");
                    manager.sendTransactionNotice(req);
                } catch (ConnectionClosedException e) {
                    showToastOnUiThread("与服务器连接已断开,文件发送失败！");
                    onUploadStart(getFileInfo(req.getSourceid()));
                } catch (IOException e) {
                    showToastOnUiThread("文件上传失败,请稍后再试!");
                    onUploadStart(getFileInfo(req.getSourceid()));
                }
            }
        });
    }

    // 在光标处插入文本，替换选中的内容
    private void insertText(CharSequence text) {
        // Any selection is removed first, then the end is read again because the old end no longer
        // fits; with "abcdef" and 2..4 selected, "cd" goes and the text lands at 2.
        int selectionIndex = 0;
        selectionIndex = Selection.getSelectionStart(this.inputEditText.getText());
        int selectionEndIndex = Selection.getSelectionEnd(this.inputEditText
                .getText());
        if (selectionIndex != selectionEndIndex) {
            this.inputEditText.getText().replace(selectionIndex,
                    selectionEndIndex, "");
        }
        selectionIndex = Selection.getSelectionEnd(this.inputEditText.getText());
        this.inputEditText.getText().insert(selectionIndex, text);
    }

    // 将部门下的同事也添加到接收列表里
    private void expandSelectedContacts(ArrayList<SelectedContact> contact) {
        // Picked contacts are kept as they are; a department is expanded to its members from the
        // cached map, or, when not cached, from every sub-department collectSubDepartments
        // returns. Entries with both ids at zero are dropped.
        ArrayList<SelectedContact> lastContacts = new ArrayList();
        int len = contact.size();
        int departmentId = 0;
        for (int i = 0; i < len; i++) {
            SelectedContact sc = (SelectedContact) contact.get(i);
            if (sc.selected_contact_id != 0L) {
                SelectedContact copy = new SelectedContact();
                copy.openLev = sc.openLev;
                copy.openAccount = sc.openAccount;
                lastContacts.add(sc);
            } else if (sc.selected_dept_id != 0L) {
                List<GrpContact> list = (List<GrpContact>) this.app4.getDeptContactMap().get(sc.selected_dept_id);
                if (list != null) {
                    for (int j = 0; j < list.size(); j++) {
                        GrpContact gc = (GrpContact) list.get(j);
                        SelectedContact selContact = new SelectedContact();
                        selContact.selected_contact_id = gc.get_id();
                        selContact.selected_contact_name = gc.getName();
                        selContact.selected_position = gc.getPosition();
                        selContact.openLev = gc.getOpenLev();
                        selContact.openAccount = gc.getOpenAccount();
                        lastContacts.add(selContact);
                    }
                } else {
                    List<Long> departmentId1 = new ArrayList();
                    ArrayList<Long> departmentId2 = new ArrayList();
                    List<GrpContact> departmentId3 = new ArrayList();
                    this.deptHelper.collectDescendants(sc.selected_dept_id, departmentId1, departmentId2);
                    for (int j = 0; j < departmentId1.size(); j++) {
                        List<GrpContact> gcList = (List<GrpContact>) app4.getDeptContactMap().get(departmentId1.get(j));
                        if (gcList != null)
                            departmentId3.addAll(gcList);
                    }
                    for (int j = 0; j < departmentId3.size(); j++) {
                        GrpContact gc = (GrpContact) departmentId3.get(j);
                        SelectedContact l2 = new SelectedContact();
                        l2.selected_contact_id = gc.get_id();
                        l2.selected_contact_name = gc.getName();
                        l2.selected_position = gc.getPosition();
                        l2.openLev = gc.getOpenLev();
                        l2.openAccount = gc.getOpenAccount();
                        lastContacts.add(l2);
                    }
                }
            }
        }
        // The caller's list is rebuilt in place, keeping only entries whose openLev is within
        // viewLev and whose openAccount is not 3; a person picked both directly and through a
        // department appears twice.
        contact.clear();
        // departmentId is reused here as the index into lastContacts.
        while (departmentId < ((ArrayList) lastContacts).size()) {
            if ((this.app4.getViewLev() >= ((SelectedContact) lastContacts.get(departmentId)).openLev)
                    && (((SelectedContact) lastContacts.get(departmentId)).openAccount != 3))
                contact.add(lastContacts.get(departmentId));
            departmentId++;
        }
        lastContacts.clear();
    }

    /* 检查文件是否过期、网络和存储空间是否允许下载 */
    private boolean canDownloadFile(FileSendInfo fileInfo) {
        boolean result = false;
        long startTime = OfficeTextUtil.parseDateToMillis(fileInfo.sendTime, "yyyyMMddHHmmss");
        // Files sent seven or more days ago (604,800,000 ms) cannot be downloaded.
        if (System.currentTimeMillis() - startTime >= 7 * 24 * 60 * 60 * 1000L) {
            showShortToast("文件已失效,不能下载！");
        } else {
            // selectedIndex is set to -999 even when the network or storage check below fails.
            selectedIndex = -999;
            if (checkNetworkState(true)) {
                long spaceSize = StorageUtil.getAvailableStorageSize(context3);
                // A file exactly as large as the free space still passes.
                if (fileInfo.fileLength > spaceSize) {
                    showShortToast("内存不足！");
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    // 检查网络和服务器的连接状态
    private boolean checkNetworkState(final boolean dialog) {
        boolean isConnected = false;
        // -1 means no network; sendButton is re-enabled on the UI thread whether or not the dialog
        // is shown.
        if (-1 == NetworkUtil.getNetworkType(this)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog)
                        NetworkUtil.showNetworkDialog(MsgChatActivity.this,
                                getString(R.string.setnetwork));
                    sendButton.setEnabled(true);
                }
            });
        } else if ((app4.getCurrStatus() == 0)
                && (app4.isManualOffline())) {
            if (dialog)
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showOfflineDialog();
                    }
                });
        } else {
            isConnected = true;
        }
        return isConnected;
    }

    // 封装用户列表
    private String[] buildRecipientIds(List<SelectedContact> selectedList) {
        // One slot per selection: "3_<id>" for a contact within viewLev, "1_<id>" for a
        // department, the department form winning if both ids are set; a slot matching neither
        // stays null. The filtered result is also stored in recipientIds.
        String ids[] = new String[selectedList.size()];
        for (int i = 0; i < selectedList.size(); i++) {
            SelectedContact cs = selectedList.get(i);
            if (cs.selected_contact_id != 0L) {
                if (app4.getViewLev() >= cs.openLev) {
                    ids[i] = ("3_" + cs.selected_contact_id);
                }
            }
            if (cs.selected_dept_id != 0L) {
                ids[i] = ("1_" + cs.selected_dept_id);
            }
        }
        recipientIds = this.chatDao.resolveRecipientIds(ids, senderId);
        return recipientIds;
    }

    // 根据状态显示文件传输失败或视频加载失败的界面
    private void setTransferStatus(final long sourceId, final int status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = findChatView(sourceId);
                Logger.debug(TAG, "sourceId = " + sourceId + "  view = " + view);
                if (null != view) {
                    // Status 1 swaps the accept/cancel controls for the continue button; status 2
                    // shows the video failure icon. Other values, or no matching view, change
                    // nothing.
                    if (status == 1) {
                        ((TextView) view.findViewById(R.id.tv_file_status)).setText("传输失败");
                        view.findViewById(R.id.layout_accept_or_cancel).setVisibility(View.GONE);
                        view.findViewById(R.id.layout_continue).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.tv_upload_cancel).setVisibility(View.GONE);
                    } else if (status == 2) {
                        view.findViewById(R.id.img_video_load_faile).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.round_progressbar).setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    // 在消息条目中播放视频
    private void bindFileView(final View fileView, final FileSendInfo fileInfo) {
        String fileName = StorageUtil.getVideoPath(context3) + File.separator + fileInfo.realFileName;
        fileView.findViewById(R.id.img_video_play).setVisibility(View.GONE);
        fileView.findViewById(R.id.img_video_preview).setVisibility(View.GONE);
        fileView.findViewById(R.id.tv_float_gray).setVisibility(View.GONE);
        fileView.findViewById(R.id.round_progressbar).setVisibility(View.GONE);
        final TextView playTimeText = (TextView) fileView.findViewById(R.id.tv_play_time);
        try {
            // Any video already playing is stopped before the player is given a new display and
            // source.
            if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
                stopVideoPlayback();
            }
            mediaPlayer.setDisplay(videoHolder);
            mediaPlayer.setDataSource(fileName);
            // On completion the play overlay returns, the player is reset so it can take a new
            // source, and play state 0 is stored; the timer is also cancelled when isCome is 0 and
            // msgMode is 1.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    countdownRunning = false;
                    fileView.findViewById(R.id.img_video_play).setVisibility(View.VISIBLE);
                    fileView.findViewById(R.id.img_video_preview).setVisibility(View.VISIBLE);
                    fileView.findViewById(R.id.tv_float_gray).setVisibility(View.VISIBLE);
                    mediaPlayer.reset();
                    fileInfo.playState = 0;
                    chatMsgDao.updatePlayState((short) 0, fileInfo.sourceId);
                    Chat chat = findChatBySourceId(fileInfo.sourceId);
                    if ((chat.getIsCome() == 0)
                            && (chat.getMsgMode() == 1)) {
                        cancelTimer();
                    }
                }
            });
            // prepare() runs synchronously and must come before start(); play state 1 is stored
            // only after both succeed, so any caught exception leaves the stored state untouched.
            mediaPlayer.prepare();
            mediaPlayer.start();
            countdownRunning = true;
            startCountdown(playTimeText, fileInfo.videoDuration);
            fileInfo.playState = 1;
            chatMsgDao.updatePlayState((short) 1, fileInfo.sourceId);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "IllegalArgumentException:" + e);
            onVideoPlayFailed();
        } catch (SecurityException e) {
            Logger.error(TAG, "SecurityException:" + e);
            onVideoPlayFailed();
        } catch (IllegalStateException e) {
            Logger.error(TAG, "IllegalStateException:" + e);
            onVideoPlayFailed();
        } catch (IOException e) {
            Logger.error(TAG, "IOException:" + e);
            onVideoPlayFailed();
        }
    }

    // 消息不在列表中时添加到列表并重置未读数
    private void addChatMessage(Chat chat) {
        // Types -1 and 7 are matched by file sourceId, all others by msgId; an existing row with a
        // blank msgId never matches, so duplicates are possible there.
        if ((chat.getType() == -1) || (chat.getType() == 7)) {
            for (Chat c : chatList) {
                if (((c.getType() != -1) && (c.getType() != 7)) || (c.getFile().sourceId != chat.getFile().sourceId))
                    continue;
                return;
            }
        } else {
            for (Chat c : chatList) {
                if ((!OfficeTextUtil.isNotBlank(c.getMsgId())) || (!c.getMsgId().equals(chat.getMsgId())))
                    continue;
                return;
            }
        }
        // unreadCount grows only for messages actually added; the broadcast carries uid to
        // identify the conversation.
        ++unreadCount;
        chatList.add(chat);
        chatAdapter.notifyDataSetChanged();
        chatListView.setSelection(chatAdapter.getCount() - 1);
        Intent intent = new Intent();
        intent.setAction("com.melbevex.gx.ipioffice.action_reset_msg_count");
        intent.putExtra("uid", uid);
        sendBroadcast(intent);
    }

    // 上传中断后按文件已有的状态处理
    private void handleUploadInterrupt(FileSendInfo fileInfo) {
        // The finish retry count is removed whichever branch follows.
        finishRetryCounts.remove(Long.valueOf(fileInfo.sourceId));
        // A preview name takes priority over stored server info; with neither, the file goes
        // straight to onUploadStart.
        if (OfficeTextUtil.isNotBlank(fileInfo.previewName)) {
            onUploadStart(fileInfo);
            clearTransfer(fileInfo.sourceId);
        } else if (OfficeTextUtil.isNotBlank(fileInfo.serverInfo)) {
            resumeUpload(fileInfo, true);
        } else {
            onUploadStart(fileInfo);
        }
    }

    // 清空服务器信息后重新连接文件服务器并发送上传握手
    private void reconnectAndUpload(final FileSendInfo fileInfo, final boolean resume) {
        // Server info is cleared both in storage and on the in-memory chat so the two agree before
        // a new connection is made.
        chatMsgDao.updateServerInfo("", fileInfo.sourceId);
        Chat chat = findChatBySourceId(fileInfo.sourceId);
        if (chat != null) {
            chat.getFile().serverInfo = "";
        }
        connectFileServer(fileInfo.sourceId, app4.getFileServerIp(), app4.getFileServerPort(),
                new FileTransactionSender.ConnectListener() {
                    @Override
                    public void onConnectFailed() {
                        // The failure handling is posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToastOnUiThread("连不上服务器,文件发送失败!");
                                onUploadStart(fileInfo);
                            }
                        });
                    }

                    @Override
                    public void onConnected(FileTransactionSender sender) {
                        Logger.debug(TAG, "连接上文件服务器,准备发送上传握手");
                        startUploadHandshake(sender, buildTransactionNotice(fileInfo, -1, resume));
                    }
                });
    }

    // 按输入内容过滤@联系人列表
    private void filterContacts(CharSequence s) {
        // Empty input resets the search state and shows every contact again; anything else filters
        // contactsForSearch.
        if (OfficeTextUtil.isEmpty(s.toString())) {
            atAdapter.str = null;
            atAdapter.oldSearchStr = null;
            atAdapter.list.clear();
            atAdapter.list.addAll(allContacts);
            atAdapter.notifyDataSetChanged();
        } else {
            atAdapter.searchContact(contactsForSearch, s.toString());
        }
    }

    /* 发送所选文件 */
    private void sendFiles(List<FileInfoForSend> list) {
        selectedIndex = -999;
        long receiverId;
        if (checkNetworkState(true)) {
            if (canRename) {
                canRename = !canRename;
            }
            boolean isOnline = true;
            receiverId = 0;
            // Only "3_" and "4_" prefixes are stripped, so any other form fails in Long.valueOf
            // with NumberFormatException. The sender's own id is skipped; receiverId ends as the
            // first offline recipient, or the last one checked.
            for (String recipients : recipientIds) {
                String str = recipients.replace("3_", "").replace("4_", "");
                if (senderId == Long.valueOf(str))
                    continue;
                receiverId = Long.valueOf(str);
                if ((app4.getStatusMap().get(receiverId) == null)
                        || (((Integer) app4.getStatusMap().get(receiverId)) == 0)) {
                    isOnline = false;
                    break;
                }
            }
            int size = list.size();
            // Request code 293 is used when any recipient is offline, the conversation id lacks
            // "_" or chatType is 1; otherwise code 291 carries the recipients and a block length.
            if ((!isOnline) || (!conversationId.contains("_")) || (chatType == 1)) {
                for (int i = 0; i < size; i++) {
                    FileInfoForSend fileInfo = list.get(i);
                    SmallVideoReq req = new SmallVideoReq(293, SequenceGenerator.getInstance().nextId(), 0);
                    Gson gson = new Gson();
                    netClient.sendText(gson.toJson(req));
                    TranObject object = buildTranObject(10, "", req.getSeq());
                    // 保存文件传输状态
                    FileSendInfo info = new FileSendInfo();
                    info.senderId = senderId;
                    info.recipientId = receiverId;
                    info.fileLength = fileInfo.fileSize;
                    info.fileName = fileInfo.fileName;
                    info.position = 0L;
                    info.sourceId = 0L;
                    info.optType = 0;
                    info.serverInfo = "";
                    // Send time is formatted here separately; the other branch reuses the
                    // request's own send time.
                    info.sendTime = OfficeTextUtil.formatChineseNow("yyyyMMddHHmmss");
                    info.uploadState = 0;
                    info.downState = 0;
                    info.filePath = fileInfo.filePath;
                    saveSentMessage(req.getSeq(), object, info);
                }
            } else {
                for (int j = 0; j < size; j++) {
                    FileInfoForSend fileInfo = list.get(j);
                    FileTransmissionReq req = new FileTransmissionReq(291, SequenceGenerator.getInstance().nextId(), 0);
                    req.setConversationId(conversationId);
                    req.setFileLength(fileInfo.fileSize);
                    req.setFileName(fileInfo.fileName);
                    req.setOpttype(0);
                    req.setRecipientIds(recipientIds);
                    req.setSenderId((int) senderId);
                    // Block length depends on the file size and is fixed in the request.
                    int blockLength = TransferPrefs.computeBlockSize(fileInfo.fileSize);
                    req.setBlockLength(blockLength);
                    req.setSendTime(OfficeTextUtil.formatChineseNow("yyyyMMddHHmmss"));
                    req.setSourceid(0L);
                    Gson gson = new Gson();
                    netClient.sendText(gson.toJson(req));
                    TranObject object = buildTranObject(-1, "", req.getSeq());
                    // 保存文件传输状态
                    FileSendInfo info = new FileSendInfo();
                    info.senderId = senderId;
                    info.recipientId = receiverId;
                    info.fileLength = fileInfo.fileSize;
                    info.fileName = fileInfo.fileName;
                    info.position = 0L;
                    info.sourceId = 0L;
                    info.optType = 0;
                    info.serverInfo = "";
                    info.sendTime = req.getSendTime();
                    info.uploadState = 0;
                    info.downState = 0;
                    info.filePath = fileInfo.filePath;
                    saveSentMessage(req.getSeq(), object, info);
                }
            }
            chatAdapter.notifyDataSetChanged();
            this.chatListView.setSelection(chatAdapter.getCount() - 1);
        }
        return;
    }

    // 结束语音录制过程
    private void finishVoiceRecord(boolean delete) {
        boolean show;
        show = true;
        countdownStarted = false;
        chatNameText.requestFocus();
        radioButton.setText(R.string.send_radio_hint);
        audioPlayer.stopRecording();
        // Integer division: a 0.9 s recording gives 0 and is discarded below.
        recordDuration = (short) ((System.currentTimeMillis() - recordStartTime) / 1000);
        uiHandler.removeCallbacks(amplitudeUpdater);
        amplitudeView.setImageResource(R.drawable.amp1);
        // Short, cancelled or explicitly deleted recordings are removed from disk; a cancelled one
        // closes the popup at once instead of showing the warning.
        if ((recordDuration < 1) || (recordCanceled) || (delete)) {
            FileCache.getInstance().deleteRecursively(new File(fileSoundPath));
            if (!recordCanceled) {
                recordTipText.setText(R.string.chat_radio_warn_tip);
                amplitudeView.setVisibility(View.GONE);
                emojiButton.setVisibility(View.VISIBLE);
            } else {
                show = false;
            }
        } else if (!AudioRecordChecker.canRecord(context3)) {
            Toast.makeText(context3, "请确认是否有录音权限", Toast.LENGTH_SHORT).show();
            show = false;
        } else {
            loadPage(1);
            show = false;
        }
        // Cancelled on every path; a cancelled java.util.Timer cannot be scheduled again, so the
        // next recording needs a new one.
        countdownTimer.cancel();
        if (show) {
            // The warning stays visible for 500 ms before the popup closes and the tip resets.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (recordPopup.isShowing()) {
                        recordPopup.dismiss();
                    }
                    recordTipText.setText(R.string.chat_radio_tip_default);
                    amplitudeView.setVisibility(View.VISIBLE);
                    emojiButton.setVisibility(View.GONE);
                }
            }, 500L);
        } else {
            if (recordPopup.isShowing()) {
                recordPopup.dismiss();
            }
        }
        recordInProgress = false;
    }
}
