package com.melbevex.gx.ipioffice.activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.MsgChatAdapter;
import com.melbevex.gx.ipioffice.backup.VideoPlayer;
import com.melbevex.gx.ipioffice.backup.VideoRecorder;
import com.melbevex.gx.ipioffice.base.BaseActivity;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.DepartmentDao;
import com.melbevex.gx.ipioffice.dao.DownloadRecordStore;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.dao.NetGroupDao;
import com.melbevex.gx.ipioffice.model.Chat;
import com.melbevex.gx.ipioffice.model.FileInfoForSend;
import com.melbevex.gx.ipioffice.model.FileSendInfo;
import com.melbevex.gx.ipioffice.model.Location;
import com.melbevex.gx.ipioffice.model.MsgMore;
import com.melbevex.gx.ipioffice.model.NetGroup;
import com.melbevex.gx.ipioffice.net.FileTransactionSender;
import com.melbevex.gx.ipioffice.net.ResultCallback;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.util.EmojiUtil;
import com.melbevex.gx.ipioffice.util.FileCache;
import com.melbevex.gx.ipioffice.util.MessageTimeoutManager;
import com.melbevex.gx.ipioffice.util.NetworkUtil;
import com.melbevex.gx.ipioffice.util.SequenceGenerator;
import com.melbevex.gx.ipioffice.view.MyEditText;
import com.melbevex.txl.protocol.message.filetransmission.SmallVideoReq;
import com.melbevex.txl.protocol.message.group.GroupReqChatMsgReq;
import com.melbevex.txl.protocol.message.im.ClientSendReqMediaImReq;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class MsgChatActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, MsgChatAdapter.ContinueClickListener, MsgChatAdapter.RefuseClickListener,
        MsgChatAdapter.AcceptClickListener, MsgChatAdapter.OfflineDownClickListener,
        MsgChatAdapter.VideoLoadFailListener, MsgChatAdapter.PictureClickListener,
        MsgChatAdapter.VideoPlayClickListener, MsgChatAdapter.ErrorClickListener,
        MsgChatAdapter.ContinueUploadClickListener, MsgChatAdapter.CancelClickListener,
        MsgChatAdapter.MsgReadStateClickListener, VideoPlayer.ReleaseListener, VideoRecorder.RecordListener,
        FileTransactionSender.ResultHandler, ResultCallback {

    private static ListView chatListView;

    public static int currentMode;

    /**
     * The handler is static so RecordTimerTask can reach it through the class. Only one chat
     * screen's handler exists at a time.
     */
    private static Handler uiHandler;

    private static final String TAG = MsgChatActivity.class.getName();

    /**
     * This map is static and keyed by file sourceId, so its entries are shared by every instance
     * of this activity. onConnectFailed removes the entry and cancels its runnable on uiHandler.
     */
    public static Map<Long, FileAcceptTimeoutTask> timeoutTasks = new HashMap<>();

    private ImageView addImage;
    private ImageView attachButton;
    private ImageView phoneCallButton;
    private Button radioButton;
    private ViewGroup contentContainer;
    private PopupWindow recordPopup;
    private TextView recordTipText;
    private String imagePath;
    private int model;
    private ImageView memberButton;
    private MyEditText inputEditText;
    private TextView chatNameText;
    private MessageDao chatDao;
    private MsgChatAdapter chatAdapter;
    private List<Chat> chatList;
    private long managerId;
    private NetGroup netGroup;
    private int groupType;
    private DownloadRecordStore chatMsgDao;
    private MainApplication app;
    private int uid;
    private int unreadCount;
    private String conversationId;
    private String[] recipientIds;
    private String chatName;
    private String content;
    private WebSocketManager netClient;
    private List<ClientSendReqMediaImReq> mediaReqs;
    private List<GroupReqChatMsgReq> groupReqs;
    private MsgChatBroadcastReceiver receiver;
    private boolean stayInChat;
    private boolean isNewConversation;
    private ImageView emojiButton;
    private LinearLayout emojiLayout;
    private boolean isStick;
    private boolean isDisturbing;
    private boolean canRename;
    private View radioView;
    private VideoRecorder videoRecorder;
    private long playingSourceId;
    private View overlayView;
    private View historyPopupView;
    private Map<String, Integer> msgModeMap;
    private CheckBox msgModeCheckBox;
    private int msgMode;
    private int nameType;
    private NetGroupDao netGroupDao;
    private List<String> selectedNames;
    private DepartmentDao departmentDao;
    private boolean isEmojiMode;
    private List<MsgMore> moreItems;
    private GridView moreGrid;
    private RelativeLayout newMsgLayout;
    private boolean countdownStarted;
    private PopupWindow popupWindow;
    private String lastText;
    private Button sendButton;
    private ImageView backButton;
    private ImageView voiceImage;
    private ImageView keyboardImage;
    private Context context = this;
    private boolean isRecording = false;
    /**
     * The default is -1. The file and small video items set it to -999.
     */
    private int selectedIndex = -1;
    private int pageSize = 20;
    private boolean allLoaded = false;
    private boolean isManualOfflineToggle;
    private boolean isVideoToggle;
    public MediaPlayer mediaPlayer;

    /**
     * Shows a countdown during the last seconds of a recording and stops it after 30 seconds.
     */
    private class RecordTimerTask extends TimerTask {
        /**
         * Runs on a timer thread, so it never touches views. It only posts to uiHandler: message 2
         * for the countdown and message 1 to stop.
         */
        @Override
        public void run() {
            // Integer division truncates to whole seconds, so 24,999 ms counts as 24.
            long elapsedSeconds = (System.currentTimeMillis() - MsgChatActivity.this.recordStartTime) / 1000L;
            // The countdown window is whole seconds 24 to 29, which gives at most six countdown
            // messages.
            if (elapsedSeconds >= 24L && elapsedSeconds < 30L) {
                if (!MsgChatActivity.this.countdownStarted) {
                    MsgChatActivity.this.countdownStarted = true;
                }
                // No countdown is posted while a cancel is in progress. The timing still runs.
                if (!MsgChatActivity.this.isCancelling) {
                    Message message = new Message();
                    message.what = 2;
                    // This is the number of seconds left, from 6 down to 1. For example, 26
                    // seconds elapsed gives arg1 = 4.
                    message.arg1 = (int) (30L - elapsedSeconds);
                    MsgChatActivity.uiHandler.sendMessage(message);
                }
            } else if (elapsedSeconds == 30L) {
                MsgChatActivity.uiHandler.sendEmptyMessage(1);
                // These flags are set after the stop message is queued, so the handler may run
                // before they change.
                MsgChatActivity.this.recordTimedOut = true;
                MsgChatActivity.this.isCancelling = false;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Keeps the text as it was before each edit, so the change can be compared with the
        // previous content.
        lastText = s.toString();
    }

    @Override
    public void onAcceptClick(Chat chat, View view) {
        FileSendInfo file = chat.getFile();
        boolean canContinueDownload = canDownloadFile(file);
        if (canContinueDownload) {
            showReceivingState(view, file);
            startDownload(chat.getFile(), true);
        }
    }

    @Override
    public void onOfflineDownClick(Chat chat, View view) {
        FileSendInfo file = chat.getFile();
        boolean canContinueDownload = canDownloadFile(file);
        if (canContinueDownload) {
            showReceivingState(view, file);
            fillChatView(chat, view);
        }
    }

    @Override
    public void onVideoLoadFail(Chat chat, View view) {
        if (view != null) {
            view.findViewById(R.id.img_video_load_faile).setVisibility(View.GONE);
            view.findViewById(R.id.round_progressbar).setVisibility(View.VISIBLE);
            // isCome 0 takes the refill path. Any other value retries the upload from this side.
            if (chat.getIsCome() == 0) {
                fillChatView(chat, view);
            } else {
                final FileSendInfo file = chat.getFile();
                if (file.sourceId != 0L) {
                    createFileManager(file.sourceId, app.getFileServerIp(), app.getFileServerPort(), new FileTransactionSender.ConnectListener() {

                        @Override
                        public void onConnectFailed() {
                            // This is posted at the front of the queue so the failure icon comes
                            // back before other pending UI work. The listener may run off the UI
                            // thread.
                            uiHandler.postAtFrontOfQueue(new Runnable() {

                                @Override
                                public void run() {
                                    view.findViewById(R.id.img_video_load_faile).setVisibility(View.VISIBLE);
                                    view.findViewById(R.id.round_progressbar).setVisibility(View.GONE);
                                    showShortToast("连不上服务器,上传失败");
                                }
                            });
                            Runnable task = timeoutTasks.remove(file.sourceId);
                            uiHandler.removeCallbacks(task);
                            // Upload state 2 is written both to the in-memory file and to the
                            // store, so a reloaded list shows the same state.
                            file.uploadState = 2;
                            chatMsgDao.updateUploadState((short) 2, file.sourceId);
                        }

                        @Override
                        public void onConnected(FileTransactionSender sender) {
                            startUploadHandshake(sender, buildFileNotice(file, 7, false));
                        }
                    });
                } else {
                    // Without a source id only the small video upload request is sent
                    int seqId = SequenceGenerator.getInstance().nextId();
                    SmallVideoReq req = new SmallVideoReq(293, seqId, 0);
                    netClient.sendText(new Gson().toJson(req));
                    // The status is reset to 0 and the chat is registered under seqId, so the
                    // reply or the timeout can be matched back to this message.
                    chat.setStatus(0);
                    MessageTimeoutManager.getInstance().addPendingMessage(seqId, chat);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 comes from ChatPhotoPreviewActivity, started by "more" item 2. A null decode
        // sends nothing.
        if (requestCode == 1 && resultCode == 4) {

            imagePath = data.getStringExtra("picPath");
            int degree = BitmapUtils.getRotationDegree(imagePath);
            // The image is sampled to fit 480x800, rotated by its stored degree, recompressed at
            // quality 70 and written under this conversation's picture cache. The file is named by
            // the current milliseconds.
            Bitmap bitmap = BitmapUtils.decodeScaledBitmap(imagePath, 480, 800);
            if (bitmap != null) {
                Bitmap newBitmap = BitmapUtils.rotateBitmap(degree, bitmap);
                byte[] b = BitmapUtils.bitmapToBytes(newBitmap, 70);
                imagePath = FileCache.getInstance().getCachePath(context, conversationId, "picture")
                        + "/" + System.currentTimeMillis() + ".jpg";
                FileCache.getInstance().writeBytes(b, imagePath);
                sendChatMessage(2);
            }
        } else if (requestCode == 103 && resultCode == 200) {
            // Nothing is sent unless checkNetworkState(true) passes.
            if (checkNetworkState(true)) {
                // Both request lists are cleared so that only this batch of pictures is queued.
                groupReqs.clear();
                mediaReqs.clear();
                List<FileInfoForSend> imagePathList = (List<FileInfoForSend>) data.getSerializableExtra("data");
                for (int i = 0; i < imagePathList.size(); i++) {
                    imagePath = imagePathList.get(i).filePath;
                    int degree = BitmapUtils.getRotationDegree(imagePath);
                    Bitmap bitmap = BitmapUtils.decodeScaledBitmap(imagePath, 480, 800);
                    if (bitmap == null) {
                        // A picture that fails to decode ends the whole batch here. Later pictures
                        // are skipped and resendPending is not reached.
                        return;
                    } else {
                        Bitmap newBitmap = BitmapUtils.rotateBitmap(degree, bitmap);
                        byte[] b = BitmapUtils.bitmapToBytes(newBitmap, 70);
                        imagePath = FileCache.getInstance().getCachePath(context, conversationId,
                                "picture") + "/" + System.currentTimeMillis() + ".jpg";
                        FileCache.getInstance().writeBytes(b, imagePath);
                        sendMediaMessage();
                    }
                }
                resendPending();
            }
        } else if (requestCode == 100 && resultCode == 200) {
            Location loc = (Location) data.getSerializableExtra("location");
            // The location is sent as its fastjson string with message type 3.
            content = JSONObject.toJSONString(loc);
            sendChatMessage(3);
        } else if (requestCode == 2 && resultCode == 200) {
            // Request 2 is NetGroupMainActivity, started from the member button. Its 200 result
            // closes this chat too.
            finish();
        } else if (requestCode == 101 && resultCode == 200) {
            List<FileInfoForSend> files = (List<FileInfoForSend>) data.getSerializableExtra("data");
            sendFiles(files);
        } else if (requestCode == 104 && resultCode == 200) {
            // Requests 104 and 105 are the voice and video calls from "more" items 6 and 7. Their
            // content is sent as type 8 and type 9.
            content = data.getStringExtra("content");
            sendChatMessage(8);
        } else if (requestCode == 105 && resultCode == 200) {
            content = data.getStringExtra("content");
            sendChatMessage(9);
        }
    }

    @Override
    public void onBackPressed() {
        // -999 is the same chat uid value that the back buttons in onClick set.
        app.setInBackground(true);
        app.setChatUid(-999);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
            case R.id.rl_back_btn:
                app.setChatUid(-999);
                hideSoftKeyboard();
                finish();
                break;
            case R.id.btn_talk:
                recordTipText.setText(R.string.chat_radio_tip_default);
                break;
            case R.id.cb_msg_mode:
                if (msgModeCheckBox.isChecked()) {
                    // The mode is stored per conversationId in the application-wide map, so it
                    // outlives this screen.
                    msgModeMap.put(conversationId, 1);
                    msgMode = 1;
                    Toast.makeText(context, "进入快闪模式", Toast.LENGTH_SHORT).show();
                    break;
                }
                msgModeMap.put(conversationId, 0);
                msgMode = 0;
                Toast.makeText(context, "退出快闪模式", Toast.LENGTH_SHORT).show();
                break;
            case R.id.chat_editmessage:
                addImage.setImageResource(R.drawable.chat_iv_add_up);
                moreGrid.setVisibility(View.GONE);
                hideEmojiPanel();
                break;
            case R.id.chat_member: {
                // groupType 0 opens the member list without a result. Other group types open
                // NetGroupMainActivity with request 2.
                stayInChat = false;
                if (groupType == 0) {
                    Intent intent = new Intent(context, ChatMembersActivity.class);
                    intent.putExtra("recipientIds", (Serializable) recipientIds);
                    intent.putExtra("groupName", chatName);
                    intent.putExtra("managerId", managerId);
                    intent.putExtra("conversationId", conversationId);
                    intent.putExtra("nameType", nameType);
                    intent.putExtra("uid", uid);
                    intent.putExtra("isStick", isStick);
                    intent.putExtra("isDisturbing", isDisturbing);
                    intent.putExtra("canRename", canRename);
                    startActivity(intent);
                    break;
                }
                Intent intent = new Intent(context, NetGroupMainActivity.class);
                intent.putExtra("group", netGroup);
                intent.putExtra("uid", uid);
                intent.putExtra("isStick", isStick);
                intent.putExtra("isDisturbing", isDisturbing);
                startActivityForResult(intent, 2);
                break;
            }
            case R.id.chat_phone_call: {
                ArrayList<Long> ids = getRecipientIds();
                // The call screen opens only when at least one recipient id is found. Otherwise a
                // toast is shown.
                if (ids.size() > 0) {
                    Intent intent = new Intent();
                    intent.setClass(activityContext, MsgChatPhoneActivity.class);
                    intent.putExtra("ids", ids);
                    startActivity(intent);
                    break;
                }
                Toast.makeText(context, "没有需要拨打电话的成员", Toast.LENGTH_SHORT).show();
                break;
            }
            case R.id.chat_send:
                content = inputEditText.getText().toString();
                sendChatMessage(0);
                break;
            case R.id.iv_add:
                hideSoftKeyboard();
                addImage.setImageResource(R.drawable.chat_iv_add_down);
                moreGrid.setVisibility(View.VISIBLE);
                hideEmojiPanel();
                break;
            case R.id.iv_emoji:
                addImage.setImageResource(R.drawable.chat_iv_add_up);
                keyboardImage.setVisibility(View.GONE);
                voiceImage.setVisibility(View.VISIBLE);
                radioButton.setVisibility(View.GONE);
                moreGrid.setVisibility(View.GONE);
                // This toggles between the emoji panel and the soft keyboard. Either way,
                // non-empty input shows the send button in place of the add button.
                if (!isEmojiMode) {
                    isEmojiMode = true;
                    hideSoftKeyboard();
                    if (inputEditText.getText().length() > 0) {
                        sendButton.setVisibility(View.VISIBLE);
                        addImage.setVisibility(View.GONE);
                    }
                    inputEditText.requestFocus();
                    showEmojiPanel();
                    break;
                }
                isEmojiMode = false;
                hideEmojiPanel();
                if (inputEditText.getText().length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    addImage.setVisibility(View.GONE);
                }
                inputEditText.requestFocus();
                showSoftKeyboard(this, inputEditText);
                break;
            case R.id.iv_keyboard:
                inputEditText.setVisibility(View.VISIBLE);
                emojiButton.setVisibility(View.VISIBLE);
                keyboardImage.setVisibility(View.GONE);
                voiceImage.setVisibility(View.VISIBLE);
                radioButton.setVisibility(View.GONE);
                moreGrid.setVisibility(View.GONE);
                if (inputEditText.getText().length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    addImage.setVisibility(View.GONE);
                }
                inputEditText.requestFocus();
                showSoftKeyboard(this, inputEditText);
                hideEmojiPanel();
                break;
            case R.id.iv_picture: {
                Intent intent = new Intent();
                intent.putExtra("in_type", 0);
                intent.setClass(context, SelectPictureActivity.class);
                startActivityForResult(intent, 103);
                break;
            }
            case R.id.iv_radio:
                inputEditText.setVisibility(View.GONE);
                emojiButton.setVisibility(View.GONE);
                voiceImage.setVisibility(View.GONE);
                keyboardImage.setVisibility(View.VISIBLE);
                radioButton.setVisibility(View.VISIBLE);
                moreGrid.setVisibility(View.GONE);
                sendButton.setVisibility(View.GONE);
                addImage.setVisibility(View.VISIBLE);
                emojiLayout.setVisibility(View.GONE);
                addImage.setImageResource(R.drawable.chat_iv_add_up);
                hideSoftKeyboard();
                break;
            case R.id.layout_new_msg: {
                newMsgLayout.setVisibility(View.GONE);
                // When every unread message is already loaded, a type -3 divider dated like the
                // first unread message goes before it. For example, with 25 items and 5 unread, it
                // is inserted at index 20 and the list scrolls to index 26 - 5 - 1 = 20.
                if (unreadCount < pageSize) {
                    Chat chat = new Chat();
                    chat.setContent("以下为新消息");
                    chat.setType(-3);
                    chat.setDate(chatList.get(chatList.size() - unreadCount).getDate());
                    chatList.add(chatList.size() - unreadCount, chat);
                    chatAdapter.notifyDataSetChanged();
                    chatListView.smoothScrollToPositionFromTop(chatList.size() - unreadCount - 1, 0);// 直接平滑到新消息处
                    break;
                }
                // Otherwise enough older pages are loaded to reach the first unread message. Each
                // page starts at the current list size and is prepended.
                int count = getPageCount(unreadCount);
                for (int i = 0; i < count; i++) {
                    List<Chat> chats = chatDao.getChatMessages(uid, chatList.size());
                    if (!chats.isEmpty()) {
                        // A page shorter than 20 means no older messages remain. 20 matches
                        // pageSize.
                        if (chats.size() < 20) {
                            allLoaded = true;
                        }
                        chatList.addAll(0, chats);
                    }
                    // The divider is placed only after the last page, once the list size is final.
                    if (i == count - 1) {// 添加分割线
                        Chat chat = new Chat();
                        chat.setContent("以下为新消息");
                        chat.setType(-3);
                        chat.setDate(chatList.get(chatList.size() - unreadCount).getDate());
                        chatList.add(chatList.size() - unreadCount, chat);
                        chatAdapter.notifyDataSetChanged();
                        chatListView.smoothScrollToPositionFromTop(chatList.size() - unreadCount - 1, 0);// 直接平滑到新消息处
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is pushed onto the stack first, and onDestroy pops it.
        ActivityStackManager.getInstance().pushActivity(this);
        setContentView(R.layout.msg_chat_main);
        app = (MainApplication) this.getApplication();
        app.setMsgAct(this);

        chatDao = new MessageDao(context);
        departmentDao = new DepartmentDao(activityContext);
        netGroupDao = new NetGroupDao(context);
        msgModeMap = app.getMsgModeMap();
        chatMsgDao = new DownloadRecordStore(context);

        contentContainer = (ViewGroup) findViewById(R.id.layout_msg_main_container);
        backButton = (ImageView) findViewById(R.id.back_btn);
        memberButton = (ImageView) findViewById(R.id.chat_member);
        phoneCallButton = (ImageView) findViewById(R.id.chat_phone_call);
        msgModeCheckBox = (CheckBox) findViewById(R.id.cb_msg_mode);

        chatNameText = (TextView) findViewById(R.id.chat_name);

        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.rl_back_btn);
        backLayout.setOnClickListener(this);

        initHandler();
        cancelFileTasks();
        initViews();
        registerReceivers();
        readIntentData();
        initNetClient();
        initAdapters();
        // The watcher is attached after all setup calls, so text set during setup does not reach
        // this activity's TextWatcher.
        inputEditText.addTextChangedListener(this);
        // Pending shares and leave messages are sent last, after the net client and adapters are
        // set up.
        sendPendingShare();
        sendLeaveMessage();

    }

    @Override
    protected void onDestroy() {
        if (videoRecorder != null) {
            videoRecorder = null;
        }
        // The receiver and the net listener are detached first, so no callback reaches this
        // activity while it is being torn down.
        unregisterReceiver(receiver);
        netClient.removeListener(this);
        ActivityStackManager.getInstance().popActivity(this);

        // A new conversation that ends with no messages and an empty input leaves nothing behind.
        // Its chat record and cache folder are deleted.
        if (isNewConversation && chatList.size() == 0 && TextUtils.isEmpty(inputEditText.getText().toString())) {
            chatDao.deleteChat(uid, true);
            FileCache.getInstance().deleteCacheDir(context, conversationId);
        }
        chatAdapter.mMediaPlayer.release();

        EmojiUtil.clearPendingSpans();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            // The stored state of the source that was playing is reset to 0 when its player is
            // released here.
            chatMsgDao.updatePlayState((short) 0, playingSourceId);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The switch uses the item's own id, not its grid position, so reordering moreItems does
        // not change the actions.
        int enumCode = moreItems.get(position).getId();
        Intent intent;
        switch (enumCode) {
            case 1:
                Intent intent2 = new Intent();
                intent2.putExtra("in_type", 0);
                intent2.setClass(context, SelectPictureActivity.class);
                startActivityForResult(intent2, 103);
                break;
            case 2:
                Intent intent1 = new Intent(this, ChatPhotoPreviewActivity.class);
                intent1.putExtra("type", 0);
                intent1.putExtra("conversationId", conversationId);
                startActivityForResult(intent1, 1);
                break;
            case 3:
                intent = new Intent(this, LocationActivity.class);
                startActivityForResult(intent, 100);
                break;
            case 4:
                selectedIndex = -999;
                // When the current status is 0 and manual offline is on, the offline dialog is
                // shown instead of the file picker. The flag records which item asked for it.
                if (app.getCurrStatus() == 0 && app.isManualOffline()) {
                    isManualOfflineToggle = !isManualOfflineToggle;
                    showOfflineDialog();
                } else {
                    intent = new Intent(context, SelectFileActivity.class);
                    startActivityForResult(intent, 101);
                }
                break;
            case 5:
                selectedIndex = -999;
                // A network type of -1 stops the small video before any recording starts.
                if (-1 == NetworkUtil.getNetworkType(this)) {
                    showShortToast("无网络,无法发送小视频");
                    break;
                }
                if (app.getCurrStatus() == 0 && app.isManualOffline()) {
                    isVideoToggle = !isVideoToggle;
                    showOfflineDialog();
                } else {
                    if (moreGrid.getVisibility() == View.VISIBLE) {
                        addImage.setImageResource(R.drawable.chat_iv_add_up);
                        moreGrid.setVisibility(View.GONE);
                    }
                    videoRecorder = new VideoRecorder(this);
                    radioView = videoRecorder.createView(contentContainer);
                    videoRecorder.setListener(this);
                }

                // Running voice and video playback is stopped even when the offline dialog was
                // shown instead of the recorder.
                if (chatAdapter.isPlaying) {
                    stopPlayback();
                }

                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    stopVideoPlayback();
                }

                break;
            case 6:
                // 语音聊天绑定事件
                if (-1 == NetworkUtil.getNetworkType(this)) {
                    showShortToast("没有网络,无法进行语音聊天");
                    break;
                }
                intent = new Intent();
                // The request codes 104 and 105 decide whether the call's returned content is sent
                // as type 8 or type 9.
                intent.putExtra("receivedId", findRecipientId());
                intent.putExtra("isCallOut", true);
                intent.setClass(context, VideoCallActivity.class);
                intent.putExtra("isVideo", false);
                intent.putExtra("conversationId", conversationId);
                startActivityForResult(intent, 104);
                break;
            case 7:
                // 视频聊天绑定事件
                if (-1 == NetworkUtil.getNetworkType(this)) {
                    showShortToast("没有网络,无法进行视频聊天");
                    break;
                }
                intent = new Intent();
                intent.putExtra("receivedId", findRecipientId());
                intent.putExtra("isCallOut", true);
                intent.setClass(context, VideoCallActivity.class);
                intent.putExtra("isVideo", true);
                intent.putExtra("conversationId", conversationId);
                startActivityForResult(intent, 105);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each back press closes at most one layer, in this order: recorder view, more grid, emoji
        // panel, overlay, history popup. Only when none is showing does the activity handle back
        // itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 先从页面中移除视图, 再执行销毁
            if (radioView != null && contentContainer.indexOfChild(radioView) != -1) {
                contentContainer.removeView(radioView);
                return true;
            } else if (moreGrid.getVisibility() == View.VISIBLE) {
                moreGrid.setVisibility(View.GONE);
                addImage.setImageResource(R.drawable.chat_iv_add_up);
                return true;
            } else if (emojiLayout.getVisibility() == View.VISIBLE) {
                hideEmojiPanel();
                return true;
            } else if (overlayView != null && contentContainer.indexOfChild(overlayView) != -1) {
                contentContainer.removeView(overlayView);
                return true;
            } else if (historyPopupView != null && contentContainer.indexOfChild(historyPopupView) != -1) {
                contentContainer.removeView(historyPopupView);
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // A voice recording still running is finished before the draft is saved, so leaving the
        // screen does not keep the recorder open.
        if (isRecording) {
            finishVoiceRecord(true);
        }
        saveDraftToRecent();
        super.onPause();
    }
}
