package com.melbevex.gx.ipioffice.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.MsgChatAdapter;
import com.melbevex.gx.ipioffice.backup.VideoPlayer;
import com.melbevex.gx.ipioffice.backup.VideoRecorder;
import com.melbevex.gx.ipioffice.base.BaseActivity;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.DownloadRecordStore;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.model.Chat;
import com.melbevex.gx.ipioffice.model.FileSendInfo;
import com.melbevex.gx.ipioffice.model.NetGroup;
import com.melbevex.gx.ipioffice.model.TranObject;
import com.melbevex.gx.ipioffice.net.FileTransactionSender;
import com.melbevex.gx.ipioffice.net.ResultCallback;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.FileUtils;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.view.MyEditText;
import com.melbevex.gx.ipioffice.view.RoundProgressBar;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class MsgChatActivity extends BaseActivity implements TextWatcher,
        View.OnClickListener, AdapterView.OnItemClickListener,
        MsgChatAdapter.SurfaceViewClickListener, MsgChatAdapter.ContinueUploadClickListener,
        MsgChatAdapter.PictureClickListener, MsgChatAdapter.VideoPlayClickListener,
        MsgChatAdapter.OfflineDownClickListener, MsgChatAdapter.AcceptClickListener,
        MsgChatAdapter.RefuseClickListener, MsgChatAdapter.CancelClickListener,
        MsgChatAdapter.ReplyMsgStatusListener, MsgChatAdapter.VideoLoadFailListener,
        MsgChatAdapter.MsgReadStateClickListener,
        VideoPlayer.ReleaseListener, VideoRecorder.RecordListener,
        FileTransactionSender.ResultHandler, ResultCallback {

	private static final String TAG =  MsgChatActivity.class.getName();
	public static int activeSendCount = 0;

	/**
	 * Shared across instances and keyed by sourceId; each task removes its own entry when it runs.
	 */
	public static Map<Long, FileAcceptTimeoutTask> timeoutTasks = new HashMap<Long, MsgChatActivity.FileAcceptTimeoutTask>();

	/**
	 * Keyed by sourceId, set only for transfers resumed via isContinue.
	 */
	private static Map<Long, Boolean> continueFlags = new HashMap<Long, Boolean>();

	private static ListView chatListView;

	private Context context = MsgChatActivity.this;
	
	private PopupWindow popupWindow;

	
	private int uid;
	private int chatType;
	private int nameType;
	private int unreadCount;
	private boolean isStickFlag;
	private boolean isStick;
	private boolean isDisturbing;
	private String[] recipientIds;
	private String chatName;
	private String conversationId;
	
	private NetGroup netGroup;
	private MainApplication app;
	
	private TextView recordTipText;
	private TextView chatNameText;
	private Button sendButton;
	private ImageView emojiButton;
	private ImageView attachButton;
	private ImageView addImage;
	private ImageView memberButton;

	private MyEditText inputEditText;
	private MsgChatAdapter chatAdapter;
	
	private int currentMode;
	private long recordStartTime;
	private boolean recordCanceled = false;
	private boolean recordStopped = false;
	/** 验证录音时间是否到30秒的变量 */
	private boolean recordFinished;
	private MessageDao chatDao;
	private DownloadRecordStore chatMsgDao;
	private static Handler uiHandler;
	private boolean countdownStarted;
	private SurfaceHolder videoHolder;
	private long playingSourceId;
	private FileSendInfo playingFile;
	

	private List<Chat> chatList;
	/**
	 * -1 means no message chosen; a resend broadcast sets it to the row being resent.
	 */
	private int selectedIndex = -1;
	@Override
	protected void onResume() {
		super.resumeAndCheck(2);
		ActivityStackManager.getInstance().setContext((Context) this);
		this.cancelNotification();

		this.isStickFlag = true;
		
		app.setInBackground(false);
		// 如果有离线消息，将未读消息设置为0，并向消息列表界面发送广播更新未读消息条数
		app.setChatUid(this.uid);
		// The store and the message-list screen are reset only when there is a conversation uid
		// and something unread; the flush broadcast follows the reset one.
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
		app.setInBackground(true);
		// Voice playback is stopped only when active, video playback always, both before
		// super.onStop.
		if (chatAdapter.isPlaying) {
			stopPlayback();
		}
		stopVideoPlayback();
		super.onStop();
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// An empty input shows the attach image in place of the send button.
		if (inputEditText.length() > 0) {
			addImage.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
		} else {
			addImage.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
		}
	}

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
			
			// With no chat row in memory, the file info comes from the download store, so the
			// timeout still applies to transfers not in the loaded list.
			if (chat == null) {
				fileSendInfo = chatMsgDao.getBySourceId(sourceId);
			} else {
				fileSendInfo = chat.getFile();
			}
			
			// The receiver routes optType 2 to onPeerRejected and 3 to cancelTransfer; for these
			// and for 4 the task only drops its own entry and leaves the row and the stored state
			// untouched.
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

			// The failed state is written to memory and to the store, so it persists even when the
			// row is off screen and no view was updated.
			fileSendInfo.downState = 2;
			chatMsgDao.updateDownState(
					(short) 2, sourceId);
            Logger.warn(TAG, "timeout for accepted file");
		}
	}

	
	private class CountdownTask extends TimerTask {
		@Override
		public void run() {
			// Whole seconds, truncated. From 24 through 29 the tip shows the seconds left; at 26
			// s, arg1 is 30 - 26 = 4.
			long passedTime = (System.currentTimeMillis() - recordStartTime)
					/ 1000;
			if (passedTime >= 24
					&& passedTime < 30) {
				if (!countdownStarted) {
					countdownStarted = true;
				}
				// A canceled recording gets no countdown text, though the timer keeps running.
				if (recordCanceled == false) {
					Message countdown = new Message();
					countdown.what = 2;
					countdown.arg1 = (int) (30 - passedTime);
					uiHandler.sendMessage(countdown);
				}
			} else if (passedTime == 30) {
				uiHandler.sendEmptyMessage(1);
				recordFinished = true;
				recordCanceled = false;
			}
		}
	}
	
	class MsgChatBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.melbevex.gx.ipioffice.action_flush_msg_chat_list".equals(action)) {
				Chat chat = (Chat) intent.getSerializableExtra("chat");
				addChatMessage(chat);
			} else if ("com.melbevex.gx.ipioffice.action_flush_offline_msg_list"
					.equals(action)) {
				// 收到离线消息
				@SuppressWarnings("unchecked")
				List<Chat> list = (List<Chat>) intent
						.getSerializableExtra("chatList");
				if (list != null && list.size() > 0) {
					// Offline messages go at the end, count as unread, and the list scrolls to the
					// last row.
					unreadCount += list.size();
					chatList.addAll(list);
					chatAdapter.notifyDataSetChanged();
					chatListView.setSelection(chatAdapter.getCount() - 1);
				}
			} else if ("com.melbevex.gx.ipioffice.action_chat_time_out".equals(action)) {
				Logger.debug(TAG, "刚刚发送消息超时,现界面uid = " + uid + ",uid = "
						+ MsgChatActivity.this.getIntent().getIntExtra("uid", 0));
				// The view refreshes only while the uid field still equals the uid the activity
				// was launched with.
				if (uid == MsgChatActivity.this.getIntent().getIntExtra("uid", 0)) {
					chatAdapter.notifyDataSetChanged();
				}
			} else if ("com.melbevex.gx.ipioffice.action_resend_msg".equals(action)) { // 重发消息
				selectedIndex = intent.getIntExtra("position", -1);
				Chat chat = chatList.get(selectedIndex);
				loadPage(chat.getType());
			} else if ("com.melbevex.gx.ipioffice.action_flush_status".equals(action)) { // 刷新消息状态
				chatAdapter.notifyDataSetChanged();
			} else if ("com.melbevex.gx.ipioffice.action_exit_temp_group".equals(action)) { // 临时会话退出
				finish();
			} else if ("com.melbevex.gx.ipioffice.action_update_temp_group".equals(action)) { // 临时会话修改
				TranObject tempGroup = chatDao.getChatById(uid);
				recipientIds = tempGroup.getRecipientIds();
				// An underscore in the conversation id selects the one-member icon.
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
				// Only chatType 1 reacts. With close set, the screen finishes only when
				// conversationId equals the group id as text; otherwise the new name is copied
				// into netGroup and the title.
				if(chatType == 1) {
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
				if(fileSendInfo.optType == 0) {

					// The local record is what gets sent; the broadcast copy contributes only its
					// serverInfo.
					FileSendInfo localInfo = getFileInfo(fileSendInfo.sourceId);
					if(localInfo != null) { 
						boolean continueTransfer = false;
						continueTransfer = localInfo != null && localInfo.isContinue;
						if(continueTransfer) {
							// The continue flag is recorded before sendFile starts, only for
							// transfers marked isContinue.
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
				onTransferOperated(sourceId);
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
				// A download already in state 3 is not started again.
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
	 * Static, holding the activity only through a WeakReference, so queued messages do not keep a
	 * finished activity alive; a message that arrives after the activity is collected is dropped.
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
				// Inserted at index 0, before the loaded messages; offline broadcasts instead
				// append to the end.
				activity.chatList.addAll(0, list);
				activity.chatAdapter.notifyDataSetChanged();
				activity.unreadCount += list.size();
				break;
			case 5:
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
							
							// 1 to 99 only moves the bar; 100 finalizes the row and writes state 3
							// to the store; any other value just shows the bar.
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
									// State 3 here is the completed download that the
									// continue-download broadcast checks before restarting a
									// transfer.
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
								if (isComming) { // 接收
									if (chat != null) {
										chat.getFile().downState = 3;
									}

									// Voice playback is stopped before the finished video's
									// surface is bound, and the source id and file are kept as the
									// current video.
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
					// The saved offset is stored on the file before resuming; arg1 == 0 becomes
					// the boolean flag.
					activity.resumeTransfer(chatRec.getFile(), msg.arg1 == 0);
				}
				break;
			case 8:
				long srvId = (Long) msg.obj;
				Chat chatRec2 = activity.findChatBySourceId(srvId);
				if (chatRec2 != null) {
					if (chatRec2.getType() == 7) {
						// arg1 1 sets the transfer status and 2 updates the status view; video
						// rows pass 2, file rows of type -1 or 10 pass 1.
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
