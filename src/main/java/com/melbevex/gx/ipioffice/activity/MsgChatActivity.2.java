package com.melbevex.gx.ipioffice.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.MsgChatAdapter;
import com.melbevex.gx.ipioffice.backup.VideoPlayer;
import com.melbevex.gx.ipioffice.backup.VideoRecorder;
import com.melbevex.gx.ipioffice.base.BaseActivity;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.DownloadRecordStore;
import com.melbevex.gx.ipioffice.dao.NetGroupDao;
import com.melbevex.gx.ipioffice.fileThread.TransferPrefs;
import com.melbevex.gx.ipioffice.model.Chat;
import com.melbevex.gx.ipioffice.model.FileSendInfo;
import com.melbevex.gx.ipioffice.model.NetGroup;
import com.melbevex.gx.ipioffice.model.Recent;
import com.melbevex.gx.ipioffice.model.TranObject;
import com.melbevex.gx.ipioffice.net.FileTransactionSender;
import com.melbevex.gx.ipioffice.net.ResultCallback;
import com.melbevex.gx.ipioffice.util.AudioRecorder;
import com.melbevex.gx.ipioffice.util.FileCache;
import com.melbevex.gx.ipioffice.util.FileUtils;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.MessageNotifier;
import com.melbevex.gx.ipioffice.util.MessageTimeoutManager;
import com.melbevex.gx.ipioffice.util.NetworkUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.SequenceGenerator;
import com.melbevex.gx.ipioffice.util.StorageUtil;
import com.melbevex.gx.ipioffice.util.ThreadUtil;
import com.melbevex.txl.protocol.message.contact.FileTransPointer;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionNoticeReq;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionNoticeResp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.ConnectionClosedException;

public class MsgChatActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, MsgChatAdapter.OfflineDownClickListener, MsgChatAdapter.AcceptClickListener,
        MsgChatAdapter.CancelClickListener, MsgChatAdapter.ContinueUploadClickListener,
        MsgChatAdapter.MsgReadStateClickListener, MsgChatAdapter.PictureClickListener,
        MsgChatAdapter.RefuseClickListener, MsgChatAdapter.ReplyMsgStatusListener,
        MsgChatAdapter.SurfaceViewClickListener, MsgChatAdapter.VideoLoadFailListener,
        MsgChatAdapter.VideoPlayClickListener, VideoPlayer.ReleaseListener, VideoRecorder.RecordListener,
        FileTransactionSender.ResultHandler, ResultCallback {
	private static final String TAG = MsgChatActivity.class.getName();
	
	private String conversationId;
	private String[] recipientIds;
	private long managerId;
	private long senderId;
	private int unreadCount;
	private int chatType;
	private NetGroup netGroup;
	private long playingSourceId; // 当前播放的消息id
	private ImageView amplitudeView;
	
	private boolean recording = false;
	private long recordStartTime;
	private short recordDuration;
	private MsgChatAdapter chatAdapter;
	private List<Chat> chatList;
	private PopupWindow popupWindow;
	private String content;
	private DownloadRecordStore chatMsgDao;
	private String fileSoundPath; // 录音文件地址
	private Timer countdownTimer;
	private Timer downloadTimer;
	private PopupWindow recordPopup;
	private Button radioButton;
	private int currentMode;
	private AudioRecorder audioPlayer; // 录音
	private boolean countdownRunning;
	private short countdownSeconds;
	private boolean countdownStarted;
	private Vibrator vibrator;
	private String imagePath;
	private boolean recordFinished;
	private int model;
	private Context activityContext = this;
	private MainApplication mainApplication;
	private String lastText;
	private int selectedIndex = -1;
	private static Handler uiHandler;
	private Runnable amplitudeUpdater;
	private MessageNotifier chatBuilder;
	/**
	 * These static maps are keyed by sourceId and shared by every instance of this activity.
	 */
	private static Map<Long, FileTransactionSender> fileManagerPool = new HashMap<Long, FileTransactionSender>();
	public static Map<Long, FileAcceptTimeoutTask> timeoutTasks = new HashMap<Long, FileAcceptTimeoutTask>();
	public static int activeSendCount = 0;
	
	
	/**
	 * Runs once a second on the timer thread while recording. The elapsed seconds from 24 through
	 * 29 post message 2 with the seconds left, e.g. 26,500 ms gives 26, so arg1 = 4. Exactly 30
	 * posts message 1 and marks the recording finished.
	 */
	private class CountdownTask extends TimerTask{
		
		@Override
		public void run() {
			long time = System.currentTimeMillis() - recordStartTime;
			long min = time / 1000;
			if(min >= 24 && min <30){
				if (!countdownStarted) {
					countdownStarted = true;
				}
				if (!recordCanceled) {
					Message msg = new Message();
					msg.what = 2;
					msg.arg1 = (int) (30-min);
					uiHandler.sendMessage(msg);
				}
			}else if (min == 30) {
				uiHandler.sendEmptyMessage(1);
				recordFinished = true;
				recordCanceled = false;
			}
		}
	}
	
	private void startRecording() {
		// Voice playback in the adapter is stopped first so that playback and recording never run
		// at the same time.
		if (chatAdapter.isPlaying) {
			stopPlayback();
		}
		countdownStarted = false;
		recordFinished = false;
		radioButton.requestFocus();
		radioButton.setText(R.string.send_radio_stop);
		recordPopup.showAtLocation(findViewById(R.id.msg_chat_main_top), 1, 0, 0);
		vibrator.vibrate(20);
		this.fileSoundPath = FileCache.getInstance().getCachePath(this, conversationId, "sound");
		fileSoundPath = fileSoundPath + "/" + System.currentTimeMillis() + ".amr";
		audioPlayer.startRecording(fileSoundPath);
		uiHandler.postDelayed(amplitudeUpdater, 300L);
		// The start time is taken after the recorder starts and before the timer is scheduled.
		// CountdownTask measures the 30-second limit from this value.
		recordStartTime = System.currentTimeMillis();
		recording = true;
		countdownTimer = new Timer();
		countdownTimer.scheduleAtFixedRate(new CountdownTask(), 0, 1000L);
	}
	
	/**
	 * 视频播放失败
	 */
	private void onVideoPlayFailed() {
		stopVideoPlayback();
		showShortToast("视频播放失败!");
	}

	/** 获取收信人id*/
	private ArrayList<Long> getRecipientIds() {
        ArrayList<Long> recipientIds = new ArrayList<Long>();
        if (chatType == 0) {
            for (int i = 0; i < this.recipientIds.length; i++) {
                // Single-chat ids may carry a prefix before "_". Only the part after the first
                // underscore is parsed, e.g. "3_1024" gives 1024. A non-numeric id throws
                // NumberFormatException.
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
        // senderId is boxed to Long, so this calls remove(Object) and drops the first entry equal
        // to the sender, not the entry at that index.
        recipientIds.remove(senderId);
        return recipientIds;
	}
	
	/** 若当前播放的是收到的闪信则按闪信处理*/
	private void cancelTimer() {
		Chat chat = findChatBySourceId(playingSourceId);
		if (chat != null && chat.getIsCome() == 0) {
			if (chat.getMsgMode() == 1) {
				chatAdapter.dealWithFlashMsg(chat);
			}
		}
	}
	
	/** 停止播放*/
	private void stopPlayback() {
		// playingPosition must be a valid index into chatList. A received voice message (type 1)
		// in mode 1 is handled as a flash message after it stops.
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
		// The cursor is closed in finally even when the query or the column lookup throws.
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
	 * Sets the content by message type. Type 1 joins the duration and path with no separator, e.g.
	 * 12 and "/a/1.amr" become "12/a/1.amr". Types not listed leave the content unset.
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
			tranObject.setContent(recordDuration + fileSoundPath);
		} else if (type == 3
				|| type == 0
				|| type == 8
				|| type == 9) {
			tranObject.setContent(content);
		}
		
		tranObject.setIsCome(1);
		if (managerId != 0) {
			tranObject.setManagerId(managerId);
		}
		// File messages (10, -1) are always sent with mode 0. Every other type uses the current
		// model.
		tranObject.setMsgMode(type == 10 || type == -1 ? 0 : model);
		tranObject.setMsgId(msgId);
		tranObject.setIsNetGroup(chatType);
		tranObject.setSendTime(OfficeTextUtil.formatChineseNow("yyyyMMddHHmmss"));
		return tranObject;
	}

	/**
	 * The sender goes into the pool before connecting, so closeFileManager can reach it during the
	 * connect. An earlier sender under the same id is replaced. The listener is called from the
	 * worker thread.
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
            // Strips every "3_" and "4_" in the id and keeps the last id that differs from the
            // sender. The result stays 0 if there is none. A parse error keeps whatever was found
            // before it.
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
		// File types 10 and -1 map to notice type 0, and video (7) maps to 1. Other types leave
		// the notice type unset.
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
		
		// This size is computed from the file length alone. buildFilePointers prefers the stored
		// per-file value, so the two agree only when nothing different is stored.
		int block_length = TransferPrefs.computeBlockSize(fileSendInfo.fileLength);
		
		fileTransactionNoticeReq.setBlockLength(block_length);
		// The pointer list comes from the stored position, and BlockCount is the number of
		// pointers still pending, not the total number of blocks.
		ArrayList<FileTransPointer> ftpList = buildFilePointers(fileSendInfo.sourceId, false, true, priority);
		fileTransactionNoticeReq.setList(ftpList);
		fileTransactionNoticeReq.setBlockCount(ftpList.size());

		return fileTransactionNoticeReq;
	}
	
	/**
	 * Builds one pointer per block still to transfer. The block count is the file length divided
	 * by the block length, rounded up. For example, 10,000,000 bytes in 4,000,000-byte blocks
	 * gives 3 blocks, and the last block is 2,000,000 bytes.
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
			needContinue = fsi.position > 0;
		}
		
		//为获得没传完的文件首次建立的分割快大小
		block_length = (int) TransferPrefs.getIntPref(
				context, fsi.sourceId + "BlockLength", TransferPrefs.computeBlockSize(fsi.fileLength));
		
		int count = 0;
		try {
			if (fsi.fileLength % block_length == 0)
				count = (int) (fsi.fileLength / block_length);
			else
				count = (int)(fsi.fileLength/block_length)+1;
		} catch (Exception e) {
			// A block length of 0 makes the division throw. The whole file is then sent as a
			// single block.
			count = 1; 
			block_length = (int) fsi.fileLength;
		}
		ftpList = new ArrayList<FileTransPointer>();
		for (int i = 0; i < count; i ++){
			FileTransPointer ftp = new FileTransPointer();
			ftp.setBlockId(i);
				if (needContinue){ //若同名文件存在则计算断点
					int position = 0;
					
					// Per-block progress is stored under sourceId followed by the block index,
					// e.g. sourceId 57 and block 3 give "573". When resuming from a local file, a
					// missing value counts as 0. With priority, a block with no stored value is
					// left out. Otherwise it is resent from its start.
					if (!isReadDB){
						position = TransferPrefs.getIntPref(
								MainApplication.instance, "" + fsi.sourceId + i, 0);
					} else if (priority) {
						position = TransferPrefs.getIntPref(
								MainApplication.instance, "" + fsi.sourceId + i, -1);
						if (position == -1) {
							continue;
						}
					}
					long blockLength = 0;
					//若为最后一个快
					if (i == count - 1){
						blockLength = fsi.fileLength - block_length * i;
					} else if (position != block_length){
						blockLength = block_length;
					} else{
						// 完整块无需续传
						continue;
					}
					// A block whose position equals its length is already done and gets no
					// pointer. The offset of any other block is its start plus the stored
					// position.
					if (position != blockLength){
						if(isDownLoad){
							ftp.setUploadPointer(block_length*i + position);
						} else{
							ftp.setDownLoadPointer(block_length*i + position);
						}
					} else {
						continue;
					}
				} else {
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
	 * The amplitude is truncated toward zero. 0 to 1 shows amp1, and each following pair of values
	 * moves up one level. 8 and above, and anything that truncates below 0, shows amp5.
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
		HashMap<String, Object> map = chatBuilder.buildChatResult(tranObject, fileSendInfo, false);
		Recent recent = (Recent) map.get("recent");
        Intent intent = new Intent();
        intent.setAction("com.melbevex.gx.ipioffice.action_flush_msg_list");
        intent.putExtra("recent", recent);
        intent.putExtra("type", 1);
        // The message list is refreshed by broadcast before the chat is added here. Every sent
        // message also increments unreadCount.
        sendBroadcast(intent);
        
		Chat chat = (Chat) map.get("chat");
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
			manager = fileManagerPool.remove(sid);
			manager.disconnect();
		} catch (Exception e) {
			Logger.error(TAG, "关闭连接失败，fileManagerPool中已没有" + sid + "对应的连接");
		}
	}
	
	/** 显示文件传输失败的状态*/
	private void showTransferFailed(final long sourceId, final boolean continueUpload) {
		// Posted to the UI thread so it can be called from transfer threads. Nothing changes if
		// the chat's view is not currently shown.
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
		inputMethodManager.showSoftInput(focus, InputMethodManager.SHOW_FORCED);
	}
	
	/** 显示文件正在接收的状态*/
	private void showReceivingState(View chatView, FileSendInfo fileInfo) {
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
		// Ticks once a second on its own thread. Clearing countdownRunning ends the loop after the
		// current sleep, and the label is then reset to startTime.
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
		
		createFileManager(fileSendInfo.sourceId, mainApplication.getFileServerIp(), mainApplication.getFileServerPort(), new FileTransactionSender.ConnectListener() {
			
			@Override
			public void onConnectFailed() {
				// Connect callbacks arrive off the UI thread, so view changes are posted.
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
				// A failed connect marks the download as failed (2) in memory and in the database,
				// and cancels the pending accept-timeout task for this file.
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
		selectedIndex = -999;
		if (!checkNetworkState(true)) {
			// 无网络连接则返回
			return;
		}
		if (OfficeTextUtil.isNotBlank(fileInfo.filePath)) {
			if (FileUtils.isExistingFile(fileInfo.filePath)) {
				//判断文件是否存在
				if (OfficeTextUtil.isNotBlank(fileInfo.serverInfo) && NetworkUtil.getNetworkType(activityContext) == 0) {
					String[] serverInfo = fileInfo.serverInfo.split(":");
					createFileManager(fileInfo.sourceId, serverInfo[0], Integer.parseInt(serverInfo[1]), new FileTransactionSender.ConnectListener() {
						
						@Override
						public void onConnectFailed() {
							// 0. 直接入队
							queueFile(fileInfo, priority);
						}
						
						@Override
						public void onConnected(FileTransactionSender sender) {
							// 1.连接服务器
							//发送握手请求
							Logger.debug(TAG, "连接上接收方服务器,准备发送上传握手");
							// Type -1 makes the notice carry file type 0. The server address that
							// worked is then saved on the chat and in the database.
							startUploadHandshake(sender, buildFileNotice(fileInfo, -1, priority));
							Chat chat = findChatBySourceId(fileInfo.sourceId);
							if (chat != null) {
								chat.getFile().serverInfo = fileInfo.serverInfo;
							}
							chatMsgDao.updateServerInfo(fileInfo.serverInfo, fileInfo.sourceId);
						}
					});
				} else {
					// 0. 直接入队
					queueFile(fileInfo, priority);
				}
			} else{
				showShortToast("文件已删除") ;
				onUploadStart(fileInfo);
			}
		} else {
			showToastOnUiThread("文件不存在,发送失败");
		}
	}
	
	/** 发送离线下载握手指令*/
	private void sendDownloadHandshake(final FileTransactionSender sender, final long sourceId, final int status) {
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				FileSendInfo info = chatMsgDao.getBySourceId(sourceId);
				FileTransactionNoticeResp resp = new FileTransactionNoticeResp(32869);
				
				resp.setSeq(SequenceGenerator.getInstance().nextId());
				resp.setSourceid(sourceId);
				long blockLength = TransferPrefs.getIntPref(context, info.sourceId + "BlockLength", TransferPrefs.computeBlockSize(info.fileLength));
				resp.setBlockLength((int) blockLength);
				
				ArrayList<FileTransPointer> list = buildFilePointers(sourceId, true, false, false);
				resp.setList(list);
				resp.setBlockCount(list.size());
				resp.setConversationId(conversationId);
				
				// 2.发送响应
				try {
					sender.sendTransactionNoticeResp(resp);
					Logger.error(TAG, "发送下载握手：" + resp);
					
					// If nothing else updates the view, the file status is refreshed 30 seconds
					// after the handshake.
					downloadTimer = new Timer();
					downloadTimer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							updateFileStatusView(sourceId, status);
						}
					}, 1000 * 30);
				} catch (ConnectionClosedException e) {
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
}
