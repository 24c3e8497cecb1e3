package com.melbevex.gx.ipioffice.activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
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
import com.google.gson.Gson;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.MsgChatAdapter;
import com.melbevex.gx.ipioffice.adapter.MsgMoreAdapter;
import com.melbevex.gx.ipioffice.adapter.MsgSearchAtAdapter;
import com.melbevex.gx.ipioffice.adapter.ViewListPagerAdapter;
import com.melbevex.gx.ipioffice.base.BaseActivity;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.backup.VideoPlayer;
import com.melbevex.gx.ipioffice.backup.VideoRecorder;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.model.Chat;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.model.MsgMore;
import com.melbevex.gx.ipioffice.model.SelectedContact;
import com.melbevex.gx.ipioffice.model.TranObject;
import com.melbevex.gx.ipioffice.net.FileTransactionSender;
import com.melbevex.gx.ipioffice.net.ResultCallback;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.util.AudioRecorder;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.gx.ipioffice.util.FileCache;
import com.melbevex.gx.ipioffice.util.MessageTimeoutManager;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.SequenceGenerator;
import com.melbevex.gx.ipioffice.view.CirclePageIndicator;
import com.melbevex.gx.ipioffice.view.MyEditText;
import com.melbevex.gx.ipioffice.view.RefreshableView;
import com.melbevex.txl.protocol.message.group.GroupReqChatMsg;
import com.melbevex.txl.protocol.message.group.GroupReqChatMsgReq;
import com.melbevex.txl.protocol.message.im.ClientSendImReq;
import com.melbevex.txl.protocol.message.im.ClientSendReqMediaImReq;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MsgChatActivity extends BaseActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener,
        MsgChatAdapter.ReplyMsgStatusListener, MsgChatAdapter.AcceptClickListener, MsgChatAdapter.CancelClickListener,
        MsgChatAdapter.RefuseClickListener, MsgChatAdapter.ContinueUploadClickListener, MsgChatAdapter.VideoPlayClickListener,
        MsgChatAdapter.VideoLoadFailListener, MsgChatAdapter.SurfaceViewClickListener, MsgChatAdapter.MsgReadStateClickListener,
        MsgChatAdapter.OfflineDownClickListener, MsgChatAdapter.PictureClickListener,
        VideoRecorder.RecordListener, VideoPlayer.ReleaseListener, FileTransactionSender.ResultHandler, ResultCallback {

    private ImageView addImage;
    private ImageView keyboardImage;
    private ImageView radioImage;
    private ImageView keyboardSwitchImage;

    private Button radioButton;

    private PopupWindow recordPopup;
    private TextView recordTipText;
    private ImageView amplitudeView;
    private ImageView emojiButton;

    private AudioRecorder audioPlayer;

    private RelativeLayout newMsgLayout;
    private TextView newMsgCount;
    private static Handler uiHandler;

    private String imagePath;
    private TextView chatNameText;
    private ImageView memberButton;
    private MainApplication app4;
    private MessageDao chatDao;
    private List<Chat> chatList;

    private List<GrpContact> groupContacts;
    private ImageView emojiImage;
    private LinearLayout emojiLayout;
    private ViewPager emojiPager;
    private CirclePageIndicator emojiIndicator;
    private static final String TAG = MsgChatActivity.class.getName();
    public static Map<Long, RecordEntry> recordEntries = new HashMap<>();
    private boolean canRename;
    private long playingSourceId;
    private int focusedPosition;
    public MediaPlayer mediaPlayer;
    private CheckBox msgModeCheckBox;
    private ArrayList<SelectedContact> contactsForSearch;
    private ArrayList<SelectedContact> selectedMembers;

    private List<String> selectedNames;

    private List<MsgMore> memberList;
    private GridView moreGrid;
    private MsgSearchAtAdapter atAdapter;
    private String content;
    private int model;
    private int                    uid;
    public static int              lastVisiblePosition;
    public static int              activeSendCount;
    private ArrayList<String>      allIds;
    private MsgChatAdapter         chatAdapter;
    private Context                context3   = this;
    private static ListView        chatListView;
    private RefreshableView        refreshView;
    private int                    unreadCount;
    private Button                 sendButton;
    private ImageView              addButton;
    private MyEditText             inputEditText;
    private WebSocketManager       netClient;
    private String                 atText;
    private long                   senderId;
    private long                   groupId;
    private int                    chatType;
    private String[]               recipientIds;
    private String                 conversationId;
    private ClientSendImReq        imReq;
    private List<ClientSendReqMediaImReq>  mediaReqs;
    private ClientSendReqMediaImReq        mediaImRequest;
    private long                    managerId;
    private List<GroupReqChatMsgReq>       groupReqs;
    private GroupReqChatMsgReq             groupChatReq;
    private int                            selectedIndex                = -1;
    private String lastText;
    private String currentText;
    private boolean                 recordInProgress       = false;
    private int                     loadedCount = 0;
    private int                     pageSize    = 20;
    private boolean                 allLoaded   = false;
    private boolean countdownStarted;
    private PopupWindow popupWindow;
    private Timer countdownTimer;
    View.OnFocusChangeListener focusChangeListener;
    View.OnTouchListener touchListener;

    private class CountdownTask extends TimerTask {

        // Between 24 and 30 seconds the remaining time is posted; at 30 seconds recording ends.
        @Override
        public void run() {
            // Integer division truncates to whole seconds; 24 999 ms counts as 24.
            long elapsed = (System.currentTimeMillis() - MsgChatActivity.this.startTime) / 1000;

            // From 24 to 29 seconds, arg1 carries the seconds left, 6 down to 1.
            if (elapsed >= 24 && elapsed < 30) {
                if (!countdownStarted) {
                    countdownStarted = true;
                }

                if (!recordCanceled) {
                    Message message = new Message();
                    message.what = 2;
                    message.arg1 = (int) (30 - elapsed);
                    uiHandler.sendMessage(message);
                }
            } else if (elapsed == 30) {
                uiHandler.sendEmptyMessage(1);
                recordFinished = true;
                recordCanceled = false;
            }
        }
    }

    private void initViews() {
        sendButton = (Button) findViewById(R.id.chat_send);
        sendButton.setOnClickListener(this);

        inputEditText = (MyEditText) findViewById(R.id.chat_editmessage);
        inputEditText.setOnClickListener(this);
        inputEditText.requestFocus();

        // msgModeCheckBox, chatNameText, addButton, memberButton, keyboardImage and uiHandler are
        // not looked up here. They must be assigned before initViews runs.
        msgModeCheckBox.setOnClickListener(this);

        chatNameText.setFocusableInTouchMode(true);
        chatNameText.setFocusable(true);

        newMsgLayout = (RelativeLayout) findViewById(R.id.layout_new_msg);
        newMsgLayout.setOnClickListener(this);

        newMsgCount = (TextView) findViewById(R.id.tv_new_msg_count);
        chatListView = (ListView) findViewById(R.id.chat_list);

        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Older messages load only when scrolling has stopped with row 0 on screen and a
                // short page has not yet been seen.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && chatListView.getFirstVisiblePosition() == 0 && !allLoaded) {
                    View topView = LayoutInflater.from(context)
                            .inflate(R.layout.view_pulldown, null, true);
                    refreshView.addView(topView, 0);

                    if (chatList != null) {
                        loadedCount = chatList.size();
                    } else {
                        loadedCount += pageSize;
                    }

                    // This local list shadows the field, so the field is reached through
                    // MsgChatActivity.this below.
                    List<Chat> chatList = chatDao.getChatMessages(uid, loadedCount);
                    refreshView.removeView(topView);

                    if (!chatList.isEmpty()) {

                        // A page shorter than 20 rows is taken as the last one, and no later
                        // scroll to the top loads again. The 20 matches pageSize.
                        if (chatList.size() < 20) {
                            allLoaded = true;
                        }

                        // Older rows go in at index 0 so they appear above the ones already shown.
                        MsgChatActivity.this.chatList.addAll(0, chatList);
                        chatAdapter.notifyDataSetChanged();
                        // Selecting the count of prepended rows keeps the row that was on top
                        // before the load in view; after 20 older rows are added, old row 0 is now
                        // row 20.
                        chatListView.setSelection(chatList.size());
                    }

                }

            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // The playing row must stay within the visible range first to first+count-1 (first
                // 5, count 4 gives rows 5 to 8). Playback stops once it leaves.
                if (mediaPlayer != null
                        && mediaPlayer.isPlaying()
                        && (focusedPosition < firstVisibleItem || focusedPosition > firstVisibleItem
                        + visibleItemCount - 1)) {
                    stopVideoPlayback();
                }

                // These static fields hold the latest visible range and are shared by all
                // instances.
                lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
                activeSendCount = firstVisibleItem;

                // The top of the unread block is reached when the rows from the first visible one
                // to the end number unreadCount. A type -3 marker row is inserted there with the
                // date of the row it precedes. Hiding the banner stops it from being inserted
                // twice.
                if (chatList != null && newMsgLayout.getVisibility() == View.VISIBLE
                        && chatList.size() - firstVisibleItem == unreadCount) {
                    Chat chat = new Chat();
                    chat.setContent("以下为新消息");
                    chat.setType(-3);
                    // The date is read before the insert, so it comes from the first unread row.
                    chat.setDate(chatList.get(firstVisibleItem).getDate());
                    chatList.add(firstVisibleItem, chat);
                    newMsgLayout.setVisibility(View.GONE);
                }

            }
        });

        refreshView = (RefreshableView) findViewById(R.id.refreshableView);

        refreshView.setOnRefreshListener(new RefreshableView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshView.finishRefreshing();
            }
        }, R.id.refreshableView);

        refreshView.setOnTouchListener(new RefreshableView.TouchCallback() {

            @Override
            public void onTouched() {
                moreGrid.setVisibility(View.GONE);
                addImage.setImageResource(R.drawable.chat_iv_add_up);

                hideSoftKeyboard();
                cancelTalk();

            }
        });

        addButton.setOnClickListener(this);
        memberButton.setOnClickListener(this);
        keyboardImage.setOnClickListener(this);

        radioImage = (ImageView) findViewById(R.id.iv_radio);
        radioImage.setOnClickListener(this);
        keyboardSwitchImage = (ImageView) findViewById(R.id.iv_keyboard);
        keyboardSwitchImage.setOnClickListener(this);

        radioButton = (Button) findViewById(R.id.btn_talk);
        radioButton.setOnClickListener(this);
        radioButton.setFocusableInTouchMode(true);
        radioButton.setOnTouchListener(touchListener);

        addImage = (ImageView) findViewById(R.id.iv_add);
        addImage.setOnClickListener(this);
        addImage.setOnFocusChangeListener(focusChangeListener);

        emojiImage = (ImageView) findViewById(R.id.iv_emoji);
        emojiImage.setOnClickListener(this);

        emojiLayout = (LinearLayout) findViewById(R.id.emoji_layout);
        emojiPager = (ViewPager) findViewById(R.id.vp_emoji);
        emojiIndicator = ((CirclePageIndicator) findViewById(R.id.emoji_indicator));

        // Chat data and the emoji pager are set up one second later on uiHandler, not during
        // initViews.
        uiHandler.postDelayed(new Runnable() {

            public void run() {
                initChatData();
                initEmojiPager();
            }
        }, 1000);

        View view = getLayoutInflater().inflate(R.layout.chat_talk_popup, null);

        recordTipText = (TextView) view.findViewById(R.id.tv_talk_tip);
        amplitudeView = (ImageView) view.findViewById(R.id.iv_volume);
        emojiButton = (ImageView) view.findViewById(R.id.chat_talk_warn);

        recordPopup = new PopupWindow(view, AppUtils.dpToPx(context3, 155.0F),
                AppUtils.dpToPx(context3, 155.0F));

        audioPlayer = new AudioRecorder();
        moreGrid = (GridView) findViewById(R.id.gv_msg_more);

    }

    private void initAdapters() {
        mediaReqs = new ArrayList<ClientSendReqMediaImReq>();
        groupReqs = new ArrayList<GroupReqChatMsgReq>();
        contactsForSearch = new ArrayList<SelectedContact>();
        selectedMembers = new ArrayList<SelectedContact>();
        selectedNames = new ArrayList<String>();
        chatList = new ArrayList<>();

        // Replaces the empty list allocated just above with the stored messages.
        chatList = chatDao.getChatMessages(uid, loadedCount);
        chatAdapter = new MsgChatAdapter(context3, chatList, app4, chatDao);

        chatAdapter.setOnAcceptClickListener(this);
        chatAdapter.setOfflineDownListener(this);
        chatAdapter.setOnCancelClickListener(this);
        chatAdapter.setOnRefuseClickListener(this);
        chatAdapter.setOnContinueUploadClickListener(this);
        chatAdapter.setOnVideoPlayClickListener(this);
        chatAdapter.setOnVideoLoadFaileListener(this);
        chatAdapter.setOnSurfaceViewClickListener(this);
        chatAdapter.setOnMsgReadStateClickListener(this);
        chatAdapter.setOnReplyMsgStatusReqListener(this);
        chatAdapter.setOnPictureClickListener(this);
        chatListView.setAdapter(chatAdapter);
        // Scrolls to the newest message; with no rows this selects -1.
        chatListView.setSelection(chatAdapter.getCount() - 1);

        MsgMoreAdapter adapter = new MsgMoreAdapter(context3, memberList);
        moreGrid.setAdapter(adapter);
        moreGrid.setOnItemClickListener(this);
    }

    private void initEmojiPager() {
        ArrayList<View> viewList = new ArrayList<View>();
        int pageCount = getEmojiPageCount();
        for (int i = 0; i < pageCount; i++) {
            viewList.add(showSafetyReminder(i));
        }
        ViewListPagerAdapter adapter = new ViewListPagerAdapter(viewList);
        emojiPager.setAdapter(adapter);
        emojiPager.setCurrentItem(0);
        emojiIndicator.setViewPager(emojiPager);
    }

    private int getEmojiPageCount() {
        int count = allIds.size();
        // Ceiling division at 20 emoji per page: 40 ids give 2 pages, 41 give 3, 0 give none.
        return count % 20 == 0 ? count / 20 : count / 20 + 1;
    }

    /**
     * Backspace behaviour. With a caret and no selection, a trailing emoji tag is removed whole
     * (as many characters as ".0emoji001@2x.", 14); otherwise one character goes. A selection is
     * deleted as a range. A caret at 0 deletes nothing.
     */
    private void deleteInput() {
        if (inputEditText.getText().length() != 0) {
            int end = Selection.getSelectionEnd(inputEditText.getText());
            int start = Selection.getSelectionStart(inputEditText.getText());
            if (end > 0) {
                if (end == start) {
                    if (endsWithEmojiTag(end)) {
                        inputEditText.getText().delete(end - ".0emoji001@2x.".length(), end);
                    } else {
                        inputEditText.getText().delete(end - 1, end);
                    }
                } else {
                    inputEditText.getText().delete(start, end);
                }
            }
        }

    }

    /**
     * Returns the first recipient, with "3_" removed, whose id differs from senderId, or 0 if
     * there is none. Integer.valueOf throws on a non-numeric id.
     */
    private int findRecipientId() {
        int id = 0;
        for (String recipient : recipientIds) {
            recipient = recipient.replace("3_", "");
            if (senderId != Integer.valueOf(recipient)) {
                id = Integer.valueOf(recipient);
                break;
            }
        }
        return id;
    }

    /**
     * Builds the image request and shows it in the list, but does not send it. The request is
     * queued in mediaReqs or groupReqs, and resendPending sends it.
     */
    private void sendMediaMessage() {
        if (chatType == 0) {
            ClientSendReqMediaImReq req = new ClientSendReqMediaImReq();
            req.setCmd(311);
            req.setConversationId(this.conversationId);
            int seq = SequenceGenerator.getInstance().nextId();
            req.setToken(0);
            req.setSeq(seq);
            req.setType((byte) 2);
            req.setManagerId((int) managerId);
            req.setRecipientIds(recipientIds);
            req.setContent(FileCache.getInstance().readBytes(imagePath));
            req.setImgType("jpg");
            req.setModel(model);
            // With senderId 12 and seq 7 the msgId is "12_7_" followed by the current
            // milliseconds.
            String msgId = senderId + "_" + seq + "_" + System.currentTimeMillis();
            req.setMsgId(msgId);

            TranObject tranObject = buildTranObject(2, msgId, seq);
            saveSentMessage(req.getSeq(), tranObject, null);
            chatAdapter.notifyDataSetChanged();
            chatListView.setSelection(chatAdapter.getCount() - 1);

            mediaReqs.add(req);
        } else {

            GroupReqChatMsgReq req = new GroupReqChatMsgReq();
            req.setCmd(314);
            req.setToken(0);
            req.setGroupId(this.groupId);
            int seq = SequenceGenerator.getInstance().nextId();

            ArrayList<GroupReqChatMsg> imList = new ArrayList<GroupReqChatMsg>();
            GroupReqChatMsg imMsg = new GroupReqChatMsg();
            imMsg.setSeq(seq);
            imMsg.setType((byte) 2);
            imMsg.setSenderId((int) senderId);
            imMsg.setSendTime(OfficeTextUtil.formatTimestamp(System.currentTimeMillis(), "yyyyMMddHHmmss"));
            imMsg.setContent(FileCache.getInstance().readBytes(imagePath));
            imMsg.setImgType("jpg");
            String msgId = senderId + "_" + seq + "_" + System.currentTimeMillis();
            imMsg.setModel(model);
            imMsg.setMsgId(msgId);
            imList.add(imMsg);

            req.setImList(imList);
            TranObject tranObject = buildTranObject(2, msgId, seq);
            saveSentMessage(seq, tranObject, null);
            chatAdapter.notifyDataSetChanged();
            chatListView.setSelection(chatAdapter.getCount() - 1);

            groupReqs.add(req);
        }

    }

    /**
     * Sends every queued request. The queues are not cleared here, so a second call sends each
     * entry again.
     */
    private void resendPending() {

        if (canRename) {
            canRename = !canRename;
        }

        if (chatType == 0) {

            for (int i = 0; i < mediaReqs.size(); i++) {
                netClient.sendBytes(mediaReqs.get(i).writeBody());
            }

        } else {

            for (int i = 0; i < groupReqs.size(); i++) {
                netClient.sendBytes(groupReqs.get(i).writeBody());
            }
        }

    }

    /**
     * Loads only once. A group chat starts with an empty list; a one-to-one chat loads contacts by
     * recipientIds.
     */
    private void loadRecipients() {
        if (groupContacts == null) {
            if (chatType == 1) {
                groupContacts = new ArrayList<GrpContact>();
            } else {
                groupContacts = chatDao.getContactsByIds(recipientIds);
            }
        }

    }

    private void sendTextMessage() {

        // Blank or whitespace-only text is refused. sendButton is re-enabled on this path and at
        // the end.
        if (TextUtils.isEmpty(content.trim())) {
            Toast.makeText(this, "不能发送空白消息", Toast.LENGTH_LONG).show();

            sendButton.setEnabled(true);
            return;
        }

        // One seq and msgId serve both the saved row and the outgoing request, which lets a later
        // reply be matched by either.
        int seq = SequenceGenerator.getInstance().nextId();
        String msgId = senderId + "_" + seq + "_" + System.currentTimeMillis();
        // One-to-one text goes out as Gson JSON through sendText. Group text goes out as a binary
        // body whose content is GBK bytes.
        if (chatType == 0) {
            imReq.setToken(0);
            imReq.setSeq(seq);
            imReq.setContent(content);
            imReq.setRecipientIds(recipientIds);

            // imReq is reused between sends, so a managerId of 0 leaves the value from an earlier
            // send in place.
            if (managerId != 0) {
                imReq.setManagerId((int) managerId);
            }

            imReq.setModel(model);
            imReq.setMsgId(msgId);
            TranObject tranObject = buildTranObject(0, msgId, seq);
            saveSentMessage(imReq.getSeq(), tranObject, null);
            chatAdapter.notifyDataSetChanged();
            chatListView.setSelection(chatAdapter.getCount() - 1);

            String req = new Gson().toJson(imReq);
            netClient.sendText(req);

        } else {
            groupChatReq.setToken(0);
            groupChatReq.setGroupId(this.groupId);

            ArrayList<GroupReqChatMsg> imList = new ArrayList<GroupReqChatMsg>();
            GroupReqChatMsg imMsg = new GroupReqChatMsg();
            imMsg.setSeq(seq);
            imMsg.setType((byte) 0);
            imMsg.setSenderId((int) senderId);
            imMsg.setSendTime(OfficeTextUtil.formatTimestamp(System.currentTimeMillis(), "yyyyMMddHHmmss"));

            try {
                // If GBK is unsupported the exception is swallowed, and the message is sent with
                // no content set.
                imMsg.setContent(content.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {

            }

            imMsg.setModel(model);
            imMsg.setMsgId(msgId);
            imList.add(imMsg);

            groupChatReq.setImList(imList);
            saveSentMessage(seq,
                    buildTranObject(0, msgId, seq), null);
            chatAdapter.notifyDataSetChanged();
            chatListView.setSelection(chatAdapter.getCount() - 1);

            netClient.sendBytes(groupChatReq.writeBody());
        }

        inputEditText.setText("");
        sendButton.setEnabled(true);

        // content is cleared after sending, so it must be set again before the next call, or
        // trim() throws.
        content = null;
        atText = "";
    }

    /**
     * Requires selectedIndex to point into chatList; it is reset to -1 at the end. A new seq is
     * drawn, but the chat's original msgId is sent again. The chat is registered with the timeout
     * manager under that new seq.
     */
    private void resendChat() {
        Chat chat = chatList.get(selectedIndex);
        int seq = SequenceGenerator.getInstance().nextId();
        if (chatType == 0) {
            if (chat.getType() == 0) {
                imReq.setToken(0);
                imReq.setSeq(seq);
                imReq.setContent(chat.getContent());
                imReq.setManagerId((int) managerId);
                imReq.setRecipientIds(recipientIds);
                imReq.setModel(model);
                imReq.setMsgId(chat.getMsgId());
                String req = new Gson().toJson(imReq);

                sendButton.setEnabled(true);
                content = null;
                MessageTimeoutManager.getInstance().addPendingMessage(imReq.getSeq(), chat);
                netClient.sendText(req);

            } else {

                mediaImRequest.setToken(0);
                mediaImRequest.setSeq(seq);
                mediaImRequest.setManagerId((int) managerId);
                mediaImRequest.setRecipientIds(recipientIds);

                // Types 3, 9 and 8 resend their stored text as GBK bytes rather than as file
                // contents.
                if (chat.getType() == 3
                        || chat.getType() == 9 || chat.getType() == 8) {
                    try {
                        mediaImRequest.setContent(chat.getContent().getBytes("GBK"));
                    } catch (UnsupportedEncodingException e) {

                    }
                } else if (chat.getType() == 1) {
                    // Voice content holds the seconds at index 0 and the file path at index 1.
                    // Short.valueOf throws if index 0 is not a number that fits in a short.
                    String[] strings = splitPathAndName(chat.getContent());
                    mediaImRequest.setContent(FileCache.getInstance().readBytes(strings[1]));
                    mediaImRequest.setSecond(Short.valueOf(strings[0]));
                } else if (chat.getType() == 2) {
                    mediaImRequest.setContent(FileCache.getInstance().readBytes(chat.getContent()));
                    mediaImRequest.setImgType("jpg");
                }

                mediaImRequest.setType((byte) chat.getType());
                mediaImRequest.setModel(model);
                mediaImRequest.setMsgId(chat.getMsgId());
                sendButton.setEnabled(true);
                content = null;

                MessageTimeoutManager.getInstance().addPendingMessage(mediaImRequest.getSeq(), chat);
                netClient.sendBytes(mediaImRequest.writeBody());
            }

        } else {

            groupChatReq.setToken(0);
            groupChatReq.setGroupId(this.groupId);

            ArrayList<GroupReqChatMsg> imList = new ArrayList<GroupReqChatMsg>();
            GroupReqChatMsg imMsg = new GroupReqChatMsg();
            imMsg.setSeq(seq);
            int type = chat.getType();
            imMsg.setType((byte) type);
            imMsg.setSenderId((int) senderId);
            // A group resend of any type other than 0 to 3 goes out with no content set.
            if (type == 1) {
                String[] strings = splitPathAndName(chat.getContent());
                imMsg.setContent(FileCache.getInstance().readBytes(strings[1]));
                imMsg.setSecond(Short.valueOf(strings[0]));
            } else if (type == 2) {
                imMsg.setContent(FileCache.getInstance().readBytes(chat.getContent()));
                imMsg.setImgType("jpg");
            } else if (type == 3) {
                try {
                    imMsg.setContent(chat.getContent().getBytes("GBK"));
                } catch (UnsupportedEncodingException e) {

                }
            } else if (type == 0) {
                try {
                    imMsg.setContent(chat.getContent().getBytes("GBK"));
                } catch (UnsupportedEncodingException e) {

                }
            }
            imMsg.setModel(model);
            imMsg.setMsgId(chat.getMsgId());
            imList.add(imMsg);
            groupChatReq.setImList(imList);

            MessageTimeoutManager.getInstance().addPendingMessage(seq, chat);
            netClient.sendBytes(groupChatReq.writeBody());
        }

        // The chat takes the new seq and status 0 only after the request has gone to netClient.
        chat.setSeq(seq);
        chat.setStatus(0);
        chatAdapter.notifyDataSetChanged();
        selectedIndex = -1;
    }

    /**
     * Returns the first row with an equal msgId, or null if none. A null msgId throws.
     */
    public Chat findChatByMsgId(String msgId) {
        for (int i = 0; i < chatList.size(); i++) {
            if (msgId.equals(chatList.get(i).getMsgId())) {
                return chatList.get(i);
            }
        }

        return null;
    }

    /**
     * Shows the play icon, preview and gray overlay again on the row for playingSourceId if it
     * still has a view. The timer is cancelled either way.
     */
    @Override
    public void loadSafetyConfig() {
        View targetView = findChatView(playingSourceId);
        if (targetView != null) {
            targetView.findViewById(R.id.img_video_play).setVisibility(View.VISIBLE);
            targetView.findViewById(R.id.img_video_preview).setVisibility(View.VISIBLE);
            targetView.findViewById(R.id.tv_float_gray).setVisibility(View.VISIBLE);
        }

        cancelTimer();
    }
}
