package com.melbevex.gx.ipioffice.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.google.gson.Gson;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.EmojiAdapter;
import com.melbevex.gx.ipioffice.adapter.MsgChatAdapter;
import com.melbevex.gx.ipioffice.backup.VideoPlayer;
import com.melbevex.gx.ipioffice.backup.VideoRecorder;
import com.melbevex.gx.ipioffice.base.BaseActivity;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.DownloadRecordStore;
import com.melbevex.gx.ipioffice.fileThread.FileServer;
import com.melbevex.gx.ipioffice.fileThread.DownloadTask;
import com.melbevex.gx.ipioffice.fileThread.FileDownloadTask;
import com.melbevex.gx.ipioffice.fileThread.LanFileSocketHandler;
import com.melbevex.gx.ipioffice.fileThread.TransferPrefs;
import com.melbevex.gx.ipioffice.fileThread.UploadTask;
import com.melbevex.gx.ipioffice.model.Chat;
import com.melbevex.gx.ipioffice.model.FileSendInfo;
import com.melbevex.gx.ipioffice.model.LANDownload;
import com.melbevex.gx.ipioffice.net.FileTransactionSender;
import com.melbevex.gx.ipioffice.net.ResultCallback;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.util.EmojiUtil;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.MessageTimeoutManager;
import com.melbevex.gx.ipioffice.util.NetworkUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.SequenceGenerator;
import com.melbevex.gx.ipioffice.view.MyEditText;
import com.melbevex.txl.protocol.message.filetransmission.FileTransmissionReq;
import com.melbevex.txl.protocol.message.filetransmission.SmallVideoReq;
import com.melbevex.txl.protocol.message.group.GroupReqChatMsg;
import com.melbevex.txl.protocol.message.group.GroupReqChatMsgReq;
import com.melbevex.txl.protocol.message.im.ClientSendReqMediaImReq;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MsgChatActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener, AdapterView.OnItemClickListener,
		MsgChatAdapter.OfflineDownClickListener,
		MsgChatAdapter.AcceptClickListener, MsgChatAdapter.CancelClickListener,
		MsgChatAdapter.ContinueUploadClickListener, MsgChatAdapter.MsgReadStateClickListener,
		MsgChatAdapter.PictureClickListener, MsgChatAdapter.RefuseClickListener,
		MsgChatAdapter.ReplyMsgStatusListener,
		MsgChatAdapter.SurfaceViewClickListener, MsgChatAdapter.VideoLoadFailListener,
		MsgChatAdapter.VideoPlayClickListener, VideoPlayer.ReleaseListener,
		VideoRecorder.RecordListener,
		FileTransactionSender.ResultHandler, ResultCallback {

	private static final String TAG = MsgChatActivity.class.getName();

	private MyEditText inputEditText;
	private static ListView chatListView;
	private List<Chat> chatList;
	private MsgChatAdapter chatAdapter;

	private DownloadRecordStore chatMsgDao;

	public static int activeSendCount;

	private static Handler uiHandler;
	private int chatType;
	private String conversationId;
	private long senderId;
	private long groupId;
	private String[] recipientIds;
	private long managerId;
	private WebSocketManager netClient;
	private ArrayList<String> allIds;
	private int unreadCount;
    private int model;

	// 发送视频消息
	private ClientSendReqMediaImReq mediaImRequest;
	private GroupReqChatMsgReq groupChatReq;

	/**
	 * These static maps are keyed by sourceId and outlive any single activity instance.
	 */
	private static Map<Long, FileDownloadTask> fileReceivers = new HashMap<Long, FileDownloadTask>();
	public static Map<Long, UploadTask> downloadTasks = new HashMap<Long, UploadTask>();
	public static Map<Long, DownloadTask> downloadThreads = new HashMap<Long, DownloadTask>();
	private boolean pendingFlag = false;
	public static Map<Long, FileAcceptTimeoutTask> timeoutTasks = new HashMap<Long, FileAcceptTimeoutTask>();
	private static Map<Long, Boolean> continueFlags = new HashMap<Long, Boolean>();
	private List<String> selectedNames;
	private boolean countdownStarted;
	private int currentMode;
	private PopupWindow popupWindow;
	private String lastText;
	private String currentText;
	private int selectedIndex = -1;
	private boolean canRename;
	private int focusedPosition;

	private int pageSize = 20;
	private MainApplication app4;
	private Context context3 = this;

	/**
	 * Runs on a Timer thread and talks to the UI only through uiHandler. From 24 to 29 whole
	 * seconds after recordStartTime it posts what=2 with the seconds left, so 26 s elapsed gives
	 * arg1 = 4. At exactly 30 s it posts what=1 and marks the recording finished.
	 */
	private class CountdownTask extends TimerTask {
		@Override
		public void run() {
			long now = System.currentTimeMillis();
			long diff = (now - recordStartTime) / 1000;
			if (diff >= 24L
					&& diff < 30L) {
				if (!countdownStarted) {
					countdownStarted = true;
				}
				if (!recordCanceled) {
					Message message=new Message();
					message.what=2;
					message.arg1=(int) (30L - diff);
					uiHandler.sendMessage(message);
				}
			} else if (diff == 30L) {
				uiHandler.sendEmptyMessage(1);
				recordFinished = true;
				recordCanceled = false;
			}
		}
	}

	private View buildEmojiPage(final int pageIndex) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View emojiLayout = inflater.inflate(R.layout.emoji_gridview,
				null);
		GridView gv_emoji2 = (GridView) emojiLayout.findViewById(R.id.gv_emoji);
		List<String> data = new ArrayList<String>();
		// Each page shows at most 20 ids plus a trailing delete key. With 45 ids, page 2 takes ids
		// 40 to 44. pageIndex * 20 must not exceed allIds.size(), or subList throws.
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
				TextView em_tv = (TextView) layout.getChildAt(1);
				String key = em_tv.getText().toString();
				if (key.contains("emoji_del")) {
					deleteInput();
				} else {
					// The key must exist in emojiList, because the looked-up value is unboxed to
					// int.
					int imgId = MainApplication.emojiList.get(key);
					insertText(EmojiUtil.buildImageSpanText(
							MsgChatActivity.this, key, imgId));
				}
			}
		});
		// Returns the GridView itself rather than the inflated wrapper layout.
		return gv_emoji2;
	}

	// 确认方收到拒绝通知
	private void onPeerRejected(long sourceId) {
		// 设置确认方的显示状态,双发取消按钮隐藏
		FileSendInfo fileSendInfo = getFileInfo(sourceId);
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

			// The stored state (upload 4, cancelType 2) is written even when the row is off
			// screen. The in-memory fields change only while the row is visible.
			chatMsgDao.updateUploadState((short) 4,
					sourceId);
			chatMsgDao.updateCancelType(2,
					sourceId);

		}

	}

	// 接收失败显示和视频上传失败显示
	private void updateFileStatusView(final long sourceId, final int flag) {
		// Posts to the UI thread, so this may be called from transfer threads. Flag 1 is a file
		// receive failure, flag 2 is a video load failure, and any other flag changes nothing.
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

	private void sendVideoMessage(Chat chat) {
		FileSendInfo fileSendInfo = chat.getFile();
		int seq = SequenceGenerator.getInstance().nextId();
		// Message id is senderId_seq_millis, for example 1001_57_1700000000123. It is built once
		// and shared by both request types.
		String msgId = senderId + "_" + seq + "_"
				+ System.currentTimeMillis();
		String time = OfficeTextUtil.formatChineseNow("yyyyMMddHHmmss");

		// mediaImRequest and groupChatReq are reused fields and are overwritten on every send. A
		// chatType other than 0 or 1 sends nothing.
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
				if (chat.getType() == 7) {
					mediaImRequest.setSecond(fileSendInfo.videoDuration);
					smallVideoReq = buildSmallVideoRequest(fileSendInfo, true);
				} else {
					smallVideoReq = buildSmallVideoRequest(fileSendInfo, false);
				}

				// The JSON payload goes on the wire as GBK bytes.
				mediaImRequest.setContent(new Gson().toJson(smallVideoReq)
						.getBytes("GBK"));
			} catch (UnsupportedEncodingException e) {
				Logger.error(TAG, "smallVideoReq字符串getBytes编码出错");
			}
			byte[] req = mediaImRequest.writeBody();
			// Registered under seq before sending, so the timeout manager already knows the
			// message if the reply arrives quickly. The group branch follows the same order.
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
		// The old connection for this sourceId is closed before the state moves to uploading (2).
		closeFileManager(sendInfo.sourceId);
		// 设置发送确认
		markUploading(sendInfo);
		// Status 1 is used when there is no preview name, status 2 when there is one.
		if (OfficeTextUtil.isEmpty(sendInfo.previewName)) {
			setTransferStatus(sendInfo.sourceId, 1);
		} else {
			setTransferStatus(sendInfo.sourceId, 2);
		}
	}

	// 下载事件
	private void startDownload(final FileSendInfo fileSendInfo, boolean autoDownload) {
		// The 30 s accept timeout is keyed by sourceId so a later reply or a failure can cancel it
		// through timeoutTasks.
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
		if (NetworkUtil.getNetworkType(context3) == 0) {
			serverAddr = OfficeTextUtil.getLocalIpAddress() + ":21025";
			final DownloadTask downTask = downloadThreads.get(fileSendInfo.sourceId);
			// The local server thread and the LAN download entry are created only when no
			// DownloadTask exists yet for this sourceId.
			if (downTask == null) {
				fileSendInfo.serverInfo = serverAddr;
				new Thread(new Runnable() {
					@Override
					public void run() {
						FileServer.getInstance().listen();
					}
				}).start();
				LanFileSocketHandler.landDownloads.put(fileSendInfo.sourceId,
						new LANDownload(context3, fileSendInfo, uiHandler));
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
		// The block length stored under sourceId + "BlockLength" takes priority over a fresh
		// computeBlockSize. A resumed transfer therefore keeps the block size it started with.
		fileTransReq.setBlockLength(TransferPrefs.getLongPref(context3, fileSendInfo.sourceId + "BlockLength",
		TransferPrefs.computeBlockSize(fileSendInfo.fileLength)));
		fileTransReq.setRecipientIds(recipientIds);
		fileTransReq.setServerInfo(serverAddr);
		fileTransReq.setSenderId((int) senderId);
		fileTransReq.setSendTime(OfficeTextUtil
		.formatChineseNow("yyyyMMddHHmmss"));
		fileTransReq.setSourceid(fileSendInfo.sourceId);
		fileTransReq.setFileTransPointers(buildFilePointers(
		fileSendInfo.sourceId, false, false, false));
		String req = new Gson().toJson(fileTransReq);

		netClient.sendText(req);

	}

	// 拉取历史消息群聊以及单聊等
	private void appendChatList(List<Chat> tempList) {
        if (null != tempList) {
            // Each appended batch adds its size to unreadCount. A null list changes nothing.
            unreadCount += tempList.size();
            chatList.addAll(tempList);
            chatAdapter.notifyDataSetChanged();
            // Scrolls to the newest row after appending.
            chatListView.setSelection(chatAdapter.getCount() - 1);
        }
	}

	// 取消接收或者发送
	private void cancelTransfer(long sourceId) {
		FileSendInfo fileSendInfo = getFileInfo(sourceId);
		if (fileSendInfo != null) {
			// optType 1 is the receiving side, which may hold both a FileDownloadTask and a
			// DownloadTask. optType 0 is the sending side with an UploadTask.
			if (fileSendInfo.optType == 1) {
				FileDownloadTask task = fileReceivers
						.get(fileSendInfo.sourceId);
				if (task != null) {
					closeFileManager(fileSendInfo.sourceId);
					task.setCanceled(true);
					fileReceivers.remove(fileSendInfo.sourceId);
				}
				DownloadTask downTask = downloadThreads
						.get(fileSendInfo.sourceId);
				if (downTask != null) {
					downTask.setCanceled(true);
					downloadThreads.remove(fileSendInfo.sourceId);
				}
			} else if (fileSendInfo.optType == 0) {// 把该重传任务从重传集合中删除，调用cancel()方法以使停止重传
				UploadTask uploadTask = downloadTasks.get(sourceId);
				if (uploadTask != null) {
					uploadTask.setCanceled(true);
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
			// State 5 is written only for optType 0 or 1, but cancelType 2 and the "对方已取消" text
			// apply to every optType.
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
		chatMsgDao.updateUploadState((short) 2, sendInfo.sourceId);
		sendInfo.uploadState = 2;
	}

	// 继续接收或发送,开始接收或发送,把对方原来的接收失败的显示变成操作中
	private void resumeTransfer(FileSendInfo previewName, boolean flag) {
		closeFileManager(previewName.sourceId);
		markTransferState(previewName, flag);
		showTransferFailed(previewName.sourceId, flag);
	}

	// 判断于光标前一个是否是编辑框内容是否是emoji
	private boolean endsWithEmojiTag(int index) {
		// index must lie within the current text length, or substring throws.
		String textLeft = inputEditText.getText().toString().substring(0, index);
		// Checks whether the 14 characters before the cursor form a complete tag with its trailing
		// dot, such as ".1emoji042@2x.".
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
		FileSendInfo fileSendInfo = getFileInfo(sourceId);
		if (fileSendInfo != null) {
			// optType 4 marks the file as handled elsewhere. It is stored and the row's controls
			// are hidden.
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
		// true marks the sender (uploadState 2), false the receiver (downState 2).
		if (isSender) {
			markUploading(info);
		} else {
			markDownloading(info);
		}
	}

	// 判断光标前的内容是否以emoji名(不含结尾的点)结束
	private boolean endsWithEmojiName(int index) {
		String textLeft = inputEditText.getText().toString().substring(0, index);
		// Same as endsWithEmojiTag but without the trailing dot, so the window is 13 characters,
		// such as ".1emoji042@2x".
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
		int page;
		// Ceiling division: 40 items give 2 pages, 41 give 3, 0 gives 0.
		if (totalCount % pageSize == 0) {
			page = totalCount / pageSize;
		} else {
			page = totalCount / pageSize + 1;
		}
		return page;
	}

	// 根据sourceId从当前展示的listview中找到相应的view,然后改变其状态
	private View findChatView(long sourceId) {
		int length = chatList.size();
		boolean containsValue = false;
		int index = -1;
		for (int i = 0; i < length; i++) {
			Chat chatMessage = chatList.get(i);
			FileSendInfo fileSendInfo = chatMessage.getFile();
			// Every Chat in chatList must carry a non-null FileSendInfo, because this dereferences
			// it without a check. If several rows share the sourceId, the last match wins.
			if (fileSendInfo.sourceId == sourceId) {
				index = i;
				containsValue = true;
			}
		}
		View view2 = null;
		if (containsValue) {
			// Side effect: remembers the matched row even when its view is not on screen.
			focusedPosition = index;
			// ViewGroup.getChildAt returns null outside the visible range, so a row scrolled off
			// screen yields null. Callers then skip the view update.
			view2 = chatListView.getChildAt(index
					- chatListView.getFirstVisiblePosition());
		}
		return view2;
	}

	// 构造SmallVideoReq
	private SmallVideoReq buildSmallVideoRequest(FileSendInfo fileSendInfo,
			boolean flag) {
		SmallVideoReq req = new SmallVideoReq(0, 0, 0);
		req.setFileLength(fileSendInfo.fileLength);
		req.setFileName(fileSendInfo.fileName);
		req.setSourceid(fileSendInfo.sourceId);
		req.setSendTime(OfficeTextUtil.formatChineseNow("yyyyMMddHHmmss"));
		req.setBlockLength(TransferPrefs.computeBlockSize(fileSendInfo.fileLength));
		// Only video gets a MICRO_KIND thumbnail, which is sent Base64 encoded in the request.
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
		final FileSendInfo file = chat.getFile();
		// The timeout is armed before connecting, so it also covers a connect that never calls
		// back.
		FileAcceptTimeoutTask acceptTimeoutTask = new FileAcceptTimeoutTask(file.sourceId);
		timeoutTasks.put(file.sourceId, acceptTimeoutTask);
		uiHandler.postDelayed(acceptTimeoutTask, 30000L);
		createFileManager(file.sourceId,
				app4.getFileServerIp(), app4.getFileServerPort(),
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
						// Drops the pending accept timeout before recording the failed state, so
						// the timeout task cannot also fire for this file.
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
							// Handshake type 2 is used for video (chat type 7), and 1 for any
							// other file.
							sendDownloadHandshake(mSender, file.sourceId, 2);
						} else {
							sendDownloadHandshake(mSender, file.sourceId, 1);
						}
					}
				});
	}

	// 把06/010203040506.png分割
	private String[] splitPathAndName(String path) {
		// The second element keeps the leading slash: "06/010203040506.png" gives "06" and
		// "/010203040506.png". A path without '/' makes indexOf return -1, and substring then
		// throws.
		int indexOf = path.indexOf("/");
		return new String[] { path.substring(0, indexOf),
				path.substring(indexOf) };
	}

	// 发送消息,有选中的重发位置时重发
	private void loadPage(int page) {
		// currentMode is recorded even when the network check fails and nothing is sent.
		currentMode = page;
		if (checkNetworkState(true)) {
			if (canRename) {
				canRename = false;
			}
			// The upper bound is inclusive, so selectedIndex equal to chatList.size() still routes
			// to resend.
			if (selectedIndex >= 0 && selectedIndex <= chatList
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
		FileSendInfo file = getFileInfo(sourceId);
		if (file.isContinue) {
			// One-shot check 10 s later. The file must be found here, since file.isContinue is
			// read without a null check.
			Timer mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// continueFlags must hold an entry for sourceId by the time this fires. A
					// missing entry unboxes null and throws on the Timer thread.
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
		// The in-memory row comes first, so changes to the returned object show in the list. The
		// database fallback may return null.
		Chat chat = findChatBySourceId(sourceId);
		FileSendInfo fileInfo = null;
		if (chat != null) {
			fileInfo = chat.getFile();
		} else {
			fileInfo = chatMsgDao.getBySourceId(sourceId);
		}
		return fileInfo;
	}

}
