/*
 * Builds a searchable list of recent conversations and shows it as an overlay with a text box that
 * filters as the user types or speaks. The constructor turns each recent entry into a MsgSearch
 * record, looking up its conversation and member names through MessageDao. It then creates the
 * adapter, registers a broadcast receiver and sets up the speech recognizer. createView must be
 * called next to inflate the overlay, the voice popup and their listeners. Text changes flow into
 * filterSearch and the adapter, and voice input runs a five-second countdown through a Timer and
 * the Handler before its transcript is appended to the search box. Picking an item or tapping
 * cancel removes the overlay and calls releaseSpeech.
 */
package com.melbevex.gx.ipioffice.backup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.activity.MsgChatActivity;
import com.melbevex.gx.ipioffice.adapter.MsgSearchAdapter;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.model.MsgSearch;
import com.melbevex.gx.ipioffice.model.Recent;
import com.melbevex.gx.ipioffice.model.TranObject;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.speech.SpeechResultParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MsgSearchView implements OnItemClickListener {

	private ListView listView;
	/**
	 * Rows currently shown; the adapter is constructed over this list, and onItemClick and
	 * FlushReceiver index into it.
	 */
	private List<MsgSearch> filteredResults;
	/**
	 * Every searchable conversation, built once in the constructor; filtering reads from it and
	 * never changes it.
	 */
	private List<MsgSearch> allResults;
	private MsgSearchAdapter searchAdapter;
	private EditText searchEdit;
	private TextView emptyTip;
	private Context context;
	private List<Recent> recentList;
	private MessageDao tranDao;
	private ViewGroup parentView;
	private View rootView;
	private MainApplication app;
	private ImageView voiceButton;
	private FlushReceiver flushReceiver;
	private PopupWindow popupWindow;
	private TextView tipText;
	private ImageView volumeIcon;
	private ItemSelectListener itemListener;
	/**
	 * Time listening began, read by the countdown task to work out the seconds left.
	 */
	private long startTime;
	/**
	 * Recreated on each voice input and cancelled either by the Handler when the countdown reaches
	 * zero or by onResult.
	 */
	private Timer countdownTimer;
	private MediaPlayer mediaPlayer;
	// 语音转换器
	private SpeechRecognizer speechRecognizer = null; // 语音听写对象

	/**
	 * A single toast is reused, so a new message replaces the text of the one on screen instead of
	 * queuing another.
	 */
	private Toast toast;

	View.OnClickListener voiceClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clearing the box first makes the transcript appended in onResult the whole query
			// rather than an addition to earlier text.
			searchEdit.setFocusable(true);
			searchEdit.requestFocus();
			searchEdit.setText(null);
			startVoiceInput();
		}
	};

	/**
	 * 初始化监听器。
	 */
	private InitListener initListener = new InitListener() {

		@Override
		public void onInit(int code) {
			if (code != ErrorCode.SUCCESS) {
				showToast("初始化失败,错误码：" + code);
			}
		}
	};

	/**
	 * Created while the object is constructed, so countdown messages sent from the Timer's
	 * background thread are handled on the constructing thread, which must own a Looper; the
	 * widgets are touched only here.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what holds the seconds remaining: 3 shows the tip with 3, while 0 or less closes the
			// popup, re-enables the voice button and stops the countdown.
			if (msg.what > 0) {
				tipText.setText("还可以说" + msg.what + "秒");
			} else {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				voiceButton.setEnabled(true);
				countdownTimer.cancel();
			}
		}

	};

	/**
	 * 听写监听器。
	 */
	private RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {

		}

		@Override
		public void onEndOfSpeech() {
			// The stop tone marks the end of recording; playTone releases any tone still playing
			// first.
			playTone(1);
		}

		@Override
		public void onError(SpeechError arg0) {

		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Ending the countdown here keeps the Handler from closing the popup again later.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			voiceButton.setEnabled(true);
			countdownTimer.cancel();
			String text = SpeechResultParser.parseTranscript(results.getResultString());

			// Every call appends, whether or not isLast is set, so successive results pile up in
			// the box; the edit fires the TextWatcher, which runs filterSearch.
			searchEdit.append(OfficeTextUtil.toPinyinPlain(text));
		}

		@Override
		public void onVolumeChanged(int volume, byte[] buffer) {
			updateVolumeIcon(volume);
		}
	};

	private void updateVolumeIcon(int volume) {
		// Negative volumes are ignored, so the icon keeps its last level.
		if (volume >= 0) {
			setVolumeIcon(volume);
		}
	}

	private void registerFlushReceiver(Context context) {
		flushReceiver = new FlushReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.melbevex.gx.ipioffice.action_flush_search_list");
		// FlushReceiver removes matching network-group rows when this action arrives;
		// releaseSpeech unregisters it.
		AppUtils.registerPrivateReceiver(context, flushReceiver, intentFilter);
	}

	int errorCode = 0;

	/**
	 * Order matters: buildSearchList needs tranDao and recentList set, and the adapter must exist
	 * before createView attaches it to the list.
	 */
	public MsgSearchView(Context context, List<Recent> list) {
		this.context = context;
		this.recentList = list;
		app = (MainApplication) context.getApplicationContext();
		tranDao = new MessageDao(this.context);
		buildSearchList();
		initAdapter();
		registerFlushReceiver(this.context);
		initSpeech();
	}

	private void showKeyboard(Context context, final View edit) {
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
	}

	private void filterSearch(CharSequence sequence) {
		// Empty text resets the adapter's query fields and clears its list, so no stale rows
		// remain.
		if (OfficeTextUtil.isEmpty(sequence.toString())) {
			searchAdapter.str = null;
			searchAdapter.oldSearchStr = null;
			searchAdapter.list.clear();
			searchAdapter.notifyDataSetChanged();
		} else {
			// Searching is skipped while the application's group user list is empty; allResults is
			// passed as the source each time, so every keystroke filters the full set.
			if (!app.getGrpUserForSearch().isEmpty()) {
				searchAdapter.searchContact(allResults, sequence.toString());
			}
		}
	}

	private void showToast(final String text) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (toast != null) {
					toast.setText(text);
					toast.show();
				} else {
					toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
	}

	private void setVolumeIcon(int volume) {
		// Volume maps in pairs to five images: 0–1 amp1, 2–3 amp2, 4–5 amp3, 6–7 amp4, and 8 or
		// more amp5; for example, 5 shows amp3.
		switch (volume) {
		case 0:
		case 1:
			volumeIcon.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volumeIcon.setImageResource(R.drawable.amp2);
			break;
		case 4:
		case 5:
			volumeIcon.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volumeIcon.setImageResource(R.drawable.amp4);
			break;
		default:
			volumeIcon.setImageResource(R.drawable.amp5);
			break;
		}
	}

	private void buildSearchList() {
		allResults = new ArrayList<MsgSearch>();
		MsgSearch msr = null;
		TranObject to = null;
		// Entries with a negative uid are skipped and get no search row.
		for (int i = 0; i < recentList.size(); i++) {
			Recent rct = recentList.get(i);
			if (rct.getUid() >= 0) {
				to = tranDao.getChatById(rct.getUid());
			} else {
				continue;
			}
			msr = new MsgSearch();
			msr.content = rct.getContent();
			msr.name = rct.getName();
			msr.idList = rct.getIdList();
			msr.conversationId = to.getConversationId();
			msr.isStick = rct.isStick();
			msr.isDisturbing = rct.isDisturbing();
			msr.uid = rct.getUid();
			msr.read = rct.getRead();
			// The result is split on colons: index 0 feeds allName, 1 feeds allNamePy and 2 feeds
			// allNameFullPy, so it needs at least three fields or reading index 2 throws.
			String allname = tranDao.getContactNameAndPinyin(rct.getMembers().split(","));
			// A conversation id containing an underscore is handled as a one-to-one chat.
			if (to.getConversationId().contains("_")) { // 单聊
				msr.isSignle = true;
				msr.allName = rct.getName();
				msr.allNamePy = OfficeTextUtil.toPinyinFirstLettersRaw(rct.getName());
				msr.allNameFullPy = allname.split(":")[2];
				// Inserting at the front puts one-to-one chats ahead of groups, in reverse of
				// their recent order; recents A and B (single) then G (group) give B, A, G.
				allResults.add(0, msr);
			} else { // 群聊
				msr.isSignle = false;
				// For network groups both spelling fields come from the recent entry's name, while
				// the display name still comes from the member lookup.
				if (to.getIsNetGroup() == 1) { // 网络群
					msr.isNetGroup = true;
					msr.allName = allname.split(":")[0];
					msr.allNameFullPy = OfficeTextUtil.toPinyinCapitalized(rct.getName());
					msr.allNamePy = OfficeTextUtil.toPinyinFirstLettersRaw(rct.getName());
				} else {
					msr.isNetGroup = false;
					msr.allName = allname.split(":")[0];
					msr.allNamePy = allname.split(":")[1];
					msr.allNameFullPy = allname.split(":")[2];
				}
				allResults.add(msr);
			}
		}
	}

	private void playTone(int id) {
		// Any tone still playing is stopped and released before the next one, so at most one
		// player is held.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Id 0 plays the start tone and 1 the stop tone; any other id only stops the current tone.
		switch (id) {
		case 0:
			mediaPlayer = MediaPlayer.create(context, R.raw.tone_start);
			break;
		case 1:
			mediaPlayer = MediaPlayer.create(context, R.raw.tone_stop);
			break;
		default:
			break;
		}
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	private void initAdapter() {
		// Starts empty, so nothing is listed until text is entered.
		filteredResults = new ArrayList<MsgSearch>();
		searchAdapter = new MsgSearchAdapter(context, filteredResults);
	}

	private void initSpeech() {
		// 初始化识别对象
		speechRecognizer = SpeechRecognizer.createRecognizer(context, initListener);
		// 配置参数
		configureSpeech();
	}

	/**
	 * Needs createView to have run, since the popup, tip text and volume icon are created there.
	 * Listening starts 500 ms after the popup appears. The voice button is disabled at once and
	 * stays so until a result arrives or the countdown ends.
	 */
	private void startVoiceInput() {
		playTone(0);
		popupWindow.showAtLocation(parentView, Gravity.CENTER_HORIZONTAL, 0, 0);
		tipText.setText("开始说话");
		voiceButton.setEnabled(false);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Runs on the main thread 500 ms after the popup appears; the countdown starts
				// even if listening failed, and the toast then reports the code.
				errorCode = speechRecognizer.startListening(recognizerListener);
				startTime = System.currentTimeMillis();
				countdownTimer = new Timer();
				TimerTask task = new TimerTask() {

					@Override
					public void run() {
						long delta = System.currentTimeMillis() - startTime;
						long s = delta / 1000;
						Message msg = new Message();
						// After 2.4 s, s is 2 and what is 3; from 5 s onward what is 0 or less and
						// the Handler ends the countdown.
						msg.what = (int) (5 - s);
						handler.sendMessage(msg);
					}

				};
				// The first tick fires at once, then one every second, each posting one message.
				countdownTimer.schedule(task, 0, 1000);
				if (errorCode != ErrorCode.SUCCESS) {
					showToast("语音查询失败,错误码：" + errorCode);
				}
			}
		}, 500);
	}

	private void hideKeyboard() {
		// peekDecorView returns null before the window has a decor view, in which case nothing is
		// hidden.
		View view = ((Activity) context).getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public View createView(ViewGroup viewGroup) {
		this.parentView = viewGroup;
		rootView = LayoutInflater.from(context).inflate(R.layout.view_msg_search, viewGroup, false);
		listView = (ListView) rootView.findViewById(R.id.lv_msg_search_list);
		// Touching the list hides the keyboard; returning false lets the list still scroll and
		// take clicks.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});
		listView.setAdapter(searchAdapter);
		listView.setOnItemClickListener(this);
		searchEdit = (EditText) rootView.findViewById(R.id.et_msg_search_content);
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterSearch(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Visibility is switched only for non-blank text, so clearing the box leaves the
				// list and tip as they were.
				if (OfficeTextUtil.isNotBlank(s.toString())) {
					// onTextChanged has already run filterSearch for this edit, so the size
					// reflects the new query.
					if (filteredResults.size() > 0) {
						emptyTip.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					} else {
						listView.setVisibility(View.GONE);
						emptyTip.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		searchEdit.setFocusable(true);
		searchEdit.setFocusableInTouchMode(true);
		searchEdit.requestFocus();

		// The keyboard is shown 500 ms later on the Timer's thread, and the one-shot timer cancels
		// itself.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				showKeyboard(context, searchEdit);
				timer.cancel();
			}
		};
		timer.schedule(task, 500);
		TextView searchCancel = (TextView) rootView.findViewById(R.id.tv_search_cancel);
		// The cancel text and the back area both close the overlay the same way.
		searchCancel.setOnClickListener(new SearchCloseListener(viewGroup, rootView));
		RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.rl_msg_search_back);
		layout.setOnClickListener(new SearchCloseListener(viewGroup, rootView));
		emptyTip = (TextView) rootView.findViewById(R.id.tv_not_find);
		voiceButton = (ImageView) rootView.findViewById(R.id.img_voice);
		voiceButton.setOnClickListener(voiceClickListener);
		View popupView = LayoutInflater.from(context).inflate(R.layout.speech_serch_popup, null);
		volumeIcon = (ImageView) popupView.findViewById(R.id.iv_volume);
		// The popup is 155 dp square, converted to pixels for this device.
		popupWindow = new PopupWindow(popupView, AppUtils.dpToPx(context, 155), AppUtils.dpToPx(context, 155));
		tipText = (TextView) popupView.findViewById(R.id.tv_talk_tip);
		// The overlay is attached to the caller's group here, and both closing paths remove it
		// from that same group.
		viewGroup.addView(rootView);
		return rootView;
	}

	/**
	 * Called once from initSpeech; the 5000 ms limits match the five-second countdown shown on
	 * screen.
	 */
	@SuppressLint("SdCardPath")
	public void configureSpeech() {
		// 设置语言
		speechRecognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
		// 设置语言区域
		speechRecognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
		// 设置录音超时时间
		speechRecognizer.setParameter(SpeechConstant.SPEECH_TIMEOUT, "5000");
		// 设置语音前端点:静音超时时间
		speechRecognizer.setParameter(SpeechConstant.VAD_BOS, "5000");
		// 设置语音后端点:用户停止说话多长时间内即认为不再输入，自动停止录音
		speechRecognizer.setParameter(SpeechConstant.VAD_EOS, "1000");

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		speechRecognizer.setParameter(SpeechConstant.ASR_PTT, "0");
		// 设置音频保存路径
		speechRecognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH, "/sdcard/iflytek/wavaudio.pcm");
	}

	class SearchCloseListener implements View.OnClickListener {

		private ViewGroup parent;
		private View searchView;

		public SearchCloseListener(ViewGroup parent, View searchView) {
			this.parent = parent;
			this.searchView = searchView;
		}

		@Override
		public void onClick(View view) {
			hideKeyboard();
			// Same teardown as onItemClick: the overlay is removed, then the recognizer and
			// receiver are released.
			parent.removeView(searchView);
			releaseSpeech();
		}
	}

	class FlushReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra yields 0.
			long id = intent.getLongExtra("groupId", 0);
			// Walking backwards lets rows be removed without skipping the one that shifts into the
			// freed index.
			for (int i = filteredResults.size() - 1; i >= 0; i--) {
				MsgSearch search = filteredResults.get(i);
				// Only network groups are compared, with their conversationId parsed as a number;
				// allResults keeps the row, so it can come back on the next filter.
				if (search.isNetGroup && id == Long.parseLong(search.conversationId)) {
					filteredResults.remove(i);
				}
			}
			searchAdapter.notifyDataSetChanged();
		}
	}

	public void setItemListener(ItemSelectListener listener) {
		this.itemListener = listener;
	}

	public void releaseSpeech() {
		// Reached from both closing paths; it also unregisters the receiver registered in the
		// constructor.
		speechRecognizer.cancel();
		speechRecognizer.destroy();
		context.unregisterReceiver(flushReceiver);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long id) {
		// The position indexes filteredResults directly, so it must match the rows the adapter
		// shows.
		MsgSearch item = filteredResults.get(index);
		if (itemListener != null) {
			// A registered listener takes the pick instead of the chat screen being opened.
			itemListener.onSelect(item);
		} else {
			Intent intent = new Intent(context, MsgChatActivity.class);
			intent.putExtra("uid", item.uid);
			intent.putExtra("read", item.read);
			intent.putExtra("isStick", item.isStick);
			intent.putExtra("isDisturbing", item.isDisturbing);
			context.startActivity(intent);
		}
		// The overlay closes and speech is released in both branches.
		parentView.removeView(rootView);
		releaseSpeech();
	}

	public interface ItemSelectListener {
		public void onSelect(MsgSearch item);
	}
}
