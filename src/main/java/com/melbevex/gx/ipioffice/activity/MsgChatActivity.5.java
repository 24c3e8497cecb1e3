package com.melbevex.gx.ipioffice.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.Gson;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.MsgChatAdapter;
import com.melbevex.gx.ipioffice.backup.VideoPlayer;
import com.melbevex.gx.ipioffice.backup.VideoRecorder;
import com.melbevex.gx.ipioffice.base.BaseActivity;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.constants.Constants;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.dao.NetGroupDao;
import com.melbevex.gx.ipioffice.fileThread.DownloadTask;
import com.melbevex.gx.ipioffice.fileThread.FileDownloadTask;
import com.melbevex.gx.ipioffice.fileThread.UploadTask;
import com.melbevex.gx.ipioffice.model.FileInfoForSend;
import com.melbevex.gx.ipioffice.model.FileSendInfo;
import com.melbevex.gx.ipioffice.model.MsgMore;
import com.melbevex.gx.ipioffice.model.NetGroup;
import com.melbevex.gx.ipioffice.model.Recent;
import com.melbevex.gx.ipioffice.model.SelectedContact;
import com.melbevex.gx.ipioffice.model.TranObject;
import com.melbevex.gx.ipioffice.net.FileTransactionSender;
import com.melbevex.gx.ipioffice.net.ResultCallback;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.util.EmojiUtil;
import com.melbevex.gx.ipioffice.util.FileCache;
import com.melbevex.gx.ipioffice.util.FileUtils;
import com.melbevex.gx.ipioffice.util.ListUtil;
import com.melbevex.gx.ipioffice.util.MessageNotifier;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.SequenceGenerator;
import com.melbevex.gx.ipioffice.view.MyEditText;
import com.melbevex.txl.protocol.message.filetransmission.SmallVideoReq;
import com.melbevex.txl.protocol.message.group.GroupReqChatMsg;
import com.melbevex.txl.protocol.message.group.GroupReqChatMsgReq;
import com.melbevex.txl.protocol.message.im.ClientSendImReq;
import com.melbevex.txl.protocol.message.im.ClientSendReqMediaImReq;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

public class MsgChatActivity extends BaseActivity
        implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener,
        MsgChatAdapter.OfflineDownClickListener, MsgChatAdapter.AcceptClickListener,
        MsgChatAdapter.ReplyMsgStatusListener, MsgChatAdapter.PictureClickListener,
        MsgChatAdapter.SurfaceViewClickListener, MsgChatAdapter.VideoPlayClickListener,
        MsgChatAdapter.ContinueUploadClickListener, MsgChatAdapter.CancelClickListener,
        MsgChatAdapter.MsgReadStateClickListener, MsgChatAdapter.RefuseClickListener,
        MsgChatAdapter.VideoLoadFailListener, VideoPlayer.ReleaseListener, VideoRecorder.RecordListener,
        FileTransactionSender.ResultHandler, ResultCallback {
    private WebSocketManager netClient;
    private ImageView memberButton;
    private static ListView chatListView;
    private Button sendButton;
    private static Handler uiHandler;
    private ImageView addButton;
    private ImageView attachButton;
    private ImageView addImage;
    private MyEditText inputEditText;
    private List<MsgMore> memberList;
    private List<String> selectedNames;
    private TextView chatNameText;
    private int sendType;
    private MessageNotifier chatBuilder;
    private MessageDao chatDao;
    private NetGroupDao chatFileDao;
    private static final String TAG = MsgChatActivity.class.getName();
    private Vibrator vibrator;
    private MsgChatAdapter chatAdapter;
    public static int activeSendCount = 0;
    /**
     * These maps are static, so their tasks outlive a single activity instance and are shared by
     * every chat screen.
     */
    private static Map<Long, FileDownloadTask> fileReceivers = new HashMap<Long, FileDownloadTask>();
    public static Map<Long, UploadTask> downloadTasks = new HashMap<Long, UploadTask>();
    public static Map<Long, DownloadTask> downloadThreads = new HashMap<Long, DownloadTask>();
    public static Map<Long, FileAcceptTimeoutTask> timeoutTasks = new HashMap<Long, FileAcceptTimeoutTask>();
    private Context context3 = this;
    private String fileSoundPath, imagePath;
    private ClientSendImReq imReq;
    private NetGroup netGroup;
    private ClientSendReqMediaImReq mediaImRequest;
    private short recordDuration;
    private GroupReqChatMsgReq groupChatReq;
    private TextView newMsgCount;
    private boolean isOneFile, isNewConversation, isTranspond, isStick, isDisturbing, canRename;
    private Uri shareUri;
    private ArrayList<Uri> shareUris;
    private FileSendInfo fileInfo;
    private String content, sharedImgPath, leaveMsg;
    private String conversationId;
    private String[] recipientIds;
    private MainApplication app4;
    private String chatName;
    private long groupId, senderId, managerId;

    private RelativeLayout newMsgLayout;
    private ArrayList<String> allIds;
    private String fromPage;
    private int nameType, model, chatType, uid;
    private int unreadCount;
    private String draftText;
    private ArrayList<SelectedContact> selectedContacts;
    private String lastText, atText;
    private CheckBox msgModeCheckBox;
    private Map<String, Integer> msgModeMap;

    private boolean countdownStarted;
    private PopupWindow popupWindow;

    // Shows a countdown during the last seconds of a recording and stops it at 30 seconds.
    private class CountdownTask extends TimerTask {
        @Override
        public void run() {
            // Between 24 and 29 whole seconds, message 2 carries the seconds left in arg1, so 24 s
            // gives 6 and 29 s gives 1. Only a tick whose whole seconds equal exactly 30 sends
            // message 1 and marks the recording finished. The timer period must therefore be short
            // enough to land inside that second.
            long elapsed = System.currentTimeMillis() - recordStartTime;
            long seconds = elapsed / 1000L;
            if (seconds >= 24L && seconds < 30L) {
                if (!countdownStarted) {
                    countdownStarted = true;
                }
                if (!recordCanceled) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg1 = (int) (30L - seconds);
                    uiHandler.sendMessage(msg);
                }
            } else if (seconds == 30L) {
                uiHandler.sendEmptyMessage(1);
                recordFinished = true;
                recordCanceled = false;
            }
        }
    }


    private void sendMessage(int type) {
        if (chatType == 0) {
            int sequence = SequenceGenerator.getInstance().nextId();
            // mediaImRequest is one object reused for every send. Any field not set below for the
            // given type keeps its value from the previous message.
            mediaImRequest.setToken(0);
            mediaImRequest.setSeq(sequence);
            mediaImRequest.setType((byte) type);
            // managerId is narrowed to int for the protocol field.
            mediaImRequest.setManagerId((int) managerId);
            mediaImRequest.setRecipientIds(recipientIds);
            if (type == 1) {
                mediaImRequest.setContent(FileCache.getInstance().readBytes(fileSoundPath));
                mediaImRequest.setSecond(recordDuration);
            } else if (type == 3 || type == 8 || type == 9) {
                try {
                    mediaImRequest.setContent(content.getBytes("GBK"));
                } catch (UnsupportedEncodingException e) {

                }
            } else if (type == 2) {
                mediaImRequest.setContent(FileCache.getInstance().readBytes(imagePath));
                mediaImRequest.setImgType("jpg");
            }

            mediaImRequest.setModel(model);


            // The id joins sender, sequence and send time in milliseconds. Sender 1001 and
            // sequence 57 give "1001_57_<millis>".
            String msgId = senderId + "_" + sequence + "_" + System.currentTimeMillis();
            mediaImRequest.setMsgId(msgId);
            TranObject newMsg = buildTranObject(type, msgId, sequence);
            // The message is stored and the list is scrolled to the end before the body is written
            // to the socket.
            saveSentMessage(mediaImRequest.getSeq(), newMsg, null);

            chatAdapter.notifyDataSetChanged();
            chatListView.setSelection(chatAdapter.getCount() - 1);

            byte[] messageBytes = mediaImRequest.writeBody();
            netClient.sendBytes(messageBytes);
        } else {
            groupChatReq.setToken(0);
            groupChatReq.setGroupId(groupId);

            int seq = SequenceGenerator.getInstance().nextId();
            // Each group send builds a fresh one-element list and replaces the request's previous
            // list.
            ArrayList<GroupReqChatMsg> msgs = new ArrayList<GroupReqChatMsg>();
            GroupReqChatMsg msg = new GroupReqChatMsg();
            msg.setSeq(seq);
            msg.setType((byte) type);
            msg.setSenderId((int) senderId);
            // The send time is stamped on the device as yyyyMMddHHmmss.
            msg.setSendTime(OfficeTextUtil.formatTimestamp(System.currentTimeMillis(),
                    "yyyyMMddHHmmss"));
            if (type == 1) {
                msg.setContent(FileCache.getInstance().readBytes(fileSoundPath));
                msg.setSecond(recordDuration);
            } else if (type == 2) {
                msg.setContent(FileCache.getInstance().readBytes(imagePath));
                msg.setImgType("jpg");
            } else if (type == 3) {
                try {
                    msg.setContent(content.getBytes("GBK"));
                } catch (UnsupportedEncodingException e) {

                }
            }

            String msgId = senderId + "_" + seq + "_" + System.currentTimeMillis();
            msg.setModel(model);
            msg.setMsgId(msgId);
            msgs.add(msg);
            groupChatReq.setImList(msgs);
            TranObject newMsg = buildTranObject(type, msgId, seq);
            saveSentMessage(seq, newMsg, null);

            chatAdapter.notifyDataSetChanged();
            chatListView.setSelection(chatAdapter.getCount() - 1);

            byte[] messageByte = groupChatReq.writeBody();

            netClient.sendBytes(messageByte);
        }
    }

    private void sendLeaveMessage() {
        if (OfficeTextUtil.isNotBlank(leaveMsg)) {
            content = leaveMsg;
            loadPage(0);
        }
    }

    private boolean isMentionAt(int position) {
        if (OfficeTextUtil.isNotBlank(atText)) {
            String ids = atText.substring(1);
            String[] idTab = ids.split(",");
            String input = inputEditText.getText().toString().substring(0, position);
            int length = input.length();
            String userId = idTab[idTab.length - 1];
            int idLen = userId.length();
            // This guard keeps start from going below zero when the text before the cursor is
            // shorter than the id.
            if (length >= idLen - 1) {
                int start = length - idLen + 1;
                String data1 = input.substring(start, length);
                String data2 = data1 + " ";
                return data2.equals(userId);
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Runs only when the intent brought something to send. Forwarded content goes by sendType;
     * otherwise a single URI or a URI list is sent.
     */
    private void sendPendingShare() {
        if (shareUri != null || shareUris != null || !OfficeTextUtil.isEmpty(sharedImgPath) || fileInfo != null) {
            if (isTranspond) {
                if (sendType == 2) {
                    imagePath = sharedImgPath;
                    sendMessage(2);
                } else if (sendType == 7) {
                    int seq = SequenceGenerator.getInstance().nextId();
                    String messageId = senderId + "_" + seq + "_" + System.currentTimeMillis();

                    // For a forwarded small video, only the JSON request goes out here. The local
                    // record keeps the file path, length and duration, with upload and download
                    // states at 0.
                    SmallVideoReq req = new SmallVideoReq(293, seq, 0);
                    Gson newGson = new Gson();
                    String data = newGson.toJson(req);
                    netClient.sendText(data);

                    TranObject newMsg = buildTranObject(7, messageId, seq);

                    FileSendInfo info = new FileSendInfo();
                    info.senderId = senderId;
                    info.fileLength = fileInfo.fileLength;
                    info.fileName = fileInfo.fileName;
                    info.realFileName = info.fileName;
                    info.previewName = "preview_"
                            + OfficeTextUtil.stripFileExtension(info.fileName) + ".png";
                    info.position = 0;
                    info.sourceId = 0;
                    info.optType = 0;
                    info.serverInfo = "";
                    info.sendTime = newMsg.getSendTime();
                    info.uploadState = 0;
                    info.downState = 0;
                    info.filePath = fileInfo.filePath;
                    info.videoDuration = fileInfo.videoDuration;

                    saveSentMessage(req.getSeq(), newMsg, info);
                    chatAdapter.notifyDataSetChanged();
                    chatListView.setSelection(chatAdapter.getCount() - 1);
                } else {
                    // A forwarded file is sent only if its path still exists; otherwise nothing
                    // happens and no message is shown.
                    File sendFile = new File(fileInfo.filePath);
                    if (sendFile.exists()) {
                        FileInfoForSend newFile = new FileInfoForSend();
                        newFile.fileName = sendFile.getName();
                        newFile.filePath = sendFile.getPath();
                        newFile.fileLogo = getResources().getDrawable(
                                FileUtils.getDefaultIconRes(sendFile.getName()));
                        newFile.fileSize = sendFile.length();
                        newFile.fileDate = OfficeTextUtil.formatTimestamp(sendFile.lastModified(),
                                "yyyy-MM-dd HH:mm");
                        newFile.isDir = false;
                        ArrayList<FileInfoForSend> sendFiles = new ArrayList<FileInfoForSend>();
                        sendFiles.add(newFile);
                        sendFiles(sendFiles);
                    }
                }
            } else if (isOneFile) {
                if (shareUri.toString().startsWith("content://")) {
                    shareUri = toFileUri(shareUri);
                }
                // For file type 9, the file is decoded scaled within 480x800 and recompressed at
                // quality 70. It is written to the conversation's picture cache as <millis>.jpg
                // and sent as type 2. If decoding returns null, nothing is sent.
                if (FileUtils.getFileType(shareUri.toString()) == 9) {

                    Bitmap pickBitmap = BitmapUtils.decodeScaledBitmap(shareUri.getPath(), 480, 800);
                    if (pickBitmap != null) {
                        byte[] imgData = BitmapUtils.bitmapToBytes(pickBitmap, 70);
                        imagePath = FileCache.getInstance().getCachePath(context3, conversationId,
                                "picture")
                                + "/" + System.currentTimeMillis() + ".jpg";
                        FileCache.getInstance().writeBytes(imgData, imagePath);
                        sendMessage(2);
                    }
                } else {
                    if (!OfficeTextUtil.isEmpty(shareUri.getPath())) {
                        File sendFile = new File(shareUri.getPath());
                        if (sendFile.exists()) {
                            FileInfoForSend newFile = new FileInfoForSend();
                            newFile.fileName = sendFile.getName();
                            newFile.filePath = sendFile.getPath();
                            newFile.fileLogo = getResources().getDrawable(
                                    FileUtils.getDefaultIconRes(sendFile.getName()));
                            newFile.fileSize = sendFile.length();
                            newFile.fileDate = OfficeTextUtil.formatTimestamp(
                                    sendFile.lastModified(), "yyyy-MM-dd HH:mm");
                            newFile.isDir = false;
                            ArrayList<FileInfoForSend> sendFiles = new ArrayList<FileInfoForSend>();
                            sendFiles.add(newFile);
                            sendFiles(sendFiles);
                        }
                    }
                }
            } else {
                // Entries with an empty path or a missing file are skipped one by one. sendFiles
                // is still called, even if the list ends up empty.
                ArrayList<FileInfoForSend> fileList = new ArrayList<FileInfoForSend>();
                for (int i = 0; i < shareUris.size(); i++) {
                    if (!OfficeTextUtil.isEmpty(shareUris.get(i).getPath())) {
                        Uri uri = shareUris.get(i);
                        if (uri.toString().startsWith("content://")) {
                            uri = toFileUri(uri);
                        }
                        File sendFile = new File(uri.getPath());
                        if (sendFile.exists()) {
                            FileInfoForSend newFile = new FileInfoForSend();
                            newFile.fileName = sendFile.getName();
                            newFile.filePath = sendFile.getPath();
                            newFile.fileLogo = getResources().getDrawable(
                                    FileUtils.getDefaultIconRes(sendFile.getName()));
                            newFile.fileSize = sendFile.length();
                            newFile.fileDate = OfficeTextUtil.formatTimestamp(
                                    sendFile.lastModified(), "yyyy-MM-dd HH:mm");
                            newFile.isDir = false;
                            fileList.add(newFile);
                        }
                    }
                }
                sendFiles(fileList);
            }
        }
    }

    /**
     * Points every transfer task in the static maps at the current uiHandler, so their progress
     * reaches this instance. No task is stopped or removed here.
     */
    private void cancelFileTasks() {
        if (!downloadThreads.isEmpty()) {
            Collection<DownloadTask> valueCollection = downloadThreads.values();
            Iterator<DownloadTask> iterator = valueCollection.iterator();
            while (iterator.hasNext()) {
                DownloadTask task = iterator.next();
                task.setHandler(uiHandler);
            }
        }
        if (!downloadTasks.isEmpty()) {
            Collection<UploadTask> valueCollection = downloadTasks.values();
            Iterator<UploadTask> iterator = valueCollection.iterator();
            while (iterator.hasNext()) {
                UploadTask task = iterator.next();
                task.setHandler(uiHandler);
            }
        }

        if (!fileReceivers.isEmpty()) {
            Collection<FileDownloadTask> valueCollection = fileReceivers.values();
            Iterator<FileDownloadTask> iterator = valueCollection.iterator();
            while (iterator.hasNext()) {
                FileDownloadTask task = iterator.next();
                task.setHandler(uiHandler);
            }
        }
    }

    /**
     * uiHandler is static and is replaced for each new instance. Tasks still holding the previous
     * handler have to be re-pointed through cancelFileTasks after this runs.
     */
    private void initHandler() {
        uiHandler = new ChatHandler(MsgChatActivity.this);
    }

    private void initChatData() {
        allIds = new ArrayList<String>();
        Set<String> idSet = app4.emojiList.keySet();
        allIds.addAll(idSet);
        // Emoji keys are ordered by the integer between index 7 and the first "@", so "10" sorts
        // after "9". A key without "@", or shorter than 7 characters before it, makes substring
        // throw.
        Collections.sort(allIds, new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareEmojiKeys((String) lhs, (String) rhs);
            }

            private int compareEmojiKeys(String key1, String key2) {
                int id1 = Integer.parseInt(key1.substring(7,
                        key1.indexOf("@")));
                int id2 = Integer.parseInt(key2.substring(7,
                        key2.indexOf("@")));
                return id1 - id2;
            }
        });
    }

    /**
     * Fills the conversation state from the intent. If uid is above 0, an existing chat is
     * reopened; otherwise one is created from a group or from selected contacts.
     */
    private void readIntentData() {
        senderId = MainApplication.contactId;
        Intent receivedIntent = getIntent();
        uid = receivedIntent.getIntExtra("uid", 0);
        unreadCount = receivedIntent.getIntExtra("read", 0);
        fromPage = receivedIntent.getStringExtra("from");
        isStick = receivedIntent.getBooleanExtra("isStick", false);
        isDisturbing = receivedIntent.getBooleanExtra("isDisturbing", false);
        isTranspond = receivedIntent.getBooleanExtra("isTranspond", false);
        leaveMsg = receivedIntent.getStringExtra("leaveMsg");
        if (isTranspond) {
            sendType = receivedIntent.getIntExtra("sendType", 0);
            if (sendType == 2) {
                sharedImgPath = receivedIntent.getStringExtra("imgPath");
            } else {
                fileInfo = (FileSendInfo) receivedIntent.getSerializableExtra("fileInfo");
            }
        } else {
            // When isOneFile is absent, a single shareUri is expected.
            isOneFile = receivedIntent.getBooleanExtra("isOneFile", true);
            if (isOneFile) {
                shareUri = (Uri) receivedIntent.getParcelableExtra("shareUri");
            } else {
                shareUris = (ArrayList<Uri>) receivedIntent.getParcelableArrayListExtra("shareUris");
            }
        }

        if (uid > 0) {
            TranObject chat = chatDao.getChatById(uid);
            conversationId = chat.getConversationId();
            chatType = chat.getIsNetGroup();
            if (chatType == 0) {
                String[] oldRecipientIds = chat.getRecipientIds();
                boolean isOne = false;
                for (String oldRecipientId : oldRecipientIds) {
                    // A recipient id starting with "1_" makes the list go through
                    // resolveRecipientIds. The name is rebuilt unless nameType is 2.
                    if (oldRecipientId.startsWith("1_")) {
                        isOne = true;
                        break;
                    }
                }
                if (isOne) {
                    recipientIds = chatDao.resolveRecipientIds(chat.getRecipientIds(), senderId);
                    if (chat.getNameType() != 2) {
                        boolean isOneToOne = recipientIds.length == 2;
                        chatName = chatDao.getContactNames(recipientIds, isOneToOne, senderId);
                        chat.setName(chatName);
                    } else {
                        chatName = chat.getName();
                    }
                    chatDao.updateChatMembersByConversation(conversationId, recipientIds, chatName);
                } else {
                    recipientIds = chat.getRecipientIds();
                    recipientIds = ListUtil.sortStrings(recipientIds);
                    chatDao.updateChatMembersByConversation(conversationId, recipientIds, null);
                }
                boolean showAddMenu = false;
                // A conversation id containing "_" is the two-person form built below, which
                // selects the single-member icon.
                if (conversationId.contains("_")) {
                    memberButton.setImageResource(R.drawable.chat_one_member_selector);
                    showAddMenu = true;
                } else {
                    memberButton.setImageResource(R.drawable.chat_member_selector);
                }
                ArrayList<SelectedContact> oldSelectedContacts = chatDao
                        .getSelectedContacts(recipientIds);
                // If fewer contacts are found than ids are stored, the recipients are rebuilt from
                // the found contacts and saved. The stored name is kept when nameType is 2.
                if (oldSelectedContacts.size() != recipientIds.length) {
                    recipientIds = buildRecipientIds(oldSelectedContacts);
                    if (chat.getNameType() != 2) {
                        String chatTitle = chatDao.getContactNames(recipientIds, showAddMenu,
                                senderId);
                        chat.setName(chatTitle);
                        chatDao.updateChatMembersByConversation(conversationId, recipientIds,
                                chatTitle);
                    } else {
                        chatDao.updateChatMembersByConversation(conversationId, recipientIds, null);
                    }
                }

                if (chat.getNameType() != 2) {
                    nameType = 1;
                } else {
                    nameType = 2;
                }
            } else {
                recipientIds = chat.getRecipientIds();
                // For group chats, the conversation id is the numeric group id.
                groupId = Long.valueOf(conversationId);
                netGroup = chatFileDao.getGroup(groupId);
                memberButton.setImageResource(R.drawable.chat_member_selector);
            }

            chatName = chat.getName();
            managerId = chat.getManagerId();
        } else {
            if ("group".equals(fromPage)) {
                memberButton.setImageResource(R.drawable.chat_member_selector);
                netGroup = (NetGroup) getIntent().getSerializableExtra("data");
                ArrayList<Long> dbUserList = chatFileDao.getMemberIds(netGroup.groupId);
                // The current user is removed by index, not by value. If senderId is not in the
                // list, indexOf returns -1 and remove(-1) throws, so the user must be among the
                // group's stored members.
                dbUserList.remove(dbUserList.indexOf(senderId));
                int length = dbUserList.size();
                String[] clickedId = new String[length];
                for (int i = 0; i < length; i++) {
                    clickedId[i] = "4_" + dbUserList.get(i);
                }
                conversationId = String.valueOf(netGroup.groupId);
                recipientIds = clickedId;
                TranObject newChat;
                newChat = new TranObject();
                newChat.setConversationId(conversationId);
                newChat.setName(netGroup.groupName);
                newChat.setManagerId(netGroup.managerId);
                newChat.setRecipientIds(recipientIds);
                newChat.setType(0);
                newChat.setSendTime(OfficeTextUtil.formatChineseNow("yyMMddHHmmss"));
                newChat.setIsNetGroup(1);
                isNewConversation = chatDao.upsertChat(newChat);

                managerId = newChat.getManagerId();
                chatName = newChat.getName();
                uid = newChat.getId();
                chatType = 1; // 表示一个群
                groupId = netGroup.groupId;
                Recent status = chatDao.getRecentStatus(uid);
                isStick = status.isStick();
                isDisturbing = status.isDisturbing();
            } else {
                // A null recipient list ends the activity with a toast and returns before any
                // later setup runs.
                selectedContacts = (ArrayList<SelectedContact>) getIntent().getSerializableExtra(
                        Constants.SELECTED_CONTACTS);
                expandSelectedContacts(selectedContacts);
                recipientIds = buildRecipientIds(selectedContacts);
                if (recipientIds == null) {
                    Toast.makeText(this, "没有可用的联系人", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                TranObject newChat;
                newChat = new TranObject();
                newChat.setRecipientIds(recipientIds);
                newChat.setType(0);
                newChat.setNameType(1);
                newChat.setSendTime(OfficeTextUtil.formatChineseNow("yyMMddHHmmss"));
                if (recipientIds.length == 2) {

                    long contact_id1 = Long.parseLong(recipientIds[0].split("_")[1]);
                    long contact_id2 = Long.parseLong(recipientIds[1].split("_")[1]);
                    String conversationId;
                    // A two-person conversation id puts the smaller numeric id first, so both
                    // sides get the same key. For example, "2_305" and "2_17" give "17_305". This
                    // local shadows the field, which is set from newChat further down.
                    if (contact_id1 > contact_id2) {
                        conversationId = contact_id2 + "_" + contact_id1;
                    } else {
                        conversationId = contact_id1 + "_" + contact_id2;
                    }
                    // An existing two-person chat is loaded into newChat; only when none exists is
                    // a new one saved.
                    if (!chatDao.loadChatByConversation(newChat, conversationId)) {
                        chatDao.saveNewGroup(newChat, senderId, conversationId, true);
                        isNewConversation = true;
                    } else {
                        isNewConversation = false;
                    }
                } else {
                    // Chats with more than two recipients are always saved as new and can be
                    // renamed.
                    chatDao.saveNewGroup(newChat, senderId, null, false);
                    isNewConversation = true;
                    canRename = true;
                }

                conversationId = newChat.getConversationId();
                managerId = newChat.getManagerId();
                chatName = newChat.getName();
                uid = newChat.getId();
                nameType = newChat.getNameType();

                if (conversationId.contains("_")) {
                    memberButton.setImageResource(R.drawable.chat_one_member_selector);
                } else {
                    memberButton.setImageResource(R.drawable.chat_member_selector);
                }
            }
        }

        // The cache folders are keyed by conversationId, so this comes only after every branch
        // above has set it.
        FileCache.getInstance().createCacheDirs(context3, conversationId);
        app4.setChatUid(uid);
        if (OfficeTextUtil.isEmpty(chatName)) {
            chatName = app4.getUserName();
        }
        chatNameText.setText(chatName);

        // The single-chat menu is used only for a "_" conversation id outside a group.
        if (recipientIds != null && conversationId.contains("_") && chatType != 1) {
            memberList = app4.getSignleList();
        } else {
            memberList = app4.getMoreList();
        }

        // The new-message bar appears only at 10 or more unread messages.
        if (unreadCount < 10) {
            newMsgLayout.setVisibility(View.GONE);
        } else {
            newMsgLayout.setVisibility(View.VISIBLE);
            newMsgCount.setText(unreadCount + "条新消息");
        }

        // A saved draft is restored with emoji spans and the cursor at the end, and the send
        // button replaces the add image.
        draftText = chatDao.getDraft(uid);
        if (OfficeTextUtil.isNotBlank(draftText)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(draftText);
            inputEditText.setText(EmojiUtil.setEmojiSpans(context3, builder, draftText));
            inputEditText.setSelection(inputEditText.getText().length());
            sendButton.setVisibility(View.VISIBLE);
            addImage.setVisibility(View.GONE);
        }

        // A stored mode of 0 clears the checkbox; any other value sets model 1. With no entry,
        // model keeps its current value.
        Integer mode = msgModeMap.get(conversationId);
        if (mode != null) {
            if (mode == 0) {

                msgModeCheckBox.setChecked(false);
                model = 0;
            } else {

                msgModeCheckBox.setChecked(true);
                model = 1;
            }
        }
        loadRecipients();
    }


    /**
     * The requests built here capture conversationId, so readIntentData must run first. They are
     * reused for every send, and groupChatReq gets its group id on each send.
     */
    private void initNetClient() {
        netClient = WebSocketManager.getInstance();
        netClient.addListener(this);
        chatBuilder = new MessageNotifier(chatDao, this, app4);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        imReq = new ClientSendImReq();
        imReq.setCmd(264);
        imReq.setConversationId(conversationId);

        mediaImRequest = new ClientSendReqMediaImReq(311);
        mediaImRequest.setConversationId(conversationId);

        groupChatReq = new GroupReqChatMsgReq();
        groupChatReq.setCmd(314);
    }
}
