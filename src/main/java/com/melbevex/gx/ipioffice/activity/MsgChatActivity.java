package com.melbevex.gx.ipioffice.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore.Video.Thumbnails;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.EmojiAdapter;
import com.melbevex.gx.ipioffice.adapter.MsgChatAdapter;
import com.melbevex.gx.ipioffice.adapter.MsgMoreAdapter;
import com.melbevex.gx.ipioffice.adapter.MsgSearchAtAdapter;
import com.melbevex.gx.ipioffice.adapter.ViewListPagerAdapter;
import com.melbevex.gx.ipioffice.backup.PictureViewer;
import com.melbevex.gx.ipioffice.backup.VideoPlayer;
import com.melbevex.gx.ipioffice.backup.VideoRecorder;
import com.melbevex.gx.ipioffice.base.BaseActivity;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.constants.Constants;
import com.melbevex.gx.ipioffice.dao.DepartmentDao;
import com.melbevex.gx.ipioffice.dao.DownloadRecordStore;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.dao.NetGroupDao;
import com.melbevex.gx.ipioffice.dialog.OkCancelDialog;
import com.melbevex.gx.ipioffice.fileThread.DownloadTask;
import com.melbevex.gx.ipioffice.fileThread.FileDownloadTask;
import com.melbevex.gx.ipioffice.fileThread.FileServer;
import com.melbevex.gx.ipioffice.fileThread.LanFileSocketHandler;
import com.melbevex.gx.ipioffice.fileThread.TransferPrefs;
import com.melbevex.gx.ipioffice.fileThread.UploadTask;
import com.melbevex.gx.ipioffice.model.Chat;
import com.melbevex.gx.ipioffice.model.FileInfoForSend;
import com.melbevex.gx.ipioffice.model.FileSendInfo;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.model.LANDownload;
import com.melbevex.gx.ipioffice.model.Location;
import com.melbevex.gx.ipioffice.model.MsgMore;
import com.melbevex.gx.ipioffice.model.MsgReadStatusReq;
import com.melbevex.gx.ipioffice.model.NetGroup;
import com.melbevex.gx.ipioffice.model.Recent;
import com.melbevex.gx.ipioffice.model.SelectedContact;
import com.melbevex.gx.ipioffice.model.TranObject;
import com.melbevex.gx.ipioffice.net.FileTransactionSender;
import com.melbevex.gx.ipioffice.net.ResultCallback;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.AudioRecordChecker;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.gx.ipioffice.util.AudioRecorder;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.util.DensityUtil;
import com.melbevex.gx.ipioffice.util.EmojiUtil;
import com.melbevex.gx.ipioffice.util.FileCache;
import com.melbevex.gx.ipioffice.util.FileUtils;
import com.melbevex.gx.ipioffice.util.ListUtil;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.MessageNotifier;
import com.melbevex.gx.ipioffice.util.MessageTimeoutManager;
import com.melbevex.gx.ipioffice.util.MsgReadStatusQueue;
import com.melbevex.gx.ipioffice.util.NetworkUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.SequenceGenerator;
import com.melbevex.gx.ipioffice.util.StorageUtil;
import com.melbevex.gx.ipioffice.util.ThreadUtil;
import com.melbevex.gx.ipioffice.view.CirclePageIndicator;
import com.melbevex.gx.ipioffice.view.MyEditText;
import com.melbevex.gx.ipioffice.view.RefreshableView;
import com.melbevex.gx.ipioffice.view.RoundProgressBar;
import com.melbevex.txl.protocol.message.contact.FileTransPointer;
import com.melbevex.txl.protocol.message.filetransmission.FileServerTransmissionReq;
import com.melbevex.txl.protocol.message.filetransmission.FileTransmissionReq;
import com.melbevex.txl.protocol.message.filetransmission.FileTransmissionRsp;
import com.melbevex.txl.protocol.message.filetransmission.SmallVideoReq;
import com.melbevex.txl.protocol.message.filetransmission.SmallVideoRsp;
import com.melbevex.txl.protocol.message.fileupload.FileDownloadResp;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionFinishReq;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionFinishResp;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionNoticeReq;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionNoticeResp;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionReq;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionResp;
import com.melbevex.txl.protocol.message.fileupload.FileUploadBase;
import com.melbevex.txl.protocol.message.group.GroupChatMsgRsp;
import com.melbevex.txl.protocol.message.group.GroupReqChatMsg;
import com.melbevex.txl.protocol.message.group.GroupReqChatMsgReq;
import com.melbevex.txl.protocol.message.im.ClientSendImReq;
import com.melbevex.txl.protocol.message.im.ClientSendReqMediaImReq;
import com.melbevex.txl.protocol.message.im.MsgReadedReq;
import com.melbevex.txl.protocol.message.im.Response;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.http.ConnectionClosedException;

public class MsgChatActivity extends BaseActivity
		implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener,
		VideoPlayer.ReleaseListener, VideoRecorder.RecordListener,
		MsgChatAdapter.AcceptClickListener, MsgChatAdapter.VideoPlayClickListener,
		MsgChatAdapter.PictureClickListener, MsgChatAdapter.CancelClickListener,
		MsgChatAdapter.ContinueUploadClickListener, MsgChatAdapter.ReplyMsgStatusListener,
		MsgChatAdapter.SurfaceViewClickListener, MsgChatAdapter.RefuseClickListener,
		MsgChatAdapter.VideoLoadFailListener, MsgChatAdapter.MsgReadStateClickListener,
		MsgChatAdapter.OfflineDownClickListener, FileTransactionSender.ResultHandler,
		ResultCallback {

	private static final String TAG = MsgChatActivity.class.getName();

	/**
	 * 聊天类型，0 表示个人会话
	 */
	private int chatType;

	/**
	 * Set to true in onResume. saveDraftToRecent does nothing while it is false, so a draft is
	 * only written after the screen has been resumed at least once.
	 */
	private boolean isStickFlag;

	/**
	 * Open file connections keyed by file sourceId. createFileManager adds an entry before
	 * connecting and closeFileManager removes and disconnects it. The map is static and
	 * synchronized because connection threads, transfer tasks and later instances of this screen
	 * all read it, and put replaces any earlier connection stored under the same id.
	 */
	private static Map<Long, FileTransactionSender> fileManagerPool = Collections.synchronizedMap(new HashMap<Long, FileTransactionSender>());

	/**
	 * Adapter over chatList. It also owns voice playback state (isPlaying, playingPosition,
	 * mMediaPlayer), which this activity stops before recording or playing video.
	 */
	private MsgChatAdapter chatAdapter;

	/**
	 * 聊天列表
	 */
	private static ListView chatListView;

	/**
	 * 内容编辑框
	 */
	private MyEditText inputEditText;

	/**
	 * 发送按钮
	 */
	private Button sendButton;

	/**
	 * 更多功能
	 */
	private GridView moreGrid;

	/**
	 * Conversation title. It also takes focus when a voice recording ends, so the talk button
	 * loses focus.
	 */
	private TextView chatNameText;

	/**
	 * In-memory message list shared with chatAdapter. Lookups by sourceId and msgId scan it
	 * linearly; older pages are inserted at index 0 and new messages are appended.
	 */
	private List<Chat> chatList;

	/**
	 * 消息db访问
	 */
	private MessageDao chatDao;

	/**
	 * Shared socket client. This activity registers itself as a ResultCallback in initNetClient
	 * and unregisters in onDestroy.
	 */
	private WebSocketManager netClient;

	/**
	 * Local row id of the conversation. It comes from the intent when a chat is reopened;
	 * otherwise readIntentData assigns it after the chat row is created or found.
	 */
	private int uid;

	/**
	 * 刷新控件
	 */
	private RefreshableView refreshView;

	/**
	 * 已加载的聊天记录的条数
	 */
	private int loadedCount = 0;

	/**
	 * 每次加载的条数
	 */
	private int pageSize = 20;

	/**
	 * Manager id copied from the chat row and written into outgoing requests as an int.
	 */
	private long managerId;

	/**
	 * 是否数据已经加载全部
	 */
	private boolean allLoaded = false;

	/**
	 * 会话名称
	 */
	private String chatName;

	/**
	 * Message mode copied into every outgoing request: 0 normally, 1 while the mode checkbox is
	 * checked. readIntentData restores it per conversation from msgModeMap.
	 */
	private int model;

	private AudioRecorder audioRecorder;

	/**
	 * Volume indicator in the recording popup; showProgress switches it among five images.
	 */
	private ImageView amplitudeView;

	/**
	 * 录音时的提示信息
	 */
	private TextView recordTipText;

	private Context activityContext = this;

	/**
	 * 是否应该取消发送语音
	 */
	private boolean recordCanceled = false;

	private PopupWindow recordPopup;

	private String recordPath;

	/**
	 * Hold-to-talk button. touchListener drives recording from its touch events.
	 */
	private Button radioButton;

	/**
	 * 录音开始时间，单位毫秒
	 */
	private long recordStartTime;

	/**
	 * Length of the last voice recording in whole seconds. finishVoiceRecord computes it and
	 * buildTranObject puts it in front of the file path in the stored content.
	 */
	private short recordDuration;

	/**
	 * Message type passed to the latest loadPage call, replayed by onResult case 1000.
	 */
	private int currentMode;

	/**
	 * 是不是正在录音
	 */
	private boolean recording = false;

	/**
	 * Loop condition for the thread started by startCountdown. It is cleared when video playback
	 * completes or is stopped.
	 */
	private boolean countdownRunning;

	/**
	 * Per-recording timer that runs CountdownTask every second. startRecording creates it and
	 * finishVoiceRecord cancels it.
	 */
	private Timer countdownTimer;

	/**
	 * 录音的时间是否完成
	 */
	private boolean recordFinished;

	/**
	 * 录音时震动用的
	 */
	private Vibrator vibrator;

	/**
	 * 消息广播
	 */
	private MsgChatBroadcastReceiver receiver;

	private ImageView keyboardImage;

	private ViewGroup contentContainer;

	private ImageView emojiImage;

	/**
	 * 添加按钮
	 */
	private ImageView addImage;

	/**
	 * Builds the Chat and Recent records for outgoing messages and answers membership questions
	 * about recipientIds.
	 */
	private MessageNotifier chatBuilder;

	private LinearLayout emojiLayout;

	/**
	 * Draft stored for this conversation when the screen opened. saveDraftToRecent compares the
	 * input against it and writes nothing when they are equal.
	 */
	private String draftText;

	/**
	 * True when opening this screen created the chat row. onDestroy then deletes the row and its
	 * cache if no message and no input text are left.
	 */
	private boolean isNewConversation;

	private String chatAvatarPath;

	private boolean isStick;

	private boolean isDisturbing;

	private ImageView emojiButton;

	private CirclePageIndicator emojiIndicator;

	private ViewPager emojiPager;

	/**
	 * Payload for the next text, location or call-result send. Callers set it before loadPage; a
	 * text send clears it afterwards.
	 */
	private String content;

	/**
	 * Single shared item, sent once by sendPendingShare.
	 */
	private Uri shareUri;

	/**
	 * Several shared items, sent together by sendPendingShare through one sendFiles call.
	 */
	private ArrayList<Uri> shareUris;

	private boolean isShare;

	/**
	 * Chooses between shareUri and shareUris; it defaults to true when the intent lacks the extra.
	 */
	private boolean isOneFile;

	/**
	 * 会话成员
	 */
	private String[] recipientIds;

	/**
	 * Forwarding mode. sendType then selects an image (2), a small video (7) or, for any other
	 * value, a plain file.
	 */
	private boolean isTranspond;

	private int sendType;

	private String chatNickName;

	private String sharedImgPath;

	/**
	 * Count behind the new-messages banner and divider. It grows with every message added to
	 * chatList, outgoing ones included, and the divider is placed that many rows from the end.
	 */
	private int unreadCount;

	/**
	 * Text handed over by the caller and sent automatically once setup finishes.
	 */
	private String leaveMsg;

	/**
	 * File record passed in when a video or file is forwarded.
	 */
	private FileSendInfo fileInfo;

	private boolean pendingFlag;

	/**
	 * Timer armed for 30 seconds after a download handshake. Command 103 in onResult(Object)
	 * cancels it before it can mark the row as failed.
	 */
	private Timer downloadTimer;

	/**
	 * Server-relayed downloads per sourceId. The map is static so a reopened screen can rebind
	 * their handler in cancelFileTasks.
	 */
	private static Map<Long, FileDownloadTask> fileReceivers = new HashMap<Long, FileDownloadTask>();

	/**
	 * Holds the running UploadTask for each sourceId; UploadTask receives this map in its
	 * constructor.
	 */
	public static Map<Long, UploadTask> downloadTasks = new HashMap<Long, UploadTask>();

	/**
	 * LAN DownloadTask instances per sourceId. startDownload, cancelTransfer and onCancelClick
	 * look them up here.
	 */
	public static Map<Long, DownloadTask> downloadThreads = new HashMap<Long, DownloadTask>();

	/**
	 * Pending 30-second accept timeouts per sourceId. Every path that refuses, cancels, fails or
	 * starts receiving a file removes its entry and the matching uiHandler callback, so the
	 * timeout does not fire afterwards.
	 */
	public static Map<Long, FileAcceptTimeoutTask> timeoutTasks = new HashMap<Long, FileAcceptTimeoutTask>();

	private final int maxRetries = 2;

	/**
	 * Retries of an upload's finish confirmation per sourceId. After 3 retries,
	 * handleUploadInterrupt gives up and clears the entry.
	 */
	private static Map<Long, Integer> finishRetryCounts = new HashMap<Long, Integer>();

	/**
	 * Per-sourceId flags. When a flag is true, transfer data arriving for that file in
	 * onResult(Object) is dropped.
	 */
	public static Map<Long, Boolean> cancelledFlags = new HashMap<Long, Boolean>();

	/**
	 * Seconds still shown by the video countdown thread.
	 */
	private short countdownSeconds;

	private ImageView memberButton;

	/**
	 * 已开始倒计时
	 */
	private boolean countdownStarted;

	private ImageView atButton;
	private ImageView voiceImage;
	private ImageView moreImage;
	private PopupWindow popupWindow;
	private EditText atSearchText;
	private ListView atListView;
	private MsgSearchAtAdapter atAdapter;

	/**
	 * Text before the latest edit, captured in beforeTextChanged. afterTextChanged compares
	 * lengths with currentText to tell typing from deleting.
	 */
	private String lastText;
	private String currentText;

	/**
	 * Full member list of the @ popup, used to reset the filter when the query becomes empty.
	 */
	private ArrayList<SelectedContact> allContacts;

	/**
	 * Member picked most recently in the @ popup.
	 */
	private SelectedContact pickedContact;

	/**
	 * 用来接收at之后人的名字
	 */
	private String atText = "";

	/**
	 * One-to-one text request reused for every text send and resend. initNetClient sets cmd 264
	 * and conversationId once; each send overwrites seq, recipients, content and msgId.
	 */
	private ClientSendImReq imReq;

	/**
	 * One-to-one media request reused for voice, image, location, call results and file
	 * announcements.
	 */
	private ClientSendReqMediaImReq mediaImRequest;

	/**
	 * Group request reused by text, media and video sends. sendMediaMessage builds its own
	 * instances instead, so a batch of images can be queued.
	 */
	private GroupReqChatMsgReq groupChatReq;

	/**
	 * Holds "group" when the screen was opened from a fixed group, which makes readIntentData
	 * build a group conversation.
	 */
	private String fromPage;

	/**
	 * 2 keeps a custom conversation name; other values let names be recomputed from the members.
	 */
	private int nameType;

	private ArrayList<SelectedContact> selectedContacts;

	/**
	 * Backing list of the @ adapter; filtering rewrites it.
	 */
	private ArrayList<SelectedContact> selectedMembers;

	/**
	 * Image requests built by sendMediaMessage for one-to-one chats and sent together by
	 * resendPending.
	 */
	private List<ClientSendReqMediaImReq> mediaReqs;

	/**
	 * Group counterpart of mediaReqs.
	 */
	private List<GroupReqChatMsgReq> groupReqs;

	/**
	 * Unfiltered copy of the @ popup members that every search runs against.
	 */
	private ArrayList<SelectedContact> contactsForSearch;

	/**
	 * Emoji keys sorted numerically by initChatData. Emoji pages take 20 keys each from this list.
	 */
	private ArrayList<String> allIds;

	/**
	 * Recipient contacts, loaded once by loadRecipients; empty for fixed groups.
	 */
	private List<GrpContact> groupContacts;

	/**
	 * Fixed group id, the numeric value of conversationId when chatType is 1.
	 */
	private long groupId;

	/**
	 * Fixed group record. Member lookups read it and rename broadcasts update it.
	 */
	private NetGroup netGroup;

	private long sourceId;

	/**
	 * File whose video is playing inline; stopVideoPlayback resets and stores its play state.
	 */
	private FileSendInfo playingFile;

	/**
	 * Full-screen video popup opened from onSurfaceViewClick.
	 */
	private VideoPlayer voicePopup;

	/**
	 * Row index of the file row last found or played. onScroll stops inline video when this row
	 * leaves the visible range.
	 */
	private int focusedPosition;

	private View itemView;

	/**
	 * Expands a department selection into its descendant departments.
	 */
	private DepartmentDao deptHelper;

	/**
	 * sourceId of the video playing inline; 0 until a video has been played.
	 */
	private long playingSourceId;

	/**
	 * Provides fixed group records and their member ids.
	 */
	private NetGroupDao chatFileDao;

	/**
	 * Transfer records keyed by sourceId: upload, download, option and cancel states, server
	 * address and play state.
	 */
	private DownloadRecordStore chatMsgDao;

	/**
	 * Image paths handed to PictureViewer.
	 */
	private List<String> selectedNames;

	/**
	 * 离线时重新登录的dialog
	 */
	private OkCancelDialog confirmDialog;

	/**
	 * Surface of the row whose video plays inline; it is set before bindFileView.
	 */
	private SurfaceHolder videoHolder;

	/**
	 * Player for inline video; onDestroy releases it and sets it to null.
	 */
	public MediaPlayer mediaPlayer = new MediaPlayer();

	/**
	 * 录像
	 */
	private View radioView;
	/**
	 * Small-video recording overlay; it reports back through onRecordFinished.
	 */
	private VideoRecorder radioPopup;

	/**
	 * Items of the "more" grid; onItemClick switches on each item's id.
	 */
	private List<MsgMore> memberList;

	/**
	 * Whether the emoji panel is open because of the emoji button.
	 */
	private boolean isEmojiMode;

	/**
	 * Banner shown when at least 10 unread messages were waiting on entry.
	 */
	private RelativeLayout newMsgLayout;
	
	/**
	 * Index of the last visible list row, updated on every scroll.
	 */
	public static int lastVisiblePosition;

	private TextView newMsgCount;
	
	/**
	 * Set to the first visible row index on every scroll.
	 */
	public static int activeSendCount;

	/**
	 * Application-wide map from conversationId to message mode, so the mode survives reopening the
	 * chat.
	 */
	private Map<String, Integer> msgModeMap;

	private CheckBox msgModeCheckBox;

	private int modeType;

	private PictureViewer historyPopup;

	private View overlayView;

	private View historyPopupView;

	/**
	 * 消息状态常量
	 */
	private final short statusIdle = 0;

	private final short statusSending = 1;

	private final short statusSent = 2;

	private final short statusFailed = 3;

	private final short statusRead = 4;

	/**
	 * 一周的毫秒数
	 */
	private final int weekMillis = 604800000;

	/**
	 * Index into chatList of a message to resend; -1 means none. File paths set -999 so that
	 * onResult case 1000 skips its retry.
	 */
	private int selectedIndex = -1;

	/**
	 * Per-sourceId marker for resumed uploads. It is put false when a resume request is sent and
	 * true when the peer's notice arrives; startPeerTimeoutCheck reads it 10 seconds later.
	 */
	private static Map<Long, Boolean> continueFlags = new HashMap<Long, Boolean>();

	private final int none = -999;

	/**
	 * Static handler tied to the current instance through a weak reference. Each onCreate
	 * recreates it and hands it to running transfer tasks.
	 */
	private static Handler uiHandler;

	/**
	 * Set when the file picker was requested in manual offline mode, so the offline dialog knows
	 * which action to resume.
	 */
	private boolean isManualOfflineToggle = false;
	
	/**
	 * Set when the video recorder was requested in manual offline mode, for the same purpose.
	 */
	private boolean isVideoToggle = false ;

	/**
	 * Conversation key. It is "smaller_larger" contact ids for a one-to-one chat, the group id as
	 * text for a fixed group, and whatever saveNewGroup assigns for a temporary group. Several
	 * branches test contains("_") to pick out one-to-one chats.
	 */
	private String conversationId;

	/**
	 * Own contact id. It is excluded whenever the peer is picked from recipientIds.
	 */
	private long senderId;

	/**
	 * Image file to send; it is overwritten before each image send.
	 */
	private String imagePath;

	private String fileSoundPath; // 录音文件地址

	/**
	 * True only for a newly created multi-person chat, until the first send clears it. It is
	 * passed on to the member screen.
	 */
	private boolean canRename;

	private boolean stayInChat;

	/**
	 * Checked by onResult case 1000 before retrying the last send; cases 999 and 1000 both clear
	 * it.
	 */
	private boolean reloadOnOnline;

	private ImageView phoneCallButton;

	private ImageView backButton;

	/**
	 * 录音时长计时器
	 */
	private class CountdownTask extends TimerTask {
		/**
		 * Runs every second while recording. Elapsed time since recordStartTime is cut to whole
		 * seconds. From 24 to 29 seconds it posts what=2 with 30 minus that value, so at 26
		 * seconds the tip shows 4, unless the finger is in the cancel zone. At exactly 30 it posts
		 * what=1, which makes UiHandler call finishVoiceRecord(false), and it sets recordFinished
		 * so the later ACTION_UP does not finish the same recording again.
		 */
		@Override
		public void run() {
			long current = System.currentTimeMillis();
			long seconds = (current - recordStartTime) / 1000;
			// 到达24秒后开始倒计时，未取消录音时显示剩余秒数
			if (seconds >= 24 && seconds < 30) {
				// Marks the countdown phase, so touchListener stops resetting the tip to the
				// default prompt.
				if (!countdownStarted) {
					countdownStarted = true;
				}
				if (!recordCanceled) {
					Message m = new Message();
					m.what = 2;
					// arg1 carries the remaining whole seconds, for example 30 - 27 = 3.
					m.arg1 = (int) (30 - seconds);
					uiHandler.sendMessage(m);
				}
			} else if (seconds == 30) {
				uiHandler.sendEmptyMessage(1);
				recordFinished = true;// 录音时间结束
				recordCanceled = false;// 恢复未取消录音状态
			}
		}
	}

	/**
	 * 失去焦点时收起更多功能
	 */
	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

		// When the add button loses focus, the grid closes and the icon resets, keeping the two in
		// step.
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				moreGrid.setVisibility(View.GONE); // 隐藏功能网格
				addImage.setImageResource(R.drawable.chat_iv_add_up);
			}
		}
	};

	/**
	 * 按住录音，上滑取消
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {

		// Handles every touch on the talk button. getY is negated, so a finger more than 150 px
		// above the button's top marks the recording for cancel; for example getY -200 gives 200,
		// which cancels. Returning false lets the button's own click handling run as well.
		@SuppressLint({ "NewApi", "ResourceAsColor" })
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float eventY = -event.getY();
			if (eventY > 150.0F) {
				recordTipText.setText(R.string.chat_radio_tip_cancel); // 取消录音
				recordTipText.setFocusableInTouchMode(true);
				recordCanceled = true;
			} else if (countdownStarted) {
				// During the last six seconds the countdown text from CountdownTask stays in place
				// instead of the default prompt.
				recordTipText.setFocusableInTouchMode(true);
				recordCanceled = false;
			} else {
				recordTipText.setText(R.string.chat_radio_tip_default);
				recordTipText.setFocusable(false);
				recordCanceled = false;
			}
			switch (event.getAction()) {
			// Each press starts a new recording.
			case MotionEvent.ACTION_DOWN:
				startRecording();
				break;
			case MotionEvent.ACTION_UP:
				// Releasing sends the recording unless the 30-second limit has already finished
				// it.
				if (!recordFinished && recording) {
					finishVoiceRecord(false);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture, such as a permission dialog taking the window, discards the
				// recording.
				if (!recordFinished && recording) {
					finishVoiceRecord(true); // 录音取消
				}
				Logger.debug(TAG, "录音时弹出权限对话框");
				break;
			}
			return false;
		}

	};

	/**
	 * 每300毫秒刷新一次录音振幅
	 */
	private Runnable amplitudeRunnable = new Runnable() {

		// Samples the recorder level and reposts itself every 300 ms. finishVoiceRecord removes it
		// from uiHandler, which ends the loop.
		@Override
		public void run() {
			double amplitude = audioRecorder.getAmplitude();
			showProgress(amplitude);
			uiHandler.postDelayed(MsgChatActivity.this.amplitudeRunnable, 300L);
		}
	};

	/**
	 * 离线时提示重新登录
	 */
	private void showOfflineDialog() {

		// The dialog is built once and reused. The listener is replaced on every call, so it
		// always sees the current toggle flags.
		if (confirmDialog == null) {
			confirmDialog = new OkCancelDialog(activityContext,
					"您现在处于离线状态，是否重新登录？", "确定", "取消");
		}
		confirmDialog.show();
		confirmDialog.setListener(new OkCancelDialog.OkCancelListener() {
			@Override
			public void onConfirm() {
				// Confirming clears manual offline mode and asks the socket to connect. When
				// ensureConnected() reports false, the action that opened the dialog follows: the
				// file picker (request 101) for isManualOfflineToggle, or the video recorder for
				// isVideoToggle.
				app.setManualOffline(false);
				if (!netClient.ensureConnected()) {
					if (isManualOfflineToggle) {
						// The flag is true inside this branch, so the expression resets it to
						// false.
						isManualOfflineToggle = isManualOfflineToggle ? false : true;
						Intent myIntent = new Intent(activityContext,
								SelectFileActivity.class);
						startActivityForResult(myIntent, 101);
					} else if (isVideoToggle){
	                    // Same reset for the video flag before the recorder overlay is created.
	                    isVideoToggle = isVideoToggle ? false : true;
	                     //判断是否隐藏功能选择网格布局
	                    if (moreGrid.getVisibility() == View.VISIBLE) {
	                        moreGrid.setVisibility(View.GONE);
	                        addImage.setImageResource(R.drawable.chat_iv_add_up);
	                    }

	                    // 调用录像方法
	                    radioPopup = new VideoRecorder(MsgChatActivity.this);
	                    radioView = radioPopup.createView(contentContainer);

	                  //录像回调
	                    radioPopup.setListener(MsgChatActivity.this);

					}
				}
				// The dialog closes after either branch.
				confirmDialog.dismiss();
			}

			@Override
			public void onCancel() {
				// Cancelling only resets whichever toggle opened the dialog.
				confirmDialog.dismiss();
				if (isManualOfflineToggle) {
					isManualOfflineToggle = isManualOfflineToggle ? false
							: true;
				} else if (isVideoToggle){
                    isVideoToggle = isVideoToggle ? false
                            : true;
				}
			}
		});
	}

	/** 离开聊天页面保存草稿 */
	private void saveDraftToRecent() {
		// Runs on every onPause. Nothing is written unless the trimmed input differs from the
		// draft that was stored when the chat opened.
		if (isStickFlag) {
			String draftStr = inputEditText.getText().toString().trim();
			if (!draftStr.equals(draftText)) {
				Recent recent = new Recent();
				recent.setUid(uid);
				recent.setName(chatName);
				recent.setMembers(chatBuilder.joinMembers(recipientIds));
				String receiveTime = OfficeTextUtil
						.formatChineseNow("yyyyMMddHHmmss");
				recent.setDate(receiveTime);
				int isFlush = -1;
				// Empty input removes the draft and rebuilds the recent-list entry from the last
				// message, so the list stops showing the old draft.
				if ("".equals(draftStr.trim())) {
					chatDao.deleteDraft(uid);
					Chat chat = null;
					if (chatList != null && chatList.size() > 0) {
						chat = chatList.get(chatList.size() - 1);
					}
					if (chat != null) {
						String name = "";
						// In multi-person chats, a message from someone else gets the sender's
						// name as a prefix; for example name "B" and text "hi" give "B:hi".
						// Messages from the local user get no prefix.
						if (!chatBuilder.isSingleChat(recipientIds) && !chat.getName().equals(app.getUserName()))
                        {
                            name = chat.getName() + ":";
                        }
						// Flash-mode messages and non-text types show a bracketed label instead of
						// their stored content, which may be a path or JSON.
						if (chat.getMsgMode() == 1) {// 悄悄话
							recent.setContent(name + "[悄悄话]");
						} else if (chat.getType() == 1) {
							recent.setContent(name + "[语音]");
						} else if (chat.getType() == 2) {
							recent.setContent(name + "[图片]");
						} else if (chat.getType() == 3) {
							recent.setContent(name + "[位置]");
						} else if (chat.getType() == -1) {
							recent.setContent(name + "[文件]");
						} else if (chat.getType()==7){
							recent.setContent(name + "[视频]");
						}else {
							recent.setContent(name + chat.getContent());
						}
						recent.setIsCome(1);
						recent.setType(chat.getType());
						// -2 tells the message list that the entry was rebuilt from a message; the
						// default -1 means it holds a draft.
						isFlush = -2;
						chatDao.updateRecent(recent, 1, false);
					} else {
						// With no draft and no messages left, the conversation row is deleted and
						// listeners are told to remove it.
						recent = null;
						chatDao.deleteChat(uid, true);
					}
				} else {
					// A draft is stored with isCome -1 and replaces any earlier draft for this
					// uid.
					recent.setContent(draftStr);
					recent.setIsCome(-1);
					chatDao.updateRecent(recent, 1, false);
					chatDao.deleteDraft(uid);
					chatDao.insertDraft(uid, draftStr);
				}
				// A null recent selects the remove broadcast; otherwise the list receives the new
				// entry and the isFlush kind.
				if (recent == null) {
					Intent intent = new Intent();
					intent.setAction("com.melbevex.gx.ipioffice.action_remove_msg_list");
					intent.putExtra("uid", uid);
					sendBroadcast(intent);
				} else {
					Intent intent = new Intent();
					intent.setAction("com.melbevex.gx.ipioffice.action_flush_msg_list");
					intent.putExtra("recent", recent);
					intent.putExtra("type", isFlush);
					sendBroadcast(intent);
				}
			}
		}
	}

	// 取消消息通知
	private void cancelNotification() {
		// Only the notification belonging to this conversation is cancelled; 999 is the
		// notification id this call removes.
		if (app.getNotifyUid() == uid) {
			NotificationManager manager = (NotificationManager) app
					.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancel(999);
		}
	}

	private void registerReceivers() {
		receiver = new MsgChatBroadcastReceiver();
		IntentFilter itFilter = new IntentFilter();
		itFilter.addAction("com.melbevex.gx.ipioffice.action_chat_time_out");
		itFilter.addAction("com.melbevex.gx.ipioffice.action_flush_msg_chat_list");
		itFilter.addAction("com.melbevex.gx.ipioffice.action_flush_offline_msg_list");
		itFilter.addAction("com.melbevex.gx.ipioffice.action_resend_msg");
		itFilter.addAction("com.melbevex.gx.ipioffice.action_flush_status");
		itFilter.addAction("com.melbevex.gx.ipioffice.action_exit_temp_group");
		itFilter.addAction("com.melbevex.gx.ipioffice.action_update_temp_group");
		itFilter.addAction("com.melbevex.gx.ipioffice.action_refresh_conversation_and_chat");
		itFilter.addAction("com.melbevex.gx.ipioffice.action_notify_send_file");
		itFilter.addAction("com.melbevex.gx.ipioffice.action_remove_msg");
		itFilter.addAction("com.melbevex.gx.ipioffice.action_continue_download");
		itFilter.addAction("com.melbevex.gx.ipioffice.action_clean_msg");
		itFilter.addAction("com.melbevex.gx.ipioffice.action_update_stick_status");
		itFilter.addAction("com.melbevex.gx.ipioffice.action_update_disturbing_status");
		itFilter.addAction("com.melbevex.gx.ipioffice.action_opt_file_by_other");
		// The high priority lets this receiver get ordered broadcasts ahead of lower-priority
		// receivers.
		itFilter.setPriority(10000);
		// onDestroy unregisters this receiver.
		AppUtils.registerPrivateReceiver(this, receiver, itFilter);
	}

	/**
	 * 隐藏底部栏
	 */
	private void cancelTalk() {
		emojiLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示底部栏
	 */
	private void showBottomBar() {
		emojiLayout.setVisibility(View.VISIBLE);
	}

	private void hideSoftKeyboard() {
		// peekDecorView returns null before the window has a decor view; in that case there is no
		// keyboard to hide.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * @人列表弹窗
	 */
	private void showAtMemberPopup() {
		// Fills the @ popup. chatType 0 reads the contacts for recipientIds; fixed groups read the
		// group's member ids and then their contacts. selectedMembers feeds the adapter and
		// contactsForSearch keeps an untouched copy for filtering.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.msg_group_popup, null);
		if (chatType == 0) {
			allContacts = chatDao.getSelectedContacts(recipientIds);
		} else {
			ArrayList<Long> list = chatFileDao.getMemberIds(netGroup.groupId);
			allContacts = chatFileDao.getContactsByIds(list);
		}
		selectedMembers.clear();
		selectedMembers.addAll(allContacts);
		atAdapter = new MsgSearchAtAdapter(context, selectedMembers);
		contactsForSearch.clear();
		contactsForSearch.addAll(allContacts);

		atListView = (ListView) layout.findViewById(R.id.lv_msg_search_list);

		// 点击"所有成员"
		RelativeLayout rl_all = (RelativeLayout) layout.findViewById(R.id.rl_all);
		rl_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each pick appends ",@name " to atText; for example picking A and then B gives
				// ",@A ,@B ". isMentionAt and afterTextChanged read the last entry of that list.
				atText = atText + ",@所有成员 ";
				String string = inputEditText.getText().toString();
				// The name is appended to the end of the input, after the @ the user typed, not at
				// the cursor.
				inputEditText.setText(string + "所有成员 ");
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				SpannableStringBuilder ssb = new SpannableStringBuilder(inputEditText.getText());
				// The text is rebuilt through EmojiUtil so emoji codes already in the input keep
				// their image spans after setText.
				inputEditText.setText(EmojiUtil.setEmojiSpans(activityContext, ssb, inputEditText.getText().toString()));
				inputEditText.setSelection(inputEditText.getText().length());
				// The keyboard is raised after 500 ms, once the popup has been dismissed.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// 弹出键盘
						inputEditText.requestFocus();
						showSoftKeyboard(activityContext, inputEditText);
					}
				}, 500);
			}
		});

		// 触摸列表时收起键盘
		atListView.setOnTouchListener(new View.OnTouchListener() {
			// Returning false keeps the list's own scrolling and clicks working.
			public boolean onTouch(View v, MotionEvent event) {
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				return false;
			}
		});
		atListView.setAdapter(atAdapter);
		atListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The picked item comes from the adapter's current filtered list, not from
				// allContacts.
				pickedContact = (SelectedContact) parent.getAdapter().getItem(position);
				String string = inputEditText.getText().toString();
				atText = atText + ",@" + pickedContact.selected_contact_name + " ";
				inputEditText.setText(string + pickedContact.selected_contact_name + " ");
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				SpannableStringBuilder ssb = new SpannableStringBuilder(inputEditText.getText());
				inputEditText.setText(EmojiUtil.setEmojiSpans(activityContext, ssb, inputEditText.getText().toString()));
				inputEditText.setSelection(inputEditText.getText().length());
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// 弹出键盘
						inputEditText.requestFocus();
						showSoftKeyboard(activityContext, inputEditText);
					}
				}, 500);
			}
		});

		// 搜索框内容变化时过滤成员
		atSearchText = (EditText) layout.findViewById(R.id.et_msg_search_content);
		atSearchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke re-filters the list; see filterContacts.
				filterContacts(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		atSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Enter key events are consumed, so the search box does not act on them; other
				// editor actions pass through.
				return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}
		});

		// 获取状态栏高度
		Rect frame = new Rect();
		// The top of the visible frame equals the status bar height, and the popup fills the
		// screen below it.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		popupWindow = new PopupWindow(layout, DensityUtil.getScreenWidth(activityContext),
				DensityUtil.getScreenHeight(activityContext) - statusBarHeight);
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.WHITE);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style); // 设置动画
		popupWindow.showAtLocation((View) layout.findViewById(R.id.title), Gravity.BOTTOM, 50, 50);
		TextView cancle = (TextView) layout.findViewById(R.id.cancle_text);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the popup keeps the typed @ and moves the cursor to the end.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				inputEditText.setSelection(inputEditText.getText().length());
			}
		});

	}

	
	
	
	/**
	 * Starts a voice recording. The adapter's voice playback stops first because both use audio.
	 * The file goes into the conversation's sound cache directory and is named after the current
	 * millisecond with an .amr extension. recordStartTime is taken after the recorder starts;
	 * CountdownTask measures from it, starting with no delay and ticking every second.
	 */
	private void startRecording() {
		if (chatAdapter.isPlaying) {
			stopPlayback();
		}
		// Clearing these flags lets ACTION_UP finish this recording and restarts the countdown
		// display.
		countdownStarted = false;
		recordFinished = false;
		radioButton.requestFocus();
		radioButton.setText(R.string.send_radio_stop);
		// Gravity value 1 is CENTER_HORIZONTAL; the popup is placed relative to the top layout.
		recordPopup.showAtLocation((View) findViewById(R.id.msg_chat_main_top), 1, 0, 0);
		vibrator.vibrate(20);
		this.fileSoundPath = FileCache.getInstance().getCachePath(this, conversationId, "sound");
		fileSoundPath = fileSoundPath + "/" + System.currentTimeMillis() + ".amr";
		audioRecorder.startRecording(fileSoundPath);
		uiHandler.postDelayed(amplitudeRunnable, 300L);
		recordStartTime = System.currentTimeMillis();
		recording = true;
		countdownTimer = new Timer();
		countdownTimer.scheduleAtFixedRate(new CountdownTask(), 0, 1000L);
	}
	
	/**
	 * 视频播放失败
	 */
	private void onVideoPlayFailed() {
		// Playback is stopped and reset before the message appears, so the player can be reused.
		stopVideoPlayback();
		showShortToast("视频播放失败!");
	}

	/** 获取收信人id*/
	private ArrayList<Long> getRecipientIds() {
        // Returns the numeric ids of everyone in the chat except the local user. For chatType 0,
        // an id such as "3_105" gives 105 and a bare "105" is parsed as it is; fixed groups load
        // their member ids from the database.
        ArrayList<Long> recipientIds = new ArrayList<Long>();
        if (chatType == 0) {
            for (int i = 0; i < this.recipientIds.length; i++) {
                if (this.recipientIds[i].contains("_")) {
                    recipientIds.add(Long.parseLong(this.recipientIds[i].split("_")[1]));
                } else {
                	recipientIds.add(Long.parseLong(this.recipientIds[i]));
                }
            }
        } else {
        	NetGroupDao daoImpl = new NetGroupDao(this);
            recipientIds.addAll(daoImpl.getMemberIds(netGroup.groupId));
        }
        // senderId is boxed to Long here, so this removes the local user by value, not by index.
        recipientIds.remove(senderId);
        return recipientIds;
	}
	
	/** 若当前播放的是收到的闪信则按闪信处理*/
	private void cancelTimer() {
		// Applies the flash-message handling to the message whose video was playing, when it is a
		// received message in mode 1.
		Chat chat = findChatBySourceId(playingSourceId);
		if (chat != null && chat.getIsCome() == 0) {
			if (chat.getMsgMode() == 1) {
				chatAdapter.dealWithFlashMsg(chat);
			}
		}
	}
	
	/** 停止播放*/
	private void stopPlayback() {
		// Stops voice playback of the adapter's current row, read through playingPosition. A
		// received flash voice message then gets its flash handling.
		if(chatList.size()>0){
			Chat chat = chatList.get(chatAdapter.playingPosition);
			chatAdapter.resumeSound(chat);
			chatAdapter.stopMusic();
			chatAdapter.isPlaying = false;
			if (chat != null) {
				if (chat.getType() == 1) {
					if (chat.getIsCome() == 0
							&& chat.getMsgMode() == 1) {
						chatAdapter.dealWithFlashMsg(chat);
					}
				}
			}
		}
		
	}
	
	private Uri toFileUri(Uri uri) {
		Cursor cursor = null;
		try {
			// 转换 Content Uri 为实际文件路径
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(uri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return Uri.fromFile(new File(cursor.getString(column_index)));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Builds the local record of an outgoing message. The content depends on the type: the image
	 * path for 2, a placeholder label for files (10, -1) and videos (7), duration plus path for
	 * voice (1), and the content field for text, location and call results (0, 3, 8, 9).
	 */
	private TranObject buildTranObject(int type, String msgId, int seq) {
		TranObject tranObject = new TranObject();
		
		tranObject.setConversationId(conversationId);
		tranObject.setRecipientIds(recipientIds);
		tranObject.setSenderId(senderId);
		tranObject.setType(type);
		tranObject.setSeq(seq);
		
		if (type == 2) {
			tranObject.setContent(imagePath);
		} else if (type == 10 || type == -1) {
			tranObject.setContent("[文件]");
		} else if (type == 7) {
			tranObject.setContent("[视频]");
		} else if (type == 1) {
			// Voice content is the duration followed by the path; for example 5 and
			// "/c/sound/1.amr" give "5/c/sound/1.amr". resendChat splits this at the first "/"
			// through splitPathAndName.
			tranObject.setContent(recordDuration + fileSoundPath);
		} else if (type == 3
				|| type == 0
				|| type == 8
				|| type == 9) {
			tranObject.setContent(content);
		}
		
		// isCome 1 marks the message as outgoing.
		tranObject.setIsCome(1);
		if (managerId != 0) {
			tranObject.setManagerId(managerId);
		}
		// File messages are always stored in normal mode, whatever the checkbox says.
		tranObject.setMsgMode(type == 10 || type == -1 ? 0 : model);
		tranObject.setMsgId(msgId);
		tranObject.setIsNetGroup(chatType);
		tranObject.setSendTime(OfficeTextUtil.formatChineseNow("yyyyMMddHHmmss"));
		return tranObject;
	}

	/**
	 * Creates a connection for sourceId and stores it in fileManagerPool before connecting, so
	 * replies can find it; the connect runs on a worker thread. The listener is therefore called
	 * off the UI thread, which is why callers wrap UI work in runOnUiThread.
	 */
	private FileTransactionSender createFileManager(long sourceId, String host, int port, final FileTransactionSender.ConnectListener listener) {
        final FileTransactionSender manager = new FileTransactionSender(host, port);
        manager.setResultHandler(this);
        fileManagerPool.put(sourceId, manager);
        Logger.error(TAG, "放入id为" + sourceId + "的文件管理类manager");
        ThreadUtil.execute(new Runnable() {
			public void run() {
				manager.connect(listener);
			}
		});
        return manager;
	}
	
	/** 组装发送给对方的上传请求*/
	private FileTransactionNoticeReq buildFileNotice(FileSendInfo fileSendInfo, int type, boolean priority){
		long recipientId = 0;
		try {
            // The recipient is the last entry of recipientIds that is not the local user once "3_"
            // and "4_" are removed; for example ["3_7","3_12"] with senderId 7 gives 12. An entry
            // that fails to parse is logged and ends the scan.
            for (String id : recipientIds) {
                id = id.replace("3_", "");
                id = id.replace("4_", "");
                if (senderId != Long.valueOf(id)) {
                    recipientId = Long.valueOf(id);
                }
            }
		} catch (NumberFormatException e) {
			Logger.error(TAG, "发送上传握手时,接收人解析出错:" + e);
		}
		fileSendInfo.recipientId = recipientId;
		fileSendInfo.senderId = senderId;

		FileTransactionNoticeReq fileTransactionNoticeReq = new FileTransactionNoticeReq();
		fileTransactionNoticeReq.setCmd(101);
		// Files (10 or -1) get notice type 0 and videos (7) get type 1; other types leave the type
		// unset.
		if(type==10 || type==-1){
			fileTransactionNoticeReq.setType(0);
		} else if(type==7){
			fileTransactionNoticeReq.setType(1);
		}
		
		fileTransactionNoticeReq.setFileLength(fileSendInfo.fileLength);
		fileTransactionNoticeReq.setFileName(fileSendInfo.fileName);
		fileTransactionNoticeReq.setRecipientId((int) fileSendInfo.recipientId);
		fileTransactionNoticeReq.setSenderId((int) fileSendInfo.senderId);
		fileTransactionNoticeReq.setSendTime(fileSendInfo.sendTime);
		fileTransactionNoticeReq.setSeq(SequenceGenerator.getInstance().nextId());

		fileTransactionNoticeReq.setSourceid(fileSendInfo.sourceId);
		fileTransactionNoticeReq.setConversationId(conversationId);
		
		// The advertised block length is computed from the file length, while buildFilePointers
		// uses the length saved for this sourceId, falling back to the same computation.
		int block_length = (int) TransferPrefs.computeBlockSize(fileSendInfo.fileLength);
		
		fileTransactionNoticeReq.setBlockLength(block_length);
		// When priority resumption skips finished blocks, the list can hold fewer entries than the
		// file has blocks, so the block count comes from the list.
		ArrayList<FileTransPointer> ftpList = buildFilePointers(fileSendInfo.sourceId, false, true, priority);
		fileTransactionNoticeReq.setList(ftpList);
		fileTransactionNoticeReq.setBlockCount(ftpList.size());

		return fileTransactionNoticeReq;
	}
	
	/**
	 * Lists the blocks still to transfer for sid, each with its start offset. With isReadDB false,
	 * a same-named partial file in the download or video directory turns resumption on; with
	 * isReadDB true, a stored position above 0 does. Example: length 2500 and block length 1000
	 * give 3 blocks, the last one 500 long; a saved offset of 300 in block 1 yields pointer 1300,
	 * and a block whose saved offset equals its length is left out.
	 */
	private ArrayList<FileTransPointer> buildFilePointers(long sid, boolean isDownLoad, boolean isReadDB, boolean priority) {
		FileSendInfo fsi = chatMsgDao.getBySourceId(sid);
		int block_length;
		ArrayList<FileTransPointer> ftpList = null;
		
		boolean needContinue = false;
		String repeatName = "";
		if (!isReadDB){
			repeatName = fsi.realFileName;
			File f = null;
			String path = "";
			// Rows with a preview name are videos, kept in the video directory; other files live
			// in the download directory.
			if (OfficeTextUtil.isEmpty(fsi.previewName)){
				path = FileUtils.getDownloadDir(activityContext);
			} else {
				path = StorageUtil.getVideoPath(activityContext);
			}
			if (OfficeTextUtil.isNotBlank(repeatName)){
				f = new File(path, repeatName);
				if (f.exists()){
					needContinue = true;
				}
			}
			
		} else {
			// When reading from the database, any stored progress means the transfer resumes.
			needContinue = fsi.position > 0;
		}
		
		//为获得没传完的文件首次建立的分割快大小
		block_length = (int) TransferPrefs.getLongPref(
				context, fsi.sourceId + "BlockLength", TransferPrefs.computeBlockSize(fsi.fileLength));
		
		// The block length comes from the value saved when the transfer first began, so resumed
		// blocks line up with the earlier split.
		int count = 0;
		try {
			// Ceiling division: 2500 / 1000 gives 3 blocks and 3000 / 1000 also gives 3.
			if (fsi.fileLength % block_length == 0)
				count = (int) (fsi.fileLength / block_length);
			else
				count = (int)(fsi.fileLength/block_length)+1;
		} catch (Exception e) {
			// A zero block length throws above, and the file is then handled as one block of its
			// full length.
			count = 1; 
			block_length = (int) fsi.fileLength;
		}
		ftpList = new ArrayList<FileTransPointer>();
		for (int i = 0; i < count; i ++){
			FileTransPointer ftp = new FileTransPointer();
			ftp.setBlockId(i);
				if (needContinue){ //若同名文件存在则计算断点
					int position = 0;
					
					// Reading from the database without priority leaves position at 0, so every
					// block is listed from its start.
					if (!isReadDB){
						// Offsets are stored per block under the sourceId followed by the block
						// index; for example sourceId 42 and block 3 read key "423".
						position = TransferPrefs.getIntPref(
								MainApplication.instance, "" + fsi.sourceId + i, 0);
					} else if (priority) {
						position = TransferPrefs.getIntPref(
								MainApplication.instance, "" + fsi.sourceId + i, -1);
						// With priority, a block that has no stored entry (-1) is skipped
						// entirely.
						if (position == -1) {
							continue;
						}
					}
					long blockLength = 0;
					//若为最后一个快
					if (i == count - 1){
						// The last block holds the remainder, for example 2500 - 1000 × 2 = 500.
						blockLength = fsi.fileLength - block_length * i;
					} else if (position != block_length){
						// A block other than the last is only resumed while its offset is below
						// the block length.
						blockLength = block_length;
					} else{
						// 完整块无需续传
						continue;
					}
					// A last block whose offset equals its remainder is complete and is left out.
					if (position != blockLength){
						if(isDownLoad){
							// isDownLoad true fills the upload pointer and false fills the
							// download pointer, both at block start plus saved offset.
							ftp.setUploadPointer(block_length*i + position);
						} else{
							ftp.setDownLoadPointer(block_length*i + position);
						}
					} else {
						continue;
					}
				} else {
					// Without resumption every block starts at its beginning; for example block 2
					// of length 1000 starts at 2000.
					if (isDownLoad){
						ftp.setUploadPointer(block_length*i + 0);
					} else{
						ftp.setDownLoadPointer(block_length*i + 0);
					}
				}
			ftpList.add(ftp);
		}
		return ftpList;
	}
	
	/**
	 * Maps the recorder amplitude to five images by its integer part: 0–1, 2–3, 4–5, 6–7, and
	 * everything else including negatives. For example 5.7 becomes 5 and shows amp3.
	 */
	private void showProgress(double amplitude){
		switch ((int)amplitude) {
		case 0:
		case 1:
			amplitudeView.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			amplitudeView.setImageResource(R.drawable.amp2);
			break;
		case 4:
		case 5:
			amplitudeView.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			amplitudeView.setImageResource(R.drawable.amp4);
			break;
		default:
			amplitudeView.setImageResource(R.drawable.amp5);
			break;
		}
	}

	/** 将发送的消息存到数据库*/
	private void saveSentMessage(int type, TranObject tranObject, FileSendInfo fileSendInfo) {
		// Stores an outgoing message and shows it. The Recent entry is broadcast with type 1 so
		// the message list refreshes. The Chat is appended to chatList, counted in unreadCount,
		// and registered as pending under the first argument. Every caller passes the request seq
		// there, which the server reply carries back to markSent or to the 33059 and 33061
		// handlers.
		HashMap<String, Object> map = chatBuilder.buildChatResult(tranObject, fileSendInfo, false);
		Recent recent = (Recent) map.get("recent");
        Intent intent = new Intent();
        intent.setAction("com.melbevex.gx.ipioffice.action_flush_msg_list");
        intent.putExtra("recent", recent);
        intent.putExtra("type", 1);
        sendBroadcast(intent);
        
		Chat chat = (Chat) map.get("chat");
		// The caller calls notifyDataSetChanged afterwards; this method only changes the list.
		chatList.add(chat);
		unreadCount++;
		
		// 开启发送信息超时任务
		MessageTimeoutManager.getInstance().addPendingMessage(type, chat);
		Logger.debug(TAG, "发送消息seq = " + chat.getSeq() + "  status = "+chat.getStatus());
	}
	
	/** 关闭Socket连接*/
	public static void closeFileManager(long sid) {
		FileTransactionSender manager;
		try {
			// A missing entry makes remove return null, so the disconnect throws; that is caught
			// and logged, which makes a second close for the same id harmless.
			manager = fileManagerPool.remove(sid);
			manager.disconnect();
		} catch (Exception e) {
			Logger.error(TAG, "关闭连接失败，fileManagerPool中已没有" + sid + "对应的连接");
		}
	}
	
	/** 显示文件传输失败的状态*/
	private void showTransferFailed(final long sourceId, final boolean continueUpload) {
		// May be called from any thread. continueUpload true shows the send-failed text and false
		// the receive-failed text; in both cases the continue control replaces accept and cancel.
		// Only a row currently on screen is changed.
		runOnUiThread(new Runnable() {
			public void run() {
				View chatView = findChatView(sourceId);
				if (chatView != null) {
					chatView.findViewById(R.id.layout_accept_or_cancel).setVisibility(View.GONE);
					chatView.findViewById(R.id.tv_upload_cancel).setVisibility(View.GONE);
					chatView.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
					chatView.findViewById(R.id.layout_continue).setVisibility(View.VISIBLE);
					
					TextView statusTV = (TextView) chatView.findViewById(R.id.tv_file_status);
					if (continueUpload) {
						statusTV.setText("传输失败");
					} else {
						statusTV.setText("接收失败");
					}
				}
			}
		});
		
	}
	
	/** 弹出软键盘*/
	private void showSoftKeyboard(Context context, View focus) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
		inputMethodManager.showSoftInput(focus, InputMethodManager.SHOW_FORCED);
	}
	
	/** 显示文件正在接收的状态*/
	private void showReceivingState(View chatView, FileSendInfo fileInfo) {
		// Switches a file row to the receiving look, in which only the cancel control stays
		// visible.
		chatView.findViewById(R.id.layout_accept_or_cancel).setVisibility(View.GONE);
		chatView.findViewById(R.id.layout_continue).setVisibility(View.GONE);
		chatView.findViewById(R.id.tv_offline_down).setVisibility(View.GONE);
		chatView.findViewById(R.id.tv_upload_cancel).setVisibility(View.VISIBLE);
		TextView statusTV = (TextView) chatView.findViewById(R.id.tv_file_status);
		statusTV.setText("正在接收");
	}
	
	/** 启动时长倒计时
	 * @param startTime		倒计时起始秒数
	 */
	private void startCountdown(final TextView label, final short startTime) {
		// Runs on its own thread. Every second it decrements countdownSeconds and posts the
		// formatted value to label on the UI thread. The loop stops when countdownRunning is
		// cleared or the count drops below zero; the label is then reset to the full duration.
		new Thread(){
			@Override
			public void run() {
				countdownSeconds = startTime;
				while (countdownRunning && countdownSeconds >= 0) {
					try {
						sleep(1000);
					} catch (InterruptedException e) { }
					countdownSeconds--;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							label.setText(OfficeTextUtil.formatDuration(countdownSeconds));
						}
					});
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						label.setText(OfficeTextUtil.formatDuration(startTime));
					}
				});
			};
		}.start();
	}
	
	
	/** 下载离线文件*/
	private void downloadFile(final FileSendInfo fileSendInfo, final View view) {
		
		// Downloads a file stored on the file server. If the connection fails, the row shows
		// receive failed, downState becomes 2 and any pending accept timeout is dropped. If it
		// succeeds, the download handshake is sent with status 1, the file-row failure mode of its
		// timer.
		createFileManager(fileSendInfo.sourceId, app.getFileServerIp(), app.getFileServerPort(), new FileTransactionSender.ConnectListener() {
			
			@Override
			public void onConnectFailed() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showShortToast("连不上服务器,下载失败");
						view.findViewById(R.id.layout_accept_or_cancel)
						.setVisibility(View.GONE);
						view.findViewById(R.id.layout_continue).setVisibility(View.VISIBLE);
						view.findViewById(R.id.tv_upload_cancel).setVisibility(View.GONE);
						TextView statusTextView = (TextView) view.findViewById(R.id.tv_file_status);
						statusTextView.setText("接收失败");
					}
				});
				// downState 2 lets the continue button retry later.
				fileSendInfo.downState = 2;
				chatMsgDao.updateDownState((short) 2, fileSendInfo.sourceId);
				FileAcceptTimeoutTask task = timeoutTasks.remove(fileSendInfo.sourceId);
				MsgChatActivity.uiHandler.removeCallbacks(task);
			}
			
			@Override
			public void onConnected(FileTransactionSender sender) {
				//发送离线下载握手，详细见sendDownloadHandshake方法。
				sendDownloadHandshake(sender, fileSendInfo.sourceId, 1);
			}
		});
	}
	
	/**
	 * <p>若文件存在则尝试连接上传服务器或直接入队</p>
	 * @param fileInfo	待上传文件
	 */
	private void sendFile(final FileSendInfo fileInfo, final boolean priority) {
		// Uploads a file after the peer has agreed. selectedIndex -999 stops onResult case 1000
		// from resending a chat message. When the peer supplied "host:port" and the network type
		// is 0, the file goes straight to the peer; otherwise it goes through the file server, and
		// a failed direct connection also falls back to the file server.
		selectedIndex = -999;
		if (!checkNetworkState(true)) {
			// 无网络连接则返回
			return;
		}
		if (OfficeTextUtil.isNotBlank(fileInfo.filePath)) {
			if (FileUtils.isExistingFile(fileInfo.filePath)) {
				//判断文件是否存在
				if (OfficeTextUtil.isNotBlank(fileInfo.serverInfo) && NetworkUtil.getNetworkType(activityContext) == 0) {
					// serverInfo has the form "host:port"; for example "h:21025" gives host h and
					// port 21025.
					String[] serverInfo = fileInfo.serverInfo.split(":");
					createFileManager(fileInfo.sourceId, serverInfo[0], Integer.parseInt(serverInfo[1]), new FileTransactionSender.ConnectListener() {
						
						@Override
						public void onConnectFailed() {
							// 0. 直接入队
							reconnectAndUpload(fileInfo, priority);
						}
						
						@Override
						public void onConnected(FileTransactionSender sender) {
							// 1.连接服务器
							//发送握手请求
							Logger.debug(TAG, "连接上接收方服务器,准备发送上传握手");
							// Type -1 selects file notice type 0 in buildFileNotice.
							startUploadHandshake(sender, buildFileNotice(fileInfo, -1, priority));
							Chat chat = findChatBySourceId(fileInfo.sourceId);
							if (chat != null) {
								chat.getFile().serverInfo = fileInfo.serverInfo;
							}
							// The peer address is kept on the row and in the database, so a later
							// resume can try the same route.
							chatMsgDao.updateServerInfo(fileInfo.serverInfo, fileInfo.sourceId);
						}
					});
				} else {
					// 0. 直接入队
					reconnectAndUpload(fileInfo, priority);
				}
			} else{
				// A deleted file is shown as failed through onUploadStart.
				showShortToast("文件已删除") ;
				onUploadStart(fileInfo);
			}
		} else {
			showToastOnUiThread("文件不存在,发送失败");
		}
	}
	
	/** 发送离线下载握手指令*/
	private void sendDownloadHandshake(final FileTransactionSender sender, final long sourceId, final int status) {
		// Sends the receiver's download handshake, command 32869, on a worker thread. Resume
		// offsets come from a partial local file, and the block length from the value saved for
		// this sourceId. After sending, a 30-second timer marks the row failed with status (1
		// file, 2 video) unless transfer data, command 103, cancels it first.
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				FileSendInfo info = chatMsgDao.getBySourceId(sourceId);
				FileTransactionNoticeResp resp = new FileTransactionNoticeResp(32869);
				
				resp.setSeq(SequenceGenerator.getInstance().nextId());
				resp.setSourceid(sourceId);
				long blockLength = TransferPrefs.getLongPref(context, info.sourceId + "BlockLength", TransferPrefs.computeBlockSize(info.fileLength));
				resp.setBlockLength((int) blockLength);
				
				// isDownLoad true with isReadDB false puts the offsets into the upload pointer
				// field, and resumption depends on a same-named local file.
				ArrayList<FileTransPointer> list = buildFilePointers(sourceId, true, false, false);
				resp.setList(list);
				// The block count is the number of listed blocks, which leaves out complete ones.
				resp.setBlockCount(list.size());
				resp.setConversationId(conversationId);
				
				// 2.发送响应
				try {
					sender.sendTransactionNoticeResp(resp);
					Logger.error(TAG, "发送下载握手：" + resp);
					
					// Only one timer is held; a later handshake replaces the reference.
					downloadTimer = new Timer();
					downloadTimer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							updateFileStatusView(sourceId, status);
						}
					}, 1000 * 30);
				} catch (ConnectionClosedException e) {
					// A closed connection is dropped from the pool without being disconnected.
					fileManagerPool.remove(info.sourceId);
					showToastOnUiThread("与服务器连接已断开,文件下载失败！");
					Logger.errorWithThrowable(TAG,"文件下载握手消息发送失败：", e);
				} catch (IOException e) {
					showShortToast("连接不上服务器，文件下载失败");
					Logger.errorWithThrowable(TAG, "发送下载握手请求出错", e);
				}
			}
		});
	}


    /* 在后台线程发送文件的上传握手 */
    private void startUploadHandshake(final FileTransactionSender manager, final FileTransactionNoticeReq req) {
        // Sends the upload handshake off the UI thread. Any send failure closes the connection and
        // marks the upload failed through onUploadStart.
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
        // Inserts at the cursor, deleting any selected text first. The cursor is read again after
        // the delete because the selection end has moved.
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
        // Replaces the selection with individual people. Contact entries are kept. A department
        // entry expands to its members from the application's department map, or, if the
        // department has no entry there, to the members of every descendant department. Only
        // contacts whose openLev is at most the viewer's level and whose openAccount is not 3
        // remain; for example at viewer level 2 a contact at level 3 is dropped. Duplicates are
        // not removed here.
        ArrayList<SelectedContact> lastContacts = new ArrayList();
        int len = contact.size();
        int index = 0;
        for (int i = 0; i < len; i++) {
            SelectedContact sc = contact.get(i);
            if (sc.selected_contact_id != 0L) {
                SelectedContact copy = new SelectedContact();
                copy.openLev = sc.openLev;
                copy.openAccount = sc.openAccount;
                lastContacts.add(sc);
            } else if (sc.selected_dept_id != 0L) {
                List<GrpContact> list = this.app.getDeptContactMap().get(sc.selected_dept_id);
                if (list != null) {
                    for (int j = 0; j < list.size(); j++) {
                        GrpContact gc = list.get(j);
                        SelectedContact selContact = new SelectedContact();
                        selContact.selected_contact_id = gc.get_id();
                        selContact.selected_contact_name = gc.getName();
                        selContact.selected_position = gc.getPosition();
                        selContact.openLev = gc.getOpenLev();
                        selContact.openAccount = gc.getOpenAccount();
                        lastContacts.add(selContact);
                    }
                } else {
                    List<Long> descendantIds = new ArrayList();
                    ArrayList<Long> childIdsCache = new ArrayList();
                    List<GrpContact> deptContacts = new ArrayList();
                    // collectDescendants fills descendantIds; childIdsCache only serves as its
                    // working list.
                    this.deptHelper.collectDescendants(sc.selected_dept_id, descendantIds, childIdsCache);
                    for (int j = 0; j < descendantIds.size(); j++) {
                        List<GrpContact> gcList = app.getDeptContactMap().get(descendantIds.get(j));
                        if (gcList != null)
                            deptContacts.addAll(gcList);
                    }
                    for (int j = 0; j < deptContacts.size(); j++) {
                        GrpContact gc = deptContacts.get(j);
                        SelectedContact selContact = new SelectedContact();
                        selContact.selected_contact_id = gc.get_id();
                        selContact.selected_contact_name = gc.getName();
                        selContact.selected_position = gc.getPosition();
                        selContact.openLev = gc.getOpenLev();
                        selContact.openAccount = gc.getOpenAccount();
                        lastContacts.add(selContact);
                    }
                }
            }
        }
        // The input list is cleared and refilled, so the caller's own list object holds the
        // result.
        contact.clear();
        while (index < lastContacts.size()) {
            if ((this.app.getViewLev() >= lastContacts.get(index).openLev)
                    && (lastContacts.get(index).openAccount != 3))
                contact.add(lastContacts.get(index));
            index++;
        }
        lastContacts.clear();
    }

    /* 检查文件是否过期、网络和存储空间是否允许下载 */
    private boolean canDownloadFile(FileSendInfo fileInfo) {
        // Gate for every download. Files sent 7 days ago or earlier are refused; then the network
        // must be usable (a dialog is shown otherwise); then free storage must exceed the file
        // length. selectedIndex -999 keeps onResult case 1000 from resending a chat message.
        boolean result = false;
        long startTime = OfficeTextUtil.parseDateToMillis(fileInfo.sendTime, "yyyyMMddHHmmss");
        // 7 × 24 × 60 × 60 × 1000 gives 604800000 ms; sendTime is parsed as yyyyMMddHHmmss.
        if (System.currentTimeMillis() - startTime >= 7 * 24 * 60 * 60 * 1000L) {
            showShortToast("文件已失效,不能下载！");
        } else {
            selectedIndex = -999;
            if (checkNetworkState(true)) {
                long spaceSize = StorageUtil.getAvailableStorageSize(activityContext);
                // Free storage is compared with the full file length, even when part of it is
                // already on disk.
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
        // Returns true only when a network exists and the user is not in manual offline mode with
        // status 0. With dialog true it shows the network-settings dialog or the offline dialog.
        // In the no-network case the send button is re-enabled either way, because nothing was
        // sent.
        boolean isConnected = false;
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
        } else if ((app.getCurrStatus() == 0)
                && (app.isManualOffline())) {
            // Without a dialog, the offline case only returns false.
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
        // Turns selected contacts into prefixed ids. A contact becomes "3_" plus its id when the
        // viewer's level allows it, for example contact 12 becomes "3_12"; a department becomes
        // "1_" plus its id. Entries that fit neither stay null in the array. resolveRecipientIds
        // with the sender id produces the final array, which is also stored in recipientIds.
        String ids[] = new String[selectedList.size()];
        for (int i = 0; i < selectedList.size(); i++) {
            SelectedContact cs = selectedList.get(i);
            if (cs.selected_contact_id != 0L) {
                if (app.getViewLev() >= cs.openLev) {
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
    public void setTransferStatus(final long sourceId, final int status) {
        // Status 1 shows a file row as failed to send, with the continue control. Status 2 shows
        // the load-failed icon on a video row. Runs on the UI thread; rows off screen are skipped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = findChatView(sourceId);
                Logger.debug(TAG, "sourceId = " + sourceId + "  view = " + view);
                if (null != view) {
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
        // Plays a video from the video directory inside its row. The overlays are hidden and any
        // playing video is stopped; the player is then prepared synchronously and started. The
        // countdown label runs from videoDuration and playState 1 is stored. Any setup exception
        // ends in onVideoPlayFailed.
        String fileName = StorageUtil.getVideoPath(activityContext) + File.separator + fileInfo.realFileName;
        fileView.findViewById(R.id.img_video_play).setVisibility(View.GONE);
        fileView.findViewById(R.id.img_video_preview).setVisibility(View.GONE);
        fileView.findViewById(R.id.tv_float_gray).setVisibility(View.GONE);
        fileView.findViewById(R.id.round_progressbar).setVisibility(View.GONE);
        final TextView playTimeText = (TextView) fileView.findViewById(R.id.tv_play_time);
        try {
            if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
                stopVideoPlayback();
            }
            mediaPlayer.setDisplay(videoHolder);
            mediaPlayer.setDataSource(fileName);
            // On completion the player is reset for reuse, the overlays return and playState 0 is
            // stored. A received flash message then gets its flash handling.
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
            // prepare blocks until the local file is ready to play.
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
        // Adds a message pushed by broadcast unless it is already listed. File (-1) and video (7)
        // messages are matched by sourceId, the others by msgId. A new message is appended, the
        // list scrolls to it, and the message list is told to reset this conversation's unread
        // count.
        if ((chat.getType() == -1) || (chat.getType() == 7)) {
            for (Chat c : chatList) {
                if (((c.getType() != -1) && (c.getType() != 7)) || (c.getFile().sourceId != chat.getFile().sourceId))
                    continue;
                return;
            }
        } else {
            for (Chat c : chatList) {
                // Listed rows without a msgId never match.
                if ((!OfficeTextUtil.isNotBlank(c.getMsgId())) || (!c.getMsgId().equals(chat.getMsgId())))
                    continue;
                return;
            }
        }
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
        // Gives up on an upload after repeated finish failures and clears its retry count. A video
        // is marked failed and its connection closed. A file that was going straight to the peer
        // is retried once through the file server with saved offsets. Any other file is marked
        // failed.
        finishRetryCounts.remove(Long.valueOf(fileInfo.sourceId));
        if (OfficeTextUtil.isNotBlank(fileInfo.previewName)) {
            onUploadStart(fileInfo);
            closeFileManager(fileInfo.sourceId);
        } else if (OfficeTextUtil.isNotBlank(fileInfo.serverInfo)) {
            reconnectAndUpload(fileInfo, true);
        } else {
            onUploadStart(fileInfo);
        }
    }

    // 清空服务器信息后重新连接文件服务器并发送上传握手
    private void reconnectAndUpload(final FileSendInfo fileInfo, final boolean resume) {
        // Routes an upload through the file server. serverInfo is cleared in the database and in
        // memory first; the empty value later makes onResult(Object) case 32869 tell the peer to
        // download from the server.
        chatMsgDao.updateServerInfo("", fileInfo.sourceId);
        Chat chat = findChatBySourceId(fileInfo.sourceId);
        if (chat != null) {
            chat.getFile().serverInfo = "";
        }
        createFileManager(fileInfo.sourceId, app.getFileServerIp(), app.getFileServerPort(),
                new FileTransactionSender.ConnectListener() {
                    @Override
                    public void onConnectFailed() {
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
                        // resume true makes buildFilePointers read the saved per-block offsets.
                        startUploadHandshake(sender, buildFileNotice(fileInfo, -1, resume));
                    }
                });
    }

    // 按输入内容过滤@联系人列表
    private void filterContacts(CharSequence s) {
        // An empty query restores the full member list; otherwise the adapter searches the
        // untouched copy.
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
        // Announces files to the server; the actual upload starts later, when the server or the
        // peer answers. receiverId is the first participant other than the local user. isOnline
        // becomes false as soon as one participant is missing from the status map or has status 0.
        selectedIndex = -999;
        long receiverId;
        if (checkNetworkState(true)) {
            if (canRename) {
                canRename = !canRename;
            }
            boolean isOnline = true;
            receiverId = 0;
            for (String recipients : recipientIds) {
                String str = recipients.replace("3_", "").replace("4_", "");
                if (senderId == Long.valueOf(str))
                    continue;
                receiverId = Long.valueOf(str);
                if ((app.getStatusMap().get(receiverId) == null)
                        || (app.getStatusMap().get(receiverId) == 0)) {
                    isOnline = false;
                    break;
                }
            }
            int size = list.size();
            // For an offline peer, a multi-person chat (no "_" in conversationId) or a fixed
            // group, each file goes out as a 293 request and is stored as type 10, which onResult
            // case 33061 uploads to the file server. Otherwise a 291 request of type -1 asks the
            // peer to accept a direct transfer.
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
                    // sourceId stays 0 until the server's answer binds the real id through the
                    // seq.
                    info.sourceId = 0L;
                    info.optType = 0;
                    info.serverInfo = "";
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
                    // The block length is fixed here from the file size.
                    int blockLength = (int) TransferPrefs.computeBlockSize(fileInfo.fileSize);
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
            // All files are stored before the list refreshes once.
            chatAdapter.notifyDataSetChanged();
            this.chatListView.setSelection(chatAdapter.getCount() - 1);
        }
        return;
    }

    // 结束语音录制过程
    private void finishVoiceRecord(boolean delete) {
        // Ends a recording started by startRecording. The duration is counted in whole seconds, so
        // a release after 0.8 s gives 0 and the file is deleted. A too-short or deleted recording
        // shows a warning for 500 ms, unless the user cancelled, in which case the popup closes at
        // once. Without record permission only a toast appears. Otherwise loadPage(1) sends the
        // voice message.
        boolean show;
        show = true;
        countdownStarted = false;
        chatNameText.requestFocus();
        radioButton.setText(R.string.send_radio_hint);
        audioRecorder.stopRecording();
        recordDuration = (short) ((System.currentTimeMillis() - recordStartTime) / 1000);
        // Removing the callback ends the amplitude loop.
        uiHandler.removeCallbacks(amplitudeRunnable);
        amplitudeView.setImageResource(R.drawable.amp1);
        if ((recordDuration < 1) || (recordCanceled) || (delete)) {
            FileCache.getInstance().deleteRecursively(new File(fileSoundPath));
            // The warning tip is only shown when the user did not slide to cancel.
            if (!recordCanceled) {
                recordTipText.setText(R.string.chat_radio_warn_tip);
                amplitudeView.setVisibility(View.GONE);
                emojiButton.setVisibility(View.VISIBLE);
            } else {
                show = false;
            }
        } else if (!AudioRecordChecker.canRecord(activityContext)) {
            Toast.makeText(activityContext, "请确认是否有录音权限", Toast.LENGTH_SHORT).show();
            show = false;
        } else {
            loadPage(1);
            show = false;
        }
        // The countdown timer is cancelled in every outcome.
        countdownTimer.cancel();
        if (show) {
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
        recording = false;
    }


	/**
	 * Builds one emoji page from up to 20 keys of allIds plus a delete key, shown in 7 columns.
	 * With 45 keys, page 2 holds keys 40–44 and the delete key.
	 */
	private View buildEmojiPage(final int pageIndex) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View emojiLayout = inflater.inflate(R.layout.emoji_gridview,
				null);
		GridView gv_emoji2 = (GridView) emojiLayout.findViewById(R.id.gv_emoji);
		List<String> data = new ArrayList<String>();
		int subEndIndex = 20 * (pageIndex + 1) > allIds.size() ? allIds.size()
				: 20 * (pageIndex + 1);
		List<String> subList = allIds
				.subList(pageIndex * 20, subEndIndex);
		data.addAll(subList);
		data.add("emoji_del.png");
		EmojiAdapter gridAdapter = new EmojiAdapter(this, data);
		gv_emoji2.setAdapter(gridAdapter);
		gv_emoji2.setNumColumns(7);
		gv_emoji2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LinearLayout layout = (LinearLayout) view;
				// The key text sits in the second child of each grid cell.
				TextView em_tv = (TextView) layout.getChildAt(1);
				String key = em_tv.getText().toString();
				if (key.contains("emoji_del")) {
					deleteInput();
				} else {
					// Other keys are inserted as an image span built from the resource id in the
					// application's emoji map.
					int imgId = MainApplication.emojiList.get(key);
					insertText(EmojiUtil.buildImageSpanText(
							MsgChatActivity.this, key, imgId));
				}
			}
		});
		return emojiLayout;
	}

	// 确认方收到拒绝通知
	private void onPeerRejected(long sourceId) {
		// 设置确认方的显示状态,双发取消按钮隐藏
		FileSendInfo fileSendInfo = getFileInfo(sourceId);
		// The peer refused an offered file. The row shows the refusal, and uploadState 4 with
		// cancelType 2 are stored even when the row is off screen.
		if (fileSendInfo != null) {

			View rootView = findChatView(sourceId);
			if (rootView != null) {

				View ll_accept_cancel = rootView
						.findViewById(R.id.layout_accept_or_cancel);
				View ll_continue = rootView
						.findViewById(R.id.layout_continue);
				View tv_cancel = rootView
						.findViewById(R.id.tv_upload_cancel);
				View horizontal_line_bottom = rootView
						.findViewById(R.id.progressbar);
				View horizontal_line_top = rootView
						.findViewById(R.id.id_horizontal_line);
				TextView tv_file_status = (TextView) rootView
						.findViewById(R.id.tv_file_status);
				ll_accept_cancel.setVisibility(View.GONE);
				ll_continue.setVisibility(View.GONE);
				tv_cancel.setVisibility(View.GONE);
				horizontal_line_bottom.setVisibility(View.GONE);
				horizontal_line_top.setVisibility(View.GONE);
				tv_file_status.setText("对方已拒绝");

				fileSendInfo.uploadState = 4;
				fileSendInfo.cancelType = 2;
			}

			chatMsgDao.updateUploadState((short) 4,
					sourceId);
			chatMsgDao.updateCancelType(2,
					sourceId);

		}

	}

	// 接收失败显示和视频上传失败显示
	private void updateFileStatusView(final long sourceId, final int flag) {
		// Runs on the UI thread. Flag 1 shows a file row as failed to receive, with the continue
		// control; flag 2 shows the load-failed icon on a video row.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 更新UI
				View rootView = findChatView(sourceId);
				if (rootView != null) {
					if (flag == 1) {
						TextView tv_file_status = (TextView) rootView
								.findViewById(R.id.tv_file_status);
						tv_file_status.setText("接收失败");
						View ll_accept_cancel = rootView
								.findViewById(R.id.layout_accept_or_cancel);
						View ll_continue = rootView
								.findViewById(R.id.layout_continue);
						View tv_cancel = rootView
								.findViewById(R.id.tv_upload_cancel);
						View tv_offline_down = rootView
								.findViewById(R.id.tv_offline_down);
						ll_accept_cancel.setVisibility(View.GONE);
						ll_continue.setVisibility(View.VISIBLE);
						tv_cancel.setVisibility(View.GONE);
						tv_offline_down.setVisibility(View.GONE);
					} else if (flag == 2) {
						rootView.findViewById(R.id.img_video_load_faile)
									.setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.round_progressbar)
									.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Sends the chat message that announces a file or video whose upload finished. The
	 * SmallVideoReq describing it is serialized to JSON and encoded as GBK into the content; for
	 * videos it also carries a base64 micro thumbnail. A new seq and msgId are used, and the chat
	 * is registered as pending under that seq so the send result updates its status.
	 */
	private void sendVideoMessage(Chat chat) {
		FileSendInfo fileSendInfo = chat.getFile();
		int seq = SequenceGenerator.getInstance().nextId();
		String msgId = senderId + "_" + seq + "_"
				+ System.currentTimeMillis();
		String time = OfficeTextUtil.formatChineseNow("yyyyMMddHHmmss");

		if (chatType == 0) {// 单聊
			mediaImRequest.setToken(0);
			mediaImRequest.setSeq(seq);
			mediaImRequest.setType((byte) chat.getType());
			mediaImRequest.setManagerId((int) managerId);
			mediaImRequest.setRecipientIds(recipientIds);
			mediaImRequest.setModel(model);
			mediaImRequest.setMsgId(msgId);
			SmallVideoReq smallVideoReq;
			try {
				// Only videos (type 7) carry a duration.
				if (chat.getType() == 7) {
					mediaImRequest.setSecond(fileSendInfo.videoDuration);
					smallVideoReq = buildSmallVideoRequest(fileSendInfo, true);
				} else {
					smallVideoReq = buildSmallVideoRequest(fileSendInfo, false);
				}

				mediaImRequest.setContent(new Gson().toJson(smallVideoReq)
						.getBytes("GBK"));
			} catch (UnsupportedEncodingException e) {
				Logger.error(TAG, "smallVideoReq字符串getBytes编码出错");
			}
			byte[] req = mediaImRequest.writeBody();
			MessageTimeoutManager.getInstance().addPendingMessage(seq, chat);

			netClient.sendBytes(req);
		} else if (chatType == 1) {// 群聊
			groupChatReq.setToken(0);
			groupChatReq.setSeq(seq);
			groupChatReq.setGroupId(groupId);
			List<GroupReqChatMsg> imList = new ArrayList<GroupReqChatMsg>();
			GroupReqChatMsg groupReqChatMsg = new GroupReqChatMsg();
			groupReqChatMsg.setSenderId((int) senderId);
			groupReqChatMsg.setSeq(seq);
			groupReqChatMsg.setSendTime(time);
			groupReqChatMsg.setType((byte) chat.getType());
			groupReqChatMsg.setModel(model);
			groupReqChatMsg.setMsgId(msgId);
			SmallVideoReq smallVideoReq;
			try {
				if (chat.getType() == 7) {// 如果发送的视频
					groupReqChatMsg.setSecond(fileSendInfo.videoDuration);
					smallVideoReq = buildSmallVideoRequest(fileSendInfo, true);
				} else {// 如果是文件
					smallVideoReq = buildSmallVideoRequest(fileSendInfo, false);
				}

				groupReqChatMsg.setContent(new Gson().toJson(smallVideoReq)
						.getBytes("GBK"));
			} catch (UnsupportedEncodingException e) {
				Logger.error(TAG, "smallVideoReq字符串getBytes编码出错");
			}
			imList.add(groupReqChatMsg);
			groupChatReq.setImList(imList);
			byte[] req = groupChatReq.writeBody();
			MessageTimeoutManager.getInstance().addPendingMessage(seq, chat);

			netClient.sendBytes(req);
		}
	}

	// 文件上传开始,发送端
	private void onUploadStart(FileSendInfo sendInfo) {
		// Upload failure path. The connection is closed, uploadState 2 is stored, and the row
		// shows the failure: as a file (1) when there is no preview name, otherwise as a video
		// (2).
		closeFileManager(sendInfo.sourceId);
		// 设置发送确认
		markUploading(sendInfo);
		if (OfficeTextUtil.isEmpty(sendInfo.previewName)) {
			setTransferStatus(sendInfo.sourceId, 1);
		} else {
			setTransferStatus(sendInfo.sourceId, 2);
		}
	}

	// 下载事件
	private void startDownload(final FileSendInfo fileSendInfo, boolean autoDownload) {
		// Accepts an offered file. A 30-second timeout is armed, and optType 1 (receiving) and
		// downState 1 are stored. When the network type is 0 and no LAN DownloadTask exists yet, a
		// local file server on port 21025 is started and its address offered to the sender. The
		// 291 request with opttype 1 then tells the sender where to send and from which offsets.
		FileAcceptTimeoutTask acceptTimeoutTask = new FileAcceptTimeoutTask(fileSendInfo.sourceId);
		timeoutTasks.put(fileSendInfo.sourceId, acceptTimeoutTask);
		uiHandler.postDelayed(acceptTimeoutTask, 30000L);
		String serverAddr = null;
		fileSendInfo.optType = 1;
		chatMsgDao.updateOptType((short) 1, fileSendInfo.sourceId);
		fileSendInfo.downState = 1;
		chatMsgDao.updateDownState(
				(short) 1,
				fileSendInfo.sourceId);
		// 启动本地文件服务线程
		if (NetworkUtil.getNetworkType(activityContext) == 0) {
			// The offered address is the local IP followed by ":21025".
			serverAddr = OfficeTextUtil.getLocalIpAddress() + ":21025";
			final DownloadTask downTask = downloadThreads.get(fileSendInfo.sourceId);
			if (downTask == null) {
				fileSendInfo.serverInfo = serverAddr;
				// listen blocks, so it runs on a new thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						FileServer.getInstance().listen();
					}
				}).start();
				LanFileSocketHandler.landDownloads.put(fileSendInfo.sourceId,
						new LANDownload(activityContext, fileSendInfo, uiHandler));
				chatMsgDao.updateServerInfo(serverAddr, fileSendInfo.sourceId);
			}
		}
		FileTransmissionReq fileTransReq = new FileTransmissionReq(
				291, SequenceGenerator.getInstance()
				.nextId(), 0);
		fileTransReq.setConversationId(conversationId);
		fileTransReq.setFileLength(fileSendInfo.fileLength);
		fileTransReq.setFileName(fileSendInfo.fileName);
		fileTransReq.setOpttype(1);
		fileTransReq.setBlockLength(TransferPrefs.getLongPref(activityContext, fileSendInfo.sourceId + "BlockLength",
		TransferPrefs.computeBlockSize(fileSendInfo.fileLength)));
		fileTransReq.setRecipientIds(recipientIds);
		// serverAddr stays null on other network types, so no local address is offered.
		fileTransReq.setServerInfo(serverAddr);
		fileTransReq.setSenderId((int) senderId);
		fileTransReq.setSendTime(OfficeTextUtil
		.formatChineseNow("yyyyMMddHHmmss"));
		fileTransReq.setSourceid(fileSendInfo.sourceId);
		// Offsets come from a same-named partial file in the download directory.
		fileTransReq.setFileTransPointers(buildFilePointers(
		fileSendInfo.sourceId, false, false, false));
		String req = new Gson().toJson(fileTransReq);

		netClient.sendText(req);

	}

	// 拉取历史消息群聊以及单聊等
	private void appendChatList(List<Chat> tempList) {
        if (null != tempList) {
            // Messages pushed in this way are counted as unread.
            unreadCount += tempList.size();
            chatList.addAll(tempList);
            chatAdapter.notifyDataSetChanged();
            chatListView.setSelection(chatAdapter.getCount() - 1);
        }
	}

	// 取消接收或者发送
	private void cancelTransfer(long sourceId) {
		// The peer cancelled. Running tasks for this file are stopped according to its direction
		// (optType 1 receiving, 0 sending), the row shows the peer-cancel text, and state 5 is
		// stored for that direction. cancelType 2 marks a cancel by the other side; onCancelClick
		// stores 1 for the local user.
		FileSendInfo fileSendInfo = getFileInfo(sourceId);
		if (fileSendInfo != null) {
			if (fileSendInfo.optType == 1) {
				FileDownloadTask task = fileReceivers
						.get(fileSendInfo.sourceId);
				if (task != null) {
					closeFileManager(fileSendInfo.sourceId);
					task.setCancelled(true);
					fileReceivers.remove(fileSendInfo.sourceId);
				}
				DownloadTask downTask = downloadThreads
						.get(fileSendInfo.sourceId);
				if (downTask != null) {
					downTask.setCancelled(true);
					downloadThreads.remove(fileSendInfo.sourceId);
				}
			} else if (fileSendInfo.optType == 0) {// 把该重传任务从重传集合中删除，调用cancel()方法以使停止重传
				UploadTask uploadTask = downloadTasks.get(sourceId);
				if (uploadTask != null) {
					uploadTask.setCancelled(true);
					closeFileManager(sourceId);
					downloadTasks.remove(sourceId);
				}
			}
			// 设置接收确认
			View view2 = findChatView(sourceId);
			if (view2 != null) {
				View ll_accept_cancel = view2
						.findViewById(R.id.layout_accept_or_cancel);
				View ll_continue = view2
						.findViewById(R.id.layout_continue);
				View tv_cancel = view2.findViewById(R.id.tv_upload_cancel);
				View line_bottom = view2.findViewById(R.id.progressbar);
				View line_top = view2.findViewById(R.id.id_horizontal_line);
				TextView tv_file_status = (TextView) view2
						.findViewById(R.id.tv_file_status);
				ll_accept_cancel.setVisibility(View.GONE);
				ll_continue.setVisibility(View.GONE);
				tv_cancel.setVisibility(View.GONE);
				line_bottom.setVisibility(View.GONE);
				line_top.setVisibility(View.GONE);
				tv_file_status.setText("对方已取消");
			}
			if (fileSendInfo.optType == 0) {
				fileSendInfo.uploadState = 5;
				chatMsgDao.updateUploadState((short) 5, fileSendInfo.sourceId);
			} else if (fileSendInfo.optType == 1) {
				fileSendInfo.downState = 5;
				chatMsgDao
						.updateDownState((short) 5, fileSendInfo.sourceId);
			}
			chatMsgDao
					.updateCancelType(
							2,
							sourceId);
			fileSendInfo.cancelType = 2;
			chatAdapter.notifyDataSetChanged();
		}
	}

	// 标记本地信息为正在发送
	private void markUploading(FileSendInfo sendInfo) {
		// State 2 is what the failure paths here store; the row then offers the continue control.
		chatMsgDao.updateUploadState((short) 2, sendInfo.sourceId);
		sendInfo.uploadState = 2;
	}

	// 继续接收或发送,开始接收或发送,把对方原来的接收失败的显示变成操作中
	private void resumeTransfer(FileSendInfo previewName, boolean flag) {
		// Called from UiHandler message 6 when a transfer breaks at a known position. The
		// connection is closed, that side's state becomes 2 and the row shows the failure view
		// with continue. The parameter named previewName is the whole file record.
		closeFileManager(previewName.sourceId);
		markTransferState(previewName, flag);
		showTransferFailed(previewName.sourceId, flag);
	}

	// 判断于光标前一个是否是编辑框内容是否是emoji
	private boolean endsWithEmojiTag(int index) {
		// True when the 14 characters before index form an emoji code such as ".1emoji012@2x.": a
		// dot, 0 or 1, "emoji", three digits and "@2x.". deleteInput uses it to remove a whole
		// code with one backspace.
		String textLeft = inputEditText.getText().toString().substring(0, index);
		if (textLeft.length() >= ".0emoji001@2x.".length()) {
			String temp = textLeft.substring(textLeft.length()
					- ".0emoji001@2x.".length(), textLeft.length());
			String regex = "\\.[0-1]emoji\\d{3}@2x\\.";
			Pattern compile = Pattern.compile(regex);
			Matcher matcher = compile.matcher(temp);
			return matcher.matches();
		}
		return false;
	}

	// 标记文件为已被操作
	private void markOperated(long sourceId) {
		// optType 4 marks a file handled elsewhere. The row shows that status, and
		// FileAcceptTimeoutTask leaves such files alone.
		FileSendInfo fileSendInfo = getFileInfo(sourceId);
		if (fileSendInfo != null) {
			fileSendInfo.optType = 4;
			chatMsgDao.updateOptType((short) 4, sourceId);
			View view2 = findChatView(sourceId);
			if (view2 != null) {
				view2.findViewById(R.id.layout_accept_or_cancel).setVisibility(View.GONE);
				view2.findViewById(R.id.layout_continue).setVisibility(View.GONE);
				view2.findViewById(R.id.tv_upload_cancel).setVisibility(View.GONE);
				view2.findViewById(R.id.progressbar).setVisibility(View.GONE);
				view2.findViewById(R.id.id_horizontal_line).setVisibility(View.GONE);
				TextView tv_file_status = (TextView) view2
						.findViewById(R.id.tv_file_status);
				tv_file_status.setText("已被操作");
			}
			chatAdapter.notifyDataSetChanged();
		}
	}

	// 标记本地信息为正在接收
	private void markDownloading(FileSendInfo receiveInfo) {
		chatMsgDao.updateDownState((short) 2, receiveInfo.sourceId);
		receiveInfo.downState = 2;
	}

	// true为发送端,false为接收端
	private void markTransferState(FileSendInfo info, boolean isSender) {
		// true updates uploadState (sender side), false updates downState (receiver side).
		if (isSender) {
			markUploading(info);
		} else {
			markDownloading(info);
		}
	}

	// 判断光标前的内容是否以emoji名(不含结尾的点)结束
	private boolean endsWithEmojiName(int index) {
		// Same test as endsWithEmojiTag without the final dot, over 13 characters.
		// afterTextChanged uses it to remove the rest of a code whose last dot was just deleted.
		String textLeft = inputEditText.getText().toString().substring(0, index);
		if (textLeft.length() >= ".0emoji001@2x".length()) {
			String temp = textLeft.substring(textLeft.length()
					- ".0emoji001@2x".length(), textLeft.length());
			String regex = "\\.[0-1]emoji\\d{3}@2x";
			Pattern compile = Pattern.compile(regex);
			Matcher matcher = compile.matcher(temp);
			return matcher.matches();
		}
		return false;
	}

	// 根据总条数求得页数
	private int getChatPosition2(int totalCount) {
		// Ceiling of totalCount / pageSize; for example 45 unread with pageSize 20 gives 3 pages.
		int page;
		if (totalCount % pageSize == 0) {
			page = totalCount / pageSize;
		} else {
			page = totalCount / pageSize + 1;
		}
		return page;
	}

	// 根据sourceId从当前展示的listview中找到相应的view,然后改变其状态
	private View findChatView(long sourceId) {
		// Finds the on-screen row of a file message. The last matching index wins, and
		// focusedPosition is set as a side effect. The child index is made relative to the first
		// visible row, so rows above or below the screen give null and callers skip their UI
		// updates.
		int length = chatList.size();
		boolean containsValue = false;
		int index = -1;
		for (int i = 0; i < length; i++) {
			Chat chatMessage = chatList.get(i);
			FileSendInfo fileSendInfo = chatMessage.getFile();
			if (fileSendInfo.sourceId == sourceId) {
				index = i;
				containsValue = true;
			}
		}
		View view2 = null;
		if (containsValue) {
			focusedPosition = index;
			view2 = chatListView.getChildAt(index
					- chatListView.getFirstVisiblePosition());
		}
		return view2;
	}

	// 构造SmallVideoReq
	private SmallVideoReq buildSmallVideoRequest(FileSendInfo fileSendInfo,
			boolean flag) {
		// Describes a file for the announcement sent after its upload. The block length is
		// recomputed from the file length; with flag true, a micro thumbnail of the local video is
		// base64-encoded into the request.
		SmallVideoReq req = new SmallVideoReq(0, 0, 0);
		req.setFileLength(fileSendInfo.fileLength);
		req.setFileName(fileSendInfo.fileName);
		req.setSourceid(fileSendInfo.sourceId);
		req.setSendTime(OfficeTextUtil.formatChineseNow("yyyyMMddHHmmss"));
		req.setBlockLength(TransferPrefs.computeBlockSize(fileSendInfo.fileLength));
		if (flag) {
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
					fileSendInfo.filePath, Thumbnails.MICRO_KIND);
			req.setContant(android.util.Base64.encodeToString(
					BitmapUtils.bitmapToBytes(bitmap), android.util.Base64.DEFAULT));
		}
		return req;
	}

	// 从启动的发送端连接,从接收端下载
	private void fillChatView(final Chat chat,final View view) {
		// Downloads a file or video from the file server, after arming a 30-second timeout. On
		// connection failure it shows the video load-failed icon (type 7) or the receive-failed
		// row, removes the timeout and stores downState 2. On success it sends the download
		// handshake with status 2 for videos and 1 for files.
		final FileSendInfo file = chat.getFile();
		FileAcceptTimeoutTask acceptTimeoutTask = new FileAcceptTimeoutTask(file.sourceId);
		timeoutTasks.put(file.sourceId, acceptTimeoutTask);
		uiHandler.postDelayed(acceptTimeoutTask, 30000L);
		createFileManager(file.sourceId,
				app.getFileServerIp(), app.getFileServerPort(),
				new FileTransactionSender.ConnectListener() {
					@Override
					public void onConnectFailed() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (chat
										.getType() == 7) {
									view.findViewById(
											R.id.img_video_load_faile)
											.setVisibility(View.VISIBLE);
									view.findViewById(R.id.round_progressbar)
											.setVisibility(View.GONE);
								} else {
									TextView tv_file_status = (TextView) view
											.findViewById(R.id.tv_file_status);
									tv_file_status.setText("接收失败");
									View ll_accept_cancel = view
											.findViewById(R.id.layout_accept_or_cancel);
									View ll_continue = view
											.findViewById(R.id.layout_continue);
									View tv_cancel = view
											.findViewById(R.id.tv_upload_cancel);
									View tv_offline_down = view
											.findViewById(R.id.tv_offline_down);
									ll_accept_cancel
											.setVisibility(View.GONE);
									ll_continue.setVisibility(View.VISIBLE);
									tv_cancel.setVisibility(View.GONE);
									tv_offline_down.setVisibility(View.GONE);
								}

								showShortToast("连不上服务器,下载失败");
							}
						});
						uiHandler.removeCallbacks(timeoutTasks.remove(file.sourceId));
						file.downState = 2;
						chatMsgDao
								.updateDownState(
										(short) 2,
										file.sourceId);
					}

					@Override
					public void onConnected(FileTransactionSender mSender) {
						if (chat.getType() == 7) {
							sendDownloadHandshake(mSender, file.sourceId, 2);
						} else {
							sendDownloadHandshake(mSender, file.sourceId, 1);
						}
					}
				});
	}

	// 把06/010203040506.png分割
	private String[] splitPathAndName(String path) {
		// Splits at the first "/": "5/c/a.amr" gives "5" and "/c/a.amr". The input must contain a
		// "/", otherwise substring throws.
		int indexOf = path.indexOf("/");
		return new String[] { path.substring(0, indexOf),
				path.substring(indexOf) };
	}

	// 发送消息,有选中的重发位置时重发
	private void loadPage(int page) {
		// Common entry for sending. page is the message type: 0 text, 1 voice, 2 image, 3
		// location, 8 and 9 call results. Nothing is sent unless checkNetworkState passes.
		// currentMode keeps the type for the retry in onResult case 1000.
		currentMode = page;
		if (checkNetworkState(true)) {
			// The first send ends the option to rename a new chat.
			if (canRename) {
				canRename = false;
			}
			// The upper bound is exclusive, so only an index inside chatList routes to resend.
			if (selectedIndex >= 0 && selectedIndex < chatList
					.size()) {
				// 重发
				resendChat();
			} else {
				if (page == 0) {
					sendTextMessage();

				} else {
					sendMessage(page);
				}
			}
		}
	}

	// 文件为持续传输时去查看该线程是否依旧存活,如果不存活则表示发送端没网
	private void startPeerTimeoutCheck(final long sourceId) {
		// Only for resumed uploads. Ten seconds later, a continueFlags entry that is still false
		// means the peer never answered, and the user is told the peer has no network.
		FileSendInfo file = getFileInfo(sourceId);
		if (file.isContinue) {
			Timer mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (!continueFlags.get(sourceId)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showShortToast("对方无网络");
							}
						});
					}
				}
			}, 10000);
		}
	}

	// 先从当前列表取FileSendInfo对象,没有则从数据库取
	private FileSendInfo getFileInfo(long sourceId) {
		// The listed message's record is preferred so its state stays shared with the adapter;
		// messages that are not loaded fall back to the database copy.
		Chat chat = findChatBySourceId(sourceId);
		FileSendInfo fileInfo = null;
		if (chat != null) {
			fileInfo = chat.getFile();
		} else {
			fileInfo = chatMsgDao.getBySourceId(sourceId);
		}
		return fileInfo;
	}



    /**
     * Sends a media message (voice 1, image 2, location 3, call results 8 and 9) through the
     * reused request objects. The message is stored and shown before the bytes go out, and the
     * request seq links the server's result back to it. Group chats fill the content only for
     * types 1, 2 and 3.
     */
    private void sendMessage(int type) {
        if (chatType == 0) {
            int sequence = SequenceGenerator.getInstance().nextId();
            mediaImRequest.setToken(0);
            mediaImRequest.setSeq(sequence);
            mediaImRequest.setType((byte) type);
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
                // Images go out as JPEG bytes read from imagePath.
                mediaImRequest.setImgType("jpg");
            }

            mediaImRequest.setModel(model);


            // msgId is senderId_seq_millis, for example "7_15_" followed by the current time; read
            // receipts and resends refer to it.
            String msgId = senderId + "_" + sequence + "_" + System.currentTimeMillis();
            mediaImRequest.setMsgId(msgId);
            TranObject newMsg = buildTranObject(type, msgId, sequence);
            saveSentMessage(mediaImRequest.getSeq(), newMsg, null);

            chatAdapter.notifyDataSetChanged();
            chatListView.setSelection(chatAdapter.getCount() - 1);

            byte[] messageBytes = mediaImRequest.writeBody();
            // The body is written after the local save, so the reply can never arrive before its
            // pending entry exists.
            netClient.sendBytes(messageBytes);
        } else {
            groupChatReq.setToken(0);
            groupChatReq.setGroupId(groupId);

            // Group messages use a fresh seq stored on the inner message; the outer request keeps
            // only token and group id.
            int seq = SequenceGenerator.getInstance().nextId();
            ArrayList<GroupReqChatMsg> msgs = new ArrayList<GroupReqChatMsg>();
            GroupReqChatMsg msg = new GroupReqChatMsg();
            msg.setSeq(seq);
            msg.setType((byte) type);
            msg.setSenderId((int) senderId);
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
        // leaveMsg goes through loadPage as text, so the network check applies.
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

    private void sendPendingShare() {
        if (shareUri != null || shareUris != null || !OfficeTextUtil.isEmpty(sharedImgPath) || fileInfo != null) {
            if (isTranspond) {
                if (sendType == 2) {
                    imagePath = sharedImgPath;
                    sendMessage(2);
                } else if (sendType == 7) {
                    int seq = SequenceGenerator.getInstance().nextId();
                    String messageId = senderId + "_" + seq + "_" + System.currentTimeMillis();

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
                    // The preview name is what marks this record as a video elsewhere in this
                    // class.
                    info.previewName = "preview_"
                            + OfficeTextUtil.stripFileExtension(info.fileName) + ".png";
                    info.position = 0;
                    // sourceId 0 is replaced once the 293 answer arrives.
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
                // Items of file type 9 are decoded as bitmaps and sent as pictures; everything
                // else goes through sendFiles.
                if (FileUtils.getFileType(shareUri.toString()) == 9) {

                    // The picture is scaled to at most 480×800, compressed at quality 70 and
                    // written to the picture cache before sendMessage reads it.
                    Bitmap pickBitmap = BitmapUtils.decodeScaledBitmap(shareUri.getPath(), 480, 800);
                    if (pickBitmap != null) {
                        byte[] imgData = BitmapUtils.bitmapToBytes(pickBitmap, 70);
                        imagePath = FileCache.getInstance().getCachePath(activityContext, conversationId,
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
     * Hands the running transfer tasks the handler just created by initHandler, so their progress
     * messages reach this instance; it must therefore run after initHandler.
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

    private void initHandler() {
        uiHandler = new UiHandler(MsgChatActivity.this);
    }

    /**
     * Collects the emoji keys and sorts them by the integer between index 7 and the first "@", so
     * they are ordered by number rather than as strings.
     */
    private void initChatData() {
        allIds = new ArrayList<String>();
        Set<String> idSet = app.emojiList.keySet();
        allIds.addAll(idSet);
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
     * Decides which conversation is shown. There are three sources: an existing chat row (uid
     * extra above 0), a fixed group opened from the group page, or a contact selection that
     * creates or finds a chat. It needs chatDao, memberButton and the views from initViews, and it
     * sets conversationId, recipientIds, uid and chatType, which initNetClient and initAdapters
     * use.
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
        // Forwarded content and shared content arrive through different extras.
        if (isTranspond) {
            sendType = receivedIntent.getIntExtra("sendType", 0);
            if (sendType == 2) {
                sharedImgPath = receivedIntent.getStringExtra("imgPath");
            } else {
                fileInfo = (FileSendInfo) receivedIntent.getSerializableExtra("fileInfo");
            }
        } else {
            isOneFile = receivedIntent.getBooleanExtra("isOneFile", true);
            if (isOneFile) {
                shareUri = (Uri) receivedIntent.getParcelableExtra("shareUri");
            } else {
                shareUris = receivedIntent.getParcelableArrayListExtra("shareUris");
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
                    // A "1_" entry is a department. Such chats are re-resolved into people and
                    // renamed, unless a custom name (nameType 2) is set.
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
                    // Without departments the stored ids are only sorted and written back.
                    recipientIds = chat.getRecipientIds();
                    recipientIds = ListUtil.sortStrings(recipientIds);
                    chatDao.updateChatMembersByConversation(conversationId, recipientIds, null);
                }
                boolean showAddMenu = false;
                // An underscore in the key marks a one-to-one chat, which gets the single-member
                // icon.
                if (conversationId.contains("_")) {
                    memberButton.setImageResource(R.drawable.chat_one_member_selector);
                    showAddMenu = true;
                } else {
                    memberButton.setImageResource(R.drawable.chat_member_selector);
                }
                ArrayList<SelectedContact> oldSelectedContacts = chatDao
                        .getSelectedContacts(recipientIds);
                // Fewer contacts than ids means some recipients are no longer available, so the id
                // list is rebuilt from those that remain.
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
                // For fixed groups, conversationId holds the group id as text.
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
                // The local user is removed from the member list, and the others are prefixed with
                // "4_".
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
                // upsertChat reports whether a new row was created.
                isNewConversation = chatDao.upsertChat(newChat);

                managerId = newChat.getManagerId();
                chatName = newChat.getName();
                uid = newChat.getId();
                chatType = 1; // 表示一个群
                groupId = netGroup.groupId;
                // Stick and do-not-disturb states come from the stored recent entry.
                Recent status = chatDao.getRecentStatus(uid);
                isStick = status.isStick();
                isDisturbing = status.isDisturbing();
            } else {
                selectedContacts = (ArrayList<SelectedContact>) getIntent().getSerializableExtra(
                        Constants.contactList);
                expandSelectedContacts(selectedContacts);
                recipientIds = buildRecipientIds(selectedContacts);
                // A selection that yields no ids ends the screen.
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
                // Two ids form a one-to-one chat keyed by both contact ids, smaller first; for
                // example 12 and 7 give "7_12". An existing chat with that key is reused.
                if (recipientIds.length == 2) {

                    long contact_id1 = Long.parseLong(recipientIds[0].split("_")[1]);
                    long contact_id2 = Long.parseLong(recipientIds[1].split("_")[1]);
                    String conversationId;
                    if (contact_id1 > contact_id2) {
                        conversationId = contact_id2 + "_" + contact_id1;
                    } else {
                        conversationId = contact_id1 + "_" + contact_id2;
                    }
                    if (!chatDao.loadChatByConversation(newChat, conversationId)) {
                        chatDao.saveNewGroup(newChat, senderId, conversationId, true);
                        isNewConversation = true;
                    } else {
                        isNewConversation = false;
                    }
                } else {
                    // Any other size creates a new temporary chat, which may be renamed until the
                    // first send.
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

        FileCache.getInstance().createCacheDirs(activityContext, conversationId);
        app.setChatUid(uid);
        // With no name, the local user's name becomes the title.
        if (OfficeTextUtil.isEmpty(chatName)) {
            chatName = app.getUserName();
        }
        chatNameText.setText(chatName);

        // One-to-one chats get the single-person "more" actions; all others get the longer list.
        if (recipientIds != null && conversationId.contains("_") && chatType != 1) {
            memberList = app.getSignleList();
        } else {
            memberList = app.getMoreList();
        }

        // The banner only appears for 10 or more unread messages.
        if (unreadCount < 10) {
            newMsgLayout.setVisibility(View.GONE);
        } else {
            newMsgLayout.setVisibility(View.VISIBLE);
            newMsgCount.setText(unreadCount + "条新消息");
        }

        draftText = chatDao.getDraft(uid);
        // A restored draft shows the send button instead of the add button.
        if (OfficeTextUtil.isNotBlank(draftText)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(draftText);
            inputEditText.setText(EmojiUtil.setEmojiSpans(activityContext, builder, draftText));
            inputEditText.setSelection(inputEditText.getText().length());
            sendButton.setVisibility(View.VISIBLE);
            addImage.setVisibility(View.GONE);
        }

        // A mode remembered for this conversation sets both the checkbox and model.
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
     * Registers for socket results and prepares the reused requests. conversationId is copied into
     * imReq and mediaImRequest here, so readIntentData must already have set it.
     */
    private void initNetClient() {
        netClient = WebSocketManager.getInstance();
        netClient.addListener(this);
        chatBuilder = new MessageNotifier(chatDao, this, app);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        imReq = new ClientSendImReq();
        imReq.setCmd(264);
        imReq.setConversationId(conversationId);

        // 311 is the one-to-one media command; 314 below is the group command, reused for every
        // group send.
        mediaImRequest = new ClientSendReqMediaImReq(311);
        mediaImRequest.setConversationId(conversationId);

        groupChatReq = new GroupReqChatMsgReq();
        groupChatReq.setCmd(314);
    }


    /**
     * Looks up the input, list and panel views and wires their listeners. Posting on uiHandler
     * requires initHandler to have run first.
     */
    private void initViews() {
        sendButton = (Button) findViewById(R.id.chat_send);
        sendButton.setOnClickListener(this);

        inputEditText = (MyEditText) findViewById(R.id.chat_editmessage);
        inputEditText.setOnClickListener(this);
        inputEditText.requestFocus();

        // msgModeCheckBox, chatNameText, memberButton and uiHandler are
        // not looked up here. They must be assigned before initViews runs.
        msgModeCheckBox.setOnClickListener(this);

        chatNameText.setFocusableInTouchMode(true);
        chatNameText.setFocusable(true);

        newMsgLayout = (RelativeLayout) findViewById(R.id.layout_new_msg);
        newMsgLayout.setOnClickListener(this);

        newMsgCount = (TextView) findViewById(R.id.tv_new_msg_count);
        chatListView = (ListView) findViewById(R.id.chat_list);

        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Loads older messages. When scrolling stops at the top and not everything is loaded,
            // the next page is read with the current list size as the offset. A page shorter than
            // 20 means the oldest message has been reached. New rows are prepended, and the list
            // is positioned at the first old row so the view does not jump.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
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

                    List<Chat> chatList = chatDao.getChatMessages(uid, loadedCount);
                    refreshView.removeView(topView);

                    if (!chatList.isEmpty()) {

                        if (chatList.size() < 20) {
                            allLoaded = true;
                        }

                        MsgChatActivity.this.chatList.addAll(0, chatList);
                        chatAdapter.notifyDataSetChanged();
                        // The local chatList here holds only the new rows, so its size is the
                        // index of the first old row.
                        chatListView.setSelection(chatList.size());
                    }

                }

            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Inline video stops once its row scrolls out of view.
                if (mediaPlayer != null
                        && mediaPlayer.isPlaying()
                        && (focusedPosition < firstVisibleItem || focusedPosition > firstVisibleItem
                        + visibleItemCount - 1)) {
                    stopVideoPlayback();
                }

                lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
                activeSendCount = firstVisibleItem;

                // When exactly unreadCount rows remain from the first visible one, a divider row
                // (type -3) is inserted there; for example 50 rows with 12 unread insert it at row
                // 38. Hiding the banner stops a second insertion.
                if (chatList != null && newMsgLayout.getVisibility() == View.VISIBLE
                        && chatList.size() - firstVisibleItem == unreadCount) {
                    Chat chat = new Chat();
                    chat.setContent("以下为新消息");
                    chat.setType(-3);
                    chat.setDate(chatList.get(firstVisibleItem).getDate());
                    chatList.add(firstVisibleItem, chat);
                    chatAdapter.notifyDataSetChanged();
                    newMsgLayout.setVisibility(View.GONE);
                }

            }
        });

        refreshView = (RefreshableView) findViewById(R.id.refreshableView);

        refreshView.setOnRefreshListener(new RefreshableView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The refresh gesture ends at once; older pages load from the scroll listener
                // instead.
                refreshView.finishRefreshing();
            }
        }, R.id.refreshableView);

        refreshView.setOnTouchListener(new RefreshableView.TouchCallback() {

            @Override
            public void onTouched() {
                // Touching the list closes the more grid, the keyboard and the emoji panel.
                moreGrid.setVisibility(View.GONE);
                addImage.setImageResource(R.drawable.chat_iv_add_up);

                hideSoftKeyboard();
                cancelTalk();

            }
        });

        memberButton.setOnClickListener(this);

        voiceImage = (ImageView) findViewById(R.id.iv_radio);
        voiceImage.setOnClickListener(this);
        keyboardImage = (ImageView) findViewById(R.id.iv_keyboard);
        keyboardImage.setOnClickListener(this);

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

        // Emoji data and pages are built one second later, after the screen is shown.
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

        // The recording popup is a 155 dp square.
        recordPopup = new PopupWindow(view, AppUtils.dpToPx(activityContext, 155.0F),
                AppUtils.dpToPx(activityContext, 155.0F));

        audioRecorder = new AudioRecorder();
        moreGrid = (GridView) findViewById(R.id.gv_msg_more);

    }

    /**
     * Loads the newest page (offset loadedCount, which starts at 0) for uid, so it must run after
     * readIntentData, and routes every adapter callback to this activity.
     */
    private void initAdapters() {
        mediaReqs = new ArrayList<ClientSendReqMediaImReq>();
        groupReqs = new ArrayList<GroupReqChatMsgReq>();
        contactsForSearch = new ArrayList<SelectedContact>();
        selectedMembers = new ArrayList<SelectedContact>();
        selectedNames = new ArrayList<String>();
        chatList = new ArrayList<>();

        chatList = chatDao.getChatMessages(uid, loadedCount);
        chatAdapter = new MsgChatAdapter(activityContext, chatList, app, chatDao);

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
        // The list starts scrolled to the newest message.
        chatListView.setSelection(chatAdapter.getCount() - 1);

        MsgMoreAdapter adapter = new MsgMoreAdapter(activityContext, memberList);
        moreGrid.setAdapter(adapter);
        moreGrid.setOnItemClickListener(this);
    }

    private void initEmojiPager() {
        ArrayList<View> viewList = new ArrayList<View>();
        // One page is built for each 20 emoji keys.
        int pageCount = getEmojiPageCount();
        for (int i = 0; i < pageCount; i++) {
            viewList.add(buildEmojiPage(i));
        }
        ViewListPagerAdapter adapter = new ViewListPagerAdapter(viewList);
        emojiPager.setAdapter(adapter);
        emojiPager.setCurrentItem(0);
        emojiIndicator.setViewPager(emojiPager);
    }

    private int getEmojiPageCount() {
        int count = allIds.size();
        // Ceiling of the key count over 20; for example 45 keys give 3 pages.
        return count % 20 == 0 ? count / 20 : count / 20 + 1;
    }

    /**
     * Handles one backspace: a whole emoji code when the 14 characters before the cursor form one,
     * otherwise one character, or the selection when there is one.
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
     * Returns the first participant other than the local user, after removing a "3_" prefix; 0
     * when there is none.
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
     * Queues one image from imagePath. New request objects are built, so several images can wait
     * in mediaReqs or groupReqs; each is stored and shown now, but only resendPending sends it.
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
     * Sends every queued image request in order. The queues are cleared when the next batch starts
     * in onActivityResult.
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

    private void loadRecipients() {
        // Loaded only once; later calls keep the first result.
        if (groupContacts == null) {
            if (chatType == 1) {
                groupContacts = new ArrayList<GrpContact>();
            } else {
                groupContacts = chatDao.getContactsByIds(recipientIds);
            }
        }

    }

    /**
     * Sends the input text. Blank text is refused and the send button is re-enabled. One-to-one
     * text goes out as JSON through sendText; group text goes out as GBK bytes inside a binary
     * group request. After sending, the input, content and the @ list are cleared.
     */
    private void sendTextMessage() {

        if (TextUtils.isEmpty(content.trim())) {
            Toast.makeText(this, "不能发送空白消息", Toast.LENGTH_LONG).show();

            sendButton.setEnabled(true);
            return;
        }

        int seq = SequenceGenerator.getInstance().nextId();
        String msgId = senderId + "_" + seq + "_" + System.currentTimeMillis();
        if (chatType == 0) {
            imReq.setToken(0);
            imReq.setSeq(seq);
            imReq.setContent(content);
            imReq.setRecipientIds(recipientIds);

            // managerId is only written when it is not 0.
            if (managerId != 0) {
                imReq.setManagerId((int) managerId);
            }

            imReq.setModel(model);
            imReq.setMsgId(msgId);
            // The local copy is saved before the JSON is sent, so the reply always finds its
            // pending entry.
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

        content = null;
        atText = "";
    }

    /**
     * Resends the message at selectedIndex with a fresh seq but its original msgId, so receivers
     * treat it as the same message. The payload depends on the type; voice content is split back
     * into duration and path. The row's status becomes 0 in memory, and selectedIndex returns to
     * -1 so the next send is a normal one.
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

                if (chat.getType() == 3
                        || chat.getType() == 9 || chat.getType() == 8) {
                    try {
                        mediaImRequest.setContent(chat.getContent().getBytes("GBK"));
                    } catch (UnsupportedEncodingException e) {

                    }
                } else if (chat.getType() == 1) {
                    // Stored voice content is "duration/path", as built by buildTranObject.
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

                // The chat is registered again under the new seq, so the reply updates the same
                // row.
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

        chat.setSeq(seq);
        chat.setStatus(0);
        chatAdapter.notifyDataSetChanged();
        selectedIndex = -1;
    }

    /**
     * Returns the first message with this msgId, or null.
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
     * The full-screen player closed: the play overlays of the playing row return, and flash
     * handling is applied.
     */
    @Override
    public void onRelease() {
        View targetView = findChatView(playingSourceId);
        if (targetView != null) {
            targetView.findViewById(R.id.img_video_play).setVisibility(View.VISIBLE);
            targetView.findViewById(R.id.img_video_preview).setVisibility(View.VISIBLE);
            targetView.findViewById(R.id.tv_float_gray).setVisibility(View.VISIBLE);
        }

        cancelTimer();
    }

    /**
     * Handles socket results by command. 292: the server asks the receiver to fetch a file from
     * the file server. 33059 answers a 291 transfer request, 33061 answers a 293 video or
     * stored-file request, and 33032, 33079 and 33082 are send results. 999 and 1000 adjust the
     * send button and the pending retry.
     */
    @Override
    public void onResult(int result, Object obj) {
        Logger.verbose("add by liwei", "响应请求" + result);
        switch (result) {
            case 292:{ // 服务器通知走文件服务器下载文件
                FileServerTransmissionReq req = (FileServerTransmissionReq) obj;
                Logger.debug(TAG,"服务端通知走文件服务器下载文件");
                final long sourceId = req.getSourceid();
                final FileSendInfo info = getFileInfo(sourceId);
                // The direct route no longer applies, so the peer address is cleared.
                info.serverInfo = "";
                chatMsgDao.updateServerInfo("", sourceId);
                // No second connection is opened for a file that is already connected, nor for
                // refused (2) or cancelled (3) files.
                if(!fileManagerPool.containsKey(sourceId) && info.optType != 2 && info.optType != 3) {
                    createFileManager(
                            sourceId,
                            app.getFileServerIp(),
                            app.getFileServerPort(),
                            new FileTransactionSender.ConnectListener() {

                                @Override
                                public void onConnected(FileTransactionSender manager) {
                                    // 下载文件握手
                                    sendDownloadHandshake(manager, sourceId, 1);
                                }

                                @Override
                                public void onConnectFailed() {
                                    info.downState= 2;
                                    chatMsgDao.updateDownState((short) 2, sourceId); // 修改状态为下载错误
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
                    // The pending chat is found by seq. On success the server's sourceId is bound
                    // to it in memory and in the database.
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
                        // Starts the check on the peer's answer to a resumed upload.
                        startPeerTimeoutCheck(rsp.getSourceid());
                    } else {
                        if(chat != null) {
                            chat.setStatus(-1);
                            chatDao.updateChatStatus(chat);
                            chatMsgDao.updateSourceIdById(chat.getFile()._id, rsp.getSourceid());
                        }
                        showShortToast("上传失败");
                    }
                    chatAdapter.notifyDataSetChanged();
                } else if (rsp.getOpttype() == 1) {
                    if (1 == rsp.getResult()) {
                        startPeerTimeoutCheck(rsp.getSourceid());
                    }else if(2 == rsp.getResult()){
                        markOperated(rsp.getSourceid());
                    } else {
                        showShortToast("下载失败");

                        Chat chat = findChatBySourceId(rsp.getSourceid());
                        if (chat != null) {
                            FileSendInfo info = chat.getFile();
                            markDownloading(info);
                        }
                        // The failure view follows the type: video (7) or file (-1).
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
                // On success the upload starts at once over a new connection. The handshake type
                // follows the chat type: 7 becomes notice type 1, 10 becomes type 0.
                if (1 == rsp.getResult()) { //success
                    videoChat.setStatus(1);
                    chatDao.updateChatStatus(videoChat);
                    final FileSendInfo info = videoChat.getFile();
                    info.sourceId = rsp.getSourceid();
                    chatMsgDao.updateSourceIdById(info._id,rsp.getSourceid());
                    final Chat chat = videoChat;
                    createFileManager(
                            info.sourceId,
                            app.getFileServerIp(),
                            app.getFileServerPort(),
                            new FileTransactionSender.ConnectListener() {
                                @Override
                                public void onConnectFailed() {
                                    showToastOnUiThread("连不上服务器,文件发送失败!");
                                    chatMsgDao.updateUploadState((short) 2,
                                            info.sourceId);
                                    info.uploadState = 2;
                                    // Posted at the front of the queue so the failed state shows
                                    // before other pending UI work.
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
            case 33032: // 文本、多媒体消息的发送结果
            case 33079:
                // Both command results go through markSent.
                markSent(((Response) obj).getSeq(), ((Response) obj).getResult());
                break;
            case 33082: { // 固定群消息的发送结果
                GroupChatMsgRsp rsp = (GroupChatMsgRsp) obj;
                // One group response carries the seqs of every message it acknowledges.
                for (int seq : rsp.getSeqs()) {
                    markSent(seq, rsp.getResult());
                }
                break;
            }
            case 999: {
                sendButton.setEnabled(true);
                reloadOnOnline = false;

                break;
            }


            case 1000: {
                // Retries the interrupted send: a valid selectedIndex resends that message,
                // otherwise the last loadPage type is sent again. The -999 set by file paths
                // suppresses the retry.
                if (reloadOnOnline && selectedIndex != -999) {
                    if (selectedIndex >= 0 && selectedIndex < chatList.size()) {
                        resendChat();
                    } else {
                        loadPage(currentMode);
                    }
                }
                reloadOnOnline = false;
                // Clears manual offline mode.
                app.setManualOffline(false);   // 恢复状态

                break;
            }


        }
    }


    /** 服务器对发送消息的应答：等待中的消息标为已发送（1）或失败（-1） */
    private void markSent(int seq, int result) {
        // Removes the pending entry for seq. Result 1 sets status 1 and any other result sets -1;
        // unknown seqs are ignored.
        Chat chat = (Chat) MessageTimeoutManager.getInstance().removePendingMessage(seq);
        if (chat != null) {
            chat.setStatus(result == 1 ? 1 : -1);
            chatDao.updateChatStatus(chat);
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Upload result from a transfer task. On 0 the connection is closed, the task removed and
     * uploadState 3 stored; videos (7) and stored files (10) then get their chat announcement, and
     * progress 100 is posted. Otherwise the failure count grows and the calling thread sleeps 3 s;
     * the call after the third retry hands over to handleUploadInterrupt.
     */
    public void onTransferResult(long sourceId, int result) {
        final Chat chat = findChatBySourceId(sourceId);
        FileSendInfo info;
        if(chat!=null) {
            info = chat.getFile();
        } else {
            info = chatMsgDao.getBySourceId(sourceId);
        }
        if (result == 0) {
            closeFileManager(sourceId);
            downloadTasks.remove(sourceId);
            chatMsgDao.updateUploadState((short) 3, sourceId);
            if (chat != null) {
                info.uploadState = 3;
                if(chat.getType() == 7 || chat.getType() == 10){
                    sendVideoMessage(chat);
                }
            }

            Message handlerMsg = Message.obtain(uiHandler);
            Bundle bundle = new Bundle();
            bundle.putLong("sourceId", sourceId);
            bundle.putInt("progress", 100);
            bundle.putBoolean("isComming", false);
            handlerMsg.what = 5;
            handlerMsg.setData(bundle);
            uiHandler.sendMessage(handlerMsg);
        } else {
            Integer count = finishRetryCounts.get(sourceId);
            if(count == null) count = 0;
            // Counts 0, 1 and 2 lead to another wait; at 3 the upload is given up.
            if (count >= 3) {
                handleUploadInterrupt(info);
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
                    String u = chatDao.getReadContactIds(uid, chat.getMsgId());
                if(OfficeTextUtil.isNotBlank(u)) {
                    if(!u.contains(",")) {
                        long s = Long.parseLong(u.split("_")[0]);
                        if(ids.contains(s)) {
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
                    // The empty statement means a failed check sends nothing.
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
                        req.setIsReaded(1);
                        req.setType(0);
                        req.setConversationId(conversationId);
                        req.setGrouptype(chatType);
                        String json = new Gson().toJson(req);
                        netClient.sendText(json);
                        }
                    }
                }
            });
        } else {
            Toast.makeText(activityContext, "没有需要查看的人员", Toast.LENGTH_SHORT).show();
        }

    }
    @Override
    public void onRefuseClick(final Chat chat, View view) {
        if (-1 == NetworkUtil.getNetworkType(this)) {
            showShortToast("网络未打开");
            return;
        }
        FileSendInfo info = chat.getFile();
        uiHandler.removeCallbacks(timeoutTasks.remove(info.sourceId)); // 清除拒绝按钮对应引用的任务
        if(view != null) { // 修改UI对应控件显示
            view.findViewById(R.id.layout_accept_or_cancel).setVisibility(View.GONE);
            view.findViewById(R.id.layout_continue).setVisibility(View.GONE);
            view.findViewById(R.id.tv_upload_cancel).setVisibility(View.GONE);
            view.findViewById(R.id.progressbar).setVisibility(View.GONE);
            view.findViewById(R.id.id_horizontal_line).setVisibility(View.GONE); // 隐藏水平分割线
            ((TextView) view.findViewById(R.id.tv_file_status)).setText("已拒绝");
        }
        FileTransmissionReq req = new FileTransmissionReq(291,
                SequenceGenerator.getInstance().nextId(), 0);
        req.setConversationId(conversationId);
        req.setFileLength(chat.getFile().fileLength);
        req.setFileName(chat.getFile().fileName);
        req.setOpttype(2);
        req.setRecipientIds(recipientIds);
        req.setServerInfo(chat.getFile().serverInfo);
        req.setSenderId((int) senderId);
        req.setSendTime(chat.getFile().sendTime);
        req.setSourceid(chat.getFile().sourceId);
        netClient.sendText(new Gson().toJson(req));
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
        if(type == 1){
            if(OfficeTextUtil.isNotBlank(info.filePath)){
                if(!FileUtils.isExistingFile(info.filePath)){
                    showShortToast("文件已删除");/*提示文件已删除*/
                    return;
                }
                if(OfficeTextUtil.isNotBlank(info.serverInfo)){
                    // 构建FileTransmissionReq 发送消息
                    FileTransmissionReq req = new FileTransmissionReq(291,
                            SequenceGenerator.getInstance().nextId(),0);
                    req.setConversationId(conversationId);
                    req.setFileLength(info.fileLength);
                    req.setFileName(info.fileName);
                    req.setOpttype(0);
                    req.setRecipientIds(recipientIds);
                    req.setSenderId((int) senderId);
                    req.setBlockLength(TransferPrefs.computeBlockSize(info.fileLength));
                    req.setSendTime(OfficeTextUtil.formatChineseNow("yyyyMMddHHmmss"));
                    req.setSourceid(info.sourceId);
                    netClient.sendText(new Gson().toJson(req));
                    info.isContinue = true;
                    // Put false here; the peer's notice sets it true, and startPeerTimeoutCheck
                    // reads it.
                    continueFlags.put(info.sourceId, false);
                }else {
                    // every block from its start: the file server answers where its bytes of each end
                    reconnectAndUpload(info, false);
                }

            }
        }else if(type == 2){
            if(canDownloadFile(info)){
                showReceivingState(view, info);
                if(OfficeTextUtil.isNotBlank(info.serverInfo)){
                    // A peer address means the LAN request path; without one the file server is
                    // used.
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
        reply.setRecipientIds(new String[]{reply.getSendId()});
        reply.setSendId(String.valueOf(MainApplication.contactId));
        reply.setIsReaded(1);
        reply.setType(1);
        reply.setReciveTime(replyTime);
        String json = new Gson().toJson(reply);
        netClient.sendText(json);

        // 存储相关数据
        MsgReadStatusReq status = new MsgReadStatusReq();
        status.setCount(1);
        status.setReq(reply);
        MsgReadStatusQueue.getInstance().add(reply.getSeq(), status);
        chatDao.deleteReadStatus(reply.getMsgId());
    }

    // 录制小视频回调
    @Override
    public void onRecordFinished(File file,short duration) {
        // A small video was recorded. A 293 request asks for a sourceId, and the message is stored
        // with a preview name and the recorded duration; the upload starts when onResult case
        // 33061 answers.
        if (canRename) {
            canRename = !canRename;
        }
        int seq = SequenceGenerator.getInstance().nextId();
        String textGuid = senderId + "_" + seq + "_"
                + System.currentTimeMillis();
        SmallVideoReq smallVideoReq = new SmallVideoReq(293,
                seq,0);
        String json  = new Gson().toJson(smallVideoReq);
        netClient.sendText(json);
        TranObject to = buildTranObject(7,textGuid,seq);

        FileSendInfo info = new FileSendInfo();
        info.senderId = senderId;
        // The file length is cast to int before it is stored.
        info.fileLength = (int)file.length();
        info.fileName = file.getName();
        info.realFileName = file.getName();
        info.previewName = "preview_" + OfficeTextUtil.stripFileExtension(info.fileName) + ".png";
        info.position = 0;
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
        chatListView.setSelection(chatAdapter.getCount()-1);
    }


	/**
	 * Replies arriving on a file connection, by command. 102: the sender asks whether the download
	 * finished. 103: data to download. 32869: answer to an upload handshake. 32870: answer to a
	 * finish confirmation. 32872: a download error from the server.
	 */
	@Override
	public void onResult(Object message) {
		// 文件源ID
        long sourceId = 0;
        Chat chat;
        FileSendInfo file;
        Message msg;// 通知类
        Bundle bundle;
        FileTransactionResp resp;
        FileTransactionFinishReq req;// 对方请求确认文件传输完成
        FileTransactionNoticeResp noticeResp;
        FileTransactionFinishResp finishResp;
        FileTransactionReq reqs;
        FileDownloadResp downloadResp;
		switch (((FileUploadBase) message).getCmd()) {
		case 102:
			req = (FileTransactionFinishReq) message;
			FileTransactionFinishResp response = new FileTransactionFinishResp();
			response.setCmd(32870);
			response.setSourceid(req.getSourceid());
			file = chatMsgDao.getBySourceId(req.getSourceid());
			// Result 0 when the stored position has reached the file length, 1 otherwise; the
			// connection only closes on 0.
			if (file.position >= file.fileLength) {
				response.setResult(0);
			} else {
				response.setResult(1);
			}
			response.setSeq(req.getSeq());
			try {
				// A missing connection throws a NullPointerException, which is logged.
				fileManagerPool.get(req.getSourceid()).sendTransactionFinishResp(response);
				if (file.position >= file.fileLength) {
					closeFileManager(req.getSourceid());
				}
			}  catch (NullPointerException e) {
				Logger.errorWithThrowable(TAG, "\u56de\u590d\u4e0b\u8f7d\u5b8c\u6210\u53d1\u9001\u9519\u8bef,fileManagerPool\u4e2d\u6b64\u8fde\u63a5\u5df2\u88ab\u5220\u9664", e);
			}  catch (ConnectionClosedException e) {
				fileManagerPool.remove(req.getSourceid());
				Logger.errorWithThrowable(TAG, "\u56de\u590d\u4e0b\u8f7d\u5b8c\u6210\u53d1\u9001\u9519\u8bef", e);
			} catch (IOException e1) {
				Logger.errorWithThrowable(TAG, "\u56de\u590d\u4e0b\u8f7d\u5b8c\u6210\u53d1\u9001\u9519\u8bef", e1);
			}
			break;
		case 103:
			// 服务器返回文件传输指令(响应下载)
			reqs = (FileTransactionReq) message;
				// 取消下载计时器
				if (null != downloadTimer) {
					// Data has arrived, so the handshake timer must not mark the row failed.
					downloadTimer.cancel();
					downloadTimer = null;
				}
				// Files cancelled locally are dropped.
				if (cancelledFlags.containsKey(reqs.getSourceid())) {
					if(cancelledFlags.get(reqs.getSourceid())){
						return;
					}

				}
				file = getFileInfo(reqs.getSourceid());
				// 已经取消或者拒绝的文件
				if (file.optType == 2 
						|| file.optType == 3) {
					return;
				}
				// The first packet for a file removes its accept timeout and starts a
				// FileDownloadTask on a worker thread; later packets are fed to the same task.
				if (fileReceivers.get(reqs.getSourceid()) == null) {
					uiHandler.removeCallbacks(timeoutTasks.remove(reqs
							.getSourceid()));
					FileTransactionSender manager = fileManagerPool.get(file.sourceId);
					
					if (manager == null) {
						showToastOnUiThread("manager==null\uff01");
					}
					FileDownloadTask ft = new FileDownloadTask(file, context, uiHandler,
							fileReceivers, manager);
					ft.handleTransaction(reqs);
					ThreadUtil.execute(ft);
					fileReceivers.put(reqs.getSourceid(), ft);
				} else {
					fileReceivers.get(reqs.getSourceid()).handleTransaction(reqs);
				}
			break;
		case 32869:
			noticeResp = (FileTransactionNoticeResp) message;
			sourceId = noticeResp.getSourceid();
			file = getFileInfo(sourceId);
			chat = findChatBySourceId(sourceId);
			Logger.debug(TAG,"\u670d\u52a1\u5668\u56de\u590d" + file.fileName + "\u4e0a\u4f20\u63e1\u624b\uff1a"+ noticeResp.getResult());
			// A non-zero result fails the upload.
			if (noticeResp.getResult() != 0) {
				showToastOnUiThread("\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
				onUploadStart(file);
			} else {
				if(file.optType == 2 
						|| file.optType == 3){
					Logger.debug(TAG, "<-----\u5df2\u7ecf\u53d6\u6d88\u6216\u8005\u62d2\u7edd\u7684\u6587\u4ef6----->");
					return;
				}
				// A regular file sent through the file server (no peer address, no preview, not
				// type 10) needs a 292 notice telling the peer to fetch it from the server.
				if (OfficeTextUtil.isEmpty(file.serverInfo) 
						&& OfficeTextUtil.isEmpty(file.previewName)
						&& chat.getType() != 10) {
					Logger.debug(TAG, "<-----\u901a\u77e5\u5bf9\u65b9\u8d70\u6587\u4ef6\u670d\u52a1\u5668\u8fdb\u884c\u4e0b\u8f7d----->");
					FileServerTransmissionReq serverGetReq = new FileServerTransmissionReq(
							292, SequenceGenerator.getInstance().nextId(), 0);
					long recipientId = 0;
					// The peer is the last id other than the local user after "3_" is removed.
					for (String id:recipientIds){
						id = id.replace("3_","");
						if(senderId != Long.valueOf(id)){
							recipientId = Long.valueOf(id);
						}
					}
					serverGetReq.setRecipientId((int) recipientId);
					serverGetReq.setSourceid(noticeResp.getSourceid());
					netClient.sendText(new Gson().toJson(serverGetReq));
				}
				if (downloadTasks != null) {
					if (downloadTasks.get(noticeResp.getSourceid()) != null) {
						downloadTasks.remove(noticeResp.getSourceid());
					}
					FileTransactionSender manager = fileManagerPool.get(file.sourceId);
					// Without a connection the upload cannot start; a server-routed file is set
					// back to sending and failed state, so it can be continued.
					if (manager == null) {
						showToastOnUiThread("\u4e0e\u670d\u52a1\u5668\u8fde\u63a5\u5df2\u65ad\u5f00\uff0c\u8bf7\u91cd\u65b0\u518d\u8bd5");
						if(OfficeTextUtil.isEmpty(file.serverInfo)){
							chatMsgDao.updateOptType((short) 0,
									file.sourceId);
							chatMsgDao.updateUploadState((short) 2,
									file.sourceId);
							file.optType = 0;
							file.uploadState = 2;
						}
						chatAdapter.notifyDataSetChanged();
					} else {
						Logger.debug(TAG, "<-----\u542f\u52a8\u4e0a\u4f20\u7ebf\u7a0b----->");
						// The task uploads the blocks listed in the reply, with the block length
						// computed from the file length.
						UploadTask uploadThread = new UploadTask(file,
								noticeResp.getList(), this, uiHandler,
								manager, downloadTasks,
								noticeResp.getBlockCount(),
								TransferPrefs.computeBlockSize(file.fileLength));
						downloadTasks.put(noticeResp.getSourceid(), 
										uploadThread);
						ThreadUtil.execute(uploadThread);
					}
				}
			}
			break;
		case 32870:
			finishResp = (FileTransactionFinishResp) message;
			sourceId = finishResp.getSourceid();
			chat = findChatBySourceId(sourceId);
			if (chat != null) {
				file = chat.getFile();
			} else {
				file = chatMsgDao.getBySourceId(sourceId);
			}
			// Result 0 completes the upload, as in onTransferResult.
			if (finishResp.getResult() == 0) {
				closeFileManager(sourceId);
				downloadTasks.remove(sourceId);
				chatMsgDao.updateUploadState((short) 3,
						sourceId);
				if (chat != null) {
					file.uploadState = 3;
					if(chat.getType() ==  7 || chat.getType() == 10){
						//视频、文件缩略图消息上传完成后发送消息
						sendVideoMessage(chat);
					}
				}
				//通知当前进度为100%
				msg = Message.obtain(uiHandler);
				bundle = new Bundle();
				bundle.putLong("sourceId", sourceId);
				bundle.putInt("progress", 100);
				bundle.putBoolean("isComming", false);
				msg.what = 5;
				msg.setData(bundle);
				uiHandler.sendMessage(msg);
			} else {
				Integer nowCount = finishRetryCounts.get(sourceId);
				nowCount = nowCount == null ? 0 : nowCount;
				// Up to 3 retries: wait 3 s, then send a new 102 finish request. Any send error
				// gives up through handleUploadInterrupt.
				if (nowCount < 3) {
					finishRetryCounts.put(sourceId, nowCount + 1);
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						Logger.error(TAG, "Thread.sleep\u5931\u8d25");
					}
					// 重新发送上传完成确认消息
					FileTransactionFinishReq finish = new FileTransactionFinishReq(
							102);
					finish.setSeq(SequenceGenerator.getInstance()
							.nextId());
					finish.setSourceid(sourceId);
					try {
						fileManagerPool.get(sourceId)
								.sendTransactionFinish(finish);
					}  catch (NullPointerException e) {
						Logger.errorWithThrowable(TAG, "\u53d1\u9001\u6587\u4ef6\u4e0a\u4f20\u5b8c\u6210\u786e\u8ba4\u6d88\u606f\u5931\u8d25,fileManagerPool\u4e2d\u6b64\u8fde\u63a5\u5df2\u88ab\u5220\u9664", e);
						handleUploadInterrupt(file);
					} catch (ConnectionClosedException e) {
						Logger.errorWithThrowable(TAG, "\u53d1\u9001\u6587\u4ef6\u4e0a\u4f20\u5b8c\u6210\u786e\u8ba4\u6d88\u606f\u5931\u8d25", e);
						handleUploadInterrupt(file);
					} catch (IOException e) {
						Logger.errorWithThrowable(TAG, "\u53d1\u9001\u6587\u4ef6\u4e0a\u4f20\u5b8c\u6210\u786e\u8ba4\u6d88\u606f\u5931\u8d25", e);
						handleUploadInterrupt(file);
					}
				} else {
					handleUploadInterrupt(file);
				}
			}
			break;
		// The transfer confirmation is received without further action.
		case 32871://服务器返回文件传输确认
			resp = (FileTransactionResp) message;
			break;
		case 32872:
			downloadResp = (FileDownloadResp) message;
			// A non-zero result marks the receive failed and shows the failure view for the
			// message type.
			if (downloadResp.getResult() != 0) {
				showToastOnUiThread("\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01");
				chat = findChatBySourceId(downloadResp.getSourceid());
				if (chat != null) {
					markDownloading(chat.getFile());
					if (chat.getType() == 7) {//视频
						updateFileStatusView(downloadResp.getSourceid(), 2);
					} else if (chat.getType() == -1) {//文件
						updateFileStatusView(downloadResp.getSourceid(), 1);
					} 
				}
			}
			break;
        default:
            break;
        }
	}

	//打开图片预览，最多预览100张图片
	@Override
	public void onPictureClick(String picturePath, int position) {
		// Opens a viewer over every image in chatList, starting at the clicked one, with at most
		// 100 images. Example: of 150 images with the clicked one at 20, 130 are at or after it,
		// more than 100, so images 20–119 are kept and the viewer starts at 0. With the clicked
		// one at 80 only 70 remain, so the last 100 are kept and the start becomes 30.
		selectedNames.clear();
		for (int i = 0; i < chatList.size(); i++) {
			if (chatList.get(i).getType() == 2) {
				selectedNames.add(chatList.get(i).getContent());
			}
		}
		int current = 0;
		// If the same path appears twice, the last match wins.
		for (int i = 0; i < selectedNames.size(); i++) {
			if (selectedNames.get(i).equals(picturePath)) {
				current = i;
			}
		}
		if (selectedNames.size() > 100) {
			if (selectedNames.size() - current > 100) {
				// 从当前图片开始保留100张
				for (int i = 0; i < current; i++) {
					selectedNames.remove(0);
				}
				int size = selectedNames.size();
				if (size > 100) {
					for (int i = 0; i < size - 100; i++) {
						selectedNames.remove(100);
					}
				}
				current = 0;
			} else {
				// 保留最后100张
				int overflow = selectedNames.size() - 100;
				// Dropping the oldest images shifts every index, so the clicked image is searched
				// for again.
				for (int i = 0; i < overflow; i++) {
					selectedNames.remove(0);
				}
				for (int i = 0; i < selectedNames.size(); i++) {
					if (selectedNames.get(i).equals(picturePath)) {
						current = i;
					}
				}
			}
		}
		historyPopup = new PictureViewer(activityContext, current, selectedNames);
		historyPopupView = historyPopup.createView(contentContainer);
	}
	
	@Override
	public void onSurfaceViewClick(String videoPath, short videoLength) {
		// Acts only while inline video is playing: it stops and the same video reopens in the
		// full-screen popup for the given length.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			stopVideoPlayback();
			voicePopup = new VideoPlayer(videoPath, activityContext);
			voicePopup.setReleaseListener(this);
			overlayView= voicePopup.createView(contentContainer, videoLength);
		}
	}

	/**
	 * Does two jobs after each edit. A newly typed "@" or full-width "＠" at the end of the text in
	 * a multi-person chat (no "_" in conversationId) opens the member popup. After a deletion at a
	 * single cursor, what remains of a partly deleted emoji code or @ mention is removed as a
	 * whole. The deletes made here run the watcher again.
	 */
	@Override
	public void afterTextChanged(Editable editable) {
		currentText = editable.toString();
		if (editable.length() > 0
				&& ("@".equals(editable.toString().substring(editable.toString().length()-1)) || "\uff20".equals(editable.toString().substring(editable.toString().length()-1)))
				&& currentText.length() > lastText.length() && !conversationId.contains("_")) {
			hideSoftKeyboard();
			showAtMemberPopup();
		}
		if (inputEditText.getText().length() != 0) {
            int endSelection = Selection.getSelectionEnd(inputEditText.getText());
            int startSelection = Selection.getSelectionStart(inputEditText.getText());
			String tempContent = "";
			if (endSelection > 0 && endSelection == startSelection) {
				if (endsWithEmojiName(endSelection)) {
					inputEditText.getText().delete(endSelection - ".0emoji001@2x".length(), endSelection);
				}
				// Example: atText ",@A " and text "hi @A " with the space just deleted.
				// isMentionAt is true and tempContent is "@A ". The range 3–5 is deleted, leaving
				// "hi ". atText is 4 characters long against 3, so it becomes its first 4 - 3 - 1
				// = 0 characters, that is "".
				if (currentText.length() < lastText.length()
						&& isMentionAt(endSelection)) {
					String[] splitAtText = atText.substring(1).split(",");
					tempContent = splitAtText[splitAtText.length - 1];
					inputEditText.getText().delete(endSelection - tempContent.length() + 1, endSelection);
					if (atText.length() > (tempContent.length())) {
						atText = atText.substring(0, atText.length() - tempContent.length() - 1);
					} else {
						atText = "";
					}
				}
			}
		}
	}
	
	//通过消息ID获取该条消息布局
	public View getViewByMsgId(String msgid) {
		// Returns the row of the last message with this msgid. Without a match, index stays 0 and
		// the first message's row is used.
		int len = chatList.size();
		int index = 0;
		for (int i = 0; i < len; i++) {
			index = msgid.equals(chatList.get(i).getMsgId()) ? i : index;
		}
		return chatListView.getChildAt(index - chatListView.getFirstVisiblePosition());
	}
	
	//通过文件源ID返回该条消息信息
	public Chat findChatBySourceId(long sourceId) {
		// Returns the first listed message whose file sourceId equals the argument, or null.
		for (int i = 0, j = chatList.size(); i < j; i++) {
			if (chatList.get(i).getFile().sourceId == sourceId) {
				return chatList.get(i);
			}
		}
		return null;
	}
	
	//停止视频播放，并更新视频布局
	public void stopVideoPlayback() {
		// mediaPlayer must be non-null. The play state is reset and persisted, and the overlay views of the
		// playing row are restored only if that row is still laid out.
		mediaPlayer.stop();
		mediaPlayer.reset();
		countdownRunning = false;
		if (playingFile != null) {
			// 重置文件播放状态并保存
			playingFile.playState = 0;
			chatMsgDao.updatePlayState((short) 0,
					playingFile.sourceId);
		}
		if (playingSourceId != 0) {
			View itemLayou = findChatView(playingSourceId);
			if(itemLayou != null){
				itemLayou.findViewById(R.id.img_video_play).setVisibility(View.VISIBLE);
				itemLayou.findViewById(R.id.img_video_preview).setVisibility(View.VISIBLE);
				itemLayou.findViewById(R.id.tv_float_gray).setVisibility(View.VISIBLE);
			}
			// A played flash video gets its flash handling once playback stops.
			cancelTimer();
		}
	}

	//对取消上传或者下载的文件状态进行更新
	@Override
	public void onCancelClick(Chat chat, View converview) {
		// The user cancels their own transfer; without a network nothing happens. A 291 request
		// with opttype 3 informs the other side, except for stored files (type 10). Running tasks
		// stop: LAN downloads (serverInfo set) through their DownloadTask, server downloads
		// through FileDownloadTask after their connection closes. State 5 and cancelType 1 are
		// stored, and the 300 ms pause runs on the UI thread before the list refreshes.
		if (-1 == NetworkUtil.getNetworkType(this)) {
			showShortToast("\u7f51\u7edc\u672a\u6253\u5f00,\u65e0\u6cd5\u53d6\u6d88");
		} else {
			FileSendInfo file = chat.getFile();
			// 利用集合重置超时任务
			uiHandler.removeCallbacks(timeoutTasks.remove(file.sourceId));
			//向服务器发送对应操作
			if(chat.getType() != 10){
				FileTransmissionReq fileTransmissionReq = new FileTransmissionReq(291, 
						SequenceGenerator.getInstance().nextId(), 0);
				fileTransmissionReq.setConversationId(conversationId);
				fileTransmissionReq.setFileLength(chat.getFile().fileLength);
				fileTransmissionReq.setFileName(chat.getFile().fileName);
				fileTransmissionReq.setOpttype(3);
				fileTransmissionReq.setRecipientIds(recipientIds);
				fileTransmissionReq.setServerInfo(chat.getFile().serverInfo);
				fileTransmissionReq.setSenderId((int) senderId);
				fileTransmissionReq.setSendTime(chat.getFile().sendTime);
				fileTransmissionReq.setSourceid(chat.getFile().sourceId);
				netClient.sendText(new Gson().toJson(fileTransmissionReq));
			}
			
			if (file.optType == 0) {//上传
				UploadTask uploadThread = downloadTasks.get(file.sourceId);
				if (uploadThread != null) {
					uploadThread.setCancelled(true);
				}
				closeFileManager(file.sourceId);
			} else if (file.optType == 1) {//下载
				if (OfficeTextUtil.isNotBlank(file.serverInfo)) {
					// 考虑到接收状态下离线文件的状况，
					DownloadTask selfDownload = downloadThreads.get(file.sourceId);
					if (selfDownload != null) {
						selfDownload.setCancelled(true);
						selfDownload.stopWatchdog();
						downloadThreads.remove(file.sourceId);
					}
				} else {
					FileDownloadTask download = fileReceivers.get(file.sourceId);
					closeFileManager(file.sourceId);
					if (download != null) {
						download.setCancelled(true);
						download.cancelWatchdog();
						fileReceivers.remove(file.sourceId);
					}
				}

			}
			if (converview != null) {
				converview.findViewById(R.id.layout_accept_or_cancel).setVisibility(View.GONE);
				converview.findViewById(R.id.layout_continue).setVisibility(View.GONE);
				converview.findViewById(R.id.tv_upload_cancel).setVisibility(View.GONE);
				converview.findViewById(R.id.progressbar).setVisibility(View.GONE);
				converview.findViewById(R.id.id_horizontal_line).setVisibility(View.GONE);
				TextView statusTv = (TextView) converview.findViewById(R.id.tv_file_status);
				statusTv.setText("\u5df2\u53d6\u6d88");
			}
			if (file.optType == 0) {
				file.uploadState = 5;
				chatMsgDao.updateUploadState((short) 5,
						file.sourceId);
			} else if (file.optType == 1) {
				file.downState = 5;
				chatMsgDao.updateDownState((short) 5,
						file.sourceId);
			}
			file.cancelType = 1;
			chatMsgDao.updateCancelType(1,
					file.sourceId);
			ThreadUtil.sleep(300L);
			chatAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * For a received video: play it if it has been downloaded (downState 3) and is still on disk,
	 * otherwise start its download after canDownloadFile. For a sent video: play it from disk if
	 * it is there. The adapter's voice playback stops before video starts.
	 */
	@Override
	public void onVideoPlayClick(Chat chat, View convertview, int position) {
		FileSendInfo file = chat.getFile();
		if (convertview == null) {
			return;
		}
		if (chat.getIsCome() == 0) {
			// 接收到的视频文件信息
			if (file.downState == 3) {
				// 判断文件是否存在
				String videoPath = StorageUtil
						.getVideoPath(activityContext) + File.separator
						+ file.realFileName;
				if (FileUtils.isExistingFile(videoPath)) {
					SurfaceView surfaceView = (SurfaceView) convertview
							.findViewById(R.id.sv_video);
					// Received videos put their surface above the window so the picture is not
					// hidden behind the list.
					surfaceView.setZOrderOnTop(true); //设置SurFaceView所在的窗口置于宿主窗口顶层，使其能够在其他窗口之上。
					surfaceView.setZOrderMediaOverlay(true);
					videoHolder = surfaceView.getHolder();
					videoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
					if (chatAdapter.isPlaying) {
						stopPlayback();
					}
					bindFileView(convertview, file);
					this.focusedPosition = position;
					this.playingSourceId =file.sourceId;
					this.playingFile = file;
				} else {
					showShortToast("\u89c6\u9891\u5df2\u5220\u9664");
				}
			} else {//从挂起状态到下载状态
				if (canDownloadFile(file)) {
					convertview.findViewById(R.id.img_video_play).setVisibility(View.GONE);
					convertview.findViewById(R.id.round_progressbar).setVisibility(View.VISIBLE);
					fillChatView(chat , convertview);
				}
			}
		} else {//发出去的视频文件信息
			// 直接进行文件是否存在的判断
			String videoPath = StorageUtil
					.getVideoPath(activityContext) + File.separator
					+ file.realFileName;
			if (FileUtils.isExistingFile(videoPath)) {
				//获取视频容器view并放到播放器中去进行播放
				SurfaceView surfaceView = (SurfaceView) convertview
						.findViewById(R.id.sv_video);
				surfaceView.setZOrderMediaOverlay(true);
				videoHolder = surfaceView.getHolder();
				videoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				if (chatAdapter.isPlaying) {
					stopPlayback();
				}
				bindFileView(convertview, file);
				this.focusedPosition = position;
				this.playingSourceId =file.sourceId;
				this.playingFile = file;
			} else {
				showShortToast("\u89c6\u9891\u5df2\u5220\u9664");
			}
		}
	}


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        lastText = s.toString();
    }

    /**
     * Accepting shows the receiving look and calls startDownload, which offers the LAN route when
     * it is available.
     */
    @Override
    public void onAcceptClick(Chat chat, View view) {
        FileSendInfo file = chat.getFile();
        boolean canContinueDownload = canDownloadFile(file);
        if (canContinueDownload) {
            showReceivingState(view, file);
            startDownload(chat.getFile(), true);
        }
    }

    /**
     * An offline download goes straight to the file server.
     */
    @Override
    public void onOfflineDownClick(Chat chat, View view) {
        FileSendInfo file = chat.getFile();
        boolean canContinueDownload = canDownloadFile(file);
        if (canContinueDownload) {
            showReceivingState(view, file);
            fillChatView(chat, view);
        }
    }

    /**
     * Retry after a video failed to load. A received video downloads again. A sent video with a
     * sourceId reconnects and repeats the upload handshake; one still without a sourceId repeats
     * the 293 request and waits for its answer as pending.
     */
    @Override
    public void onVideoLoadFail(Chat chat, View view) {
        if (view != null) {
            view.findViewById(R.id.img_video_load_faile).setVisibility(View.GONE);
            view.findViewById(R.id.round_progressbar).setVisibility(View.VISIBLE);
            if (chat.getIsCome() == 0) {
                fillChatView(chat, view);
            } else {
                final FileSendInfo file = chat.getFile();
                if (file.sourceId != 0L) {
                    createFileManager(file.sourceId, app.getFileServerIp(), app.getFileServerPort(), new FileTransactionSender.ConnectListener() {

                        @Override
                        public void onConnectFailed() {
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
                    chat.setStatus(0);
                    MessageTimeoutManager.getInstance().addPendingMessage(seqId, chat);
                }
            }
        }
    }

    /**
     * Results from launched screens: 1/4 camera photo, 103/200 picked pictures, 100/200 location,
     * 2/200 chat closed from the group screen, 101/200 files, 104/200 and 105/200 voice and video
     * call results, sent as types 8 and 9.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == 4) {

            imagePath = data.getStringExtra("picPath");
            // Each image is rotated by its orientation, scaled to at most 480×800 and compressed
            // at quality 70 into the picture cache, where the send reads it.
            int degree = BitmapUtils.getRotationDegree(imagePath);
            Bitmap bitmap = BitmapUtils.decodeScaledBitmap(imagePath, 480, 800);
            if (bitmap != null) {
                Bitmap newBitmap = BitmapUtils.rotateBitmap(degree, bitmap);
                byte[] b = BitmapUtils.bitmapToBytes(newBitmap, 70);
                imagePath = FileCache.getInstance().getCachePath(context, conversationId, "picture")
                        + "/" + System.currentTimeMillis() + ".jpg";
                FileCache.getInstance().writeBytes(b, imagePath);
                loadPage(2);
            }
        } else if (requestCode == 103 && resultCode == 200) {
            if (checkNetworkState(true)) {
                // A new batch clears any requests queued by an earlier batch.
                groupReqs.clear();
                mediaReqs.clear();
                List<FileInfoForSend> imagePathList = (List<FileInfoForSend>) data.getSerializableExtra("data");
                for (int i = 0; i < imagePathList.size(); i++) {
                    imagePath = imagePathList.get(i).filePath;
                    int degree = BitmapUtils.getRotationDegree(imagePath);
                    Bitmap bitmap = BitmapUtils.decodeScaledBitmap(imagePath, 480, 800);
                    // A picture that cannot be decoded ends the method at once.
                    if (bitmap == null) {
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
            // The location is serialized with fastjson and sent as type 3 content.
            content = JSONObject.toJSONString(loc);
            loadPage(3);
        } else if (requestCode == 2 && resultCode == 200) {
            finish();
        } else if (requestCode == 101 && resultCode == 200) {
            List<FileInfoForSend> files = (List<FileInfoForSend>) data.getSerializableExtra("data");
            sendFiles(files);
        } else if (requestCode == 104 && resultCode == 200) {
            content = data.getStringExtra("content");
            loadPage(8);
        } else if (requestCode == 105 && resultCode == 200) {
            content = data.getStringExtra("content");
            loadPage(9);
        }
    }

    @Override
    public void onBackPressed() {
        // -999 clears the open-chat uid while leaving.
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
                // Switches flash mode for this conversation and remembers it in msgModeMap.
                if (msgModeCheckBox.isChecked()) {
                    msgModeMap.put(conversationId, 1);
                    model = 1;
                    Toast.makeText(context, "进入快闪模式", Toast.LENGTH_SHORT).show();
                    break;
                }
                msgModeMap.put(conversationId, 0);
                model = 0;
                Toast.makeText(context, "退出快闪模式", Toast.LENGTH_SHORT).show();
                break;
            case R.id.chat_editmessage:
                addImage.setImageResource(R.drawable.chat_iv_add_up);
                moreGrid.setVisibility(View.GONE);
                cancelTalk();
                break;
            case R.id.chat_member: {
                // chatType 0 opens the member list without a result. Other group types open
                // NetGroupMainActivity with request 2.
                stayInChat = false;
                if (chatType == 0) {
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
                // Opens the call screen for the other participants; nothing opens when there are
                // none.
                ArrayList<Long> ids = getRecipientIds();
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
                // Sends the input text as type 0.
                content = inputEditText.getText().toString();
                loadPage(0);
                break;
            case R.id.iv_add:
                hideSoftKeyboard();
                addImage.setImageResource(R.drawable.chat_iv_add_down);
                moreGrid.setVisibility(View.VISIBLE);
                cancelTalk();
                break;
            case R.id.iv_emoji:
                addImage.setImageResource(R.drawable.chat_iv_add_up);
                keyboardImage.setVisibility(View.GONE);
                voiceImage.setVisibility(View.VISIBLE);
                radioButton.setVisibility(View.GONE);
                moreGrid.setVisibility(View.GONE);
                // The emoji button switches between the emoji panel and the keyboard.
                if (!isEmojiMode) {
                    isEmojiMode = true;
                    hideSoftKeyboard();
                    if (inputEditText.getText().length() > 0) {
                        sendButton.setVisibility(View.VISIBLE);
                        addImage.setVisibility(View.GONE);
                    }
                    inputEditText.requestFocus();
                    showBottomBar();
                    break;
                }
                isEmojiMode = false;
                cancelTalk();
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
                cancelTalk();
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
                // With fewer unread messages than a page, the divider goes unreadCount rows from
                // the end; for example 20 loaded and 5 unread put it at 15, and the list scrolls
                // to the row before it.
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
                // Otherwise older pages are loaded first: 45 unread give 3 reads of up to 20 rows,
                // each inserted at the top, before the divider is placed.
                int count = getChatPosition2(unreadCount);
                for (int i = 0; i < count; i++) {
                    List<Chat> chats = chatDao.getChatMessages(uid, chatList.size());
                    if (!chats.isEmpty()) {
                        if (chats.size() < 20) {
                            allLoaded = true;
                        }
                        chatList.addAll(0, chats);
                    }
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
        // The order matters. Base fields and title views are set first; initHandler runs before
        // cancelFileTasks and initViews, which use uiHandler; readIntentData runs after initViews
        // and before initNetClient and initAdapters. The text watcher is attached after
        // readIntentData restores the draft, so restoring it does not run afterTextChanged while
        // lastText is still null.
        super.onCreate(savedInstanceState);
        ActivityStackManager.getInstance().pushActivity(this);
        setContentView(R.layout.msg_chat_main);
        app = (MainApplication) this.getApplication();
        app.setMsgAct(this);

        chatDao = new MessageDao(context);
        deptHelper = new DepartmentDao(activityContext);
        chatFileDao = new NetGroupDao(context);
        msgModeMap = app.getMsgModeMap();
        chatMsgDao = new DownloadRecordStore(context);

        contentContainer = (ViewGroup) findViewById(R.id.layout_msg_main_container);
        backButton = (ImageView) findViewById(R.id.back_btn);
        memberButton = (ImageView) findViewById(R.id.chat_member);
        phoneCallButton = (ImageView) findViewById(R.id.chat_phone_call);
        phoneCallButton.setOnClickListener(this);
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
        inputEditText.addTextChangedListener(this);
        sendPendingShare();
        sendLeaveMessage();

    }

    @Override
    protected void onDestroy() {
        // Drops the recorder overlay reference.
        if (radioPopup != null) {
            radioPopup = null;
        }
        unregisterReceiver(receiver);
        netClient.removeListener(this);
        ActivityStackManager.getInstance().popActivity(this);

        // An empty new conversation is deleted together with its cache on exit.
        if (isNewConversation && chatList.size() == 0 && TextUtils.isEmpty(inputEditText.getText().toString())) {
            chatDao.deleteChat(uid, true);
            FileCache.getInstance().deleteCacheDir(context, conversationId);
        }
        // Releases the adapter's voice player.
        chatAdapter.mMediaPlayer.release();

        EmojiUtil.clearPendingSpans();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            // The last inline video's stored play state is reset to 0.
            chatMsgDao.updatePlayState((short) 0, playingSourceId);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The switch uses the item's own id, not its grid position, so reordering memberList does
        // not change the actions.
        int enumCode = memberList.get(position).getId();
        // Item ids 1 to 7 are pictures, camera, location, file, small video, voice call and video
        // call; results return through onActivityResult.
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
                // In manual offline mode the file picker and the video recorder wait behind the
                // offline dialog; the toggle tells it which one to open after confirmation.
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
                    radioPopup = new VideoRecorder(this);
                    radioView = radioPopup.createView(contentContainer);
                    radioPopup.setListener(this);
                }

                // Voice and inline video stop so the recorder gets the media.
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
                // The call goes to the first participant other than the local user.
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

    /**
     * Back closes the topmost overlay first, in this order: video recorder, more grid, emoji
     * panel, full-screen video, picture viewer. Only when none is open does the default handling
     * finish the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
                cancelTalk();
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
        // An unfinished recording is discarded when the screen goes to the background.
        if (recording) {
            finishVoiceRecord(true);
        }
        // The draft is saved on every pause, after any recording is discarded.
        saveDraftToRecent();
        super.onPause();
    }
	@Override
	protected void onResume() {
		super.resumeAndCheck(2);
		ActivityStackManager.getInstance().setContext((Context) this);
		this.cancelNotification();

		this.isStickFlag = true;
		
		app.setInBackground(false);
		// 如果有离线消息，将未读消息设置为0，并向消息列表界面发送广播更新未读消息条数
		app.setChatUid(this.uid);
		// Opening the chat marks its messages read and broadcasts so the message list updates its
		// counts.
		if (uid > 0 && unreadCount > 0) {
			chatDao.setRead(uid, 0);
			Intent broadcastIntent = new Intent();
			broadcastIntent
					.setAction("com.melbevex.gx.ipioffice.action_reset_msg_count");
			broadcastIntent.putExtra("uid", uid);
			this.sendBroadcast(broadcastIntent);
			Intent flushIntent = new Intent(
					"com.melbevex.gx.ipioffice.action_flush_msg_count");
			this.sendBroadcast(flushIntent);
		}
	}

	@Override
	protected void onStop() {
		// Voice and inline video stop whenever the screen is no longer visible.
		app.setInBackground(true);
		if (chatAdapter.isPlaying) {
			stopPlayback();
		}
		stopVideoPlayback();
		super.onStop();
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Text in the input shows the send button; an empty input shows the add button.
		if (inputEditText.length() > 0) {
			addImage.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
		} else {
			addImage.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Posted 30 s after a receive starts; the paths that start, refuse, cancel or fail a receive
	 * remove it. When it runs, refused, cancelled or elsewhere-handled files (optType 2, 3, 4) are
	 * just forgotten. Otherwise the row shows receive failed (file) or the failed icon (video),
	 * and downState 2 is stored.
	 */
	private class FileAcceptTimeoutTask implements Runnable {
		private long sourceId;

		public FileAcceptTimeoutTask(long sourceId) {
			this.sourceId = sourceId;
		}

		@Override
		public void run() {
			View view = findChatView(sourceId);
			Chat chat = findChatBySourceId(sourceId);
			FileSendInfo fileSendInfo = null;
			
			if (chat == null) {
				fileSendInfo = chatMsgDao.getBySourceId(sourceId);
			} else {
				fileSendInfo = chat.getFile();
			}
			
			if (fileSendInfo.optType == 2 || fileSendInfo.optType == 3 || fileSendInfo.optType == 4) {
				timeoutTasks.remove(sourceId);
				return;
			}
			
			if (view != null && chat != null) {
				if(chat.getType() == -1) {
					view.findViewById(R.id.layout_accept_or_cancel).setVisibility(View.GONE);
					view.findViewById(R.id.layout_continue).setVisibility(View.VISIBLE);
					view.findViewById(R.id.tv_upload_cancel).setVisibility(View.GONE);
					((TextView) view.findViewById(R.id.tv_file_status)).setText("接收失败");
				}		
				// 添加小视频接收失败的超时事件
				else if(chat.getType() == 7) {
					view.findViewById(R.id.img_video_load_faile).setVisibility(View.VISIBLE);
					view.findViewById(R.id.round_progressbar).setVisibility(View.GONE);
				}			 
			}
			showShortToast("接收失败");
			timeoutTasks.remove(sourceId);

			fileSendInfo.downState = 2;
			chatMsgDao.updateDownState(
					(short) 2, sourceId);
            Logger.warn(TAG, "timeout for accepted file");
		}
	}

	
	
	/**
	 * Applies broadcasts from other parts of the app to this screen: new, offline, removed and
	 * cleared messages, resend requests, member and name changes, peer decisions on file
	 * transfers, and stick and do-not-disturb changes.
	 */
	class MsgChatBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.melbevex.gx.ipioffice.action_flush_msg_chat_list".equals(action)) {
				Chat chat = (Chat) intent.getSerializableExtra("chat");
				// addChatMessage skips messages that are already listed.
				addChatMessage(chat);
			} else if ("com.melbevex.gx.ipioffice.action_flush_offline_msg_list"
					.equals(action)) {
				// 收到离线消息
				@SuppressWarnings("unchecked")
				List<Chat> list = (List<Chat>) intent
						.getSerializableExtra("chatList");
				// Offline messages are appended in one batch and counted as unread.
				if (list != null && list.size() > 0) {
					unreadCount += list.size();
					chatList.addAll(list);
					chatAdapter.notifyDataSetChanged();
					chatListView.setSelection(chatAdapter.getCount() - 1);
				}
			} else if ("com.melbevex.gx.ipioffice.action_chat_time_out".equals(action)) {
				Logger.debug(TAG, "刚刚发送消息超时,现界面uid = " + uid + ",uid = "
						+ MsgChatActivity.this.getIntent().getIntExtra("uid", 0));
				// Refreshes only when the launching intent carried this uid; screens opened
				// without a uid extra read 0 there.
				if (uid == MsgChatActivity.this.getIntent().getIntExtra("uid", 0)) {
					chatAdapter.notifyDataSetChanged();
				}
			} else if ("com.melbevex.gx.ipioffice.action_resend_msg".equals(action)) { // 重发消息
				// The position comes from the broadcast. loadPage then sees a valid selectedIndex
				// and resends through resendChat; the type only sets currentMode.
				selectedIndex = intent.getIntExtra("position", -1);
				Chat chat = chatList.get(selectedIndex);
				loadPage(chat.getType());
			} else if ("com.melbevex.gx.ipioffice.action_flush_status".equals(action)) { // 刷新消息状态
				chatAdapter.notifyDataSetChanged();
			} else if ("com.melbevex.gx.ipioffice.action_exit_temp_group".equals(action)) { // 临时会话退出
				finish();
			} else if ("com.melbevex.gx.ipioffice.action_update_temp_group".equals(action)) { // 临时会话修改
				// Membership, title and name mode are reloaded from the stored chat.
				TranObject tempGroup = chatDao.getChatById(uid);
				recipientIds = tempGroup.getRecipientIds();
				if(tempGroup.getConversationId().contains("_")) {
					memberButton.setImageResource(R.drawable.chat_one_member_selector);
				} else {
					memberButton.setImageResource(R.drawable.chat_member_selector);
				}				
				chatName = tempGroup.getName();
				nameType = tempGroup.getNameType();
				chatNameText.setText(chatName);
				@SuppressWarnings("unchecked")
				ArrayList<Chat> chats = (ArrayList<Chat>) intent.getSerializableExtra("chatList");
				appendChatList(chats);// 更新页面聊天记录
			} else if("com.melbevex.gx.ipioffice.action_refresh_conversation_and_chat".equals(action)) {
				if(chatType == 1) {
					// A close notice for this group ends the screen; any other notice renames the
					// title.
					if(intent.getBooleanExtra("close", false)) {
						long groupId = intent.getLongExtra("groupId", 0);
						if(conversationId.equals(String.valueOf(groupId))) {
							finish();
						}
					} else {
						String groupName = intent.getStringExtra("name");
						chatName = groupName;
						netGroup.groupName = chatName;
						chatNameText.setText(chatName);
					}					
				}
			} else if ("com.melbevex.gx.ipioffice.action_notify_send_file".equals(action)) {
				FileSendInfo fileSendInfo = (FileSendInfo) intent.getSerializableExtra("fileSendInfo");
				// optType 0 means the receiver accepted, so the upload starts towards the address
				// it sent; a resumed upload records that the peer answered and uses the saved
				// offsets. 2 is a refusal and 3 a cancel by the peer.
				if(fileSendInfo.optType == 0) {

					FileSendInfo localInfo = getFileInfo(fileSendInfo.sourceId);
					if(localInfo != null) { 
						boolean continueTransfer = false;
						continueTransfer = localInfo != null && localInfo.isContinue;
						if(continueTransfer) {
							continueFlags.put(fileSendInfo.sourceId, true);
						} 
						localInfo.serverInfo = fileSendInfo.serverInfo;
						sendFile(localInfo, continueTransfer);	
					}
				} else if(fileSendInfo.optType == 2) {
					onPeerRejected(fileSendInfo.sourceId);
				} else if(fileSendInfo.optType == 3) {
					cancelTransfer(fileSendInfo.sourceId);
				}
			} else if("com.melbevex.gx.ipioffice.action_opt_file_by_other".equals(action)) {
				long sourceId = intent.getLongExtra("sourceId", 0);
				markOperated(sourceId);
			} else if("com.melbevex.gx.ipioffice.action_remove_msg".equals(action)) {
				String msgId = intent.getStringExtra("msgId");
				Chat chat = findChatByMsgId(msgId);
				if(chat != null) {
					chatList.remove(chat);
					chatAdapter.notifyDataSetChanged();
				}
			} else if ("com.melbevex.gx.ipioffice.action_continue_download".equals(action)) { // 续传

				long sourceId = intent.getLongExtra("sourceId", 0);
				FileSendInfo fileSendInfo = getFileInfo(sourceId);
				// A download is resumed unless it is already complete (downState 3).
				if(fileSendInfo.downState != 3) {
					// 把当前视图转换成接收的样式
					View view = findChatView(sourceId);
					if(view != null) {
						showReceivingState(view, fileSendInfo);
					}
					startDownload(fileSendInfo, false);
				}
			} else if ("com.melbevex.gx.ipioffice.action_clean_msg".equals(action)) { // 清空消息
				chatList.clear();
				chatAdapter.notifyDataSetChanged();		
			} else if("com.melbevex.gx.ipioffice.action_update_stick_status".equals(action)) { // 更新置顶状态
				isStick = intent.getBooleanExtra("isStick", false);
			} else if("com.melbevex.gx.ipioffice.action_update_disturbing_status".equals(action)) { // 更新免打扰状态
				isDisturbing = intent.getBooleanExtra("isDisturbing", false);
			}
		}
	}

	/**
	 * Handler created on the UI thread that holds the activity weakly; messages arriving after the
	 * activity is gone are dropped. The what codes: 1 ends the recording, 2 shows the countdown
	 * tip, 3 re-enables the send button, 4 prepends messages, 5 reports progress, 6 resumes at a
	 * position, 8 shows a failure view.
	 */
	private static class UiHandler extends Handler {
		WeakReference<MsgChatActivity> activityRef;
		
		public UiHandler(MsgChatActivity activity) {
			activityRef = new WeakReference<MsgChatActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MsgChatActivity activity = activityRef.get();
			if(activity == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				activity.finishVoiceRecord(false);
				break;
			case 2:
				activity.recordTipText.setText("说话时间还剩" + msg.arg1 + "秒");
				activity.recordTipText.setFocusableInTouchMode(true);
				break;
			case 3:
				activity.sendButton.setEnabled(true);
				break;
			case 4:
				// 刷新聊天记录界面，更新未读消息数
				List<Chat> list = (List<Chat>) msg.obj;
				// Messages from what=4 are prepended as older history and counted as unread.
				activity.chatList.addAll(0, list);
				activity.chatAdapter.notifyDataSetChanged();
				activity.unreadCount += list.size();
				break;
			case 5:
				// Progress update; isComming is true for downloads. Values 1–99 show a transfer in
				// progress. 100 completes it: downloads store downState 3, uploads store
				// uploadState 3. Exceptions while updating a row are swallowed.
				long sourceId = msg.getData().getLong("sourceId");
				int percent = msg.getData().getInt("progress");
				boolean isComming = msg.getData().getBoolean("isComming");

				// 接收到进度更新
				View view = activity.findChatView(sourceId);
				Chat chat = activity.findChatBySourceId(sourceId);

				if (view != null && chat != null) {
					if (chat.getType() == -1 || chat.getType() == 10) {
						try {
							view.findViewById(R.id.layout_accept_or_cancel).setVisibility(View.GONE);
							view.findViewById(R.id.layout_continue).setVisibility(View.GONE);
							TextView cancel = (TextView) view.findViewById(R.id.tv_upload_cancel);
							cancel.setVisibility(View.VISIBLE);
							View lineView = view.findViewById(R.id.id_horizontal_line);
							TextView fileStatus = (TextView) view.findViewById(R.id.tv_file_status);

							ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
							progressBar.setVisibility(View.VISIBLE);
							
							if(percent > 0 && percent <= 99) {
								if (isComming) {
									fileStatus.setText("正在接收");
								} else {
									fileStatus.setText("正在传输");
								}
								progressBar.setProgress(percent);
							} else if(percent == 100) {
								progressBar.setProgress(percent);
								if (isComming) {
									fileStatus.setText("接收完成");
									FileSendInfo fileSendInfo = chat.getFile();
									activity.showLongToast("下载完成，文件保存在"
											+ FileUtils.getDownloadDir(activity.context)
											+ "目录下");
									fileSendInfo.downState = 3;
									activity.chatMsgDao
											.updateDownState((short) 3,
													sourceId);
								} else {
									fileStatus.setText("传输完成");
									if (chat != null) {
										chat.getFile().uploadState = 3;
									}
									activity.chatMsgDao.updateUploadState((short) 3,
											sourceId);
								}
								cancel.setVisibility(View.GONE);
								progressBar.setVisibility(View.GONE);
								lineView.setVisibility(View.GONE);
								activity.chatAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
						}
					}
					// 显示视频相关
					else if (chat.getType() == 7) {
						ImageView img_faile = (ImageView) view
								.findViewById(R.id.img_video_load_faile);
						if (img_faile != null) {
							RoundProgressBar roundProgressBar = (RoundProgressBar) view
									.findViewById(R.id.round_progressbar);
							img_faile.setVisibility(View.GONE);
							view.findViewById(R.id.img_video_play).setVisibility(View.GONE);
							roundProgressBar.setVisibility(View.VISIBLE);
							if (percent > 0 && percent <= 99) { // 正在传输
								roundProgressBar.setProgress(percent);
							} else if (percent == 100) { // 传输完成、接收完成
								roundProgressBar.setProgress(percent);
								roundProgressBar.setVisibility(View.GONE);
								// A video that finished downloading starts playing inline
								// immediately.
								if (isComming) { // 接收
									if (chat != null) {
										chat.getFile().downState = 3;
									}

									if (activity.chatAdapter.isPlaying) {
										activity.stopPlayback();
									}
									SurfaceView videoView = (SurfaceView) view.findViewById(R.id.sv_video);
									videoView.setZOrderOnTop(true);
									videoView.setZOrderMediaOverlay(true);
									activity.videoHolder = videoView
											.getHolder();
									activity.videoHolder
											.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
									activity.bindFileView(view,
											chat.getFile());
									activity.playingSourceId = chat.getFile().sourceId;
									activity.playingFile = chat
											.getFile();
								} else {
									if (chat != null) {
										chat.getFile().uploadState = 3;
									}
									Logger.debug(TAG, "小视频上传成功,sourceId = " + sourceId);
									view.findViewById(R.id.img_video_play).setVisibility(View.VISIBLE);
								}
							}
						}						
					}
				}	
				break;
			case 6:
				// 指定位置续传
				long srcId = msg.getData().getLong("sourceId");
				long position = msg.getData().getLong("position");
				Chat chatRec = activity.findChatBySourceId(srcId);
				if (chatRec != null) {
					chatRec.getFile().position = position;
					// arg1 0 means the sending side, so uploadState is marked; any other value
					// marks downState.
					activity.resumeTransfer(chatRec.getFile(), msg.arg1 == 0);
				}
				break;
			case 8:
				long srvId = (Long) msg.obj;
				Chat chatRec2 = activity.findChatBySourceId(srvId);
				if (chatRec2 != null) {
					if (chatRec2.getType() == 7) {
						// For videos, arg1 1 shows the upload-failed icon and 2 the receive-failed
						// icon; files follow the same split below.
						if(msg.arg1 == 1) {
							activity.setTransferStatus(srvId, 2);
						} else if(msg.arg1 == 2) {
							activity.updateFileStatusView(srvId, 2);
						}							
					} else if (chatRec2.getType() == -1 || chatRec2.getType() == 10) {
						if(msg.arg1 == 1) {
							activity.setTransferStatus(srvId, 1);
						} else if(msg.arg1 == 2) {
							activity.updateFileStatusView(srvId, 1);
						}
					}
				}	
				break;
			}
		}
	}
}
