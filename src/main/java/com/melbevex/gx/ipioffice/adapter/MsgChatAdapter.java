/*
 * Binds a conversation's chat records to list rows and drives everything a row can trigger: voice
 * playback, speech-to-text, file and video transfer controls, long-press menus, read receipts and
 * timed deletion of msgMode 1 messages. getView picks one of seven layouts from getItemViewType,
 * fills a ViewHolder, and then applies shared time-header, avatar, send-status and read-marking
 * logic. Voice clips share one MediaPlayer: SoundClickListener goes through playSound and
 * playMusic, a 500 ms Timer posts speaker-icon frames to audioAnimationHandler, and completion can
 * chain into playNext for the next unread clip. A single shared Timer runs ChatTimeoutTask (60 s)
 * and FlashMsgDeleteTask (30 s); their results reach the screen through the handler or broadcasts.
 * Most row actions are forwarded to listener interfaces that the hosting activity installs through
 * the setters.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.ClipboardManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.activity.MapActivity;
import com.melbevex.gx.ipioffice.activity.MsgChatActivity;
import com.melbevex.gx.ipioffice.activity.PhoneDetailActivity;
import com.melbevex.gx.ipioffice.activity.SystemShareActivity;
import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.constants.Constants;
import com.melbevex.gx.ipioffice.dao.DownloadRecordStore;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.dialog.AudioToStringDialog;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.model.Chat;
import com.melbevex.gx.ipioffice.model.FileSendInfo;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.model.Location;
import com.melbevex.gx.ipioffice.sync.PhotoRequest;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.gx.ipioffice.util.BitmapCache;
import com.melbevex.gx.ipioffice.util.BitmapCache3;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.util.EmojiUtil;
import com.melbevex.gx.ipioffice.util.FileUtils;
import com.melbevex.gx.ipioffice.util.HttpUtil;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.MessageTimeoutManager;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.StorageUtil;
import com.melbevex.gx.ipioffice.view.RoundProgressBar;
import com.melbevex.txl.protocol.message.im.MsgReadedReq;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * List adapter for one chat screen; the constructor casts its Context to MsgChatActivity, so it
 * can only be built from that activity, and many paths read the activity's static visible-range
 * fields to decide whether a row is on screen.
 */
public class MsgChatAdapter extends BaseAdapter {
	private Context context;
	private List<Chat> list;
	private LayoutInflater mInflater;
	private PopupWindow copyPop;
	/**
	 * Debounce table for row buttons: the key is a file's sourceId plus a per-button suffix and
	 * the value is the last accepted click time in milliseconds, read and written only by
	 * isFastClick.
	 */
	private Map<String, Long> clickMap = new HashMap<String, Long>();
	/**
	 * Created in the constructor, so it handles messages on the thread that built the adapter;
	 * timer threads post speaker-icon frames and the send-timeout signal here so the views are
	 * touched only from that thread.
	 */
	private Handler audioAnimationHandler;
	private AudioManager audioManager;
	private SharedPreferences shared;

	private MsgChatActivity activity;

	private static final int CHAT_TYPE_NORMAL_LEFT = 0;
	private static final int CHAT_TYPE_NORMAL_RIGHT = 1;
	private static final int CHAT_TYPE_FILE_LEFT = 2;
	private static final int CHAT_TYPE_FILE_RIGHT = 3;
	private static final int CHAT_TYPE_VIDEO_LEFT = 4;
	private static final int CHAT_TYPE_VIDEO_RIGHT = 5;
	private static final int CHAT_TYPE_SOUND_RIGHT = 6;

	private AnimationDrawable animationDrawable;

	private MessageDao chatDao;

	private Vibrator vibrator;

	/**
	 * Lazily filled cache of contact id to phone string, so getView asks chatDao once per contact
	 * rather than once per row bind.
	 */
	private Map<Long, String> imgMap;

	/**
	 * Lazily filled cache of contact id to photo sync flag; PhotoLoadCallback overwrites an entry
	 * with Constants.typeSingle once a photo arrives, which stops further download requests for
	 * that contact.
	 */
	private Map<Long, Integer> syncMap;
	/**
	 * The one player shared by every voice row; playMusic stops, resets and reloads it, so only
	 * one clip can sound at a time.
	 */
	public MediaPlayer mMediaPlayer;

	/**
	 * Photo download queue; each request reports back through callback, a PhotoLoadCallback.
	 */
	private PhotoRequest manager;
	private ProgressTask callback;

	private DownloadRecordStore fileSendInfoDao;

	private AudioToStringDialog mAudioToStringDialog;
	
	private MainApplication app;
	
	/**
	 * Message id to row view for unread incoming voice clips, filled while binding rows; playNext
	 * uses it to find the TextView of the next clip in an autoplay chain and removes each entry it
	 * plays.
	 */
	private Map<String, View> soundViewMap;
	
	/**
	 * Ids (as strings) of sending chats that already have a ChatTimeoutTask scheduled, so
	 * rebinding the same row does not schedule a second task; synchronized because the task
	 * removes entries from the timer thread.
	 */
	private List<String> checkTimeOutList;

	private int drawableWidth, drawableHeight;// 喇叭图标的宽高

	/**
	 * Static, so recognized text survives across adapter instances: once a clip is converted,
	 * asking again shows the stored text without another network call.
	 */
	private static Map<String, String> soundToTextMap = new HashMap<String, String>();

	/**
	 * True while a clip is playing; playMusic sets it, the completion listeners clear it, the
	 * animation timer tasks read it to stop themselves, and the delete menu and FlashMsgDeleteTask
	 * check it before stopping playback.
	 */
	public boolean isPlaying;
	/**
	 * Current speaker animation frame, cycled 0, 1, 2 by the timer tasks and sent as msg.what.
	 */
	private int index;
	/**
	 * Per-playback animation timer; stopTimer cancels and clears it together with mTimerTask.
	 */
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	/**
	 * Row text view of the clip last started, so resumeSound can reset its icon after another clip
	 * takes over.
	 */
	private TextView lastSoundTv;
	/**
	 * AudioManager mode used for voice playback, loaded from and saved to the "config" preferences
	 * key "msgSoundPlayMode"; changePlayMode applies it before playing.
	 */
	private int lastPlayMode = 0;

	/**
	 * width is a 100 dp horizontal offset for the long-press popup; height is the popup height
	 * chosen per message type on each long press, where 0 means no popup is shown.
	 */
	private int width, height;

	/**
	 * Status bar height, used when deciding whether there is room to show the popup above the
	 * pressed point.
	 */
	private int noticeHeight;

	/**
	 * isCome of the clip last started, paired with lastSoundTv so resumeSound picks the left or
	 * right icon set.
	 */
	private int lastIsCome;

	public MsgChatAdapter adapter = this;

	/**
	 * List index of the clip currently or last started; the completion listeners use it to locate
	 * the row to reset.
	 */
	public int playingPosition;

	/**
	 * Index of the voice row last tapped; getChatPosition starts its search just after it, and the
	 * delete menu compares against it.
	 */
	private int lastClickPosition;

	private long lastClickTime;

	/**
	 * Set by SoundClickListener when the tapped clip was unread; the completion listeners then
	 * call playNext while clips remain, otherwise they clear it.
	 */
	private boolean isAutoplayNext = false;

	/**
	 * One Timer, and so one background thread, for both send-timeout and msgMode 1 deletion tasks;
	 * tasks run in scheduling order on that thread.
	 */
	private Timer timer;

	private VideoPlayClickListener onVideoPlayClickListener;
	private VideoLoadFailListener onVideoLoadFaileListener;
	private SurfaceViewClickListener onSurfaceViewClickListener;

	private MsgReadStateClickListener onMsgReadStateClickListener;

	private PictureClickListener onPictureClickListener;

	private RefuseClickListener onRefuseClickListener;

	private AcceptClickListener onAcceptClickListener;

	private CancelClickListener onCancelClickListener;

	private ContinueUploadClickListener onContinueUploadClickListener;

	private OfflineDownClickListener offlineDownListener;

	private ReplyMsgStatusListener onReplyMsgStatusReqListener;

	/**
	 * Stores collaborators and converts fixed sizes from dp to pixels once, so getView and the
	 * popup code reuse them; the saved play mode is read here so the first playback already uses
	 * it.
	 */
	public MsgChatAdapter(Context context, List<Chat> list, MainApplication app, MessageDao chatDao) {
		this.activity = (MsgChatActivity) context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
		this.context = context;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		imgMap = new HashMap<Long, String>();
		syncMap = new HashMap<Long, Integer>();
		this.chatDao = chatDao;
		this.mMediaPlayer = new MediaPlayer();
		this.manager = new PhotoRequest(app, null);
		this.callback = new PhotoLoadCallback();
		fileSendInfoDao = new DownloadRecordStore(context);
		this.app = app;
		timer = new Timer();
		drawableWidth = AppUtils.dpToPx(context, 20);
		drawableHeight = AppUtils.dpToPx(context, 20);
		width = AppUtils.dpToPx(context, 100);
		noticeHeight = AppUtils.getStatusBarHeight(context);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		shared = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		lastPlayMode = shared.getInt("msgSoundPlayMode", lastPlayMode);
		soundViewMap = new HashMap<String, View>();
		checkTimeOutList = Collections.synchronizedList(new ArrayList<String>());
		// Handles two message kinds: one whose bundle carries "isTmieOut" just rebuilds the list
		// after a send timeout; every other message is an animation frame whose what is the frame
		// (0 to 2) and arg1 the isCome side.
		audioAnimationHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String isTmieOut = msg.getData().getString("isTmieOut");
				if(OfficeTextUtil.isNotBlank(isTmieOut)&&isTmieOut.equals("isTmieOut")){
					notifyData();
				}else{
					// Frames are drawn only while the playing row lies between the activity's
					// activeSendCount and lastVisiblePosition; outside that range the message is
					// dropped because the row view may belong to another item.
					if (playingPosition <= MsgChatActivity.lastVisiblePosition
							&& playingPosition >= MsgChatActivity.activeSendCount) {
						int isCome = msg.arg1;

						TextView contentTextView = null;
						// The row is looked up again by message id because list rows are recycled;
						// the TextView captured in msg.obj is used only when no id is given or no
						// view is found for it.
						String msgId = msg.getData().getString("msgId");
						if (OfficeTextUtil.isNotBlank(msgId)) {
							View itemView = activity.getViewByMsgId(msgId);
							if (itemView != null) {
								contentTextView = (TextView) itemView.findViewById(R.id.chat_content);
							} else {
								contentTextView = (TextView) msg.obj;
							}
						} else {
							contentTextView = (TextView) msg.obj;
						}

						// Incoming clips (isCome 0) draw the speaker on the left of the text and
						// outgoing ones on the right; frame 2 is the resting image also set in
						// getView, so sending what 2 stops the animation visually.
						if (isCome == 0) {
							switch (msg.what) {
							case 0:
								Drawable drawable0 = MsgChatAdapter.this.context.getResources().getDrawable(R.drawable.chat_talk_frame_left1);
								drawable0.setBounds(0, 0, drawableWidth, drawableHeight);
								contentTextView.setCompoundDrawables(drawable0, null, null, null);
								break;
							case 1:
								Drawable drawable1 = MsgChatAdapter.this.context.getResources().getDrawable(R.drawable.chat_talk_frame_left2);
								drawable1.setBounds(0, 0, drawableWidth, drawableHeight);
								contentTextView.setCompoundDrawables(drawable1, null, null, null);
								break;
							case 2:
								Drawable drawable2 = MsgChatAdapter.this.context.getResources().getDrawable(R.drawable.chat_talk_frame_left3);
								drawable2.setBounds(0, 0, drawableWidth, drawableHeight);
								contentTextView.setCompoundDrawables(drawable2, null, null, null);
								break;
							}
						} else {
							switch (msg.what) {
							case 0:
								Drawable drawable3 = MsgChatAdapter.this.context.getResources().getDrawable(
										R.drawable.chat_talk_frame_right1);
								drawable3.setBounds(0, 0, drawableWidth, drawableHeight);
								contentTextView.setCompoundDrawables(null, null, drawable3, null);
								break;
							case 1:
								Drawable drawable4 = MsgChatAdapter.this.context.getResources().getDrawable(
										R.drawable.chat_talk_frame_right2);
								drawable4.setBounds(0, 0, drawableWidth, drawableHeight);
								contentTextView.setCompoundDrawables(null, null, drawable4, null);
								break;
							case 2:
								Drawable drawable5 = MsgChatAdapter.this.context.getResources().getDrawable(
										R.drawable.chat_talk_frame_right3);
								drawable5.setBounds(0, 0, drawableWidth, drawableHeight);
								contentTextView.setCompoundDrawables(null, null, drawable5, null);
								break;
							}
						}
					} 
				
				}

			}
		};

	}

	/**
	 * Applies lastPlayMode to the system audio mode only when the two differ; a saved
	 * MODE_IN_COMMUNICATION falls back to MODE_IN_CALL below API 11, where that mode does not
	 * exist.
	 */
	@TargetApi(11)
	private void changePlayMode() {
		if (audioManager.getMode() != lastPlayMode) {
			switch (lastPlayMode) {
			case AudioManager.MODE_NORMAL:
				audioManager.setMode(AudioManager.MODE_NORMAL);
				break;
			case AudioManager.MODE_IN_CALL:
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				break;
			case AudioManager.MODE_IN_COMMUNICATION:
				if (android.os.Build.VERSION.SDK_INT >= 11) {
					audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				} else {
					audioManager.setMode(AudioManager.MODE_IN_CALL);
				}
				break;
			}
		}
	}

	/**
	 * 解析音频消息的秒数和路径
	 * 
	 * @param content
	 *            4/路径
	 */
	private String[] getAudioInfo(String content) {
		String[] result = new String[2];
		result[0] = content.substring(0, content.indexOf("/"));
		result[1] = content.substring(content.indexOf("/"));
		return result;
	}

	/**
	 * Scans from lastClickPosition + 1 to the end and keeps the last index whose message id
	 * matches; with lastClickPosition 3 and a match only at 7 it returns 7, and with no match it
	 * returns 0.
	 */
	private int getChatPosition(Chat chat) {
		int position = 0;
		for (int i = lastClickPosition + 1; i < list.size(); i++) {
			if (chat.getMsgId().equals((list.get(i).getMsgId()))) {
				position = i;
			}
		}
		return position;
	}

	/**
	 * Maps downState 0 to 3 to the receiving labels; any other value gives an empty string, which
	 * callers replace for the cancelled cases.
	 */
	private String getFileDownloadStatus(short status) {
		String sendStatusStr = "";
		switch (status) {
		case 0:
			sendStatusStr = "等待中";
			break;
		case 1:
			sendStatusStr = "正在接收";
			break;
		case 2:
			sendStatusStr = "接收失败";
			break;
		case 3:
			sendStatusStr = "接收完成";
			break;
		}
		return sendStatusStr;
	}

	/**
	 * Maps uploadState 0 to 3 to the sending labels; states 4 and 5 give an empty string here and
	 * getView sets their text itself.
	 */
	private String getFileSendStatus(short status) {
		String sendStatusStr = "";
		switch (status) {
		case 0:
			sendStatusStr = "等待中";
			break;
		case 1:
			sendStatusStr = "正在传输";
			break;
		case 2:
			sendStatusStr = "传输失败";
			break;
		case 3:
			sendStatusStr = "传输完成";
			break;
		}
		return sendStatusStr;
	}

	/**
	 * Queues a photo request for the contact; the result arrives later through
	 * PhotoLoadCallback.run, which refreshes the list.
	 */
	private void getPhoto(long cid) {
		manager.queuePhotoDownload(cid, callback);
	}

	/**
	 * Snapshot of the unread incoming voice clips after position, in list order; for position 3 in
	 * a list of 10 it checks indexes 4 to 9, and the last position yields an empty list. playNext
	 * consumes it from the front.
	 */
	private ArrayList<Chat> getSoundList(int position) {
		ArrayList<Chat> soundList = new ArrayList<Chat>();
		if (list.size() > position + 1) {
			for (int i = position + 1; i < list.size(); i++) {
				Chat chat = list.get(i);
				if (chat.getIsCome() == 0 && chat.getType() == 1 && chat.getIsRead() == 0) {
					soundList.add(chat);
				}
			}
		}
		return soundList;
	}

	private void notifyData() {
		notifyDataSetChanged();
	}

	/**
	 * Three cases: the player is busy with another clip (stop it and start this one), busy with
	 * this same clip (stop and reset the icon, acting as a toggle), or idle (start this one). On
	 * success it records the row in lastSoundTv, lastIsCome and playingPosition.
	 */
	private void playMusic(String path, TextView tv, int position, ArrayList<Chat> soundList) {
		final int lastPosition;
		final Chat chat;
		final int isCome;
		try {
			chat = list.get(position);
			isCome = chat.getIsCome();
			// A stopped msgMode 1 incoming clip starts its deletion countdown here as well, since
			// stopping it early skips the completion listener.
			if (mMediaPlayer.isPlaying()) {
				lastPosition = playingPosition;
				final Chat lastChat = list.get(lastPosition);
				mMediaPlayer.stop();
				if (lastChat.getIsCome() == 0 && lastChat.getMsgMode() == 1) {
					dealWithFlashMsg(lastChat);
				}
				// Resets the previous clip's icon before the player is reset and reloaded with the
				// new path.
				if (lastPosition != position) {
					resumeSound(lastChat);
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(path);
					mMediaPlayer.prepare();
					// Starting at 2 makes the first tick compute (2 + 1) % 3 = 0, so the animation
					// begins on frame 0.
					index = 2;
					isPlaying = true;
					// The animation timer is only created for a row inside the activity's visible
					// range; off-screen clips still play but get no animation.
					if (position <= MsgChatActivity.lastVisiblePosition && position >= MsgChatActivity.activeSendCount) {
						mTimer = new Timer();
						mTimerTask = new TimerTask() {
							@Override
							public void run() {
								index = (index + 1) % 3;
								Message msg = new Message();
								Bundle data = new Bundle();
								data.putString("msgId", chat.getMsgId());
								msg.setData(data);
								msg.what = index;
								msg.arg1 = isCome;
								msg.obj = tv;
								audioAnimationHandler.sendMessage(msg);
								// Once playback ends, the next tick resets the icon through
								// resumeSound; the timer itself is cancelled inside resumeSound
								// via stopTimer.
								if (isPlaying == false) {
									resumeSound(chat);
								}
							}
						};
						// First tick at once, then every 500 ms, so the three frames cycle every
						// 1.5 s.
						mTimer.schedule(mTimerTask, 0, 500);
					}
					// On completion: clear isPlaying, start the msgMode 1 deletion countdown, and
					// for incoming clips reset the icon and either chain to the next unread clip
					// or restore MODE_NORMAL after earpiece playback.
					mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							MsgChatAdapter.this.isPlaying = false;
							if (chat.getIsCome() == 0 && chat.getMsgMode() == 1) {
								dealWithFlashMsg(chat);
							}
							if (isCome == 0) {
								if (position <= MsgChatActivity.lastVisiblePosition
										&& position >= MsgChatActivity.activeSendCount) {
									Drawable drawable = MsgChatAdapter.this.context.getResources().getDrawable(
											R.drawable.chat_talk_frame_left3);
									drawable.setBounds(0, 0, drawableWidth, drawableHeight);
									// Looks up the row through playingPosition as it is at
									// completion time, which by then is the position recorded
									// after start.
									TextView tv = (TextView) MsgChatAdapter.this.activity
											.getViewByMsgId(list.get(playingPosition).getMsgId()).findViewById(R.id.chat_content);
									tv.setCompoundDrawables(drawable, null, null, null);
								}

								// Chains only while the snapshot still holds clips and the
								// autoplay flag set by the original tap is on; outgoing clips
								// (isCome 1) never chain.
								if (soundList.size() > 0 && isAutoplayNext) {
									playNext(soundList);
								} else {
									isAutoplayNext = false;
									if (lastPlayMode == AudioManager.MODE_IN_CALL
											|| lastPlayMode == AudioManager.MODE_IN_COMMUNICATION) {
										audioManager.setMode(AudioManager.MODE_NORMAL);
									}
								}
							}
						}
					});
					mMediaPlayer.start();
					if (lastPlayMode == AudioManager.MODE_IN_CALL
							|| lastPlayMode == AudioManager.MODE_IN_COMMUNICATION) {
						Toast.makeText(context, "当前为听筒播放模式", Toast.LENGTH_SHORT).show();
					}
				} else {
					isPlaying = false;
					isAutoplayNext = false;
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("msgId", chat.getMsgId());
					msg.setData(data);
					msg.what = 2;
					msg.arg1 = isCome;
					msg.obj = tv;
					audioAnimationHandler.sendMessage(msg);
					stopTimer();
				}
			} else {
				// Idle player: any leftover animation timer is cancelled first so two timers never
				// drive the same icon.
				stopTimer();
				index = 2;
				isPlaying = true;
				if (position <= MsgChatActivity.lastVisiblePosition && position >= MsgChatActivity.activeSendCount) {
					mTimer = new Timer();
					mTimerTask = new TimerTask() {
						@Override
						public void run() {
							index = (index + 1) % 3;
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putString("msgId", chat.getMsgId());
							msg.setData(data);
							msg.what = index;
							msg.arg1 = isCome;
							msg.obj = tv;
							audioAnimationHandler.sendMessage(msg);
							// This task stops itself: once isPlaying turns false it posts the
							// resting frame and cancels its timer through stopTimer.
							if (isPlaying == false) {
								Message msg1 = new Message();
								Bundle data1 = new Bundle();
								data1.putString("msgId", chat.getMsgId());
								msg1.setData(data1);
								msg1.what = 2;
								msg1.arg1 = isCome;
								msg1.obj = tv;
								audioAnimationHandler.sendMessage(msg1);
								stopTimer();
							}
						}
					};
					mTimer.schedule(mTimerTask, 0, 500);
				}
				// reset returns the player to its idle state from any state, which setDataSource
				// requires; prepare loads synchronously on this thread.
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(path);
				mMediaPlayer.prepare();
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						MsgChatAdapter.this.isPlaying = false;
						if (chat.getIsCome() == 0 && chat.getMsgMode() == 1) {
							dealWithFlashMsg(chat);
						}
						if (isCome == 0) {
							if (position <= MsgChatActivity.lastVisiblePosition
									&& position >= MsgChatActivity.activeSendCount) {
								Drawable drawable = MsgChatAdapter.this.context.getResources().getDrawable(
										R.drawable.chat_talk_frame_left3);
								drawable.setBounds(0, 0, drawableWidth, drawableHeight);
								TextView tv = (TextView) MsgChatAdapter.this.activity
										.getViewByMsgId(list.get(playingPosition).getMsgId()).findViewById(R.id.chat_content);
								tv.setCompoundDrawables(drawable, null, null, null);
							}

							if (soundList.size() > 0 && isAutoplayNext) {
								playNext(soundList);
							} else {
								isAutoplayNext = false;
								if (lastPlayMode == AudioManager.MODE_IN_CALL
										|| lastPlayMode == AudioManager.MODE_IN_COMMUNICATION) {
									audioManager.setMode(AudioManager.MODE_NORMAL);
								}
							}
						}
					}
				});
				mMediaPlayer.start();
				if (lastPlayMode == AudioManager.MODE_IN_CALL || lastPlayMode == AudioManager.MODE_IN_COMMUNICATION) {
					Toast.makeText(context, "当前为听筒播放模式", Toast.LENGTH_SHORT).show();
				}

			}
			// Recorded after every successful branch, including the toggle-off one, so a later
			// resumeSound targets this row.
			lastSoundTv = tv;
			lastIsCome = chat.getIsCome();
			playingPosition = position;
		} catch (Exception e) {
			isPlaying = false;
			stopTimer();
			Toast.makeText(context, "无法播放此语音", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Takes the next unread clip from the snapshot and plays it only if its row view was
	 * registered in soundViewMap while being bound; if it was not, nothing plays and the chain
	 * ends because no completion listener is attached.
	 */
	private void playNext(ArrayList<Chat> soundList) {
		Chat chat = soundList.remove(0);
		int position = getChatPosition(chat);
		if (soundViewMap.size() > 0 && soundViewMap.containsKey(chat.getMsgId())) {
			View view = soundViewMap.get(chat.getMsgId());
			ImageView newSoundMsgImg = (ImageView) view.findViewById(R.id.new_sound_msg_img);
			TextView chat_content = (TextView) view.findViewById(R.id.chat_content);
			String audioPath = getAudioInfo(chat.getContent())[1];
			soundViewMap.remove(chat.getMsgId());
			playSound(position, audioPath, newSoundMsgImg, chat_content, soundList);
		}
	}

	/**
	 * Marks an unread clip as read before playing: sets the flag and a yyyyMMddHHmmss read time,
	 * hides the new-clip dot, saves it, and passes any pending read request to the reply listener.
	 * The clip plays only if its file still exists; otherwise a deleted-file toast is shown.
	 */
	private void playSound(int position, String audioPath, ImageView newSoundMsgImg, TextView tv, ArrayList<Chat> soundList) {
		Chat chat = list.get(position);
		if (newSoundMsgImg != null && chat.getIsRead() == 0) {
			chat.setIsRead(1);
			newSoundMsgImg.setVisibility(View.GONE);
			String readTime = OfficeTextUtil.formatChineseNow("yyyyMMddHHmmss");
			chat.setReadTime(readTime);
			if (OfficeTextUtil.isNotBlank(chat.getMsgId())) {
				chatDao.updateReadInfo(chat);
				MsgReadedReq msgReadedReq = chatDao.getReadStatus(chat.getMsgId());
				if (msgReadedReq != null) {
					if (onReplyMsgStatusReqListener != null) {
						onReplyMsgStatusReqListener.replyMsgStatus(msgReadedReq, chat.getReadTime());
					}
				}
			}
		}
		File file = new File(audioPath);
		if (file.exists()) {
			playMusic(audioPath, tv, position, soundList);
		} else {
			Toast.makeText(context, R.string.chat_file_delete_tip, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Keeps the dialog in a field so its own content click can dismiss it and drop the reference.
	 */
	private void showAudioToStringDialog(String text) {
		mAudioToStringDialog = new AudioToStringDialog(context, text);
		mAudioToStringDialog.show();
		mAudioToStringDialog.setListener(new AudioToStringDialog.Listener() {
			@Override
			public void onContentClick() {
				mAudioToStringDialog.dismiss();
				mAudioToStringDialog = null;
			}
		});
	}

	/**
	 * Opens the contact detail screen with the contact id, department id, account status and a
	 * src_type of 2.
	 */
	private void showDetail(long cid, long deptId, int openAccount) {
		Intent intent = new Intent();
		intent.putExtra("raw_contact_id", cid);
		intent.putExtra("dept_id", deptId);
		intent.putExtra("account_status", openAccount);
		intent.putExtra("src_type", 2);
		intent.setClass(context, PhoneDetailActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Runs speech recognition off the UI thread: a loading dialog opens first, the background step
	 * reads the clip, posts it to the speech service with a stored or newly issued token, and the
	 * result step shows the text or an error toast.
	 */
	private void soundToText(final String path, final String msgId) {

		new AsyncTask<Void, Void, Void>() {

			private boolean success;
			private String result;

			private DataLoadingDialog loadingDialog;

			@Override
			protected Void doInBackground(Void... params) {
				// The access token comes from the "config" preferences; when none is stored yet,
				// Baidu's OAuth issues one (client credentials), kept there for the next clips.
				String token = shared.getString("access_token", "");
				if (token.length() == 0) {
					JSONObject issued = JSONObject.parseObject(HttpUtil.fetchBaiduAccessToken());
					token = issued == null ? null : issued.getString("access_token");
					shared.edit().putString("access_token", token).commit();
				}
				File file = new File(path);
				JSONObject json = new JSONObject();
				// Describes the clip to the service as AMR audio at 8000 Hz on one channel, with
				// the device id as cuid.
				json.put("format", "amr");
				json.put("rate", 8000);
				json.put("channel", 1);
				json.put("cuid", AppUtils.getDeviceId2(context));
				json.put("token", token);
				try {
					// If the file cannot be read, the request goes out without the speech field;
					// len is still the file length, which is 0 for a missing file.
					json.put("speech", FileUtils.readFileBytes(file));
				} catch (IOException e) {
				}
				json.put("len", file.length());

				String resultStr = HttpUtil.postJson("https://vop.baidu.com/server_api", json.toString());
				JSONObject resultJson = JSONObject.parseObject(resultStr);
				// err_no 0 is the only success case; any other value sets success false and
				// onPostExecute shows the error toast.
				if (resultJson.getIntValue("err_no") == 0) {
					result = resultJson.getString("result");
					success = true;
				} else {
					success = false;
				}

				return null;
			}

			// Runs on the UI thread before doInBackground; the dialog cannot be dismissed by
			// touching outside it.
			protected void onPreExecute() {
				loadingDialog = new DataLoadingDialog(context, "正在转换...", false);
				loadingDialog.setCanceledOnTouchOutside(false);
				loadingDialog.show();
			}

			protected void onPostExecute(Void v) {
				loadingDialog.dismiss();

				if (success) {
					// Trims two characters from the front and three from the end: for a result
					// string ["hello."] (10 characters) substring(2, 7) yields hello.
					String text = result.substring(2, result.length() - 3);
					// Stores the text by message id so the menu shows it directly next time.
					soundToTextMap.put(msgId, text);
					showAudioToStringDialog(text);

				} else {
					Toast.makeText(context, "转换错误", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();

	}

	/**
	 * Returns one space per second of audio, so the bubble widens with clip length: 4 gives four
	 * spaces, and 0 or a negative value gives an empty string.
	 */
	private String transformSecondToLength(int second) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < second; i++) {
			sb.append(" ");
		}
		return sb.toString();
	}

	/**
	 * Builds the recent-conversation preview from a message: other senders get a "name:" prefix,
	 * msgMode 1 messages and non-text types become a bracketed tag, text is used as is, and a null
	 * chat gives an empty preview.
	 */
	private void updateRecent(int tbId, Chat chat) {
		String content = "";
		if (chat != null) {
			if (!chat.getName().equals(app.getUserName())) {
				content = chat.getName() + ":";
			}
			if (chat.getMsgMode() == 1) {
				content += "[悄悄话]";
			} else {
				if (chat.getType() == 1) {
					content += "[语音]";
				} else if (chat.getType() == 2) {
					content += "[图片]";
				} else if (chat.getType() == 3) {
					content += "[位置]";
				} else if (chat.getType() == -1) {
					content += "[文件]";
				}else if (chat.getType() == 7) {
					content += "[视频]";
				} else if (chat.getType() == 9) {
					content += "[视频聊天]";
				} else if (chat.getType() == 8) {
					content += "[语音聊天]";
				} else {
					content += chat.getContent();
				}
			}
		}
		chatDao.updateRecentContent(tbId, content);
		Logger.debug("msgChatAdapter", "修改最近会话,uid=" + tbId + ",content = " + content);
	}

	/**
	 * Starts the 30-second deletion countdown for a msgMode 1 message only once per message id,
	 * using the application-wide map as the guard; FlashMsgDeleteTask removes the entry when it
	 * runs.
	 */
	public void dealWithFlashMsg(Chat chat) {
		Map<String, Chat> map = app.getIsOpenTimerMap();
		if (map.get(chat.getMsgId()) == null) {
			map.put(chat.getMsgId(), chat);
			timer.schedule(new FlashMsgDeleteTask(chat), 30000);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Seven types, matching the CHAT_TYPE constants 0 to 6; getItemViewType must stay within 0 to
	 * 6 or recycling breaks.
	 */
	@Override
	public int getViewTypeCount() {
		return 7;
	}

	/**
	 * Chooses the layout from direction and type: file types -1 and 10 use file layouts, type 7
	 * uses video layouts, and outgoing voice (isCome 1, type 1) uses its own layout, giving 6;
	 * incoming voice and all other types use the normal layouts 0 or 1.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = 0;
		Chat chat = list.get(position);
		if (chat.getIsCome() == 0) {
			if(chat.getType() == -1||chat.getType() == 10){
				type = CHAT_TYPE_FILE_LEFT;
			}else{
				type = CHAT_TYPE_NORMAL_LEFT;
			}
			if (chat.getType() == 7) {
				type = CHAT_TYPE_VIDEO_LEFT;
			}
		} else {
			if(chat.getType() == -1||chat.getType() == 10){
				type = CHAT_TYPE_FILE_RIGHT;
			}else{
				type = CHAT_TYPE_NORMAL_RIGHT;
			}
			if (chat.getType() == 7) {
				type = CHAT_TYPE_VIDEO_RIGHT;
			}
			if(chat.getType() == 1){//声音
				type = CHAT_TYPE_SOUND_RIGHT;
			}
		}
		return type;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Chat chat = list.get(position);
		final int type = getItemViewType(position);
		ViewHolder holder;
		// A new row is inflated for its view type and its holder fields are looked up for that
		// message type only; a recycled row is reused only for the same view type, so its holder
		// already matches.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case CHAT_TYPE_NORMAL_LEFT:
				convertView = mInflater.inflate(R.layout.chat_list_item_left, null);
				break;
			case CHAT_TYPE_NORMAL_RIGHT:
				convertView = mInflater.inflate(R.layout.chat_list_item_right, null);
				break;
			case CHAT_TYPE_FILE_LEFT:
				convertView = mInflater.inflate(R.layout.item_send_file_left, null);
				break;
			case CHAT_TYPE_FILE_RIGHT:
				convertView = mInflater.inflate(R.layout.item_send_file_right, null);
				break;
			case CHAT_TYPE_VIDEO_LEFT:
				convertView = mInflater.inflate(R.layout.item_send_video_left, null);
				break;
			case CHAT_TYPE_VIDEO_RIGHT:
				convertView = mInflater.inflate(R.layout.item_send_video_right, null);
				break;
			case CHAT_TYPE_SOUND_RIGHT:
				convertView = mInflater.inflate(R.layout.chat_list_item_sound_right, null);
				break;
			default:
				break;
			}
			
			// Each row gets one TouchPosition shared by its touchable views; the listener records
			// the touch point and returns false so click and long-click still fire, and
			// MsgLongClickListener reads it through the hos_tag tag to place the popup.
			final TouchPosition touchPosition = new TouchPosition();
			View.OnTouchListener onTouchListener = new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					touchPosition.touchX = event.getX();
					touchPosition.touchY = event.getY();
					return false;
				}
			};
			
			holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.chat_item_time);
			holder.timeText = (TextView) convertView.findViewById(R.id.chat_time);
			holder.iconImage = (ImageView) convertView.findViewById(R.id.chat_icon);
			holder.statusImage = (ImageView) convertView.findViewById(R.id.chat_status);
			// Only incoming layouts show the sender's name, so whoText is looked up only for them.
			if (chat.getIsCome() == 0) {
				holder.whoText = (TextView) convertView.findViewById(R.id.chat_who);
			}
			if(chat.getType() == -1||chat.getType() == 10){
				holder.fileTypeImage = (ImageView)convertView.findViewById(R.id.img_file_type);
				holder.fileNameText = (TextView)convertView.findViewById(R.id.tv_file_name);
				holder.fileSizeText = (TextView)convertView.findViewById(R.id.tv_file_size);
				holder.fileStatusText = (TextView)convertView.findViewById(R.id.tv_file_status);
				holder.acceptCancelLayout = (LinearLayout)convertView.findViewById(R.id.layout_accept_or_cancel);
				holder.acceptText = (TextView)convertView.findViewById(R.id.tv_accept);
				holder.cancelText = (TextView)convertView.findViewById(R.id.tv_cancel);
				holder.uploadCancelText = (TextView)convertView.findViewById(R.id.tv_upload_cancel);
				holder.offlineDownText = (TextView)convertView.findViewById(R.id.tv_offline_down);
				holder.continueLayout = (LinearLayout)convertView.findViewById(R.id.layout_continue);
				holder.continueText = (TextView)convertView.findViewById(R.id.tv_continue_upload_or_download);
				holder.continueCancelText = (TextView)convertView.findViewById(R.id.tv_continue_cancel);
				holder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressbar);
				holder.mainContentLayout = (RelativeLayout)convertView.findViewById(R.id.layout_main_content);
				holder.horizontalLine = convertView.findViewById(R.id.id_horizontal_line);
				
				holder.mainContentLayout.setOnTouchListener(onTouchListener);
				holder.mainContentLayout.setTag(R.id.hos_tag, touchPosition);
				
			}else if(chat.getType() == 7){
				holder.videoPreviewImage = (ImageView)convertView.findViewById(R.id.img_video_preview);
				holder.videoLoadFailImage = (ImageView)convertView.findViewById(R.id.img_video_load_faile);
				holder.videoPlayImage = (ImageView)convertView.findViewById(R.id.img_video_play);
				holder.floatGrayText = (TextView)convertView.findViewById(R.id.tv_float_gray);
				holder.playTimeText = (TextView)convertView.findViewById(R.id.tv_play_time);
				holder.roundProgressBar = (RoundProgressBar)convertView.findViewById(R.id.round_progressbar);
				holder.videoSurface = (SurfaceView)convertView.findViewById(R.id.sv_video);
				holder.msgModeImage = (ImageView)convertView.findViewById(R.id.img_msg_mode);
				
				holder.floatGrayText.setOnTouchListener(onTouchListener);
				holder.videoSurface.setOnTouchListener(onTouchListener);
				
				holder.floatGrayText.setTag(R.id.hos_tag, touchPosition);
				holder.videoSurface.setTag(R.id.hos_tag, touchPosition);
				holder.videoPlayImage.setTag(R.id.hos_tag, touchPosition);
				
			}else{
				holder.contentText = (TextView) convertView.findViewById(R.id.chat_content);
				holder.voiceSecondText = (TextView) convertView.findViewById(R.id.chat_voice_second);
				holder.pictureImage = (ImageView) convertView.findViewById(R.id.chat_picture);
				holder.newSoundImage = (ImageView) convertView.findViewById(R.id.new_sound_msg_img);
			
				holder.contentText.setOnTouchListener(onTouchListener);
				holder.pictureImage.setOnTouchListener(onTouchListener);
				
				holder.contentText.setTag(R.id.hos_tag, touchPosition);
				holder.pictureImage.setTag(R.id.hos_tag, touchPosition);
				
				holder.locationImage = (ImageView) convertView.findViewById(R.id.chat_location);
				holder.locationText = (TextView) convertView.findViewById(R.id.tv_location);
				holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.layout_chat_content);
				holder.locationContentText = (TextView) convertView.findViewById(R.id.tv_location_content);
				
				holder.locationContentText.setOnTouchListener(onTouchListener);
				
				holder.locationContentText.setTag(R.id.hos_tag, touchPosition);
				holder.contentLayout.setTag(R.id.hos_tag, touchPosition);
				
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item);
				holder.systemInfoText = (TextView) convertView.findViewById(R.id.temp_group_change_info);
				holder.msgModeImage = (ImageView) convertView.findViewById(R.id.img_msg_mode);
				holder.checkStateText = (TextView) convertView.findViewById(R.id.tv_check_state);
				holder.mediaCallImage = (ImageView)convertView.findViewById(R.id.iv_media_call);
				holder.lineLeft = convertView.findViewById(R.id.line_left);
				holder.lineRight = convertView.findViewById(R.id.line_right);
				holder.systemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_system);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Long-click menus exist only for normal messages (msgMode 0). Messages with msgMode 1
		// clear the text view's and the bubble's listeners so a recycled row does not keep one.
		if (chat.getType() == 0 || chat.getType() == 2
				|| chat.getType() == 1 || chat.getType() == 3) {
			if (chat.getMsgMode() == 0) {
				holder.contentText.setOnLongClickListener(new MsgLongClickListener(position, holder.newSoundImage));
				holder.contentLayout.setOnLongClickListener(new MsgLongClickListener(position, holder.newSoundImage));
				if (chat.getIsCome() == 1) {
					// Only outgoing normal messages get a read-state tap handler.
					holder.checkStateText.setOnClickListener(new ReadStateClickListener(position));
				}
			} else {
				holder.contentText.setOnLongClickListener(null);
				holder.contentLayout.setOnLongClickListener(null);
			}
		}

		switch (chat.getType()) {
		// Type -3 is a centered system notice with divider lines; types -2, 6 and 4 use the same
		// notice without lines. The regular bubble and time header are hidden for all of them.
		case -3:
			holder.itemLayout.setVisibility(View.GONE);
			holder.timeLayout.setVisibility(View.GONE);
			holder.systemLayout.setVisibility(View.VISIBLE);
			holder.lineLeft.setVisibility(View.VISIBLE);
			holder.lineRight.setVisibility(View.VISIBLE);
			holder.systemInfoText.setVisibility(View.VISIBLE);
			holder.systemInfoText.setText(chat.getContent());
			break;
		case -2:
		case 6:
		case 4:
			holder.itemLayout.setVisibility(View.GONE);
			holder.timeLayout.setVisibility(View.GONE);
			holder.systemLayout.setVisibility(View.VISIBLE);
			holder.lineLeft.setVisibility(View.GONE);
			holder.lineRight.setVisibility(View.GONE);
			holder.systemInfoText.setVisibility(View.VISIBLE);
			holder.systemInfoText.setText(chat.getContent());
			break;
		case 0:// 文字消息
			holder.itemLayout.setVisibility(View.VISIBLE);
			holder.locationImage.setVisibility(View.GONE);
			holder.locationText.setVisibility(View.GONE);
			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.contentLayout.setOnClickListener(null);
			holder.systemLayout.setVisibility(View.GONE);
			holder.mediaCallImage.setVisibility(View.GONE);
			if (chat.getIsCome() == 0){
				// -1 is the ARGB value 0xFFFFFFFF, so incoming text is drawn opaque white.
				holder.contentText.setTextColor(-1);
				
			} else {
				holder.contentText.setTextColor(context.getResources().getColor(R.color.all_headline_background));
			}

			// Recycled rows may carry settings from another message type, so max lines, compound
			// drawables and visibilities are reset explicitly.
			holder.contentText.setMaxLines(Integer.MAX_VALUE);
			holder.pictureImage.setVisibility(View.GONE);
			if (holder.newSoundImage != null) {
				holder.newSoundImage.setVisibility(View.GONE);
			}
			holder.contentText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			SpannableStringBuilder spannable = new SpannableStringBuilder(chat.getContent());
			// Emoji spans are built only when the text contains emojis; otherwise the plain
			// builder is shown.
			if (EmojiUtil.countEmojis(chat.getContent()) == 0) {
				holder.contentText.setText(spannable);
			} else {
				spannable = EmojiUtil.setEmojiSpansWithKey(context, spannable, chat.getContent(), chat.getId());
				holder.contentText.setText(spannable);
			}

			if (chat.getIsCome() == 0) {
				if (chat.getMsgMode() == 1) {
					holder.msgModeImage.setVisibility(View.VISIBLE);
				} else {
					holder.msgModeImage.setVisibility(View.GONE);
				}
			} else {
				if (chat.getMsgMode() == 1) {
					holder.msgModeImage.setVisibility(View.VISIBLE);
					holder.checkStateText.setVisibility(View.GONE);
				} else {
					holder.msgModeImage.setVisibility(View.GONE);
					holder.checkStateText.setVisibility(View.VISIBLE);
				}
			}

			holder.locationContentText.setVisibility(View.GONE);
			holder.voiceSecondText.setVisibility(View.GONE);
			holder.contentText.setVisibility(View.VISIBLE);
			holder.contentText.setOnClickListener(null);
			break;
		case 1:// 语音消息
			holder.itemLayout.setVisibility(View.VISIBLE);
			holder.locationImage.setVisibility(View.GONE);
			holder.locationText.setVisibility(View.GONE);
			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.contentLayout.setOnClickListener(null);
			holder.contentText.setTextColor(context.getResources().getColor(R.color.all_headline_background));
			holder.contentText.setMaxLines(Integer.MAX_VALUE);
			holder.systemLayout.setVisibility(View.GONE);
			holder.locationContentText.setVisibility(View.GONE);
			holder.contentText.setVisibility(View.VISIBLE);
			holder.pictureImage.setVisibility(View.GONE);
			holder.mediaCallImage.setVisibility(View.GONE);
			if (holder.newSoundImage != null) {
				// An unread incoming clip shows the new-clip dot and registers this row so an
				// autoplay chain can find it later; read or outgoing clips hide the dot but keep
				// its space (INVISIBLE).
				if (chat.getIsRead() == 0 && chat.getIsCome() == 0) {
					holder.newSoundImage.setVisibility(View.VISIBLE);
					soundViewMap.put(chat.getMsgId(), convertView);
				} else {
					holder.newSoundImage.setVisibility(View.INVISIBLE);
				}
			}
			final String[] audioInfo = getAudioInfo(chat.getContent());
			// The duration part is parsed as an integer, so content whose part before the slash is
			// not numeric throws NumberFormatException here.
			holder.contentText.setText(transformSecondToLength(Integer.valueOf(audioInfo[0])));
			holder.voiceSecondText.setText(audioInfo[0] + "\"");
			holder.voiceSecondText.setVisibility(View.VISIBLE);
			if (chat.getIsCome() == 0) {
				Drawable drawable = context.getResources().getDrawable(R.drawable.chat_talk_frame_left3);
				drawable.setBounds(0, 0, drawableWidth, drawableHeight);
				holder.contentText.setCompoundDrawables(drawable, null, null, null);
				if (chat.getMsgMode() == 1) {
					holder.msgModeImage.setVisibility(View.VISIBLE);
				} else {
					holder.msgModeImage.setVisibility(View.GONE);
				}
				holder.voiceSecondText.setTextColor(-1);
			} else {
				Drawable drawable = context.getResources().getDrawable(R.drawable.chat_talk_frame_right3);
				drawable.setBounds(0, 0, drawableWidth, drawableHeight);
				holder.contentText.setCompoundDrawables(null, null, drawable, null);
				if (chat.getMsgMode() == 1) {
					holder.msgModeImage.setVisibility(View.VISIBLE);
					holder.checkStateText.setVisibility(View.GONE);
				} else {
					holder.msgModeImage.setVisibility(View.GONE);
					holder.checkStateText.setVisibility(View.VISIBLE);
				}
				holder.voiceSecondText.setTextColor(context.getResources().getColor(R.color.all_headline_background));
			}
			// Both the text and its bubble start playback, so a tap anywhere on the bubble plays
			// the clip.
			holder.contentText.setOnClickListener(new SoundClickListener(audioInfo[1], holder.contentText,
					holder.newSoundImage, position));
			holder.contentLayout.setOnClickListener(new SoundClickListener(audioInfo[1], holder.contentText,
					holder.newSoundImage, position));
			break;
		case 2:// 图片消息
			holder.itemLayout.setVisibility(View.VISIBLE);
			holder.locationImage.setVisibility(View.GONE);
			holder.mediaCallImage.setVisibility(View.GONE);
			holder.locationText.setVisibility(View.GONE);
			holder.contentLayout.setVisibility(View.GONE);
			holder.contentLayout.setOnClickListener(null);
			holder.systemLayout.setVisibility(View.GONE);
			holder.locationContentText.setVisibility(View.GONE);
			if(chat.getMsgMode() == 0){
				holder.pictureImage.setOnLongClickListener(new MsgLongClickListener(position, holder.newSoundImage));
			}else{
				holder.pictureImage.setOnLongClickListener(null);
			}
			holder.voiceSecondText.setVisibility(View.GONE);
			if (holder.newSoundImage != null) {
				holder.newSoundImage.setVisibility(View.GONE);
			}
			holder.contentText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

			holder.contentText.setVisibility(View.GONE);
			holder.pictureImage.setVisibility(View.VISIBLE);
			// Content is a local image path; the full image is decoded and then scaled to a
			// quarter of the screen width, so on a 1080 px wide screen it is shown 270 px wide.
			final File file = new File(chat.getContent());
			if (file.exists()) {
				Bitmap rawBm = BitmapFactory.decodeFile(chat.getContent());

				int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
				Bitmap bm = BitmapUtils.scaleToWidth(rawBm, screenWidth / 4);

				holder.pictureImage.setLayoutParams(new LinearLayout.LayoutParams(bm.getWidth(), bm.getHeight()));
				holder.pictureImage.setImageBitmap(bm);
				holder.pictureImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (onPictureClickListener != null) {
							onPictureClickListener.onPictureClick(chat.getContent(), chat.getMsgMode());
						}
					}
				});
			} else {
				// A missing file shows a placeholder and drops the click handler left over from a
				// recycled row.
				holder.pictureImage.setImageResource(R.drawable.chat_pic_delete);
				holder.pictureImage.setOnClickListener(null);
			}
			if (chat.getIsCome() == 0) {
				if (chat.getMsgMode() == 1) {
					holder.msgModeImage.setVisibility(View.VISIBLE);
				} else {
					holder.msgModeImage.setVisibility(View.GONE);
				}
			} else {
				if (chat.getMsgMode() == 1) {
					holder.msgModeImage.setVisibility(View.VISIBLE);
					holder.checkStateText.setVisibility(View.GONE);
				} else {
					holder.msgModeImage.setVisibility(View.GONE);
					holder.checkStateText.setVisibility(View.VISIBLE);
				}
			}

			break;
		case -1:// 文件消息
		case 10:
			final FileSendInfo fileInfo = chat.getFile();
			
			// Every file row opens the file on tap and offers the menu on long press, whatever its
			// msgMode.
			holder.mainContentLayout.setOnClickListener(new FileClickListener(chat));
			holder.mainContentLayout.setOnLongClickListener(new MsgLongClickListener(position, holder.newSoundImage));
			
			final View itemView = convertView;
			
			holder.fileTypeImage.setImageResource(FileUtils.getDefaultIconRes(fileInfo.fileName));
			holder.fileNameText.setText(fileInfo.fileName);
			holder.fileSizeText.setText(OfficeTextUtil.formatFileSize(fileInfo.fileLength));
			
			String status = "";
			
			// optType 0 is the sending side, driven by uploadState: 3 hides all controls, 0 or 1
			// shows progress and a cancel button, 2 shows progress with continue and cancel, and
			// any other state hides everything and shows a refusal or cancel text.
			if(fileInfo.optType == 0){
				holder.acceptCancelLayout.setVisibility(View.GONE);
				holder.offlineDownText.setVisibility(View.GONE);
				status = getFileSendStatus(fileInfo.uploadState);
				if (fileInfo.uploadState == 3) {
					holder.progressBar.setVisibility(View.GONE);
					holder.uploadCancelText.setVisibility(View.GONE);
					holder.continueLayout.setVisibility(View.GONE);
					holder.horizontalLine.setVisibility(View.GONE);
				} else if (fileInfo.uploadState == 0
						|| fileInfo.uploadState == 1) {
					holder.progressBar.setVisibility(View.VISIBLE);
					// Progress is capped at 99 while transferring: position 520 of 500 bytes gives
					// 104, shown as 99, so a full bar appears only once the state reaches 3 and
					// the bar is hidden.
					long temp = fileInfo.position * 100 / fileInfo.fileLength;
					holder.progressBar.setProgress((int) (temp >= 100 ? 99 : temp));
					holder.uploadCancelText.setVisibility(View.VISIBLE);
					holder.horizontalLine.setVisibility(View.VISIBLE);
					holder.continueLayout.setVisibility(View.GONE);
				} else if (fileInfo.uploadState == 2) {
					holder.progressBar.setVisibility(View.VISIBLE);
					long temp = fileInfo.position * 100 / fileInfo.fileLength;
					holder.progressBar.setProgress((int) (temp >= 100 ? 99 : temp));
					holder.uploadCancelText.setVisibility(View.GONE);
					holder.continueLayout.setVisibility(View.VISIBLE);
					holder.horizontalLine.setVisibility(View.VISIBLE);
				} else {
					holder.progressBar.setVisibility(View.GONE);
					holder.uploadCancelText.setVisibility(View.GONE);
					holder.acceptCancelLayout.setVisibility(View.GONE);
					holder.continueLayout.setVisibility(View.GONE);
					holder.offlineDownText.setVisibility(View.GONE);
					holder.horizontalLine.setVisibility(View.GONE);

					if (fileInfo.uploadState == 4) {
						status = "对方已拒绝";
					} else if (fileInfo.uploadState == 5) {
						// cancelType 1 is shown as cancelled by this side and 2 as cancelled by
						// the other side; any other value leaves the status empty.
						if (fileInfo.cancelType == 1) {
							status = "已取消";
						} else if (fileInfo.cancelType == 2) {
							status = "对方已取消";
						}
					}
				}
			}else if(fileInfo.optType == 1){
				// optType 1 is the receiving side, driven by downState; unlike the sending branch
				// its progress is not capped.
				status = getFileDownloadStatus(fileInfo.downState);
				if (fileInfo.downState == 3) {
					holder.progressBar.setVisibility(View.GONE);
					holder.uploadCancelText.setVisibility(View.GONE);
					holder.acceptCancelLayout.setVisibility(View.GONE);
					holder.continueLayout.setVisibility(View.GONE);
					holder.horizontalLine.setVisibility(View.GONE);
					holder.offlineDownText.setVisibility(View.GONE);
				}else if (fileInfo.downState == 0
						|| fileInfo.downState == 1) {
					holder.continueLayout.setVisibility(View.GONE);
					holder.horizontalLine.setVisibility(View.VISIBLE);
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setProgress((int) (fileInfo.position * 100 / fileInfo.fileLength));

					// downState 0 is waiting to accept: type -1 offers accept and refuse, type 10
					// offers the offline-download button. downState 1 is receiving: type -1 offers
					// cancel, type 10 offers nothing.
					if (fileInfo.downState != 1) {
						if (chat.getType() == -1) {
							holder.acceptCancelLayout.setVisibility(View.VISIBLE);
							holder.uploadCancelText.setVisibility(View.GONE);
							holder.offlineDownText.setVisibility(View.GONE);
						}else if(chat.getType() == 10){
							holder.acceptCancelLayout.setVisibility(View.GONE);
							holder.uploadCancelText.setVisibility(View.GONE);
							holder.offlineDownText.setVisibility(View.VISIBLE);
						}

						
					}else{
						if (chat.getType() == -1) {
							holder.uploadCancelText.setVisibility(View.VISIBLE);
							holder.acceptCancelLayout.setVisibility(View.GONE);
							holder.offlineDownText.setVisibility(View.GONE);
						}else if(chat.getType() == 10){
							holder.acceptCancelLayout.setVisibility(View.GONE);
							holder.uploadCancelText.setVisibility(View.GONE);
							holder.offlineDownText.setVisibility(View.GONE);
						}
					}
					
				} else if (fileInfo.downState == 2) {
					holder.continueLayout.setVisibility(View.VISIBLE);
					holder.horizontalLine.setVisibility(View.VISIBLE);
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setProgress((int) (fileInfo.position * 100 / fileInfo.fileLength));
					holder.acceptCancelLayout.setVisibility(View.GONE);
					holder.uploadCancelText.setVisibility(View.GONE);
					holder.offlineDownText.setVisibility(View.GONE);
				} else {
					holder.progressBar.setVisibility(View.GONE);
					holder.uploadCancelText.setVisibility(View.GONE);
					holder.acceptCancelLayout.setVisibility(View.GONE);
					holder.continueLayout.setVisibility(View.GONE);
					holder.offlineDownText.setVisibility(View.GONE);
					holder.horizontalLine.setVisibility(View.GONE);

					if (fileInfo.cancelType == 1) {
						status = "已取消";
					} else if (fileInfo.cancelType == 2) {
						status = "对方已取消";
					}
				}
			}else if(fileInfo.optType == 2 || fileInfo.optType == 3 || fileInfo.optType == 4){
				if(fileInfo.optType == 2){
					status = chat.getIsCome() == 0?"已拒绝":"对方已拒绝";
				}else if(fileInfo.optType == 3){
					if (fileInfo.cancelType == 1) {
						status = "已取消";
					} else if (fileInfo.cancelType == 2) {
						status = "对方已取消";
					}
				}else if(fileInfo.optType == 4){
					status = "已被操作" ;
				}
				holder.progressBar.setVisibility(View.GONE);
				holder.uploadCancelText.setVisibility(View.GONE);
				holder.acceptCancelLayout.setVisibility(View.GONE);
				holder.continueLayout.setVisibility(View.GONE);
				holder.offlineDownText.setVisibility(View.GONE);
				holder.horizontalLine.setVisibility(View.GONE);
			}
			holder.fileStatusText.setText(status);
			
			
			holder.acceptText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each button has its own debounce suffix so a tap on one does not block
					// another; accept and offline download share "_1" because a row shows only one
					// of them at a time.
					if(isFastClick(fileInfo.sourceId+"_1")){
						return;
					}
					if(onAcceptClickListener != null){
						onAcceptClickListener.onAcceptClick(chat, itemView);
					}
				}
			});
			
			holder.offlineDownText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(isFastClick(fileInfo.sourceId+"_1")){
						return;
					}
					if(offlineDownListener != null){
						offlineDownListener.onOfflineDownClick(chat, itemView);
					}
				}
			});
			
			holder.cancelText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(isFastClick(fileInfo.sourceId+"_2")){
						return;
					}
					if(onRefuseClickListener != null){
						onRefuseClickListener.onRefuseClick(chat, itemView);
					}
				}
			});
			
			holder.uploadCancelText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(isFastClick(fileInfo.sourceId+"_3")){
						return;
					}
					if(onCancelClickListener != null){
						onCancelClickListener.onCancelClick(chat, itemView);
					}
				}
			});
			
			holder.continueText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(isFastClick(fileInfo.sourceId+"_4")){
						return;
					}
					if(onContinueUploadClickListener != null){
						// Continue passes mode 2 for incoming files and 1 for outgoing ones, so
						// the listener can tell a resumed download from a resumed upload.
						if(chat.getIsCome() == 0){
							onContinueUploadClickListener.onContinueUploadClick(chat, itemView, 2);
						}else{
							onContinueUploadClickListener.onContinueUploadClick(chat, itemView, 1);
						}
					}
					
				}
			});
			
			holder.continueCancelText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(isFastClick(fileInfo.sourceId+"_5")){
						return;
					}
					if(onCancelClickListener != null){
						onCancelClickListener.onCancelClick(chat, itemView);
					}
				}
			});
			
			break;
		case 7://视频消息
			final FileSendInfo fileInfo1 = chat.getFile();
			holder.videoPlayImage.setOnLongClickListener(new MsgLongClickListener(position, holder.newSoundImage));
			holder.floatGrayText.setOnLongClickListener(new MsgLongClickListener(position, holder.newSoundImage));
			holder.videoSurface.setOnLongClickListener(new MsgLongClickListener(position, holder.newSoundImage));
			
			Bitmap bitmap = null;
			// The preview image comes from BitmapCache3 when present, otherwise it is decoded from
			// the video directory and cached; with no preview name the bitmap stays null.
			if(OfficeTextUtil.isNotBlank(fileInfo1.previewName)){
				bitmap = BitmapCache3.getInstance().getBitmap(fileInfo1.previewName);
				if(bitmap == null){
					bitmap = BitmapFactory.decodeFile(StorageUtil.getVideoPath(context)+File.separator+fileInfo1.previewName);
					if(bitmap != null){
						BitmapCache3.getInstance().putBitmap(fileInfo1.previewName, bitmap);
					}
				}
			}
			holder.playTimeText.setText(OfficeTextUtil.formatDuration(fileInfo1.videoDuration));
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			holder.videoPreviewImage.setBackgroundDrawable(bd);
			// State 2 on either side shows the reload icon; state 1 on either side, or a sourceId
			// of 0, shows the round progress; otherwise the play button shows unless playState is
			// 1.
			if(fileInfo1.downState == 2 || fileInfo1.uploadState == 2){
				holder.videoLoadFailImage.setVisibility(View.VISIBLE);
				holder.videoPlayImage.setVisibility(View.GONE);
				holder.roundProgressBar.setVisibility(View.GONE);
			}else {
				if(fileInfo1.downState == 1 || fileInfo1.uploadState == 1 || fileInfo1.sourceId == 0l ){
					holder.videoPlayImage.setVisibility(View.GONE);
					holder.videoLoadFailImage.setVisibility(View.GONE);
					holder.roundProgressBar.setVisibility(View.VISIBLE);
					// Progress is computed only for a nonzero length, which avoids dividing by
					// zero for a video whose size is not yet known.
					if(fileInfo1.fileLength != 0){
						holder.roundProgressBar.setProgress((int)(fileInfo1.position*100/fileInfo1.fileLength));
					}
				}else{
					holder.roundProgressBar.setVisibility(View.GONE);
					holder.videoLoadFailImage.setVisibility(View.GONE);
					if(fileInfo1.playState == 1){
						holder.videoPlayImage.setVisibility(View.GONE);
						holder.floatGrayText.setVisibility(View.GONE);
					}else{
						holder.videoPlayImage.setVisibility(View.VISIBLE);
						holder.floatGrayText.setVisibility(View.VISIBLE);
					}
				}
			}
			if (chat.getIsCome() == 0) {
				if (chat.getMsgMode() == 1) {
					holder.msgModeImage.setVisibility(View.VISIBLE);
				} else {
					holder.msgModeImage.setVisibility(View.GONE);
				}
			} else {
				if (chat.getMsgMode() == 1) {
					holder.msgModeImage.setVisibility(View.VISIBLE);
				} else {
					holder.msgModeImage.setVisibility(View.GONE);
				}
			}
			
			final View finalConvetView = convertView;
			holder.videoPlayImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Suffixes _6 to _8 keep video buttons separate from file buttons in the
					// debounce table.
					if(isFastClick(fileInfo1.sourceId+"_6")){
						return;
					}
					if(onVideoPlayClickListener != null){
						onVideoPlayClickListener.onVideoPlayClick(chat,finalConvetView,position);
					}
				}
			});
			holder.videoLoadFailImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(isFastClick(fileInfo1.sourceId+"_7")){
						return;
					}
					if(onVideoLoadFaileListener != null){
						onVideoLoadFaileListener.onVideoLoadFail(chat,finalConvetView);
					}
				}
			});
			
			holder.videoSurface.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(isFastClick(fileInfo1.sourceId+"_8")){
						return;
					}
					if(onSurfaceViewClickListener != null){
						onSurfaceViewClickListener.onSurfaceViewClick(fileInfo1.realFileName,fileInfo1.videoDuration);
					}
				}
			});
			break;
		case 8:// 语音聊天
		case 9:// 视频聊天
			holder.itemLayout.setVisibility(View.VISIBLE);
			holder.locationImage.setVisibility(View.GONE);
			holder.locationText.setVisibility(View.GONE);
			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.contentLayout.setOnClickListener(null);
			holder.systemLayout.setVisibility(View.GONE);
			holder.mediaCallImage.setVisibility(View.VISIBLE);
			if (chat.getIsCome() == 0){
				holder.contentText.setTextColor(-1);
				
			} else {
				holder.contentText.setTextColor(context.getResources().getColor(R.color.all_headline_background));
			}

			holder.contentText.setMaxLines(Integer.MAX_VALUE);
			holder.pictureImage.setVisibility(View.GONE);
			if (holder.newSoundImage != null) {
				holder.newSoundImage.setVisibility(View.GONE);
			}
			holder.contentText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

			if (chat.getIsCome() == 0) {
				if (chat.getMsgMode() == 1) {
					holder.msgModeImage.setVisibility(View.VISIBLE);
				} else {
					holder.msgModeImage.setVisibility(View.GONE);
				}
			} else {
				if (chat.getMsgMode() == 1) {
					holder.msgModeImage.setVisibility(View.VISIBLE);
					holder.checkStateText.setVisibility(View.GONE);
				} else {
					holder.msgModeImage.setVisibility(View.GONE);
					holder.checkStateText.setVisibility(View.VISIBLE);
				}
			}

			holder.locationContentText.setVisibility(View.GONE);
			holder.voiceSecondText.setVisibility(View.GONE);
			holder.contentText.setVisibility(View.VISIBLE);
			holder.contentText.setOnClickListener(null);
			
			// Call records store JSON content with resultType, time and hangUpId; hangUpId is
			// compared with this user's MainApplication.contactId to pick the wording.
			org.json.JSONObject jsonObject;
			try {
				jsonObject = new org.json.JSONObject(chat.getContent());
				int resultType = jsonObject.getInt("resultType");
				String time = jsonObject.getString("time");
				
				int hangUpId = jsonObject.getInt("hangUpId");
				// resultType 0 reads cancelled (by this user or by the other side); resultType 2
				// reads no answer when this user hung up, otherwise cancelled; any other value
				// shows the time field.
				if(resultType == 0){
					if(hangUpId == MainApplication.contactId){
						holder.contentText.setText("已取消");
					}else{
						holder.contentText.setText("对方已取消");
					}
				}else if(resultType == 2){
					if(hangUpId == MainApplication.contactId){
						holder.contentText.setText("对方长时间未接听");
					}else{
						holder.contentText.setText("已取消");
					}
				}else{
					holder.contentText.setText(time);
				}
				// resultType 0 also switches the call icon to its _e variant, for both voice and
				// video calls.
				if(chat.getType() == 8){
					if(resultType == 0){
						holder.mediaCallImage.setImageResource(R.drawable.img_chat_audio_call_e);
					}else{
						holder.mediaCallImage.setImageResource(R.drawable.img_chat_audio_call);
					}
				}else if(chat.getType() == 9){
					if(resultType == 0){
						holder.mediaCallImage.setImageResource(R.drawable.img_chat_video_call_e);
					}else{
						holder.mediaCallImage.setImageResource(R.drawable.img_chat_video_call);
					}
				}
			} catch (JSONException e1) {
			}
			
			break;
		case 3:// 位置消息
			holder.itemLayout.setVisibility(View.VISIBLE);
			// Content is parsed with fastjson into a Location; a name equal to the
			// current-location label is shown under a generic location-sharing label.
			Location location = JSONObject.toJavaObject(JSONObject.parseObject(chat.getContent()), Location.class);
			holder.locationImage.setVisibility(View.VISIBLE);
			holder.locationText.setVisibility(View.VISIBLE);
			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.locationContentText.setVisibility(View.VISIBLE);
			holder.systemLayout.setVisibility(View.GONE);
			holder.contentText.setVisibility(View.GONE);
			holder.mediaCallImage.setVisibility(View.GONE);
			LocationClickListener listener = new LocationClickListener(location);
			holder.contentLayout.setOnClickListener(listener);
			if(chat.getMsgMode() == 0){
				holder.contentLayout.setOnLongClickListener(new MsgLongClickListener(position, holder.newSoundImage));
				holder.locationContentText.setOnLongClickListener(new MsgLongClickListener(position, holder.newSoundImage));
			}else{
				holder.contentLayout.setOnLongClickListener(null);
			}
			
			if (holder.newSoundImage != null) {
				holder.newSoundImage.setVisibility(View.GONE);
			}
			holder.locationContentText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			String name = location.name;
			if("当前位置".equals(name)){
				name = "位置分享";
			}
			holder.locationText.setText(name);
			holder.locationContentText.setText(location.address);
			// Address is limited to three lines with an ellipsis; these settings stay on the
			// recycled row's location view.
			holder.locationContentText.setMaxLines(3);
			holder.locationContentText.setEllipsize(TextUtils.TruncateAt.END);
			holder.voiceSecondText.setVisibility(View.GONE);

			holder.locationContentText.setOnClickListener(listener);
			if (chat.getIsCome() == 0) {
				if (chat.getMsgMode() == 1) {
					holder.msgModeImage.setVisibility(View.VISIBLE);
				} else {
					holder.msgModeImage.setVisibility(View.GONE);
				}
			} else {
				if (chat.getMsgMode() == 1) {
					holder.msgModeImage.setVisibility(View.VISIBLE);
					holder.checkStateText.setVisibility(View.GONE);
				} else {
					holder.msgModeImage.setVisibility(View.GONE);
					holder.checkStateText.setVisibility(View.VISIBLE);
				}
			}

			break;

		default:
			break;
		}

		// The header accepts 12- or 14-digit dates, using the 14-digit format when the 12-digit
		// one yields nothing, and shows a relative form when the date could be formatted.
		holder.timeLayout.setVisibility(View.VISIBLE);
		String date = OfficeTextUtil.formatChineseDateTime12(chat.getDate());
		if (OfficeTextUtil.isEmpty(date)) {
			date = OfficeTextUtil.formatChineseDateTime14(chat.getDate());
		}
		String dateTime = date;
		if(OfficeTextUtil.isNotBlank(date)){
			dateTime = OfficeTextUtil.formatRelativeDateTime(date);
		}
		holder.timeText.setText(dateTime);
		// The header is hidden when this message is less than 3 minutes (180000 ms) after the
		// previous one: 10:00:00 then 10:02:30 differ by 150000 ms, so the header hides. A date of
		// any other length parses as 0, so a bad previous date keeps the header.
		if(position > 0){
			Chat lastChat = list.get(position-1);
			long lastTime = 0;
			if(lastChat.getDate().length() == 12){
				lastTime = OfficeTextUtil.parseDateToMillis(lastChat.getDate(), "yyMMddHHmmss");
			}else if(lastChat.getDate().length() == 14){
				lastTime = OfficeTextUtil.parseDateToMillis(lastChat.getDate(), "yyyyMMddHHmmss");
			}
			long currentTime = 0;
			if(chat.getDate().length() == 12){
				currentTime = OfficeTextUtil.parseDateToMillis(chat.getDate(), "yyMMddHHmmss");
			}else if(chat.getDate().length() == 14){
				currentTime = OfficeTextUtil.parseDateToMillis(chat.getDate(), "yyyyMMddHHmmss");
			}
			if(currentTime-lastTime < 3*60*1000){
				holder.timeLayout.setVisibility(View.GONE);
			}
		}

		// Group system messages (types 6 and -2) skip avatar, status and msgMode 1 handling.
		if (chat.getType() == 6 || chat.getType() == -2) {// 群系统消息

		} else {
			// Avatar bitmap comes from the application memory cache; a null result falls back to a
			// default icon chosen from the phone number.
			chat.setUserImg(((MainApplication) context.getApplicationContext()).getBitmapFromMemCache(chat.getCid()));

			if (!imgMap.containsKey(chat.getCid())) {
				imgMap.put(chat.getCid(), chatDao.getContactPhone(chat.getCid() + ""));
			}
			if (chat.getPhone() == null) {
				chat.setPhone(imgMap.get(chat.getCid()));
			}

			if (!syncMap.containsKey(chat.getCid())) {
				syncMap.put(chat.getCid(), chatDao.getSyncPhoto(chat.getCid() + ""));
			}
			chat.setSync(syncMap.get(chat.getCid()));

			// A photo download is requested while the contact's sync flag is not
			// Constants.typeSingle; PhotoLoadCallback sets that flag, so requests stop after the
			// first success.
			if (chat.getSync() != Constants.typeSingle) {
				getPhoto(chat.getCid());
			}

			if (chat.getIsCome() == 0) {
				holder.whoText.setText(chat.getName());
			}
			
			if (chat.getUserImg() == null) {
				holder.iconImage.setImageResource(BitmapUtils.getAvatarResId(chat.getPhone()));
			} else {
				holder.iconImage.setImageBitmap(chat.getUserImg());
			}
			holder.iconImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					

					long cid = chat.getCid();
					GrpContact grpInfo = app.getGrpContactDao().getFullContactById(cid);
					if (grpInfo != null) {
						// The contact detail opens only if the viewer's level is at least the
						// contact's open level; otherwise, or when the contact is not found, a
						// toast is shown.
						if (app.getViewLev() < grpInfo.getOpenLev()) {
							Toast.makeText(context, "您无权限操作!", Toast.LENGTH_SHORT).show();
						} else {
							showDetail(cid, grpInfo.getDept_id(), grpInfo.getOpenAccount());
						}
					} else {
						Toast.makeText(context, "找不到联系人", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			
			if (chat.getIsCome() == 1) {
				
				// Outgoing rows show a send status, except videos (7) and offline files (10),
				// which show progress in their own layouts.
				if(chat.getType()!=7&&chat.getType()!=10){
					if (chat.getStatus() == -1) {// 失败
						holder.statusImage.setImageResource(R.drawable.chat_send_fail);
						holder.statusImage.setVisibility(View.VISIBLE);
						if(holder.checkStateText!=null){
							holder.checkStateText.setVisibility(View.GONE);
						}
						// A failed non-file message gets a tap-to-resend handler; a failed file
						// (-1) instead shows a failure text in the file layout and hides its
						// controls.
						if(chat.getType() != -1){
							holder.statusImage.setOnClickListener(new ResendClickListener(position));
						}else{
							//失败后文件发送的进度状态显示
							holder.progressBar.setVisibility(View.GONE);
							holder.fileStatusText.setText("发送失败");
							holder.acceptCancelLayout.setVisibility(View.GONE);
							holder.cancelText.setVisibility(View.GONE);
							holder.horizontalLine.setVisibility(View.GONE);
						}
					} else if (chat.getStatus() == 0) {// 发送中
						
						holder.statusImage.setImageResource(R.drawable.chat_status_animation);
						animationDrawable = (AnimationDrawable) holder.statusImage.getDrawable();
						animationDrawable.start();
						if(holder.checkStateText!=null){
							holder.checkStateText.setVisibility(View.GONE);
						}
						if(chat.getType() == -1){
							holder.acceptCancelLayout.setVisibility(View.GONE);
							holder.cancelText.setVisibility(View.GONE);
							holder.horizontalLine.setVisibility(View.GONE);
						}
						holder.statusImage.setVisibility(View.VISIBLE);
						
						// 发送中的消息发送后加入超时任务
						if(!checkTimeOutList.contains(chat.getId()+"")){
							timer.schedule(new ChatTimeoutTask(chat), 1000 * 60);
							checkTimeOutList.add(chat.getId()+"");
						}
					} else if (chat.getStatus() == 1) {
						holder.statusImage.setVisibility(View.GONE);
						if(holder.checkStateText!=null){
							if(chat.getMsgMode() == 0){
								holder.checkStateText.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			
			}

			// msgMode 1 messages start their deletion countdown: incoming ones when shown (voice
			// and video wait for playback), outgoing ones once sent (status 1).
			if (chat.getMsgMode() == 1) {
				if (chat.getIsCome() == 0 && chat.getType() != 1 && chat.getType() != 7) {
					dealWithFlashMsg(chat);
				} else if (chat.getIsCome() == 1 && chat.getStatus() == 1) {
					dealWithFlashMsg(chat);
				}
			}
		}

		/**
		 * 设置已读时间
		 */
		if (chat.getType() != 1 && chat.getType() != 7 && chat.getIsRead() == 0) {
			String readTime = OfficeTextUtil.formatChineseNow("yyyyMMddHHmmss");
			chat.setIsRead(1);
			chat.setReadTime(readTime);
			if (OfficeTextUtil.isNotBlank(chat.getMsgId())) {
				chatDao.updateReadInfo(chat);
				MsgReadedReq msgReadedReq = chatDao.getReadStatus(chat.getMsgId());
				if (msgReadedReq != null) {
					if (onReplyMsgStatusReqListener != null) {
						onReplyMsgStatusReqListener.replyMsgStatus(msgReadedReq, chat.getReadTime());
					}
				}
			}
		}

		return convertView;
	}

	/**
	 * Returns true when the same key was accepted less than 1000 ms ago; time is recorded only for
	 * accepted clicks, so taps at 0, 600 and 1100 ms give false, true, false.
	 */
	public boolean isFastClick(String key) {
		long time = System.currentTimeMillis();
		long timeD = 0;
		if (clickMap.containsKey(key)) {
			this.lastClickTime = clickMap.get(key);
			timeD = time - lastClickTime;
			if (timeD < 1000) {
				return true;
			} else {
				clickMap.put(key, time);
			}
		} else {
			clickMap.put(key, time);
		}
		return false;
	}

	/**
	 * Posts the resting frame for the last played row and stops the animation timer; it does
	 * nothing before any clip has been started.
	 */
	public void resumeSound(Chat chat) {
		if (lastSoundTv != null) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("msgId", chat.getMsgId());
			msg.setData(data);
			msg.what = 2;
			msg.arg1 = lastIsCome;
			msg.obj = lastSoundTv;
			audioAnimationHandler.sendMessage(msg);
			stopTimer();
		}
	}

	public void setOfflineDownListener(OfflineDownClickListener offlineDownListener) {
		this.offlineDownListener = offlineDownListener;
	}

	public void setOnAcceptClickListener(AcceptClickListener onAcceptClickListener) {
		this.onAcceptClickListener = onAcceptClickListener;
	}

	public void setOnCancelClickListener(CancelClickListener onCancelClickListener) {
		this.onCancelClickListener = onCancelClickListener;
	}

	public void setOnContinueUploadClickListener(ContinueUploadClickListener onContinueUploadClickListener) {
		this.onContinueUploadClickListener = onContinueUploadClickListener;
	}

	public void setOnMsgReadStateClickListener(MsgReadStateClickListener onMsgReadStateClickListener) {
		this.onMsgReadStateClickListener = onMsgReadStateClickListener;
	}

	public void setOnPictureClickListener(PictureClickListener onPictureClickListener) {
		this.onPictureClickListener = onPictureClickListener;
	}

	public void setOnRefuseClickListener(RefuseClickListener onRefuseClickListener) {
		this.onRefuseClickListener = onRefuseClickListener;
	}

	public void setOnReplyMsgStatusReqListener(ReplyMsgStatusListener onReplyMsgStatusReqListener) {
		this.onReplyMsgStatusReqListener = onReplyMsgStatusReqListener;
	}

	public void setOnSurfaceViewClickListener(SurfaceViewClickListener onSurfaceViewClickListener) {
		this.onSurfaceViewClickListener = onSurfaceViewClickListener;
	}

	public void setOnVideoLoadFaileListener(VideoLoadFailListener onVideoLoadFaileListener) {
		this.onVideoLoadFaileListener = onVideoLoadFaileListener;
	}

	public void setOnVideoPlayClickListener(VideoPlayClickListener onVideoPlayClickListener) {
		this.onVideoPlayClickListener = onVideoPlayClickListener;
	}

	/**
	 * Pauses and then stops the shared player; a new clip must go through reset in playMusic
	 * before it can play again.
	 */
	public void stopMusic() {
		mMediaPlayer.pause();
		mMediaPlayer.stop();
	}

	public void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * Runs on the shared timer thread 60 seconds after a message was seen sending; it acts only if
	 * the status is still 0, marks it failed (-1) and saves it, then lets the handler refresh the
	 * list on its own thread.
	 */
	private class ChatTimeoutTask extends TimerTask {
		private Chat chat;

		private ChatTimeoutTask(Chat chat) {
			this.chat = chat;
		}

		@Override
		public void run() {
			if (chat.getStatus() == 0) {
				chat.setStatus(-1);
				chatDao.updateChatStatus(chat);
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("isTmieOut", "isTmieOut");
				msg.setData(data);
				audioAnimationHandler.sendMessage(msg);
				// Also drops the message from the pending-timeout manager and frees its id so a
				// later resend can be timed again.
				MessageTimeoutManager.getInstance().removePendingMessage(chat.getSeq());
				checkTimeOutList.remove(chat.getId()+"");
				
			}

		}
	}

	/**
	 * Runs 30 seconds after a msgMode 1 message was shown or played: stops any playback, deletes
	 * the message, broadcasts its id for removal, rebuilds the recent preview from the last
	 * remaining message, broadcasts a list refresh, and frees the guard entry.
	 */
	class FlashMsgDeleteTask extends TimerTask {
		private Chat chat;

		private FlashMsgDeleteTask(Chat chat) {
			this.chat = chat;
		}

		@Override
		public void run() {
			if (MsgChatAdapter.this.isPlaying) {// 正在播放则停止播放，删除数据库数据，更新ui
				stopMusic();
				stopTimer();
			}
			chatDao.deleteMessage(chat);
			Intent intent = new Intent();
			intent.setAction("com.melbevex.gx.ipioffice.action_remove_msg");
			intent.putExtra("msgId", chat.getMsgId());
			context.sendBroadcast(intent);
			Chat lastChat = chatDao.getLastMessage(chat.getTbId());
			updateRecent(chat.getTbId(), lastChat);
			context.sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_update_msg_list"));
			app.getIsOpenTimerMap().remove(chat.getMsgId());
		}

	}

	/**
	 * Resending is handled by whoever receives the broadcast; only the list position is sent, so
	 * it must still be valid when received.
	 */
	private class ResendClickListener implements View.OnClickListener {
		private int position;

		public ResendClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setAction("com.melbevex.gx.ipioffice.action_resend_msg");
			intent.putExtra("position", position);
			context.sendBroadcast(intent);
		}

	}

	/**
	 * Starts a voice clip from its row: stops any video, records the tapped position, applies the
	 * saved play mode, unregisters the row from the autoplay map, and enables chaining only when
	 * the tapped clip was unread.
	 */
	private class SoundClickListener implements View.OnClickListener {

		private String audioPath;

		private TextView tv;
		private ImageView newSoundMsgImg;
		private int position;

		public SoundClickListener(String audioPath, TextView tv, ImageView newSoundMsgImg, int position) {
			this.audioPath = audioPath;
			this.tv = tv;
			this.newSoundMsgImg = newSoundMsgImg;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			((MsgChatActivity)context).stopVideoPlayback();
			lastClickPosition = position;
			changePlayMode();
			Chat chat = list.get(position);
			if (soundViewMap.size() > 0 && soundViewMap.containsKey(chat.getMsgId())) {//删除音频列表的音频点击之后删除
				soundViewMap.remove(chat.getMsgId());
			}
			ArrayList<Chat> soundList = getSoundList(position);
			if(chat.getIsRead() == 0){//未读要执行自动播放
				isAutoplayNext = true;
			}else{//已读不需要
				isAutoplayNext = false;
			}
			playSound(position, audioPath, newSoundMsgImg, tv, soundList);

		}

	}

	/**
	 * Shows the action popup for a row and handles its buttons; the same instance is the
	 * long-click and the click listener, and onClick uses the chat captured at long-press time.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	class MsgLongClickListener implements View.OnLongClickListener, View.OnClickListener {

		private int position;

		private Chat chat;

		private ImageView soundImage;

		public MsgLongClickListener(int position, ImageView imageView) {
			this.position = position;
			this.soundImage = imageView;
		}

		@Override
		public boolean onLongClick(View v) {
			chat = list.get(position);
			// Videos still downloading or uploading get no menu; returning false lets the normal
			// click handling run.
			if(chat.getType() == 7 && 
					(chat.getFile().downState == 1 
							|| chat.getFile().uploadState == 1)){
				return false;
			}
			vibrator.vibrate(30);
			View copyBtnParent = mInflater.inflate(R.layout.chatting_content_copybtn, null);
			TextView save = (TextView) copyBtnParent.findViewById(R.id.tv_save);
			save.setOnClickListener(this);
			TextView copy = (TextView) copyBtnParent.findViewById(R.id.tv_copy);
			copy.setOnClickListener(this);
			TextView playMode = (TextView) copyBtnParent.findViewById(R.id.tv_play_mode);
			playMode.setOnClickListener(this);
			TextView toText = (TextView) copyBtnParent.findViewById(R.id.tv_to_text);
			toText.setOnClickListener(this);
			TextView send = (TextView) copyBtnParent.findViewById(R.id.tv_send);
			send.setOnClickListener(this);
			TextView revocation = (TextView) copyBtnParent.findViewById(R.id.tv_revocation);
			revocation.setOnClickListener(this);
			TextView delete = (TextView) copyBtnParent.findViewById(R.id.tv_delete);
			delete.setOnClickListener(this);

			// The popup height is 44 dp per visible button: text shows copy and delete (88 dp);
			// voice shows delete, play mode and to-text (132 dp); images show send, save and
			// delete (132 dp).
			if (chat.getType() == 0) {
				height = AppUtils.dpToPx(context, 88);
				copy.setVisibility(View.VISIBLE);
				send.setVisibility(View.GONE);
				revocation.setVisibility(View.GONE);
				delete.setVisibility(View.VISIBLE);
				playMode.setVisibility(View.GONE);
				toText.setVisibility(View.GONE);
				save.setVisibility(View.GONE);
			} else if (chat.getType() == 1) {
				height = AppUtils.dpToPx(context, 132);
				copy.setVisibility(View.GONE);
				send.setVisibility(View.GONE);
				save.setVisibility(View.GONE);
				revocation.setVisibility(View.GONE);
				delete.setVisibility(View.VISIBLE);
				playMode.setVisibility(View.VISIBLE);
				toText.setVisibility(View.VISIBLE);
				// The saved mode is applied first, so the label offers the opposite of the mode
				// the next clip will use.
				changePlayMode();
				if (audioManager.getMode() == AudioManager.MODE_IN_CALL
						|| audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
					playMode.setText("扬声器播放");
				} else if (audioManager.getMode() == AudioManager.MODE_NORMAL) {
					playMode.setText("听筒播放");
				}
				
			} else if (chat.getType() == 2) {
				copy.setVisibility(View.GONE);
				send.setVisibility(View.VISIBLE);
				save.setVisibility(View.VISIBLE);
				delete.setVisibility(View.VISIBLE);
				playMode.setVisibility(View.GONE);
				toText.setVisibility(View.GONE);
				revocation.setVisibility(View.GONE);
				height = AppUtils.dpToPx(context, 132);
			} else {
				copy.setVisibility(View.GONE);
				playMode.setVisibility(View.GONE);
				toText.setVisibility(View.GONE);
				revocation.setVisibility(View.GONE);
				save.setVisibility(View.GONE);
				if (chat.getType() != -1 && chat.getType() != 7 && chat.getType() != 10) {
					delete.setVisibility(View.VISIBLE);
					send.setVisibility(View.GONE);
					height = AppUtils.dpToPx(context, 44);
				} else {// 文件
					FileSendInfo fileInfo = chat.getFile();
					// For files, sending (optType 0) can be deleted only after finishing, refusal
					// or cancel (states 3 to 5); receiving can be deleted when done (3) or in
					// state 5; any other receiving state leaves no buttons and height 0.
					if(fileInfo.optType == 0){
						send.setVisibility(View.VISIBLE);
						if(fileInfo.uploadState == 3
								|| fileInfo.uploadState == 4 
								|| fileInfo.uploadState == 5){
							//传输完毕不存在拒绝和取消即可删除
							delete.setVisibility(View.VISIBLE);
							height = AppUtils.dpToPx(context, 88);
						}else{
							//文件没传输完毕要取消传输
							delete.setVisibility(View.GONE);
							height = AppUtils.dpToPx(context, 44);
						}
					}else if(fileInfo.optType == 1){
						if (fileInfo.downState == 3) {
							delete.setVisibility(View.VISIBLE);
							send.setVisibility(View.VISIBLE);
							height = AppUtils.dpToPx(context, 88);
						}else if (fileInfo.downState == 5){
							delete.setVisibility(View.VISIBLE);
							send.setVisibility(View.GONE);
							height = AppUtils.dpToPx(context, 44);
						}else{
							delete.setVisibility(View.GONE);
							send.setVisibility(View.GONE);
							height = 0;
						}
						
					}else{
						delete.setVisibility(View.VISIBLE);
						send.setVisibility(View.GONE);
						height = AppUtils.dpToPx(context, 44);
					}
				}
			}

			TouchPosition touchPosition = (TouchPosition)v.getTag(R.id.hos_tag);
			int[] location = new int[2];
			// These locals shadow the adapter's height and width fields, which is why the popup
			// code below reads the fields through MsgChatAdapter.this.
			int height = v.getHeight();
			int width = v.getWidth();
			v.getLocationOnScreen(location);
			int y = location[1];

			if (copyPop != null && copyPop.isShowing()) {
				copyPop.dismiss();
				copyPop = null;
			}
			// A height of 0 means nothing to offer: the long press is consumed without a popup.
			if (MsgChatAdapter.this.height == 0) {
				return true;
			}
			copyPop = new PopupWindow(context);
			copyPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			copyPop.setWidth(AppUtils.dpToPx(context, 101));
			copyPop.setBackgroundDrawable(new BitmapDrawable());
			copyPop.setContentView(copyBtnParent);
			copyPop.setFocusable(true);
			copyPop.setOutsideTouchable(true);
			// With room above the row (its top below popup height plus status bar), the popup's
			// bottom sits at the touch point, shifted left of the row's center by 100 dp;
			// otherwise its top sits at the touch point, starting 100 dp left of the touch x.
			if (y > MsgChatAdapter.this.height + noticeHeight) {
				copyPop.showAsDropDown(v, width / 2 - MsgChatAdapter.this.width, -(height -(int)touchPosition.touchY + MsgChatAdapter.this.height));
			} else { 
				copyPop.showAsDropDown(v, (int)touchPosition.touchX - MsgChatAdapter.this.width, -(height -  (int)touchPosition.touchY));
			}

			return true;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_save:
				// Save only shows a toast with the image's existing path; no file is written.
				Toast.makeText(context, "图片已保存至" + chat.getContent(), Toast.LENGTH_SHORT).show();
				break;
			case R.id.tv_copy:
				ClipboardManager myClipboard = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE));
				String before = list.get(position).getContent();
				SpannableStringBuilder sb1 = new SpannableStringBuilder(before);
				// Copies the text with emoji spans applied, using the list's current item at this
				// position.
				CharSequence content = EmojiUtil.setEmojiSpans(context, sb1, before);
				myClipboard.setText(content);
				break;
			case R.id.tv_play_mode:
				// Toggles between loudspeaker (MODE_NORMAL) and earpiece (MODE_IN_COMMUNICATION,
				// or MODE_IN_CALL below API 11) and saves the choice under "msgSoundPlayMode".
				SharedPreferences.Editor editor = shared.edit();
				if (audioManager.getMode() == AudioManager.MODE_IN_CALL
						|| audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
					audioManager.setMode(AudioManager.MODE_NORMAL);
					lastPlayMode = AudioManager.MODE_NORMAL;
					Toast.makeText(context, "转换为扬声器播放模式", Toast.LENGTH_SHORT).show();
				} else if (audioManager.getMode() == AudioManager.MODE_NORMAL) {
					if (android.os.Build.VERSION.SDK_INT >= 11) {
						audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
						lastPlayMode = AudioManager.MODE_IN_COMMUNICATION;
					} else {
						audioManager.setMode(AudioManager.MODE_IN_CALL);
						lastPlayMode = AudioManager.MODE_IN_CALL;
					}
					Toast.makeText(context, "转换为听筒播放模式", Toast.LENGTH_SHORT).show();
				}
				editor.putInt("msgSoundPlayMode", lastPlayMode);
				editor.commit();
				break;
			case R.id.tv_to_text:
				// Converting an unread clip counts as reading it, with the same save and
				// read-request steps as playback.
				if (soundImage != null && chat.getIsRead() == 0) {
					chat.setIsRead(1);
					soundImage.setVisibility(View.GONE);
					String readTime = OfficeTextUtil.formatChineseNow("yyyyMMddHHmmss");
					chat.setReadTime(readTime);
					if (OfficeTextUtil.isNotBlank(chat.getMsgId())) {
						chatDao.updateReadInfo(chat);
						MsgReadedReq msgReadedReq = chatDao.getReadStatus(chat.getMsgId());
						if (msgReadedReq != null) {
							if (onReplyMsgStatusReqListener != null) {
								onReplyMsgStatusReqListener.replyMsgStatus(msgReadedReq, chat.getReadTime());
							}
						}
					}
				}
				// Uses the stored text when this message was converted before; otherwise sends the
				// clip path to soundToText.
				if (soundToTextMap.containsKey(chat.getMsgId())) {
					showAudioToStringDialog(soundToTextMap.get(chat.getMsgId()));
				} else {
					String[] result = getAudioInfo(chat.getContent());
					soundToText(result[1], chat.getMsgId());
				}
				break;
			case R.id.tv_send:
				Intent intent = new Intent();
				intent.putExtra("isTranspond", true);
				intent.putExtra("sendType", chat.getType());
				// Forwarding passes images as a path and every other type as its FileSendInfo.
				if(chat.getType()==2){
					intent.putExtra("imgPath", chat.getContent());
				}else{
					FileSendInfo fileInfo = chat.getFile();
					intent.putExtra("fileInfo", fileInfo);
				}
				intent.setClass(context, SystemShareActivity.class);
				context.startActivity(intent);
				break;
			case R.id.tv_delete:
				// Deleting the clip that is playing stops the player and resets its icon first; a
				// playing video in the activity is stopped too.
				if (lastClickPosition == position && isPlaying) {
					mMediaPlayer.stop();
					resumeSound(chat);
				}
				if (((MsgChatActivity) context).mediaPlayer != null
						&& ((MsgChatActivity) context).mediaPlayer.isPlaying()){
					((MsgChatActivity) context).stopVideoPlayback();
				}
				
				chatDao.deleteMessage(chat);

				// When the last message in the list is deleted, the recent-conversation preview is
				// rebuilt from the previous message, or emptied when none remains, and the
				// conversation list is told to refresh.
				if (position == list.size() - 1) {// 更新当前最近消息
					if (position >= 1) {
						updateRecent(chat.getTbId(), list.get(position - 1));
					} else {
						updateRecent(chat.getTbId(), null);
					}
					context.sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_update_msg_list"));
				}
				list.remove(position);
				notifyDataSetChanged();
				break;
			default:
				break;
			}
			// Every button, including unknown ids, closes the popup.
			copyPop.dismiss();
		}

	}

	

	/**
	 * Runs when a queued photo download reports back: the data is the image bytes and the extra
	 * the contact id.
	 */
	class PhotoLoadCallback extends ProgressTask {

		@Override
		public void run() {
			// Only status 1 from getStatus() is acted on; any other status leaves the list
			// unchanged.
			if (getStatus() == 1) {
				byte[] imgData = (byte[]) this.getData();
				long cid = (Long) this.getExtra();

				// The contact is marked synced even if no row shows it, so getView stops
				// requesting its photo.
				syncMap.put(cid, Constants.typeSingle);

				// The image is decoded and cached at most once, when the first row for this
				// contact is found, and a refresh is triggered so rows pick it up from the cache.
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getCid() == cid) {
						BitmapCache.getInstance().put(String.valueOf(cid),
								BitmapFactory.decodeByteArray(imgData, 0, imgData.length));
						notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	/**
	 * Opens the map screen with the parsed Location passed as an extra.
	 */
	private class LocationClickListener implements View.OnClickListener {

		Location location;

		public LocationClickListener(Location location) {
			this.location = location;

		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, MapActivity.class);
			intent.putExtra("location", this.location);
			context.startActivity(intent);
		}
	}

	/**
	 * Opens a transferred file with the system viewer for its MIME type.
	 */
	private class FileClickListener implements View.OnClickListener {

		private FileSendInfo fileInfo;// 只是文件消息的一部分
		
		private Chat chat;// 消息

		public FileClickListener(Chat chat) {
			this.chat = chat;
			this.fileInfo = chat.getFile();
		}
		
		@Override
		public void onClick(View v) {

			// Incoming files that were refused, cancelled or handled elsewhere ignore taps; other
			// incoming files must be fully downloaded (downState 3), and any file needs an
			// extension to get a MIME type.
			if(!(chat.getIsCome() == 0 && (fileInfo.optType == 2 || fileInfo.optType == 3 || fileInfo.optType == 4))){
				if(chat.getIsCome() == 0 && fileInfo.downState != 3){//没下载完毕不能打开
					Toast.makeText(context, "下载完成后才能打开", Toast.LENGTH_SHORT).show();
					return;
				}
				if(!fileInfo.fileName.contains(".")){//文件没有扩展名
					Toast.makeText(context, "无法打开此文件", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The real path comes from the download record by sourceId; a blank path ends the
				// tap silently, and a missing file shows a toast.
				String path = fileSendInfoDao.getFilePath(fileInfo.sourceId);//在记录中找真实的存储路径
				if(OfficeTextUtil.isNotBlank(path)){
					File file = new File(path);
					if(!file.exists()){
						Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
						return;
					}
					
					//直接打开文件
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.fromFile(file), FileUtils.getMimeType(fileInfo.fileName));
						context.startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(context, "无法打开此文件", Toast.LENGTH_SHORT).show();
					}
				}
					
			}
		}
	}

	public interface AcceptClickListener {
		void onAcceptClick(Chat chat, View view);
	}
	
	public interface OfflineDownClickListener {
		void onOfflineDownClick(Chat chat, View view);
	}

	public interface RefuseClickListener {
		void onRefuseClick(Chat chat, View view);
	}

	public interface CancelClickListener {
		void onCancelClick(Chat chat, View view);
	}

	/**
	 * mode is 2 when resuming an incoming file and 1 for an outgoing one.
	 */
	public interface ContinueUploadClickListener {
		void onContinueUploadClick(Chat chat, View view, int mode);
	}

	public interface MsgReadStateClickListener {
		void onMsgReadStateClick(Chat chat);
	}

	/**
	 * Receives the image path and the message's msgMode.
	 */
	public interface PictureClickListener {
		void onPictureClick(String contentPath, int mode);
	}

	public interface ReplyMsgStatusListener {
		void replyMsgStatus(MsgReadedReq msgReadedReq, String readTime);
	}
	
	public interface VideoPlayClickListener{
		void onVideoPlayClick(Chat chat, View view,int position);
	}
	
	public interface VideoLoadFailListener{
		void onVideoLoadFail(Chat chat, View view);
	}
	
	public interface SurfaceViewClickListener{
		void onSurfaceViewClick(String filePath, short duration);
	}

	/**
	 * Reads the chat at click time from the list, so the position must still point at the same
	 * message.
	 */
	class ReadStateClickListener implements View.OnClickListener {

		private int position;

		private Chat chat;

		public ReadStateClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			chat = list.get(position);
			if (onMsgReadStateClickListener != null) {
				onMsgReadStateClickListener.onMsgReadStateClick(chat);
			}
		}

	}

	/**
	 * Fields are filled only for the row's layout group (file, video or other), so any field
	 * outside that group stays null for the row.
	 */
	private final class ViewHolder {

		LinearLayout timeLayout;
		TextView timeText;
		ImageView iconImage, statusImage, pictureImage, newSoundImage, locationImage, msgModeImage,
				mediaCallImage;
		ImageView fileTypeImage;
		TextView contentText, voiceSecondText, whoText, locationText, locationContentText, systemInfoText, checkStateText,
				fileNameText,fileSizeText,fileStatusText,acceptText,
				cancelText,uploadCancelText,offlineDownText,continueText,continueCancelText;

		RelativeLayout contentLayout, itemLayout, systemLayout,mainContentLayout;
		View lineLeft, lineRight ,horizontalLine;

		LinearLayout acceptCancelLayout,continueLayout;
		ProgressBar progressBar;
		
		/*视频播放控件*/
		ImageView videoPreviewImage;// 视频预览图
		ImageView videoLoadFailImage;//视频加载失败
		ImageView videoPlayImage;//视频播放按钮
		TextView floatGrayText;//灰色透明悬浮条
		TextView playTimeText;//灰色透明悬浮条时间
		RoundProgressBar roundProgressBar;

		SurfaceView videoSurface;
	}

	/**
	 * Last touch point within a row's view, in view coordinates, written by the row's touch
	 * listener and read when placing the popup.
	 */
	private final class TouchPosition {
		float touchX;
		float touchY;
	}

}
