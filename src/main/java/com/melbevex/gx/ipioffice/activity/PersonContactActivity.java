/*
 * Shows the device's contacts in a sorted, letter-indexed list with text and voice search and a
 * menu of actions for each row. On create, a background task fetches every contact into
 * allContacts and contacts, which are the full set and the shown list. reloadContacts later
 * refills contacts for a group id or for the special ids -1 (all), -2 and -3 (starred). Typing
 * filters through the adapter against allContacts, and voice results are appended to the search
 * box, so they use the same path. A flush broadcast carrying a group id makes the receiver reload,
 * and the static loadingFlag tells reloadContacts whether the background fetch is still running.
 */
package com.melbevex.gx.ipioffice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.NewCreatePersonListAdapter;
import com.melbevex.gx.ipioffice.adapter.PerContactsAdapter;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dialog.OkCancelDialog;
import com.melbevex.gx.ipioffice.dialog.PersonContactDialog;
import com.melbevex.gx.ipioffice.model.PerContact;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.gx.ipioffice.util.DialogUtils;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.SmsThreadUtils;
import com.melbevex.gx.ipioffice.util.speech.SpeechResultParser;
import com.melbevex.gx.ipioffice.view.WordMenuView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 该类实现的主要功能： 
 * 1、显示联系人列表
 * 2、搜索联系人、按字母定位，并对联系人进行转移、修改、删除等操作
 */
@SuppressLint({ "ShowToast", "HandlerLeak" })
public class PersonContactActivity extends Activity implements
		View.OnClickListener, View.OnTouchListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, ViewSwitcher.ViewFactory, WordMenuView.OnTouchingLetterChangedListener {

	// Code point ranges used by isFullWidth: full-width forms FF01 to FF5E, the katakana block
	// 30A0 to 30FF, and the single ideographic space 3000.
	private final int fullWidthStart = 0xFF01;//全角
	private final int fullWidthEnd = 0xFF5E; 
	private final int kanaStart = 0x30A0;//假名
	private final int kanaEnd = 0x30FF;
	private final int ideographicSpace = 0x3000;//全角空格
	
	// Static, so it is shared by every instance of this activity. ContactLoadTask sets it under
	// the class lock for the length of the background fetch, and reloadContacts reads it.
	private static volatile Boolean loadingFlag = false; //正在载入数据库标识

	//内部变量
	private Context context = this;
	private MainApplication app;
	private ImageView leftImageView;
	private ImageView rightImageView;
	private TextView titleText;
	private ListView contactList;
	private int groupId = -1;
	private EditText searchEdit;
	private PerContactsAdapter contactsAdapter;
	// Every contact from the last full load. Searches run against this list and the hint count is
	// taken from it; it is refilled only by ContactLoadTask or by reloadContacts(-1) when no load
	// is running.
	private List<PerContact> allContacts;
	// The list given to the adapter's constructor, which reloadContacts and sortContacts clear and
	// refill in place.
	private List<PerContact> contacts;
	private ImageView speechButton;
	// Set on every long press: true when the pressed row has ctype 3. It decides whether the
	// collect action stars or unstars the entry and what label the menu shows.
	private boolean kContactMode;
	private FrameLayout letterOverlay;
	private WordMenuView wordMenu;
	private TextSwitcher wordSwitcher;
	private PopupWindow addPopup;
	private View addMenuView;
	private GroupChangeReceiver groupChangeReceiver;
	private PopupWindow speechPopup;
	private ImageView volumeIcon;
	private TextView tipText;
	private SpeechRecognizer recognizer = null;

	// A new timer is made for each voice search. The handler or onResult cancels it, so its ticks
	// stop once the popup closes.
	private Timer countdownTimer;

	private MediaPlayer mediaPlayer;

	private View loadingHeader;

	private NewCreatePersonListAdapter phoneListAdapter;
	
	private PersonContactDialog optionsDialog;
	private OkCancelDialog confirmDialog;

	private Toast toast;
	
	/**
	 * 初始化讯飞语音识别组件
	 */
	private void initSpeech() {
		// initListener reports a nonzero init code as a toast, which is why the toast is also
		// created here, before any callback can use it.
		recognizer = SpeechRecognizer.createRecognizer(this, initListener);
		configureRecognizer();
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	}

	/**
	 * 播放音效
	 * @param type 0:开始,1:停止
	 */
	private void playTone(int type) {
		// The previous player is stopped and released before the field is pointed at a new one.
		if(mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Type 0 plays the start tone and 1 the stop tone. Any other value only stops the old
		// player and leaves the field null, so nothing is started.
		switch(type) {
		case 0:
			mediaPlayer = MediaPlayer.create(this, R.raw.tone_start);
			break;
		case 1:
			mediaPlayer = MediaPlayer.create(this, R.raw.tone_stop);
			break;
		}
		if(mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	/**
	 * 显示Toast
	 * @param text 显示的内容
	 */
	private void showToast(final String text) {
		// The text is posted to the UI thread, so this can be called from any thread. The single
		// Toast from initSpeech is reused, and a new message replaces the old text.
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				toast.setText(text);
				toast.show();
			}
		});
	}

	/**
	 * 重新载入数据，该方法最后返回List的Size是为了返回去刷数字
	 * @param id 分组的id号
	 * @return List的size大小。
	 */
	private int reloadContacts(int id){
		// The shown list is emptied first, so each branch fills it from scratch. While the
		// background load runs, an id of -1 fails the first test and falls through to the group
		// query with -1.
		contacts.clear();
		if (id == -1&&!loadingFlag){
			allContacts.clear();
			allContacts.addAll(app.getPerDao().getAllContacts());
			contacts.addAll(0, allContacts);
		} else if(id == -2) {
			contacts.addAll(0, app.getPerDao().getPersonList());
		} else if(id == -3) {
			contacts.addAll(0, app.getkContactsDao().getStarredContacts());
		} else {
			contacts.addAll(0, app.getGroupDao().getContactsInGroup(id));
		}
		// Sorting has to come before reloadAlphaIndex so that the letter positions match the order
		// of the rows.
		sortContacts();
		contactsAdapter.sign = true;//重新加载联系人数据时消除之前模糊搜索的标记
		contactsAdapter.reloadAlphaIndex();
		contactsAdapter.notifyDataSetChanged();
		contactsAdapter.setLastVisibitily();
		// The size is what GroupChangeReceiver puts into the search hint.
		return contacts.size();
	}
	/**
	 * 列表数据初始化
	 */
	private void initData() {
		// 获取Application实例
		app = (MainApplication) getApplication();
		// Both lists must exist before initViews, which hands contacts to the adapter and reads
		// allContacts.size() for the first hint; that hint reads 0 until the load finishes.
		allContacts = new ArrayList<PerContact>();
		contacts = new ArrayList<PerContact>();
	}

	/**
	 * 界面控件及操作初始化
	 */
	private void initViews() {
		// 对相关界面控件进行初始化，设置标题
		((RelativeLayout) findViewById(R.id.rl_left)).setOnClickListener(this);
		leftImageView = (ImageView) findViewById(R.id.img_activity_left);
		leftImageView.setImageResource(R.drawable.back_selector);
		leftImageView.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.rl_right)).setOnClickListener(this);
		rightImageView = (ImageView) findViewById(R.id.img_activity_right);
		rightImageView.setImageResource(R.drawable.add_selector);
		rightImageView.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.tv_activity_title);
		titleText.setText("联系人");
		letterOverlay = (FrameLayout) findViewById(R.id.person_contact_view);
		wordSwitcher = (TextSwitcher) findViewById(R.id.person_contact_word);
		wordMenu = (WordMenuView) findViewById(R.id.v_words);
		wordMenu.setOnTouchingLetterChangedListener(this);
		
		contactList = (ListView) findViewById(R.id.activity_contact_list);
		loadingHeader = LayoutInflater.from(this).inflate(R.layout.loading_header, null);
		// Shown at the top of the list as a progress row until ContactLoadTask's showContacts
		// removes it.
		contactList.addHeaderView(loadingHeader);

		View speechView = getLayoutInflater().inflate(R.layout.speech_serch_popup, null);
		volumeIcon = (ImageView) speechView.findViewById(R.id.iv_volume);
		// The voice popup fills the screen. Its volume icon and tip text are kept in fields so the
		// recognizer callbacks and the handler can update them.
		speechPopup = new PopupWindow(speechView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tipText = (TextView) speechView.findViewById(R.id.tv_talk_tip);
		speechButton = (ImageView) findViewById(R.id.img_ton);
		speechButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// As ContactSearchActivity's voice button: the box is cleared so only the spoken
				// words are searched, and the countdown closes the popup after 5 seconds.
				clearSearchListener.onClick(v);
				speechButton.setEnabled(false);
				speechPopup.showAtLocation(contactList, Gravity.CENTER, 0, 0);
				recognizer.startListening(recognizerListener);
				// Tick example: the timer fires at once and then every 1000 ms, sending 5, 4, 3,
				// 2, 1 and, after about 5 seconds, 0. The handler closes the popup on 0.
				final long start = System.currentTimeMillis();
				countdownTimer = new Timer();
				countdownTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// The handler turns this background-thread tick into UI work on the main
						// thread.
						handler.sendEmptyMessage((int) (5 - (System.currentTimeMillis() - start) / 1000));
					}
				}, 0, 1000);
			}
		});
		sortContacts();
		gestureDetector = new GestureDetector(context,new GestureAdapter());
		contactList.setOnTouchListener(this);
		contactsAdapter = new PerContactsAdapter(context,
				getContentResolver(), contacts);
		
		contactList.setAdapter(contactsAdapter);
		contactList.setDivider(null);
		contactList.setOnItemClickListener(this);
		// 长按联系人弹出操作菜单
		contactList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final PerContact item = (PerContact) contactsAdapter.getItem(position);
				// ctype is a code on the row. 2 gets no menu, 3 starts k-contact mode, and any
				// other value gets the normal menu.
				if(item.getCtype() != 2) {
					if(item.getCtype() == 3) {
						kContactMode = true;
					} else {
						kContactMode = false;
					}
					optionsDialog = new PersonContactDialog(context);
					optionsDialog.show();
					((TextView) optionsDialog.findViewById(R.id.p_c_l_c_collect)).setText(kContactMode ? "取消收藏" : "收藏");
					optionsDialog.setListener(new PersonContactDialog.PersonContactListener() {
						// One Intent is shared by onEdit and onMove. Each of them sets its own
						// target class before starting it.
						Intent intent = new Intent();
						@Override
						public void onEdit() {
							optionsDialog.dismiss();
							intent.setClass(context, CreatePersonContactActivity.class);
							intent.putExtra("edit", true);
							intent.putExtra("group_id", groupId);
							intent.putExtra("contact_id", item.getContact_id());
							intent.putExtra("raw_contact_id", item.getRawContactId());
							startActivity(intent);
						}
						
						@Override
						public void onDelete() {
							optionsDialog.dismiss();
							confirmDialog = new OkCancelDialog(context, "确定要删除:"+item.getContact_name()+"?", "确定", "取消");
							confirmDialog.show();
							confirmDialog.setListener(new OkCancelDialog.OkCancelListener() {
								@Override
								public void onConfirm() {
									confirmDialog.dismiss();
									// The delete counts as done only when the DAO reports more
									// than zero rows affected; otherwise the dialog closes with no
									// message.
									boolean deleted = app.getPerDao().deleteContact(item.getContact_id()) > 0;
									if (deleted) {
										Intent intent = new Intent();
										intent.setAction("com.melbevex.gx.ipioffice.action_action_flush_personcontact");
										intent.putExtra("group_id", groupId);
										// Caught by this activity's own GroupChangeReceiver, which
										// reloads the list for groupId so the deleted row
										// disappears.
										sendBroadcast(intent);
										Toast.makeText(getApplicationContext(),
												"删除:" + item.getContact_name() + "成功",
												Toast.LENGTH_SHORT).show();
									}
								}
								
								@Override
								public void onCancel() {
									confirmDialog.dismiss();
								}
							});
						}
						
						@Override
						public void onCollect() {
							optionsDialog.dismiss();
							// In k-contact mode the entry is unstarred and the -3 list is shown.
							// Otherwise it is starred, which adds it to the k-contact list, and the
							// current group is reloaded.
							if(kContactMode) {
								// After the unstar, the starred list (-3) is shown instead of the
								// previous group.
								removeKContact(item.getRawContactId());
								reloadContacts(-3);
							} else {
								app.getkContactsDao().starContact(item.getRawContactId());
								reloadContacts(groupId);
							}
						}
						
						@Override
						public void onMove() {
							optionsDialog.dismiss();
							intent.setClass(context, ShiftContactDialogActivity.class);
							intent.putExtra("raw_contact_id", item.getRawContactId());
							intent.putExtra("group_id", groupId);
							startActivity(intent);
						}
					});
					// The long press is reported as consumed when the menu is shown.
					// Items with ctype 2 get no menu.
					return true;
				}
				return false;
			}
		});
		searchEdit = (EditText) findViewById(R.id.activiy_contact_search_edit);
		// At this point allContacts is still empty, so the hint shows 0 until showContacts sets
		// the real count.
		searchEdit.setHint("共有" + allContacts.size() + "位联系人，点此搜索");
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty box reloads the full list, and any text runs the adapter's search over
				// allContacts. Clearing the box from code lands here too and so reloads
				// everything.
				contactsAdapter.setLastVisibitily();
				if (s.length() > 0) {
					contactsAdapter.sign = false;//模糊搜索时取消掉模糊查询结果与联系人数据的绑定
					contactsAdapter.searchContact(allContacts, s.toString());
				} else {
					reloadContacts(-1);
				}
			}
		});

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			// Returning true consumes the action only for a real key event with code 66, the Enter
			// key; soft keyboard actions with a null event pass through.
			@Override
			public boolean onEditorAction(TextView view, int actionId,
					KeyEvent event) {
				// 拦截回车键
				return event != null && event.getKeyCode() == 66;
			}
		});
		wordSwitcher.setFactory(this);
		addMenuView = LayoutInflater.from(context).inflate(R.layout.popup_person, null);
		((RelativeLayout)addMenuView.findViewById(R.id.rl_add_contact)).setOnClickListener(this);
		((RelativeLayout)addMenuView.findViewById(R.id.rl_group)).setOnClickListener(this);
		((RelativeLayout)addMenuView.findViewById(R.id.rl_merge_contact)).setOnClickListener(this);
	}
	
	private void removeKContact(long rawId) {
		app.getkContactsDao().unstarContact(rawId);
	}
	
	/**
	 * 对List<PerContact>进行排序
	 */
	private void sortContacts(){
		List<PerContact> fullWidthWords = new ArrayList<PerContact>(); //全角
		List<PerContact> otherWords = new ArrayList<PerContact>();
		for (PerContact contact : contacts) {
				String contact_name = contact.getContact_name();
				if (TextUtils.isEmpty(contact_name)) {
					fullWidthWords.add(contact);
				} else { //若非空的话
					// Only the first character decides the group. Example: a name starting with
					// the full-width letter FF21 goes to the first group, while one starting with
					// the ASCII "A" goes to the second.
					if(isFullWidth(contact_name.toCharArray()[0])){
						fullWidthWords.add(contact);
					} else {
						otherWords.add(contact);
					}
				}
		}
		// Each group is sorted on its own by PerContact's natural order. Empty and full-width
		// names always come before the rest, whatever that order would say.
		Collections.sort(fullWidthWords);
		Collections.sort(otherWords);
		fullWidthWords.addAll(otherWords);
		contacts.clear();
		contacts.addAll(fullWidthWords);
	}
	
	private void setVolumeIcon(int volumeSize) {
		// Levels go to icons in pairs: 0 to 1 picks amp1, 2 to 3 amp2, up to 10 to 11 amp6.
		// Example: level 7 shows amp4, and 12 or higher falls to the default amp7.
		switch(volumeSize) {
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
		case 8:
		case 9:
			volumeIcon.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volumeIcon.setImageResource(R.drawable.amp6);
			break;
		default:
			volumeIcon.setImageResource(R.drawable.amp7);
			break;
		}
	}
	
	private boolean isFullWidth(int c){
		// && binds tighter than ||, so this is true inside either range or when c equals the
		// ideographic space.
		if(c >= fullWidthStart && c <= fullWidthEnd || c >= kanaStart && c <= kanaEnd || c == ideographicSpace){
			return true;
		} else {
			return false;
		}
	}
	
	private void registerGroupReceiver() {
		groupChangeReceiver = new GroupChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.melbevex.gx.ipioffice.action_action_flush_personcontact");
		// The same action string that onConfirm broadcasts after a delete; onDestroy unregisters
		// this receiver.
		AppUtils.registerPrivateReceiver(this, groupChangeReceiver, filter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 进行父类Activity的onCreate初始化，加载activity_contact布局
		super.onCreate(savedInstanceState);
		/**
		 * 设置为无标题
		 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityStackManager.getInstance().pushActivity(this);
		setContentView(R.layout.activity_contact);
		// 对活动中的各种数据及控件进行初始化
		initData();
		// Views need the lists from initData. The adapter must exist before ContactLoadTask posts
		// its result.
		initViews();
		registerGroupReceiver();
		initSpeech();
		// 异步载入联系人信息
		ContactLoadTask task = new ContactLoadTask();
		// Started last so that onPostExecute finds the adapter, the search box and the loading
		// header already set up.
		task.execute();
	}

	@Override
	public void onClick(View v){
		int id = v.getId();
		switch(id){
		case R.id.img_activity_left:
		case R.id.rl_left:
			this.finish();
			break;
		case R.id.img_activity_right:
		case R.id.rl_right:
			showAddMenu();
			break;
		case R.id.rl_add_contact:
			addPopup.dismiss();
			startActivity(new Intent(this, CreatePersonContactActivity.class));
			break;
		case R.id.rl_group:
			addPopup.dismiss();
			startActivity(new Intent(this, PersonGroupActivity.class));
			break;
		case R.id.rl_merge_contact:
			addPopup.dismiss();
			startActivity(new Intent(this, MergeContactActivity.class));
			break;
		}
	}

	// doInBackground does the DAO read on a worker thread, and onPostExecute applies it to the
	// lists and views on the UI thread.
	private class ContactLoadTask extends AsyncTask<Void, Void, List<PerContact>> {
		@Override
		protected void onPostExecute(List<PerContact> result) {
			showContacts(result);
		}

		@Override
		protected List<PerContact> doInBackground(Void... params) {
			return loadContacts(params);
		}

		protected List<PerContact> loadContacts(Void... params) {
			// The flag is raised before the read and lowered after it, so a reloadContacts(-1)
			// made during the read does not refill allContacts at the same time.
			synchronized (PersonContactActivity.class) {
				loadingFlag = true;//更新联系人信息线程启动
			}
			List<PerContact> result = app.getPerDao().getAllContacts();
			synchronized (PersonContactActivity.class) {
				loadingFlag = false;
			}
			return result;
		}

		/**
		 * Both lists get the same result. The shown list is then sorted, so allContacts keeps the
		 * DAO's order while contacts is ordered for display.
		 */
		protected void showContacts(List<PerContact> result) {
			allContacts.clear();
			allContacts.addAll(result);
			searchEdit.setHint("共有" + allContacts.size() + "位联系人，点此搜索");
			contacts.clear();
			contacts.addAll(result);
			sortContacts();
			// The progress row goes away once, when the first load completes.
			contactList.removeHeaderView(loadingHeader);
			contactsAdapter.reloadAlphaIndex();
			contactsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the receiver, the stack entry, the recognizer and any player created during the
		// activity's life.
		unregisterReceiver(groupChangeReceiver);
		ActivityStackManager.getInstance().popActivity(this);
		recognizer.cancel();
		recognizer.destroy();
		if(mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, long id) {
		//如果滑动过多，并且不是因为查看而展开，则列表往下移动一段距离；
		int vlp = contactList.getLastVisiblePosition() - position;
		// vlp counts the visible rows below the tapped one. Example: first visible 10, last 20,
		// tap 19 gives vlp 1, and since the row is collapsed the list moves to 2 - 1 + 10 = 11, so
		// the expanded row has room.
		if(vlp < 2 && view.findViewById(R.id.item_expand_layout).getVisibility() == View.GONE) {
			contactList.setSelection(2 - vlp + contactList.getFirstVisiblePosition());
		}
		// ctype, id, name and phone are read from the row's text views, not from the adapter item.
		final int ctype = Integer.parseInt(((TextView)view.findViewById(R.id.ctype)).getText().toString());
		contactsAdapter.changeVisibitily(view, position);//点击后展开井告知Adapter位置
		// 先获取点击选中的List上面的数据
		TextView cidTextView = (TextView) view.findViewById(R.id.contact_id);
		final String name = ((TextView) view.findViewById(R.id.contact_name)).getText().toString().trim();
		final String phone = ((TextView) view.findViewById(R.id.contact_phone)).getText().toString();
		// 获取contact id
		int cid = Integer.parseInt(cidTextView.getText().toString());
		// The numbers are fetched on each tap, before the buttons are wired, and only ctype 1 uses
		// them.
		final List<String> phoneNumbers = app.getPerDao().getPhoneNumbers((long) cid);

		view.findViewById(R.id.item_btn_call).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ctype 1 uses the DAO numbers: none gives a toast, one calls at once, and several
				// open the chooser. Rows of any type other than 1 or 2 do nothing.
				if(ctype == 1) {
					if(phoneNumbers==null||phoneNumbers.size()==0){
						Toast.makeText(PersonContactActivity.this, R.string.noPhoneNum, Toast.LENGTH_SHORT).show();
					} else if (phoneNumbers.size() == 1){
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + phoneNumbers.get(0)));
						startActivity(intent);
					} else {
						phoneListAdapter = new NewCreatePersonListAdapter(context, phoneNumbers);
						DialogUtils.showPhoneChooser(context, null, phoneNumbers, 1, phoneListAdapter);
					}
				}
				// ctype 2 has a single number, taken from the row's phone text.
				if(ctype == 2) {
					if(OfficeTextUtil.isNotBlank(phone)) {
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + phone));
						startActivity(intent);
					} else {
						Toast.makeText(PersonContactActivity.this, R.string.noPhoneNum, Toast.LENGTH_SHORT).show();
					}
				} 
			}
		});
		view.findViewById(R.id.item_btn_sms).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The single-number case here sends the row's phone text as the SMS address, and
				// several numbers open the chooser in mode 2 with the name.
				if(ctype == 1) {
					if(phoneNumbers==null||phoneNumbers.size()==0){
						Toast.makeText(PersonContactActivity.this, R.string.noPhoneNum, Toast.LENGTH_SHORT).show();
					} else if(phoneNumbers.size() == 1){
						try {
							// SmsThreadUtils.getThreadId is inside the try because an
							// IllegalArgumentException from it is shown as a permission hint, not
							// left to crash.
							Intent intent = new Intent(PersonContactActivity.this, SmsActivity.class);
							intent.putExtra("thread_id", SmsThreadUtils.getThreadId(context, 
									phone));
							intent.putExtra("address", phone);
							intent.putExtra("person", name);
							startActivity(intent);
						} catch(IllegalArgumentException e) {
							Toast.makeText(
									context,
									"无法获取短信会话，请检查是否给予短信权限",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						phoneListAdapter = new NewCreatePersonListAdapter(context, phoneNumbers);
						DialogUtils.showPhoneChooser(context, name, phoneNumbers, 2, phoneListAdapter);
					}
				}
				if(ctype == 2) {
					if(OfficeTextUtil.isNotBlank(phone)) {
						try {
							Intent intent = new Intent(PersonContactActivity.this, SmsActivity.class);
							intent.putExtra("thread_id", SmsThreadUtils.getThreadId(context, 
									phone));
							intent.putExtra("address", phone);
							intent.putExtra("person", name);
							startActivity(intent);
						} catch(IllegalArgumentException e) {
							Toast.makeText(
									context,
									"无法获取短信会话，请检查是否给予短信权限",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(PersonContactActivity.this, R.string.noPhoneNum, Toast.LENGTH_SHORT).show();
					}
				} 
			}
		});
		view.findViewById(R.id.item_btn_detail).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike call and SMS, the detail button reads the item from the list's adapter at
				// the tapped position.
				PerContact item = (PerContact) parent.getAdapter().getItem(position);
				Intent intent = new Intent();
				intent.putExtra("group_id", groupId);
				intent.putExtra("contact_id", item.getContact_id());
				intent.putExtra("raw_contact_id", item.getRawContactId());
				intent.putExtra("src_type", 1);//进入详情前的状态
				intent.setClass(context, PhoneDetailActivity.class);
				intent.putExtra("isNexus", false);
				startActivity(intent);
			}
		});
	}
	
	int volumeLevel = 0;
	// Receives the countdown ticks from the timer thread. Any positive value updates the tip, and
	// zero or less closes the popup, enables the button and stops the timer.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what > 0) {
				tipText.setText("还可以说" + msg.what + "秒");
			} else {
				if(speechPopup.isShowing()) {
					speechPopup.dismiss();
				}
				speechButton.setEnabled(true);
				countdownTimer.cancel();
			}
		}
	};

	/**
	 * 清空搜索框并获取焦点
	 */
	View.OnClickListener clearSearchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// setText(null) empties the box, and the watcher then reloads the full list.
			searchEdit.setFocusable(true);
			searchEdit.requestFocus();
			searchEdit.setText(null);
		}
	};
	
	/**
	 * 初始化Listener。
	 */
	private InitListener initListener = new InitListener() {
		@Override
		public void onInit(int code) {
			// A code of 0 means success; any other value is shown with its code.
			if (code != 0) {
				showToast("初始化失败,错误码："+code);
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
			// The stop tone plays when the recognizer reports the end of speech.
			playTone(1);
		}

		@Override
		public void onError(SpeechError error) {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Each result, final or not, closes the popup, stops the countdown and enables the
			// button again, the same cleanup the handler does on zero.
			if(speechPopup.isShowing()) {
				speechPopup.dismiss();
			}
			countdownTimer.cancel();
			speechButton.setEnabled(true);
			// The parsed text has punctuation removed and is appended to the box, so the text
			// watcher then runs the search.
			String text = SpeechResultParser.parseTranscript(results.getResultString());
			searchEdit.append(OfficeTextUtil.stripPunctuation(text));
		}
		
		private void showVolume(int volume) {
			// Negative levels are ignored, so setVolumeIcon only gets 0 or more.
			if(volume>=0) {
				setVolumeIcon(volume);
			}
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			showVolume(volume);
		}
	};
	
	/**
	 * 语音听写参数设置
	 */
	@SuppressLint("SdCardPath")
	public void configureRecognizer() {
		recognizer.setParameter("language", "zh_cn");
		recognizer.setParameter("accent", "mandarin");
		// The 5000 ms speech timeout matches the 5-second countdown shown in the popup.
		recognizer.setParameter("speech_timeout", "5000");
		//设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		recognizer.setParameter("vad_bos", "5000");
		
		//设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		recognizer.setParameter("vad_eos", "1000");
		
		//设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		recognizer.setParameter("asr_ptt", "0");
		
		//设置音频保存路径，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
		recognizer.setParameter("asr_audio_path", "/sdcard/iflytek/wavaudio.pcm");
	}
	
	private void showAddMenu() {
		// The menu popup is built once and reused on later taps.
		if (addPopup == null) {
			addPopup = new PopupWindow(context);
			// A background drawable is set so that outside touches can dismiss the popup.
			addPopup.setBackgroundDrawable(new BitmapDrawable());
			addPopup.setWidth(LayoutParams.WRAP_CONTENT);
			addPopup.setHeight(LayoutParams.WRAP_CONTENT);
			addPopup.setOutsideTouchable(true);
			addPopup.setFocusable(true);
			addPopup.setContentView(addMenuView);
		}
		// Placed 10 px from the right and below the title bar: 48 dp in px plus the status bar
		// height, minus 5 px.
		addPopup.showAtLocation(rightImageView, Gravity.TOP | Gravity.RIGHT, 10,
				AppUtils.dpToPx(context, 48.0F) + AppUtils.getStatusBarHeight(context) - 5);
	}
	
	// Every callback returns false or does nothing, so the detector never consumes an event.
	class GestureAdapter implements GestureDetector.OnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}
		
	}
	
	private GestureDetector gestureDetector;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector's result, which is always false here, is returned, so the list still gets
		// each touch for scrolling and clicks.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The rows are redrawn once scrolling comes to rest.
		if (scrollState == SCROLL_STATE_IDLE) {
			contactsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onLetterTouched(String letter) {
		// alphaIndexer maps a letter to a list position. A letter with no entry gives null, and
		// then the list and overlay stay as they are.
		if(contactsAdapter.alphaIndexer.get(letter) != null ){
			int position = contactsAdapter.alphaIndexer.get(letter);
			contactList.setSelection(position);
			letterOverlay.setVisibility(View.VISIBLE);
			wordSwitcher.setText(letter);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any finger lift anywhere in the activity hides the letter overlay that onLetterTouched
		// showed.
		if(ev.getAction() == MotionEvent.ACTION_UP){
			letterOverlay.setVisibility(View.GONE);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onResume() {
		// Each time the activity comes back, it is set as the stack manager's current context.
		ActivityStackManager.getInstance().setContext((Context) this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Only stopped here. The player is released by playTone or onDestroy.
		if(mediaPlayer != null) {
			mediaPlayer.stop();
		}
		super.onPause();
	}
	
	private class GroupChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The field is overwritten by every broadcast, and later edit, move, delete and detail
			// actions pass this group id on.
			groupId = intent.getIntExtra("group_id", -1);
			if (groupId == -1) {
				int num = reloadContacts(groupId);
				searchEdit.setHint("共有" + num + "位联系人，点此搜索");
			} else {
				// The box is cleared before the reload, because clearing it fires the watcher's
				// reloadContacts(-1); the group reload that follows then replaces that full list.
				searchEdit.setText("");
				reloadContacts(groupId);
				searchEdit.setHint(getString(R.string.searchHint));
			}
		}
	}

	@Override
	public View makeView() {
		// The TextSwitcher calls this factory for each view it swaps between to show the touched
		// letter.
		TextView tv = new TextView(this);
		tv.setTextSize(25);
		tv.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tv.setLayoutParams(lp);
		tv.setTextColor(getResources().getColor(android.R.color.white));
		return tv;
	}
	
}
