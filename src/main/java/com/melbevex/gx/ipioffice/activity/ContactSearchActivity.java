/*
 * Runs a contact search screen: the user types or speaks a query, matching contacts are listed,
 * and tapping a row expands it with call, SMS, chat and detail buttons for that contact. The
 * "type" intent extra (1 or 2) picks the search source, the hint text and several flags sent on to
 * other screens. Typed text goes through a TextWatcher into filterContacts, and spoken text is
 * appended to the same field, so both paths end in the same search. Voice input plays a tone,
 * shows a popup and starts listening after 500 ms, while a Timer sends seconds-left values through
 * a Handler to update and finally close the popup. onCreate must call initData before initViews,
 * because the views use the adapter and contactType; the recognizer is created last.
 */
package com.melbevex.gx.ipioffice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.GrpContactAdapter;
import com.melbevex.gx.ipioffice.adapter.NewCreatePersonListAdapter;
import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.constants.AppConfig;
import com.melbevex.gx.ipioffice.constants.Constants;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.model.SelectedContact;
import com.melbevex.gx.ipioffice.net.NetworkSyncTask;
import com.melbevex.gx.ipioffice.receiver.PhoneCallReceiver;
import com.melbevex.gx.ipioffice.sync.ContactExtFetcher;
import com.melbevex.gx.ipioffice.sync.TimeoutNotifier;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.gx.ipioffice.util.DialogUtils;
import com.melbevex.gx.ipioffice.util.NetworkUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.SmsThreadUtils;
import com.melbevex.gx.ipioffice.util.speech.SpeechResultParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ContactSearchActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private EditText searchInput;
    private ListView listView;
    /**
     * Holds the activity itself, so anonymous listeners and the UI-thread runnable can pass a
     * Context without qualifying the outer class.
     */
    private Context context = this;
    private GrpContactAdapter contactAdapter;
    /**
     * Starts empty and is given to the adapter; onItemClick reads openLev, openAccount and _id
     * from it by row position, so it must line up with the rows the list shows.
     */
    private List<GrpContact> contacts;
    /**
     * Set from the hidden contact_id text of the last clicked row and read later by the button
     * listeners, so every button acts on the most recently clicked row.
     */
    private long selectedContactId;
    /**
     * Copied once from MainApplication.contactId in initData; the chat button compares it with
     * selectedContactId to refuse a chat with oneself.
     */
    private long currentContactId;
    private MainApplication app;
    /**
     * 1 or 2 from the "type" extra, 0 if absent; with 0 none of the type branches run, so no
     * search happens, no hint is set and no entity type is recorded.
     */
    private int contactType;
    /**
     * One Toast is reused, so a new message replaces the text of the one on screen instead of
     * queueing another.
     */
    private Toast toast;
    private NewCreatePersonListAdapter personListAdapter;
    private SpeechRecognizer speechRecognizer = null;

    private PopupWindow volumePopup;
    private ImageView voiceButton;
    private ImageView volumeImage;
    private MediaPlayer mediaPlayer;
    private TextView tipText;
    /**
     * A new Timer is made for each listening session inside startVoiceInput's delayed block; it is
     * cancelled when a result arrives or the countdown reaches zero.
     */
    private Timer countdownTimer;
    /**
     * Wall-clock start of listening in milliseconds, the base for the seconds-left count.
     */
    private long listenStartTime;


    /**
     * Negative levels are dropped; any level of zero or above picks one of the popup's volume
     * images.
     */
    private void updateVolume(int volume) {
        if (volume >= 0) {
            setVolumeIcon(volume);
        }
    }

    /**
     * A non-zero init code is only reported by toast; nothing stops the voice button from being
     * used afterwards.
     */
    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int code) {
            if (code != 0) {
                showToast("初始化失败,错误码：" + code);
            }
        }
    };
    /**
     * Created on the main thread during field setup, so handleMessage runs on the UI thread even
     * though the TimerTask sends from the Timer's own thread. msg.what is the seconds left: above
     * zero it updates the tip text; zero or less closes the session in the same way onResult does.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what > 0) {
                tipText.setText("还可以说" + msg.what + "秒");
            } else {
                // The isShowing check lets this run safely after onResult has already closed the
                // popup.
                if (volumePopup.isShowing()) {
                    volumePopup.dismiss();
                }
                voiceButton.setEnabled(true);
                countdownTimer.cancel();
            }
        }
    };
    /**
     * Only volume, end of speech and results are handled; errors and events are ignored, so after
     * an error the popup stays until the countdown reaches zero.
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            updateVolume(volume);
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
            playTone(1); // 设置音效
        }

        @Override
        public void onResult(RecognizerResult result, boolean isLast) {
            // A result ends the session: the popup is closed, the button is enabled again and the
            // countdown stops, so no later tick runs.
            if (volumePopup.isShowing()) {
                volumePopup.dismiss();
            }
            voiceButton.setEnabled(true);
            countdownTimer.cancel();
            // The raw result string is parsed into text and converted to plain pinyin before it is
            // appended. Appending fires the TextWatcher, so the search runs on the spoken text;
            // the voice click cleared the field first, so the text is the whole query.
            String str = SpeechResultParser.parseTranscript(result.getResultString());
            searchInput.append(OfficeTextUtil.toPinyinPlain(str));
        }

        @Override
        public void onError(SpeechError error) {
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * Return code of startListening for the current session; 0 means listening started, and any
     * other value is shown in a toast.
     */
    int listenResult = 0;


    View.OnClickListener voiceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Focus is moved to the search field, and clearing it fires onTextChanged with empty
            // text, which clears the result list before the new voice query.
            searchInput.setFocusable(true);
            searchInput.requestFocus();
            searchInput.setText(null);
            startVoiceInput();
        }
    };

    /**
     * Opens the detail screen for a contact found in the local DAO, with src_type 2.
     * is_partner_contact is false for type 1 and true for type 2, and it is left out for any other
     * type.
     */
    private void openPhoneDetail(long contact_id, long dept_id, int openAccount) {
        Intent intent = new Intent();
        intent.putExtra("raw_contact_id", contact_id);
        intent.putExtra("dept_id", dept_id);
        intent.putExtra("account_status", openAccount);
        intent.putExtra("src_type", 2);
        if (contactType == 1) {
            intent.putExtra("is_partner_contact", false);
        } else if (contactType == 2) {
            intent.putExtra("is_partner_contact", true);
        }

        intent.setClass(context, PhoneDetailActivity.class);
        startActivity(intent);
    }


    /**
     * Empty text resets the adapter's search strings and list and refreshes it. Non-empty text
     * searches the user list for type 1 or the collaborator list for type 2, but only when
     * getGrpUserForSearch() is non-empty; that check applies to both types.
     */
    private void filterContacts(CharSequence search) {
        if (OfficeTextUtil.isEmpty(search.toString())) {
            contactAdapter.str = null;
            contactAdapter.oldSearchStr = null;
            contactAdapter.list.clear();
            contactAdapter.notifyDataSetChanged();
        } else if (!app.getGrpUserForSearch().isEmpty()) {
            if (contactType == 1)
                contactAdapter.searchContact(app.getGrpUserForSearch(), search.toString());
            else if (contactType == 2)
                contactAdapter.searchContact(app.getGrpCollaborateForSearch(), search.toString());
        }
    }

    /**
     * Posts to the UI thread, so it can be called from recognizer callbacks and from the delayed
     * listening block alike.
     */
    private void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.setText(msg);
                    toast.show();
                } else {
                    toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
    }

    /**
     * Needs contactAdapter and contactType already set by initData, and must run before
     * initSpeechRecognizer and any voice click, since those use the popup views made here.
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_msg_search_list);
        // Touching the list hides the soft keyboard. Returning false leaves the event unconsumed,
        // so scrolling and item clicks still work.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return false;
            }
        });
        listView.setAdapter(contactAdapter);
        listView.setOnItemClickListener(this);
        searchInput = (EditText) findViewById(R.id.et_msg_search_content);
        if (contactType == 1)
            searchInput.setHint("搜索企业用户");
        else if (contactType == 2)
            searchInput.setHint("搜索" + getString(R.string.ent_phone_book) + "联系人");
        // The search runs on every edit, including programmatic ones such as setText(null) and the
        // append in onResult.
        searchInput.addTextChangedListener(new TextWatcher() {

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
        // The back image and the layout around it both go to onClick, which finishes the activity.
        ImageView img_msg_search_back = (ImageView) findViewById(R.id.img_msg_search_back);
        img_msg_search_back.setOnClickListener(this);
        RelativeLayout rl_msg_search_back = (RelativeLayout) findViewById(R.id.rl_msg_search_back);
        rl_msg_search_back.setOnClickListener(this);

        voiceButton = (ImageView) findViewById(R.id.img_ton);
        voiceButton.setOnClickListener(voiceClickListener);
        //语音搜索弹出框
        View view = getLayoutInflater().inflate(R.layout.speech_serch_popup, null);
        volumeImage = (ImageView) view.findViewById(R.id.iv_volume);
        // The popup is 155 dp square, converted to pixels so it keeps the same size across screen
        // densities.
        volumePopup = new PopupWindow(view, AppUtils.dpToPx(context, 155.0F), AppUtils.dpToPx(context, 155.0F));
        tipText = (TextView) view.findViewById(R.id.tv_talk_tip);
    }

    /**
     * Maps volume levels two to an image: 0–1 amp1, 2–3 amp2, 4–5 amp3, 6–7 amp4, and 8 or more
     * amp5. For example, a level of 5 shows amp3 and a level of 12 shows amp5.
     */
    private void setVolumeIcon(int volume) {
        switch (volume) {
            case 0:
            case 1:
                volumeImage.setImageResource(R.drawable.amp1);
                break;
            case 2:
            case 3:
                volumeImage.setImageResource(R.drawable.amp2);
                break;
            case 4:
            case 5:
                volumeImage.setImageResource(R.drawable.amp3);
                break;
            case 6:
            case 7:
                volumeImage.setImageResource(R.drawable.amp4);
                break;
            default:
                volumeImage.setImageResource(R.drawable.amp5);
                break;
        }
    }

    /**
     * 进入联系人信息显示界面
     */
    private void openContactDetail(long contact_id, long group_id, int openAccount) {
        // The second argument goes out as contact_id and the first as raw_contact_id; the detail
        // button passes the row's raw contact id first and its _id second. src_type 1 together
        // with isNexus false opens the non-secure detail page.
        Intent intent = new Intent();
        intent.putExtra("contact_id", group_id);
        intent.putExtra("raw_contact_id", contact_id);
        intent.putExtra("account_status", openAccount);
        intent.putExtra("src_type", 1);
        intent.setClass(context, PhoneDetailActivity.class);
        intent.putExtra("isNexus", false);//进入非安全详情页面
        startActivity(intent);
    }

    /**
     * contactType defaults to 0 when the caller sends no "type" extra. The adapter is built over
     * the empty contacts list together with the app's view level.
     */
    private void initData() {
        app = (MainApplication) getApplication();
        currentContactId = MainApplication.contactId;
        contactType = getIntent().getIntExtra("type", 0);
        contacts = new ArrayList<GrpContact>();
        contactAdapter = new GrpContactAdapter(context, contacts, app.getViewLev());
    }

    /** 提示音效 */
    private void playTone(int type) {
        // Any earlier player is stopped and released before a new tone. Type 0 plays the start
        // tone and type 1 the stop tone.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        switch (type) {
            case 0:
                mediaPlayer = MediaPlayer.create(this, R.raw.tone_start);
                break;
            case 1:
                mediaPlayer = MediaPlayer.create(this, R.raw.tone_stop);
                break;
            default:
                break;
        }
        // MediaPlayer.create can return null, and any type other than 0 or 1 leaves the player
        // null after the release above, so start is guarded.
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }


    /**
     * Creates the recognizer with initListener reporting init failures, then applies the listening
     * parameters before any session can start.
     */
    private void initSpeechRecognizer() {
        speechRecognizer = SpeechRecognizer.createRecognizer(this, initListener);
        setRecognizerParams();
    }

    /**
     * Order of steps: start tone, popup shown with the "start speaking" tip, button disabled, and
     * after 500 ms listening plus the countdown. The button is enabled again only by onResult or
     * by the countdown reaching zero.
     */
    private void startVoiceInput() {
        // 设置音效
        playTone(0);

        // The popup is anchored to the root layout ll_layout and centred horizontally with no
        // offset.
        volumePopup.showAtLocation((View) findViewById(R.id.ll_layout), Gravity.CENTER_HORIZONTAL, 0, 0);
        tipText.setText("开始说话");
        // The voice button is disabled at once, so a second tap can't start a second session.
        voiceButton.setEnabled(false);
        // Listening starts 500 ms after the start tone plays and the popup is shown. The countdown
        // clock starts only inside this delayed block.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                //听写开始
                listenResult = speechRecognizer.startListening(recognizerListener);
                // The start time is taken after startListening returns, so the 5-second count is
                // measured from the start of listening, not from the button tap.
                listenStartTime = System.currentTimeMillis();
                // TimerTask runs on the Timer's background thread, so it only computes a number
                // and leaves all UI work to countdownHandler.
                countdownTimer = new Timer();
                TimerTask task = new TimerTask() {
                    public void run() {
                        long now = System.currentTimeMillis();
                        long sec = (now - listenStartTime) / 1000;
                        Message msg = new Message();
                        // Integer division gives whole seconds elapsed, so seconds left run 5, 4,
                        // 3, 2, 1, 0. For example, at 2300 ms elapsed sec is 2 and what is 3; the
                        // first tick, at delay 0, gives 5, and the tick at about 5000 ms gives 0,
                        // which closes the session to match speech_timeout.
                        msg.what = (int) (5 - sec);
                        countdownHandler.sendMessage(msg);
                    }
                };
                countdownTimer.schedule(task, 0, 1000);

                // The countdown is already scheduled here, so even when listening fails to start,
                // the popup closes and the button comes back after about 5 s.
                if (listenResult != 0) {
                    showToast("语音查询失败,错误码：" + listenResult);
                }

            }
        }, 500);
    }

    /** 参数设置 */
    @SuppressLint("SdCardPath")
    public void setRecognizerParams() {
        // Mandarin Chinese input. speech_timeout caps a session at 5000 ms, vad_bos allows 5000 ms
        // of silence before speech and vad_eos ends after 1000 ms of silence. asr_ptt 0 asks for
        // text without punctuation, and the recorded audio is written to the given path.
        speechRecognizer.setParameter("language", "zh_cn");
        speechRecognizer.setParameter("accent", "mandarin");
        speechRecognizer.setParameter("speech_timeout", "5000");
        speechRecognizer.setParameter("vad_bos", "5000");
        speechRecognizer.setParameter("vad_eos", "1000");
        speechRecognizer.setParameter("asr_ptt", "0");
        speechRecognizer.setParameter("asr_audio_path", "/sdcard/iflytek/wavaudio.pcm");
    }

    @Override
    public void onClick(View v) {
        // Used only by the two back views registered in initViews, so any click on them closes the
        // screen.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_search);
        // Registers the activity with the stack manager; onDestroy pops it again.
        ActivityStackManager.getInstance().pushActivity(this);
        initData();
        initViews();

        //语音查询
        initSpeechRecognizer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackManager.getInstance().popActivity(this);
        // The recognizer is cancelled before it is destroyed, so a session still running ends
        // first; the media player is released if a tone was played.
        speechRecognizer.cancel();
        speechRecognizer.destroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, long itemId) {
        // Permission rule: a row that is not the current user's own, with an openLev above the
        // viewer's view level, is refused. For example, view level 2 and openLev 3 shows the
        // no-permission toast, while the user's own row is always allowed.
        final int openLev = contacts.get(position).getOpenLev();
        final int openAccount = contacts.get(position).getOpenAccount();
        if (MainApplication.contactId != contacts.get(position).get_id()
                && this.app.getViewLev() < openLev) {
            Toast.makeText(this.context, "您无权限操作", Toast.LENGTH_SHORT).show();
            return;
        }
        int currentBottomVisibleItemPos = this.listView.getLastVisiblePosition();
        // dis is how many rows lie below the clicked row in the visible range, for example 0 when
        // the last visible row was clicked.
        final int dis = currentBottomVisibleItemPos - position;

        // When the clicked row sits near the bottom and is still collapsed, the list scrolls so
        // the expanded part can show. For example, with last visible 10 and first visible 4,
        // clicking row 9 gives dis 1 and setSelection(5), and clicking row 10 gives dis 0 and
        // setSelection(6).
        if (dis < 2) {
            if (view.findViewById(R.id.item_expand_layout).getVisibility() == View.GONE)
                this.listView.setSelection(2 - dis + this.listView.getFirstVisiblePosition());
        }
        // The third argument is false for type 1 and true for type 2; for any other type the row
        // is not expanded.
        if (contactType == 1) {
            this.contactAdapter.changeVisibitily(view, position, false);
        } else if (contactType == 2) {
            this.contactAdapter.changeVisibitily(view, position, true);
        }

        // 打电话
        final TextView tv_contact_id = (TextView) view.findViewById(R.id.contact_id);
        TextView tv_dept_id = (TextView) view.findViewById(R.id.dept_id);
        TextView callNumView = (TextView) view.findViewById(R.id.personCallNum);
        TextView nameTextView = (TextView) view.findViewById(R.id.personPhoneName);
        final String name = nameTextView.getText().toString();
        final String phone = callNumView.getText().toString();
        // The ids come from hidden text views in the row. Text that is not a number throws
        // NumberFormatException before any button is bound.
        this.selectedContactId = Long.parseLong(tv_contact_id.getText()
                .toString());
        final long deptId = Long.parseLong(tv_dept_id.getText().toString());
        // A null result means no local record for this id and department, which sends the call,
        // SMS and detail buttons to their personal-phone branches.
        final GrpContact contact = this.app.getGrpContactDao().getContactDetail(selectedContactId, deptId);
        // A background sync of extended contact info starts only when a network type is reported
        // (not -1), a local record exists and its sync status is not Constants.typeSingle.
        if (-1 != NetworkUtil.getNetworkType(this.context)
                && contact != null
                && contact.getSync_status() != Constants.typeSingle) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    NetworkSyncTask task = new NetworkSyncTask(app, new ContactSyncTask(ContactSearchActivity.this.selectedContactId, deptId));
                    // When the network check and sync start succeed, TimeoutNotifier gets a task
                    // that logs the timeout message once its percent reaches 100.
                    if (task.checkNetworkAndSync(null)) {
                        TimeoutNotifier.initialize(app, new ProgressTask() {
                            @Override
                            public void run() {
                                if (getPercent() == 100)
                                    Log.i("FINISHED", "连接服务器超时，扩展信息获取失败");
                            }
                        });
                    }
                }
            }).start();

        }
        // The adapter's item for this position supplies the _id used to load personal phone
        // numbers, which are used only when contact is null.
        final GrpContact grpContact = (GrpContact) parent.getAdapter().getItem(position);
        final List<String> personPhones = app.getPerDao().getPhoneNumbers(grpContact.get_id());

        //拨打实名用户电话、组织电话、个人电话
        view.findViewById(R.id.item_btn_call).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a local record: no personal numbers shows a toast, one number is dialled
                // directly, and several open a chooser. With a record, the org phones for this id
                // and department decide the path instead.
                if (contact == null) {//拨打个人电话
                    if (personPhones == null || personPhones.size() == 0) {
                        Toast.makeText(context, R.string.noPhoneNum, Toast.LENGTH_SHORT).show();
                    } else {
                        if (personPhones.size() == 1) {
                            Intent callIntent = new Intent(Intent.ACTION_CALL,
                                    Uri.parse("tel:" + personPhones.get(0)));
                            startActivity(callIntent);
                        } else {//对话框形式选号码
                            personListAdapter = new NewCreatePersonListAdapter(context, personPhones);
                            DialogUtils.showPhoneChooser(context, null, personPhones, 1, personListAdapter);
                        }
                    }
                } else {	//拨打实名用户或者普通用户电话
                    // A phone value equal to the no-permission marker string, compared ignoring
                    // case, blocks the call.
                    if ("无权限".equalsIgnoreCase(contact.getPhone())) {
                        Toast.makeText(context, R.string.no_permission_oper, Toast.LENGTH_SHORT).show();
                    } else {
                        // Records the entity type (1 or 2) in the application before any dialling
                        // path runs.
                        if (contactType == 1) {
                            app.setEntType(1);
                        } else if (contactType == 2) {
                            app.setEntType(2);
                        }
                        final List<String> orgPhones = app.getGrpContactDao().getPhonesByIdAndDept(
                                selectedContactId, deptId);
                        // With no org-phone list the record's own phone is used; in both
                        // direct-dial branches, the contact id and department id are stored in
                        // static fields on PhoneCallReceiver before the call starts. A non-null
                        // but empty list goes to the chooser branch.
                        if (orgPhones == null) {
                            if (!OfficeTextUtil.isEmpty(contact.getPhone())) {
                                PhoneCallReceiver.pendingRangeStart = contact.get_id();
                                PhoneCallReceiver.pendingRangeEnd = contact.getDept_id();
                                Intent callIntent = new Intent(Intent.ACTION_CALL,
                                        Uri.parse("tel:" + contact.getPhone()));
                                startActivity(callIntent);
                            } else {
                                Toast.makeText(context, R.string.noPhoneNum, Toast.LENGTH_SHORT).show();
                            }
                        } else if (orgPhones.size() == 1) {
                            PhoneCallReceiver.pendingRangeStart = contact.get_id();
                            PhoneCallReceiver.pendingRangeEnd = contact.getDept_id();
                            Intent callIntent = new Intent(Intent.ACTION_CALL,
                                    Uri.parse("tel:" + orgPhones.get(0)));
                            callIntent.putExtra(Intent.EXTRA_UID, "hello");
                            startActivity(callIntent);
                        } else {
                            // 对话框形式选号码
                            personListAdapter = new NewCreatePersonListAdapter(context, orgPhones);
                            DialogUtils.showGroupPhoneChooser(context, orgPhones, 1, contact, personListAdapter);
                        }
                    }
                }
            }
        });

        //给实名用户或普通用户发送短信（根据需要判断是否显示）
        view.findViewById(R.id.item_btn_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a local record the SMS path mirrors the call path, but the single-number
                // case addresses the number shown in the row's personCallNum view and the name
                // from personPhoneName, not personPhones.get(0).
                if (contact == null) {
                    if (personPhones == null || personPhones.size() == 0) {
                        Toast.makeText(context, R.string.noPhoneNum, Toast.LENGTH_SHORT).show();
                    } else if (personPhones.size() == 1) {
                        // Looking up the SMS thread id can throw IllegalArgumentException, which
                        // is caught and shown as a toast asking for the SMS permission.
                        try {
                            Intent intent = new Intent(context, SmsActivity.class);
                            intent.putExtra("thread_id", SmsThreadUtils.getThreadId(context, phone));
                            intent.putExtra("address", phone);
                            intent.putExtra("person", name);
                            startActivity(intent);
                        } catch (IllegalArgumentException e) {
                            Toast.makeText(context, "无法获取短信会话，" +
                                    "请检查是否给予短信权限", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        personListAdapter = new NewCreatePersonListAdapter(context, personPhones);
                        DialogUtils.showPhoneChooser(context, name, personPhones, 2, personListAdapter);
                    }
                } else {	//给实名用户电话或者普通用户电话发送短信
                    if ("无权限".equalsIgnoreCase(contact.getPhone())) {
                        Toast.makeText(context, R.string.no_permission_oper,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // With a record, SMS numbers come from the contact's extended info rather
                        // than the DAO's org-phone list used by the call button. With no extended
                        // info or no phones there, the record's own phone is used.
                        if (contact.getContactExt() == null || contact.getContactExt().getPhones().size() == 0) {
                            if (OfficeTextUtil.isEmpty(contact.getPhone())) {//普通用户电话号码为空
                                Toast.makeText(context, R.string.noPhoneNum, Toast.LENGTH_SHORT).show();
                            } else { // 普通用户发短信
                                try {
                                    Intent intent = new Intent(ContactSearchActivity.this, SmsActivity.class);
                                    intent.putExtra("thread_id", SmsThreadUtils.getThreadId(context, contact.getPhone()));
                                    intent.putExtra("address", contact.getPhone());
                                    intent.putExtra("person", contact.getName());
                                    startActivity(intent);
                                } catch (IllegalArgumentException e) {
                                    Toast.makeText(context, "无法获取短信会话，" + "请检查是否给予短信权限", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            List<String> orgPhones = contact.getContactExt().getPhones();
                            if (orgPhones.size() == 1) {
                                try {
                                    Intent intent = new Intent(ContactSearchActivity.this, SmsActivity.class);
                                    intent.putExtra("thread_id", SmsThreadUtils.getThreadId(context, orgPhones.get(0)));
                                    intent.putExtra("address", orgPhones.get(0));
                                    intent.putExtra("person", contact.getName());
                                    startActivity(intent);
                                } catch (IllegalArgumentException e) {
                                    Toast.makeText(context,
                                            "无法获取短信会话，请检查是否给予短信权限", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // 对话框形式选号码
                                personListAdapter = new NewCreatePersonListAdapter(context, orgPhones);
                                DialogUtils.showPhoneChooser(context, contact.getName(), orgPhones, 2, personListAdapter);
                            }
                        }
                    }
                }
            }
        });

        //   自己和自己聊天暂时屏蔽，然后跳转到聊天界面
        view.findViewById(R.id.item_btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openAccount 3 blocks messaging; that value is what the toast calls a contact
                // without an account.
                if (openAccount == 3)
                    Toast.makeText(context, "不能给未开户的联系人发消息", Toast.LENGTH_SHORT).show();
                else {
                    // With AppConfig.safetyEnabled the safety screen is opened with request code
                    // 110 and the chat screen is not opened here; the self-chat check applies only
                    // to the other branch.
                    if (AppConfig.safetyEnabled) {
                        Intent intent = new Intent(ContactSearchActivity.this, NexusActivity.class);
                        intent.putExtra("safety_sign", 110);
                        startActivityForResult(intent, 110);
                    } else {
                        if (selectedContactId == currentContactId) {
                            Toast.makeText(context, "暂不支持向自己发送消息", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The chat screen receives a one-element list of SelectedContact holding
                        // only the selected id, as a parcelable list under Constants.contactList.
                        List<SelectedContact> selectedList = new ArrayList<SelectedContact>();
                        SelectedContact selectedContact = new SelectedContact();
                        selectedContact.selected_contact_id = selectedContactId;
                        selectedList.add(selectedContact);

                        Intent intent = new Intent(ContactSearchActivity.this, MsgChatActivity.class);
                        intent.putParcelableArrayListExtra(Constants.contactList, (ArrayList<? extends Parcelable>) selectedList);
                        startActivity(intent);
                    }
                }

            }
        });

        //详细信息
        view.findViewById(R.id.item_btn_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a local record, the detail view is opened from the adapter item's raw
                // id, _id and openAccount; with one, the phone detail view is opened from the
                // parsed row id and department.
                if (contact == null) {
                    GrpContact clickedContact = (GrpContact) parent.getAdapter().getItem(position);
                    openContactDetail(clickedContact.getRawContactId(), clickedContact.get_id(), clickedContact.getOpenAccount());
                } else {
                    openPhoneDetail(selectedContactId, deptId, openAccount);
                }
            }
        });

    }

    /**
     * Passed to ContactExtFetcher as its progress task; its run takes no action whether or not the
     * condition holds.
     */
    private class NoOpSyncTask extends ProgressTask {
        @Override
        public void run() {
            if (isConnected() && this.getStatus() == 1) {
            }
        }
    }

    /**
     * Carries the clicked row's contact and department ids into NetworkSyncTask, so the fetch uses
     * the ids captured when the sync thread runs.
     */
    private class ContactSyncTask extends ProgressTask {
        private long contactId;
        private long deptId;

        public ContactSyncTask(long contactId, long deptId) {
            this.contactId = contactId;
            this.deptId = deptId;
        }

        @Override
        public void run() {
            // Extended info is fetched only when getStatus() is 1. Any other status does nothing.
            if (this.getStatus() == 1) {
                ContactExtFetcher contactExtFetcher = new ContactExtFetcher(app, new NoOpSyncTask());
                contactExtFetcher.fetchContactExt(this.contactId, this.deptId);
            }
        }
    }

    /**
     * Each time the screen comes to the foreground, it is set as the stack manager's current
     * context.
     */
    @Override
    public void onResume() {
        super.onResume();
        ActivityStackManager.getInstance().setContext(this);
    }
}
