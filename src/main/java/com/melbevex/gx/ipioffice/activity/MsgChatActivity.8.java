package com.melbevex.gx.ipioffice.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.google.gson.Gson;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.MsgChatAdapter;
import com.melbevex.gx.ipioffice.backup.PictureViewer;
import com.melbevex.gx.ipioffice.backup.VideoPlayer;
import com.melbevex.gx.ipioffice.backup.VideoRecorder;
import com.melbevex.gx.ipioffice.base.BaseActivity;
import com.melbevex.gx.ipioffice.dao.DownloadRecordStore;
import com.melbevex.gx.ipioffice.fileThread.DownloadTask;
import com.melbevex.gx.ipioffice.fileThread.FileDownloadTask;
import com.melbevex.gx.ipioffice.fileThread.TransferPrefs;
import com.melbevex.gx.ipioffice.fileThread.UploadTask;
import com.melbevex.gx.ipioffice.model.Chat;
import com.melbevex.gx.ipioffice.model.FileSendInfo;
import com.melbevex.gx.ipioffice.net.FileTransactionSender;
import com.melbevex.gx.ipioffice.net.ResultCallback;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.util.FileUtils;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.NetworkUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.SequenceGenerator;
import com.melbevex.gx.ipioffice.util.StorageUtil;
import com.melbevex.gx.ipioffice.util.ThreadUtil;
import com.melbevex.gx.ipioffice.view.MyEditText;
import com.melbevex.txl.protocol.message.filetransmission.FileServerTransmissionReq;
import com.melbevex.txl.protocol.message.filetransmission.FileTransmissionReq;
import com.melbevex.txl.protocol.message.fileupload.FileDownloadResp;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionFinishReq;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionFinishResp;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionNoticeResp;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionReq;
import com.melbevex.txl.protocol.message.fileupload.FileTransactionResp;
import com.melbevex.txl.protocol.message.fileupload.FileUploadBase;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.ConnectionClosedException;

public class MsgChatActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener, AdapterView.OnItemClickListener, MsgChatAdapter.OfflineDownClickListener,
		MsgChatAdapter.AcceptClickListener, MsgChatAdapter.CancelClickListener, MsgChatAdapter.ContinueUploadClickListener,
		MsgChatAdapter.MsgReadStateClickListener, MsgChatAdapter.PictureClickListener, MsgChatAdapter.RefuseClickListener,
		MsgChatAdapter.ReplyMsgStatusListener, MsgChatAdapter.SurfaceViewClickListener, MsgChatAdapter.VideoLoadFailListener,
		MsgChatAdapter.VideoPlayClickListener, VideoPlayer.OnPlayerListener, VideoRecorder.RecordListener,
		FileTransactionSender.ResultHandler, ResultCallback {

	private static final String TAG = MsgChatActivity.class.getName();
	
	public static int activeSendCount;

    /**
     * These maps are static, so entries outlive one activity instance. All of them are keyed by
     * file source ID.
     */
    private static Map<Long, FileTransactionSender> fileManagerPool = new HashMap<Long, FileTransactionSender>();
    private static Map<Long, FileDownloadTask> fileReceivers = new HashMap<Long, FileDownloadTask>();
    public static Map<Long, UploadTask> downloadTasks = new HashMap<Long, UploadTask>();
    public static Map<Long, DownloadTask> downloadThreads = new HashMap<Long, DownloadTask>();
    public static Map<Long, FileAcceptTimeoutTask> timeoutTasks = new HashMap<Long, FileAcceptTimeoutTask>();
    private static Map<Long, Integer> finishRetryCounts = new HashMap<Long, Integer>();
    public static Map<Long, Boolean> cancelledFlags = new HashMap<Long, Boolean>();

	private DownloadRecordStore mChatMsgDao;// 记录和管理文件的传输状态类
	private FileSendInfo playingFile;// 当前播放的视频文件信息

	private String conversationId;// 会话ID
	private long senderId;// 发送者ID
	private String[] recipientIds;// 接收者ID列表

	private WebSocketManager mNettyClient;// nettyclient对象
	private static ListView chatListView;// 消息列表
	private int focusedPosition;// 当前聚焦消息的position
	
	// 视频播放所用的一系列对象
	private VideoPlayer voicePopup;
	private int currentMode;
	private long playingSourceId;// 当前正在播放的视频的源文件id
	private SurfaceHolder videoHolder;// surfaceview的holder，控制播放器播放画面输出的地方
	private Timer countdownTimer = null;
	private boolean countdownStarted = false;
	private boolean countdownRunning = false;
	
	private static Handler uiHandler;

	//历史图片预览其所需对象
	private PictureViewer historyPopup;
	private View historyPopupView;
	private List<String> selectedNames;
	private MyEditText inputEditText;// 消息编辑框
	private MsgChatAdapter chatAdapter;
	private Context context3 = this;

	//消息列表
	private List<Chat> chatList;
	//@功能所需对象
	private  String currentText;//输入框中的内容
	private  String lastText;//上一次输入的内容
	private  String atText;//删除时的@部分
    
    private View overlayViewA;//视频播放布局
	private ViewGroup contentContainer;//父布局，用于视频播放加载
	private Timer downloadTimer;

	private PopupWindow popupWindow;
	public MediaPlayer mp;
	private PopupWindow recordPopup;
	private TextView recordTipText;

	private class CountdownTask extends TimerTask {
		@Override
		public void run() {
			long currentTimeInMillis = System.currentTimeMillis();

			long seconds = (currentTimeInMillis - recordStartTime) / 1000;

			// Seconds are whole seconds from integer division. From 24 to 29 the handler gets
			// what=2 with the seconds left, e.g. 26 gives 4. At exactly 30 it gets what=1 and the
			// recording is marked finished.
			if (seconds >= 24 && seconds < 30) {
				if (!countdownStarted) {
					countdownStarted = true;
				}
				if (!recordCanceled) {
					Message message = new Message();
					message.what = 2;
					// 剩余秒数
					message.arg1 = (int) (30 - seconds);
					uiHandler.sendMessage(message);
				}
			} else if (seconds == 30) {
				uiHandler.sendEmptyMessage(1);
				recordFinished = true;
				recordCanceled = false;
			}
		}
	}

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
		// The switch is on the command code of the message. Each case casts to the message type
		// matching that code, so a message whose class differs from its code throws
		// ClassCastException.
		switch (((FileUploadBase) message).getCmd()) {
		case 102:
			req = (FileTransactionFinishReq) message;
			// The peer asks whether the transfer is complete. The reply uses code 32870 with
			// result 0 when every byte is stored, e.g. position 1048576 against fileLength
			// 1048576, and 1 otherwise.
			FileTransactionFinishResp response = new FileTransactionFinishResp();
			response.setCmd(32870);
			response.setSourceid(req.getSourceid());
			file = mChatMsgDao.getBySourceId(req.getSourceid());
			if (file.position >= file.fileLength) {
				response.setResult(0);
			} else {
				response.setResult(1);
			}
			response.setSeq(req.getSeq());
			try {
				// The pool lookup may return null, and the resulting NullPointerException is only
				// logged. The connection is closed only after a positive reply has been sent.
				fileManagerPool.get(req.getSourceid()).sendTransactionFinishResp(response);
				if (file.position >= file.fileLength) {
					closeFileManager(req.getSourceid());
				}
			}  catch (NullPointerException e) {
				Logger.errorWithThrowable(TAG, "\u56de\u590d\u4e0b\u8f7d\u5b8c\u6210\u53d1\u9001\u9519\u8bef,fileManagerPool\u4e2d\u6b64\u8fde\u63a5\u5df2\u88ab\u5220\u9664", e);
			}  catch (ConnectionClosedException e) {
				// The entry is dropped so later lookups for this source see no connection.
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
					// The download timer is cancelled before any early return, so a late request
					// still stops it.
					downloadTimer.cancel();
					downloadTimer = null;
				}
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
				// Only the first request for a source creates a receiver. That request is handed
				// to it before it runs and before it is registered. Later requests go to the
				// existing receiver, and its pending accept timeout is removed from both the map
				// and the handler.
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
			// A failed handshake restarts the upload handshake for the same file.
			if (noticeResp.getResult() != 0) {
				showToastOnUiThread("\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
				onUploadStart(file);
			} else {
				if(file.optType == 2 
						|| file.optType == 3){
					Logger.debug(TAG, "<-----\u5df2\u7ecf\u53d6\u6d88\u6216\u8005\u62d2\u7edd\u7684\u6587\u4ef6----->");
					return;
				}
				// Only when the file has no server info, no preview name and is not type 10 is the
				// peer told with command 292 to fetch it through the file server.
				if (OfficeTextUtil.isEmpty(file.serverInfo) 
						&& OfficeTextUtil.isEmpty(file.previewName)
						&& chat.getType() != 10) {
					Logger.debug(TAG, "<-----\u901a\u77e5\u5bf9\u65b9\u8d70\u6587\u4ef6\u670d\u52a1\u5668\u8fdb\u884c\u4e0b\u8f7d----->");
					FileServerTransmissionReq serverGetReq = new FileServerTransmissionReq(
							292, SequenceGenerator.getInstance().nextId(), 0);
					long recipientId = 0;
					// The recipient is the last ID, after stripping the "3_" prefix, that differs
					// from senderId. For example, ["3_15","3_27"] with senderId 15 gives 27.
					// Long.valueOf throws NumberFormatException on a non-numeric ID.
					for (String id:recipientIds){
						id = id.replace("3_","");
						if(senderId != Long.valueOf(id)){
							recipientId = Long.valueOf(id);
						}
					}
					serverGetReq.setRecipientId((int) recipientId);
					serverGetReq.setSourceid(noticeResp.getSourceid());
					mNettyClient.sendText(new Gson().toJson(serverGetReq));
				}
				if (downloadTasks != null) {
					// Any earlier upload task for this source is dropped before a new one is
					// registered.
					if (downloadTasks.get(noticeResp.getSourceid()) != null) {
						downloadTasks.remove(noticeResp.getSourceid());
					}
					FileTransactionSender manager = fileManagerPool.get(file.sourceId);
					// With no connection, a file without server info is stored as uploading with
					// state 2, so it can be continued later.
					if (manager == null) {
						showToastOnUiThread("\u4e0e\u670d\u52a1\u5668\u8fde\u63a5\u5df2\u65ad\u5f00\uff0c\u8bf7\u91cd\u65b0\u518d\u8bd5");
						if(OfficeTextUtil.isEmpty(file.serverInfo)){
							mChatMsgDao.updateOptType((short) 0,
									file.sourceId);
							mChatMsgDao.updateUploadState((short) 2,
									file.sourceId);
							file.optType = 0;
							file.uploadState = 2;
						}
						chatAdapter.notifyDataSetChanged();
					} else {
						Logger.debug(TAG, "<-----\u542f\u52a8\u4e0a\u4f20\u7ebf\u7a0b----->");
						// The upload uses the block list and block count sent by the server, with
						// a block size derived from the file length.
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
			// The chat may not be in the loaded list, so the stored file info is used instead.
			// Only a loaded chat gets its in-memory state updated.
			if (chat != null) {
				file = chat.getFile();
			} else {
				file = mChatMsgDao.getBySourceId(sourceId);
			}
			if (finishResp.getResult() == 0) {
				closeFileManager(sourceId);
				downloadTasks.remove(sourceId);
				mChatMsgDao.updateUploadState((short) 3,
						sourceId);
				if (chat != null) {
					file.uploadState = 3;
					// Video and file-thumbnail messages (types 7 and 10) are sent only after their
					// upload is confirmed.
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
				// Progress 100 with isComming false is posted as what=5 to update the sender's
				// progress view.
				msg.what = 5;
				msg.setData(bundle);
				uiHandler.sendMessage(msg);
			} else {
				Integer nowCount = finishRetryCounts.get(sourceId);
				nowCount = nowCount == null ? 0 : nowCount;
				// Up to 3 resends of the finish request per source, counted in finishRetryCounts.
				// Each resend waits 3 seconds on the calling thread. After that, or when a resend
				// throws, the whole file send is retried.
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
						retryFileSend(file);
					} catch (ConnectionClosedException e) {
						Logger.errorWithThrowable(TAG, "\u53d1\u9001\u6587\u4ef6\u4e0a\u4f20\u5b8c\u6210\u786e\u8ba4\u6d88\u606f\u5931\u8d25", e);
						retryFileSend(file);
					} catch (IOException e) {
						Logger.errorWithThrowable(TAG, "\u53d1\u9001\u6587\u4ef6\u4e0a\u4f20\u5b8c\u6210\u786e\u8ba4\u6d88\u606f\u5931\u8d25", e);
						retryFileSend(file);
					}
				} else {
					retryFileSend(file);
				}
			}
			break;
		case 32871://服务器返回文件传输确认
			resp = (FileTransactionResp) message;
			break;
		case 32872:
			downloadResp = (FileDownloadResp) message;
			if (downloadResp.getResult() != 0) {
				showToastOnUiThread("\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01");
				chat = findChatBySourceId(downloadResp.getSourceid());
				if (chat != null) {
					markDownloading(chat.getFile());
					// The status view code depends on the message type: 2 for video (type 7) and 1
					// for plain files (type -1).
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
		selectedNames.clear();
		for (int i = 0; i < chatList.size(); i++) {
			if (chatList.get(i).getType() == 2) {
				selectedNames.add(chatList.get(i).getContent());
			}
		}
		int current = 0;
		for (int i = 0; i < selectedNames.size(); i++) {
			if (selectedNames.get(i).equals(picturePath)) {
				current = i;
			}
		}
		// The viewer gets at most 100 pictures. With 150 pictures and current 20, more than 100
		// remain from current, so pictures 20..119 are kept and current becomes 0. With current
		// 120, only 30 remain, so the first 50 are dropped and the index is found again as 70.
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
		historyPopup = new PictureViewer(context3, current, selectedNames);
		historyPopupView = historyPopup.createView(contentContainer);
	}
	
	@Override
	public void onSurfaceViewClick(String videoPath, short videoLength) {
		// This only acts while a video is playing inline: the inline player stops and the full
		// player opens on the same file.
		if (mp != null && mp.isPlaying()) {
			stopVideoPlayback();
			voicePopup = new VideoPlayer(videoPath, context3);
			voicePopup.setListener(this);
			overlayViewA= voicePopup.createView(contentContainer, videoLength);
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
		currentText = editable.toString();
		// The member popup opens only when the last character is an ASCII or full-width @, the
		// text grew (typing, not deleting), and the conversation ID has no "_". lastText must be
		// non-null here.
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
				if (isEmojiTagBefore(endSelection)) {
					// The length of ".0emoji001@2x" (13 characters) is removed before the cursor
					// when an emoji tag ends there.
					inputEditText.getText().delete(endSelection - ".0emoji001@2x".length(), endSelection);
				}
				if (currentText.length() < lastText.length()
						&& isMentionAt(endSelection)) {
					// atText holds a leading character and then comma-separated names, and the
					// last name is removed. For example, atText "@a,bob" gives tempContent "bob".
					// The edit deletes 3 - 1 = 2 characters before the cursor, and atText becomes
					// "@a".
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
		int len = chatList.size();
		int index = 0;
		for (int i = 0; i < len; i++) {
			// The last matching message wins, and index 0 is used when none matches. getChildAt
			// returns null when that row is not on screen.
			index = msgid.equals(chatList.get(i).getMsgId()) ? i : index;
		}
		return chatListView.getChildAt(index - chatListView.getFirstVisiblePosition());
	}
	
	//通过文件源ID返回该条消息信息
	public Chat findChatBySourceId(long sourceId) {
		for (int i = 0, j = chatList.size(); i < j; i++) {
			// Every chat in the list must have a non-null file.
			if (chatList.get(i).getFile().sourceId == sourceId) {
				return chatList.get(i);
			}
		}
		return null;
	}
	
	//停止视频播放，并更新视频布局
	public void stopVideoPlayback() {
		// mp must be non-null. The play state is reset and persisted, and the overlay views of the
		// playing row are restored only if that row is still laid out.
		mp.stop();
		mp.reset();
		countdownRunning = false;
		if (playingFile != null) {
			// 重置文件播放状态并保存
			playingFile.playState = 0;
			mChatMsgDao.updatePlayState((short) 0,
					playingFile.sourceId);
		}
		if (playingSourceId != 0) {
			View itemLayou = findChatView(playingSourceId);
			if(itemLayou != null){
				itemLayou.findViewById(R.id.img_video_play).setVisibility(View.VISIBLE);
				itemLayou.findViewById(R.id.img_video_preview).setVisibility(View.VISIBLE);
				itemLayou.findViewById(R.id.tv_float_gray).setVisibility(View.VISIBLE);
			}
			cancelTimer();
		}
	}

	//对取消上传或者下载的文件状态进行更新
	@Override
	public void onCancelClick(Chat chat, View converview) {
		// Without a network nothing is cancelled or changed locally.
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
				mNettyClient.sendText(new Gson().toJson(fileTransmissionReq));
			}
			
			if (file.optType == 0) {//上传
				UploadTask uploadThread = downloadTasks.get(file.sourceId);
				// The upload task is flagged before the connection closes.
				if (uploadThread != null) {
					uploadThread.setCancelled(true);
				}
				closeFileManager(file.sourceId);
			} else if (file.optType == 1) {//下载
				// Files with server info are offline downloads tracked in downloadThreads. Others
				// are peer transfers tracked in fileReceivers.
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
				mChatMsgDao.updateUploadState((short) 5,
						file.sourceId);
			} else if (file.optType == 1) {
				file.downState = 5;
				mChatMsgDao.updateDownState((short) 5,
						file.sourceId);
			}
			// The cancel state 5 and cancelType 1 are persisted as well as set in memory. The 300
			// ms sleep blocks the calling thread before the list is refreshed.
			file.cancelType = 1;
			mChatMsgDao.updateCancelType(1,
					file.sourceId);
			ThreadUtil.sleep(300L);
			chatAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onVideoPlayClick(Chat chat, View convertview, int position) {
		FileSendInfo file = chat.getFile();
		if (convertview == null) {
			return;
		}
		// getIsCome 0 marks a received file, and downState 3 means its download is complete.
		if (chat.getIsCome() == 0) {
			// 接收到的视频文件信息
			if (file.downState == 3) {
				// 判断文件是否存在
				String videoPath = StorageUtil
						.getVideoPath(context3) + File.separator
						+ file.realFileName;
				if (FileUtils.isExistingFile(videoPath)) {
					SurfaceView surfaceView = (SurfaceView) convertview
							.findViewById(R.id.sv_video);
					// Only received videos put the SurfaceView window on top. Both branches stop
					// current playback before binding the new file.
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
				// A received video that is not yet downloaded starts downloading instead of
				// playing.
				if (canDownloadFile(file)) {
					convertview.findViewById(R.id.img_video_play).setVisibility(View.GONE);
					convertview.findViewById(R.id.round_progressbar).setVisibility(View.VISIBLE);
					fillChatView(chat , convertview);
				}
			}
		} else {//发出去的视频文件信息
			// 直接进行文件是否存在的判断
			String videoPath = StorageUtil
					.getVideoPath(context3) + File.separator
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

}
