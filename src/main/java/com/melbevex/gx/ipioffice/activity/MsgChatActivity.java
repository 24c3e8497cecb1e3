package com.melbevex.gx.ipioffice.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.MsgChatAdapter;
import com.melbevex.gx.ipioffice.adapter.MsgSearchAtAdapter;
import com.melbevex.gx.ipioffice.backup.PictureViewer;
import com.melbevex.gx.ipioffice.backup.VideoPlayer;
import com.melbevex.gx.ipioffice.backup.VideoRecorder;
import com.melbevex.gx.ipioffice.base.BaseActivity;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.DepartmentDao;
import com.melbevex.gx.ipioffice.dao.DownloadRecordStore;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.dao.NetGroupDao;
import com.melbevex.gx.ipioffice.dialog.OkCancelDialog;
import com.melbevex.gx.ipioffice.fileThread.FileDownloadTask;
import com.melbevex.gx.ipioffice.fileThread.UploadTask;
import com.melbevex.gx.ipioffice.fileThread.DownloadTask;
import com.melbevex.gx.ipioffice.model.Chat;
import com.melbevex.gx.ipioffice.model.FileSendInfo;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.model.MsgMore;
import com.melbevex.gx.ipioffice.model.NetGroup;
import com.melbevex.gx.ipioffice.model.Recent;
import com.melbevex.gx.ipioffice.model.SelectedContact;
import com.melbevex.gx.ipioffice.net.FileTransactionSender;
import com.melbevex.gx.ipioffice.net.ResultCallback;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.util.AudioRecorder;
import com.melbevex.gx.ipioffice.util.DensityUtil;
import com.melbevex.gx.ipioffice.util.EmojiUtil;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.MessageNotifier;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.view.CirclePageIndicator;
import com.melbevex.gx.ipioffice.view.MyEditText;
import com.melbevex.gx.ipioffice.view.RefreshableView;
import com.melbevex.txl.protocol.message.group.GroupReqChatMsgReq;
import com.melbevex.txl.protocol.message.im.ClientSendImReq;
import com.melbevex.txl.protocol.message.im.ClientSendReqMediaImReq;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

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

	private boolean isStickFlag;

	/**
	 * This map is static, like the other Long-keyed transfer maps, so its entries are shared by
	 * all instances and outlive any single activity.
	 */
	private static Map<Long, FileTransactionSender> fileManagerPool = new HashMap<Long, FileTransactionSender>();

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

	private TextView chatNameText;

	private List<Chat> chatList;

	/**
	 * 消息db访问
	 */
	private MessageDao chatDao;

	private WebSocketManager netClient;

	private int uid;

	private MainApplication app;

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

	private long managerId;

	/**
	 * 是否数据已经加载全部
	 */
	private boolean allLoaded = false;

	/**
	 * 会话名称
	 */
	private String chatName;

	private int model;

	private AudioRecorder audioRecorder;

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

	private Button recordButton;

	/**
	 * 录音开始时间，单位毫秒
	 */
	private long recordStartTime;

	private short recordDuration;

	private int currentMode;

	/**
	 * 是不是正在录音
	 */
	private boolean recording = false;

	private boolean countdownRunning;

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

	private MessageNotifier chatBuilder;

	private LinearLayout emojiLayout;

	private String draftText;

	private boolean isNewConversation;

	private String chatAvatarPath;

	private boolean isStick;

	private boolean isDisturbing;

	private ImageView emojiButton;

	private CirclePageIndicator emojiIndicator;

	private ViewPager emojiPager;

	private String content;

	private Uri shareUri;

	private ArrayList<Uri> shareUris;

	private boolean isShare;

	private boolean isOneFile;

	/**
	 * 会话成员
	 */
	private String[] recipientIds;

	private boolean isTranspond;

	private int sendType;

	private String chatNickName;

	private String sharedImgPath;

	private int unreadCount;

	private String leaveMsg;

	private FileSendInfo fileInfo;

	private boolean pendingFlag;

	private Timer downloadTimer;

	private static Map<Long, FileDownloadTask> fileReceivers = new HashMap<Long, FileDownloadTask>();

	public static Map<Long, UploadTask> downloadTasks = new HashMap<Long, UploadTask>();

	public static Map<Long, DownloadTask> downloadThreads = new HashMap<Long, DownloadTask>();

	public static Map<Long, FileAcceptTimeoutTask> timeoutTasks = new HashMap<Long, FileAcceptTimeoutTask>();

	/**
	 * Used with finishRetryCounts, which holds a retry count per id.
	 */
	private final int maxRetries = 2;

	private static Map<Long, Integer> finishRetryCounts = new HashMap<Long, Integer>();

	public static Map<Long, Boolean> cancelledFlags = new HashMap<Long, Boolean>();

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

	private String lastText;
	private String currentText;

	private ArrayList<SelectedContact> allContacts;

	private SelectedContact pickedContact;

	/**
	 * 用来接收at之后人的名字
	 */
	private String atText = "";

	private ClientSendImReq imReq;

	private ClientSendReqMediaImReq mediaImRequest;

	private GroupReqChatMsgReq groupChatReq;

	private String fromPage;

	private int nameType;

	private ArrayList<SelectedContact> chosenContacts;

	private ArrayList<SelectedContact> selectedMembers;

	private List<ClientSendReqMediaImReq> mediaReqs;

	private List<GroupReqChatMsgReq> groupReqs;

	private ArrayList<SelectedContact> contactsForSearch;

	private ArrayList<String> allIds;

	private List<GrpContact> groupContacts;

	private long groupId;

	private NetGroup netGroup;

	private long sourceId;

	private FileSendInfo playingFile;

	private VideoPlayer voicePopup;

	private int focusedPosition;

	private View itemView;

	private DepartmentDao deptHelper;

	private long playingSourceId;

	private NetGroupDao chatFileDao;

	private DownloadRecordStore chatMsgDao;

	private List<String> selectedContactNames;

	/**
	 * 离线时重新登录的dialog
	 */
	private OkCancelDialog confirmDialog;

	private SurfaceHolder videoHolder;

	public MediaPlayer mediaPlayer = new MediaPlayer();

	/**
	 * 录像
	 */
	private View radioView;
	private VideoRecorder radioPopup;

	private List<MsgMore> memberList;

	private boolean isEmojiMode;

	private RelativeLayout newMsgLayout;
	
	public static int lastVisiblePosition;

	private TextView newMsgCount;
	
	public static int activeSendCount;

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

	private int selectedIndex = -1;

	private static Map<Long, Boolean> continueFlags = new HashMap<Long, Boolean>();

	private final int none = -999;

	/**
	 * This handler is static and receives what=1 to end recording and what=2 with the remaining
	 * seconds in arg1.
	 */
	private static Handler uiHandler;

	private boolean isManualOfflineToggle = false;
	
	private boolean isVideoToggle = false ;

	/**
	 * 录音时长计时器
	 */
	private class CountdownTask extends TimerTask {
		@Override
		public void run() {
			long current = System.currentTimeMillis();
			// Integer division truncates elapsed time to whole seconds, so 24,900 ms counts as 24
			// and the countdown starts only once a full 24 seconds have passed.
			long seconds = (current - recordStartTime) / 1000;
			// 到达24秒后开始倒计时，未取消录音时显示剩余秒数
			if (seconds >= 24 && seconds < 30) {
				if (!countdownStarted) {
					// Once set, this latch stops the touch listener from resetting the tip text.
					countdownStarted = true;
				}
				if (!recordCanceled) {
					Message m = new Message();
					m.what = 2;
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

		@SuppressLint({ "NewApi", "ResourceAsColor" })
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Y is negated so that dragging above the button's top edge gives a positive value.
			// More than 150 px above it marks the recording as cancelled.
			float eventY = -event.getY();
			if (eventY > 150.0F) {
				recordTipText.setText(R.string.chat_radio_tip_cancel); // 取消录音
				recordTipText.setFocusableInTouchMode(true);
				recordCanceled = true;
			} else if (countdownStarted) {
				recordTipText.setFocusableInTouchMode(true);
				recordCanceled = false;
			} else {
				recordTipText.setText(R.string.chat_radio_tip_default);
				recordTipText.setFocusable(false);
				recordCanceled = false;
			}
			// The cancel flag is updated before the action is handled, so ACTION_UP sees the
			// finger's current position.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startRecording();
				break;
			case MotionEvent.ACTION_UP:
				// The recording is finished only while one is running and the 30-second limit has
				// not already ended it. This prevents a double finish.
				if (!recordFinished && recording) {
					finishVoiceRecord(false);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (!recordFinished && recording) {
					finishVoiceRecord(true); // 录音取消
				}
				Logger.debug(TAG, "录音时弹出权限对话框");
				break;
			}
			// Returning false leaves the event unconsumed, so the button's own touch handling
			// still runs.
			return false;
		}

	};

	/**
	 * 每300毫秒刷新一次录音振幅
	 */
	private Runnable amplitudeRunnable = new Runnable() {

		@Override
		public void run() {
			double amplitude = audioRecorder.getAmplitude();
			updateAmplitude(amplitude);
			// The runnable reschedules itself, so the amplitude updates every 300 ms until its
			// callbacks are removed from uiHandler.
			uiHandler.postDelayed(MsgChatActivity.this.amplitudeRunnable, 300L);
		}
	};

	/**
	 * 离线时提示重新登录
	 */
	private void showOfflineDialog() {

		if (confirmDialog == null) {
			confirmDialog = new OkCancelDialog(activityContext,
					"您现在处于离线状态，是否重新登录？", "确定", "取消");
		}
		confirmDialog.show();
		confirmDialog.setListener(new OkCancelDialog.OkCancelListener() {
			@Override
			public void onConfirm() {
				app.setManualOffline(false);
				// The two toggles record which action opened the dialog. The pending action runs
				// only when ensureConnected returns false, and only one toggle is reset per
				// confirm.
				if (!netClient.ensureConnected()) {
					if (isManualOfflineToggle) {
						// Inside this branch the toggle is already true, so this always sets it to
						// false.
						isManualOfflineToggle = isManualOfflineToggle ? false : true;
						Intent myIntent = new Intent(activityContext,
								SelectFileActivity.class);
						// Request code 101 identifies the file picker result.
						startActivityForResult(myIntent, 101);
					} else if (isVideoToggle){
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
				confirmDialog.dismiss();
			}

			@Override
			public void onCancel() {
				confirmDialog.dismiss();
				// The pending toggle is cleared on cancel so that a later dialog does not replay
				// the old action.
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
		// A draft is written only when isStickFlag is set and the trimmed text differs from
		// draftText. Unchanged input writes nothing and sends no broadcast.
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
				// draftStr is already trimmed. An empty draft means the recent entry falls back to
				// the last message in chatList.
				if ("".equals(draftStr.trim())) {
					chatDao.deleteDraft(uid);
					Chat chat = null;
					if (chatList != null && chatList.size() > 0) {
						chat = chatList.get(chatList.size() - 1);
					}
					if (chat != null) {
						String name = "";
						// In group chats, the sender's name and a colon are prefixed unless the
						// sender is the current user.
						if (!chatBuilder.isSingleChat(recipientIds) && !chat.getName().equals(app.getUserName()))
                        {
                            name = chat.getName() + ":";
                        }
						// Whisper mode takes priority over the message type. Types 1, 2, 3, -1 and
						// 7 get fixed labels, and other types show their content.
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
						// The type sent with the flush broadcast is -2 when the entry comes from
						// the last message and -1 when it comes from a draft.
						isFlush = -2;
						chatDao.updateRecent(recent, 1, false);
					} else {
						// If there is no message to show, the recent entry is deleted and a remove
						// broadcast replaces the flush broadcast.
						recent = null;
						chatDao.deleteChat(uid, true);
					}
				} else {
					recent.setContent(draftStr);
					recent.setIsCome(-1);
					chatDao.updateRecent(recent, 1, false);
					// The old draft is deleted before the new one is saved, so only one draft is
					// kept per uid.
					chatDao.deleteDraft(uid);
					chatDao.insertDraft(uid, draftStr);
				}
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
		// Notification id 999 is cancelled only when the current notification belongs to this
		// conversation's uid.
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
		// Priority only affects ordered broadcasts, where this receiver is placed ahead of lower
		// priorities.
		itFilter.setPriority(10000);
		registerReceiver(receiver, itFilter);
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
		// peekDecorView returns null when the window has no decor yet, so the keyboard is hidden
		// only when there is one.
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
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.msg_group_popup, null);
		// A chatType of 0 takes members from recipientIds. Other types read member ids for
		// netGroup.groupId.
		if (chatType == 0) {
			allContacts = chatDao.getSelectedContacts(recipientIds);
		} else {
			ArrayList<Long> list = chatFileDao.getMemberIds(netGroup.groupId);
			allContacts = chatFileDao.getContactsByIds(list);
		}
		// selectedMembers backs the list adapter and is narrowed by the filter. contactsForSearch
		// keeps the full list to filter from.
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
				// atText collects ",@name " entries, while the name is appended at the end of the
				// input no matter where the cursor is.
				atText = atText + ",@所有成员 ";
				String string = inputEditText.getText().toString();
				inputEditText.setText(string + "所有成员 ");
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// Resetting the text drops the emoji spans, so they are rebuilt and the cursor is
				// moved to the end.
				SpannableStringBuilder ssb = new SpannableStringBuilder(inputEditText.getText());
				inputEditText.setText(EmojiUtil.setEmojiSpans(activityContext, ssb, inputEditText.getText().toString()));
				inputEditText.setSelection(inputEditText.getText().length());
				// Focus and the soft keyboard are requested 500 ms after the popup is dismissed.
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
				// Only a hardware Enter key event is consumed. IME actions that arrive with a null
				// event are not.
				return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}
		});

		// 获取状态栏高度
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is used as the status bar height, so the popup fills the
		// screen below it.
		int statusBarHeight = frame.top;
		popupWindow = new PopupWindow(layout, DensityUtil.getScreenWidth(activityContext),
				DensityUtil.getScreenHeight(activityContext) - statusBarHeight);
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.WHITE);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		// The background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style); // 设置动画
		popupWindow.showAtLocation(layout.findViewById(R.id.title), Gravity.BOTTOM, 50, 50);
		TextView cancle = (TextView) layout.findViewById(R.id.cancle_text);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				inputEditText.setSelection(inputEditText.getText().length());
			}
		});

	}

}
