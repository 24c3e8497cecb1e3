/*
 * Runs a phone dialer screen that switches between a recent-calls list and a contact search list.
 * Keypad buttons inject key events into the number field, and a text watcher shows the filtered
 * search list while the field holds text and the call-log list when it is empty. Call logs load
 * from the personal DAO; a background thread then attaches group or personal contacts to each
 * entry and asks the UI-thread handler to redraw as it goes. A broadcast receiver registered at
 * the end of onCreate adds new entries when calls start, ring or end. Long-pressing an entry
 * offers delete, copy, blacklist and whitelist actions.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.ContactsAdapter;
import com.melbevex.gx.ipioffice.adapter.PerSearchAdapter;
import com.melbevex.gx.ipioffice.adapter.PhoneAdapter;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.BlackWhiteNumberDao;
import com.melbevex.gx.ipioffice.dao.ContactDao;
import com.melbevex.gx.ipioffice.dialog.EditHeadDialog;
import com.melbevex.gx.ipioffice.dialog.FileLongClickDialog;
import com.melbevex.gx.ipioffice.dialog.OkCancelDialog;
import com.melbevex.gx.ipioffice.model.BlackWhiteNumber;
import com.melbevex.gx.ipioffice.model.CallsLog;
import com.melbevex.gx.ipioffice.model.ContactInfo;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.model.PerContact;
import com.melbevex.gx.ipioffice.receiver.PhoneCallReceiver;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.DialogUtils;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Listens for clicks and item clicks itself. Its own onClick handles the title bar, add, dial and
 * bottom-bar controls, while keypad digits go through the separate clickListener field.
 */
public class PhoneActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Holds the activity itself; dialogs, DAOs, intents and toasts are built with it, including
     * from inner classes.
     */
    private Context context = this;
    private MainApplication app;
    private ImageView backImage;

    private TextView titleText;
    private TextView rightText;
    private ImageView mainLogo;
    private ImageView bottomImage;
    private RelativeLayout bottomBar;
    private ListView phoneList;
    private PhoneAdapter phoneAdapter;
    /**
     * Shared by the UI thread and the contact-lookup thread started in loadCallLogs. That thread
     * iterates a copy of the list, but it fills in fields on the same CallsLog objects.
     */
    private List<CallsLog> callLogs;
    private EditText phoneEdit;
    private Button deleteBtn;
    private Button addBtn;
    private ContactDao dataManager;
    private OkCancelDialog confirmDialog;
    private FileLongClickDialog logDialog;
    private EditHeadDialog addContactDialog;

    private ListView searchList;
    /**
     * Starts empty and is replaced as a whole by loadContacts, so readers never see a half-built
     * list.
     */
    private List<ContactInfo> searchContacts = new ArrayList<ContactInfo>();
    private PerSearchAdapter searchAdapter;
    private BlackWhiteNumberDao blackWhiteDao;
    /**
     * Set to 2 while the number field has text and to 0 when it is cleared; onResume hides the
     * call-log list when it equals 1.
     */
    private int searchMode = 0;

    /**
     * Set by onItemLongClick before the dialog opens and read later by the blacklist action, so it
     * always belongs to the most recently long-pressed row.
     */
    private String selectedName;
    private CallStateReceiver callReceiver;
    private IntentFilter receiverFilter;

    /**
     * Registers for outgoing-call, phone-state and the app's mark-number broadcasts. onCreate
     * calls this last because the receiver's handlers use callLogs and phoneAdapter, which
     * loadCallLogs must already have created. The receiver is unregistered in onDestroy.
     */
    private void registerCallReceiver() {
        callReceiver = new CallStateReceiver();
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        receiverFilter.addAction("android.intent.action.PHONE_STATE");
        receiverFilter.addAction("com.melbevex.gx.ipioffice.action_mark_number");
        // Sets the receiver's priority, which decides the order among receivers of ordered
        // broadcasts; a higher value is delivered earlier.
        receiverFilter.setPriority(10000);
        registerReceiver(callReceiver, receiverFilter);
    }

    /**
     * 监听事件
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // A long press on the delete key empties the whole number rather than one character.
            // The text watcher then switches the screen back to the call log.
            switch (v.getId()) {
                case R.id.phone_delete_btn:
                    phoneEdit.setText("");
                    break;
            }
            // Returning false reports the long press as not consumed.
            return false;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every keypad press plays the standard key-click sound at volume 0.2 before the key
            // is handled.
            final AudioManager audioManager =
                    (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, 0.2f);
            // Maps each keypad view to a key code. Delete sends KEYCODE_DEL, so the EditText
            // removes the character before the cursor just as a hardware backspace would.
            switch (v.getId()) {
                case R.id.num0:
                    pressKey(KeyEvent.KEYCODE_0);
                    break;
                case R.id.num1:
                    pressKey(KeyEvent.KEYCODE_1);
                    break;
                case R.id.num2:
                    pressKey(KeyEvent.KEYCODE_2);
                    break;
                case R.id.num3:
                    pressKey(KeyEvent.KEYCODE_3);
                    break;
                case R.id.num4:
                    pressKey(KeyEvent.KEYCODE_4);
                    break;
                case R.id.num5:
                    pressKey(KeyEvent.KEYCODE_5);
                    break;
                case R.id.num6:
                    pressKey(KeyEvent.KEYCODE_6);
                    break;
                case R.id.num7:
                    pressKey(KeyEvent.KEYCODE_7);
                    break;
                case R.id.num8:
                    pressKey(KeyEvent.KEYCODE_8);
                    break;
                case R.id.num9:
                    pressKey(KeyEvent.KEYCODE_9);
                    break;
                case R.id.phone_delete_btn:
                    pressKey(KeyEvent.KEYCODE_DEL);
                    break;
                case R.id.star:
                    pressKey(KeyEvent.KEYCODE_STAR);
                    break;
                case R.id.pound:
                    pressKey(KeyEvent.KEYCODE_POUND);
                    break;
            }
        }
    };

    /**
     * Builds the search data. It merges the two person lists from the personal DAO, sorts them,
     * and converts each entry to a ContactInfo carrying pinyin and keypad-digit forms of the name.
     * It is synchronized because ContactLoadTask runs it on a worker thread and onActivityResult
     * runs it on the UI thread.
     */
    private synchronized void loadContacts() {
        // 取个人电话簿联系人
        List<ContactInfo> contacts = new ArrayList<ContactInfo>();
        List<PerContact> perContacts = app.getPerDao().getAllContacts();
        List<PerContact> groupPerContacts =
                new ArrayList<PerContact>();
        // Both lists are appended without removing duplicates, so a person returned by both calls
        // appears twice.
        groupPerContacts.addAll(perContacts);
        groupPerContacts.addAll(app.getPerDao().getPersonList());
        //集合排序
        Collections.sort(groupPerContacts);
        for (int i = 0; i < groupPerContacts.size(); i++) {
            PerContact perContact = groupPerContacts.get(i);
            ContactInfo contact = new ContactInfo();
            contact._id = perContact.getRawContactId();
            contact.contact_id = perContact.getContact_id();
            contact.photo_contact_id = perContact.getPhoto_contact_id();
            contact.phone = perContact.getContact_phone();
            contact.ctype = perContact.getCtype();
            // If the primary number is empty, the first entry of the phones list is used. If that
            // list is also empty, phone becomes an empty string.
            if (OfficeTextUtil.isEmpty(contact.phone)
                    && perContact.getPhones().size() > 0) {
                contact.phone = perContact.getPhones().get(0);
            } else if (OfficeTextUtil.isEmpty(contact.phone)) {
                contact.phone = "";
            }
            contact.name = perContact.getContact_name();
            // mobile is copied from contact_phone and not from the phones-list fallback above, so
            // it can stay empty even when phone got a number.
            if (OfficeTextUtil.isEmpty(contact.mobile)
                    && OfficeTextUtil.isEmpty(contact.shortnum)) {
                contact.mobile = perContact.getContact_phone();
                contact.shortnum = "";
            }
            // Reduces the name to the first letters of its pinyin, then converts those letters to
            // keypad digits.
            contact.firstNamePy =
                    OfficeTextUtil.toPinyinFirstLetters(contact.name);
            contact.firstNameToNumber =
                    OfficeTextUtil.toKeypadDigits(contact.firstNamePy);
            // A pinyin string already stored on the contact is preferred. Otherwise it is computed
            // from the name with its hyphens stripped.
            if (OfficeTextUtil.isNotBlank(perContact.pinyin)) {
                contact.fullNamePy = perContact.pinyin;
            } else {
                contact.fullNamePy =
                        OfficeTextUtil.toPinyinSyllables(contact.name).replace(
                                "-", "");
            }
            // Hyphens are removed again after the digit conversion, so the digit string holds no
            // separators.
            contact.fullNameToNumber =
                    OfficeTextUtil.toKeypadDigits(contact.fullNamePy).replace(
                            "-", "");
            contacts.add(contact);
        }
        // Publishes the finished list in a single assignment; adapters built earlier keep the old
        // list.
        searchContacts = contacts;
    }

    /**
     * Sends the digit, star, pound and delete buttons to clickListener. The add button goes to the
     * activity's own onClick.
     */
    private void bindKeypadButtons() {
        ((Button) findViewById(R.id.num0)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.num0)).setOnLongClickListener(longClickListener);
        ((Button) findViewById(R.id.num1)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.num2)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.num3)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.num4)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.num5)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.num6)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.num7)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.num8)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.num9)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.star)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.pound)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.phone_delete_btn)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.phone_delete_btn)).setOnLongClickListener(longClickListener);
        ((Button) findViewById(R.id.phone_add_btn)).setOnClickListener(this);
    }

    /**
     * Builds an ACTION_DOWN key event and passes it straight to the field's onKeyDown. The digit
     * is therefore inserted, or deleted, at the cursor, and the text watcher fires. The full
     * resulting text is then copied into the application object with setCallNum.
     */
    public void pressKey(int keyCode) {
        final KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        phoneEdit.onKeyDown(keyCode, event);
        app.setCallNum(phoneEdit.getText().toString());
    }

    /**
     * Created while the activity is being constructed on the main thread, so it is bound to the
     * main looper. This lets the lookup thread in loadCallLogs request list redraws safely;
     * message 1 is the only one it handles.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    phoneAdapter.notifyDataSetChanged();
                    break;
            }
        };
    };


    /**
     * Order matters here. app must be set before loadCallLogs, and initPhoneEdit must run before
     * any key presses can reach phoneEdit. The receiver is registered last. Contact loading runs
     * asynchronously, so searchAdapter stays null, and typing does not switch views, until
     * ContactLoadTask finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_main);
        backImage = (ImageView) findViewById(R.id.img_activity_left);
        backImage.setImageResource(R.drawable.back_selector);
        backImage.setOnClickListener(this);
        mainLogo = (ImageView) findViewById(R.id.main_logo_img);
        mainLogo.setOnClickListener(this);
        app = (MainApplication) this.getApplication();
        // Pushed onto the shared activity stack here and popped in onDestroy.
        ActivityStackManager.getInstance().pushActivity(this);
        blackWhiteDao = new BlackWhiteNumberDao(context);
        dataManager = new ContactDao(context);
        bottomBar =
                (RelativeLayout) findViewById(R.id.phone_main_bottom_rl_include);
        bottomImage =
                (ImageView) findViewById(R.id.phone_main_bottom_imageview);
        bottomImage.setOnClickListener(this);
        phoneList = (ListView) findViewById(R.id.phone_list);
        phoneList.setOnItemClickListener(this);
        phoneList.setOnItemLongClickListener(this);
        rightText = (TextView) findViewById(R.id.tv_activity_right);
        rightText.setText("清除");
        rightText.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_activity_title);
        titleText.setText(getString(R.string.callNum) + "▲");
        titleText.setOnClickListener(this);
        // Replaces the text set two lines above, so the title starts as the lastLinker string. The
        // text watcher restores this same string whenever the field empties.
        titleText.setText(getString(R.string.lastLinker));
        searchList = (ListView) findViewById(R.id.search_list);
        deleteBtn = (Button) findViewById(R.id.phone_delete_btn);
        deleteBtn.setOnLongClickListener(longClickListener);
        addBtn = (Button) findViewById(R.id.phone_add_btn);
        addBtn.setOnLongClickListener(longClickListener);
        this.initPhoneEdit();
        bindKeypadButtons();
        loadCallLogs();
        // Touching either list hides the bottom bar. Returning false leaves the touch to the list,
        // so scrolling and item clicks still work.
        View.OnTouchListener touchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (null != bottomBar
                        && bottomBar.getVisibility() == View.VISIBLE) {
                    bottomBar.setVisibility(View.GONE);
                }
                return false;
            }
        };
        phoneList.setOnTouchListener(touchListener);
        searchList.setOnTouchListener(touchListener);
        // The bar consumes every touch it receives, so touches inside it do not reach the lists
        // and re-hide it.
        bottomBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        new ContactLoadTask().execute();

        this.registerCallReceiver();
    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver call in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(callReceiver);
        ActivityStackManager.getInstance().popActivity(this);
        super.onDestroy();
    }

    /**
     * Runs after either add-contact screen returns, whatever the request or result code. It
     * reloads contacts synchronously on the UI thread and rebuilds the search adapter. It then
     * reapplies the current text as a filter, so the list reflects the new contact. The item
     * listener set in setupSearchList reads the searchAdapter field, so it uses the new adapter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loadContacts();
        searchAdapter = null;
        searchAdapter = new PerSearchAdapter(context, searchContacts);
        searchList.setAdapter(searchAdapter);
        searchAdapter.getFilter().filter(phoneEdit.getText().toString());
        rightText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_activity_right) {
            // The clear confirmation is offered only when there is at least one log entry.
            if (callLogs.size() != 0) {
                confirmDialog =
                        new OkCancelDialog(context, "确定清除通话记录？", "确定", "取消");
                confirmDialog.show();
                confirmDialog.setCanceledOnTouchOutside(true);
                confirmDialog
                        .setListener(new OkCancelDialog.OkCancelListener() {

                            @Override
                            public void onConfirm() {
                                confirmDialog.dismiss();
                                // Clears the stored logs, then calls loadCallLogs, which replaces
                                // callLogs and the adapter and starts a new lookup thread.
                                app.getPerDao().clearCallLogs();
                                loadCallLogs();
                            }

                            @Override
                            public void onCancel() {
                                confirmDialog.dismiss();

                            }
                        });
            }
        } else if (v.getId() == R.id.phone_add_btn) {
            // Uses the number exactly as typed; an empty field opens nothing.
            final String phoneNum = phoneEdit.getText().toString();
            if (phoneNum == null || phoneNum.equals("")) {
                return;
            }
            addContactDialog =
                    new EditHeadDialog(context, "提示", "创建新联系人", "添加到现有联系人");
            addContactDialog.show();
            addContactDialog.setCanceledOnTouchOutside(true);
            // onPhoto opens PhoneCallLogAddContact with request code 2, and onCamera opens
            // CreatePersonContactActivity with request code 1. Each passes the typed number as the
            // phoneNum extra.
            addContactDialog.setListener(new EditHeadDialog.Listener() {

                @Override
                public void onPhoto() {
                    openAddContact(phoneNum);
                    addContactDialog.cancel();
                }

                @Override
                public void onCamera() {
                    openCreateContact(phoneNum);
                    addContactDialog.cancel();
                }
            });
        } else if (v.getId() == R.id.tv_activity_title) {
            // Only swaps ▲ for ▼; nothing in this class swaps it back.
            String text = titleText.getText().toString();
            text = text.replace("▲", "▼");
            titleText.setText(text);
        } else if (v.getId() == R.id.img_activity_left) {
            this.finish();
        } else if (v.getId() == R.id.phone_main_bottom_imageview) {
            if (null != bottomBar
                    && bottomBar.getVisibility() == View.GONE) {
                bottomBar.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.main_logo_img) {
            // 直接拨出电话
            if (phoneEdit.getText().toString().trim().length() != 0) {
                Intent intent =
                        new Intent("android.intent.action.CALL",
                                Uri.parse("tel:" + phoneEdit.getText().toString()));
                startActivity(intent);
            } else {
                Toast.makeText(context, "请输入号码", 500).show();
            }
        }
    }

    /**
     * Rows whose number is the unknown-number placeholder written by addCallLog are not dialed.
     * For a row with a group contact, its id and dept id are stored in PhoneCallReceiver's static
     * pendingRangeStart and pendingRangeEnd fields before the call starts.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        CallsLog log = (CallsLog) phoneAdapter.getItem(position);
        if (!log.number.equals("未知号码")) {
            if (log.getGrpContact() != null) {
                PhoneCallReceiver.pendingRangeStart = log.getGrpContact().get_id();
                PhoneCallReceiver.pendingRangeEnd = log.getGrpContact().getDept_id();
            }
            Intent i1 =
                    new Intent("android.intent.action.CALL", Uri.parse("tel:"
                            + log.number));

            startActivity(i1);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // The number comes from the CallsLog model (the row shows a marked number's mark instead),
        // the name from the row's text view. A blank name falls back to the number.
        final String phoneNum = ((CallsLog) phoneAdapter.getItem(position)).number;
        selectedName =
                ((TextView) view.findViewById(R.id.phoneName)).getText()
                        .toString();
        if (selectedName == null || selectedName.equals("")) {
            selectedName = phoneNum;
        }
        // Callback names do not match the labels. onSend deletes the entry, onRename copies the
        // number, onMove adds it to the blacklist, and onDelete adds it to the whitelist.
        logDialog =
                new FileLongClickDialog(context, "从通话记录中删除", "复制号码", "添加到黑名单", "添加到白名单");
        logDialog.show();
        logDialog.setCanceledOnTouchOutside(true);
        logDialog.setListener(new FileLongClickDialog.Listener() {
            @Override
            public void onSend() {
                // The stored logs for the number are deleted through the DAO. In memory, only the
                // first entry with that number is removed, because the loop breaks at the first
                // match.
                app.getPerDao().deleteCallLog(phoneNum);
                for (int i = 0; i < callLogs.size(); i++) {
                    if (callLogs.get(i).number.equals(phoneNum)) {
                        callLogs.remove(i);
                        break;
                    }
                }
                phoneAdapter.notifyDataSetChanged();
                logDialog.dismiss();
            }

            @Override
            public void onRename() {
                // Uses the android.text ClipboardManager, whose setText puts plain text on the
                // clipboard.
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(
                        Context.CLIPBOARD_SERVICE);
                clipboard.setText(phoneNum);
                logDialog.dismiss();
            }

            @Override
            public void onMove() {
                long result;
                // One record per number is looked up. An existing record has its flag set to 1 and
                // is updated in place; otherwise a new record is inserted with the row's displayed
                // name. Because the whitelist action reuses the same record, moving a number
                // between the two lists changes the flag instead of adding a second record.
                BlackWhiteNumber wbnumber = blackWhiteDao.findByPhone(phoneNum);
                if (wbnumber == null) {
                    result = blackWhiteDao.insertNumber(new BlackWhiteNumber(selectedName, phoneNum, 1));
                } else {
                    wbnumber.setIsBlackNumber(1);
                    result = blackWhiteDao.updateNumber(wbnumber.getId(), wbnumber);
                }

                // A result of -1 or 0 from either insertNumber or updateNumber is shown as a
                // failure; any other value counts as success.
                if (result == -1 || result == 0) {
                    Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
                }
                logDialog.dismiss();
            }

            @Override
            public void onDelete() {
                long result;
                BlackWhiteNumber wbnumber = blackWhiteDao.findByPhone(phoneNum);
                if (wbnumber == null) {
                    // Unlike the blacklist action, a new whitelist record is inserted with a null
                    // name.
                    result = blackWhiteDao.insertNumber(new BlackWhiteNumber(null, phoneNum, 0));
                } else {
                    wbnumber.setIsBlackNumber(0);
                    result = blackWhiteDao.updateNumber(wbnumber.getId(), wbnumber);
                }

                if (result == -1 || result == 0) {
                    Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
                }
                logDialog.dismiss();
            }

        });
        // Returning true consumes the long press, so onItemClick does not also fire and dial the
        // number.
        return true;
    }

    /**
     * init phoneEdit
     */
    private void initPhoneEdit() {
        phoneEdit = (EditText) findViewById(R.id.callphone_edit);
        // 屏蔽软键盘弹出
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the input method to hide the soft keyboard for this field's window, because input
        // comes from the on-screen keypad.
        imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
        phoneEdit.setOnClickListener(this);
        // Disabling long clicks keeps the text selection and paste menu from appearing on the
        // number field.
        phoneEdit.setLongClickable(false);
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Does nothing until ContactLoadTask has created searchAdapter, so digits typed
                // earlier do not switch the view.
                if (searchAdapter != null) {
                    if (s.length() > 0) {
                        titleText.setText(getString(R.string.callNum));
                        searchList.setVisibility(View.VISIBLE);
                        phoneList.setVisibility(View.GONE);
                        // Android's Filter runs the matching on a worker thread and publishes
                        // results later on the UI thread, so the list updates after this call
                        // returns.
                        searchAdapter.getFilter().filter(s);
                        searchMode = 2;
                        rightText.setVisibility(View.GONE);
                    } else {
                        searchMode = 0;
                        titleText.setText(getString(R.string.lastLinker));
                        searchList.setVisibility(View.GONE);
                        phoneList.setVisibility(View.VISIBLE);
                        // Clearing the previous results means stale matches do not flash up the
                        // next time the search list is shown.
                        searchAdapter.resultContacts.clear();
                        rightText.setVisibility(View.VISIBLE);
                    }
                    // Resets the adapter's lastPosition to -1 on every text change, whichever
                    // branch ran.
                    searchAdapter.lastPosition = -1;
                    searchAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Receives entries from the call receiver on the UI thread. It looks up a group contact by
     * number and falls back to a personal contact. A null number gets a placeholder contact, and
     * the number itself is set to the same text that onItemClick refuses to dial. Only the
     * in-memory list changes here.
     */
    private void addCallLog(CallsLog log) {
        if (log.number != null) {
            log.setGrpContact(app.getGrpContactDao().findContactByPhone(log.number));
            if (log.getGrpContact() == null) {
                log.setPerContact(app.getPerDao().findContactByNumber(log.number));
            }
        } else {
            PerContact perContact = new PerContact();
            perContact.setContact_name("未知号码");
            log.setPerContact(perContact);
            log.number = "未知号码";
        }
        // Inserting at index 0 keeps the newest call at the top.
        callLogs.add(0, log);
        phoneAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the list and adapter with fresh data, then fills in contacts on a background
     * thread. The thread loops over a copy so that inserts or deletes on callLogs cannot disturb
     * it, but it changes the same CallsLog objects the adapter shows. With 25 entries it asks for
     * a redraw after the 10th and 20th entries and once at the end, three refreshes in all.
     */
    private void loadCallLogs() {
        callLogs = app.getPerDao().getCallLogs();
        phoneAdapter = new PhoneAdapter(context, callLogs, app);
        phoneList.setAdapter(phoneAdapter);
        phoneList.setOnScrollListener(new LogScrollListener());
        final List<CallsLog> logs = new ArrayList<CallsLog>(callLogs);
        new Thread(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < logs.size(); i++) {
                    CallsLog log = logs.get(i);
                    GrpContact c = app.getGrpContactDao().findContactByPhone(log.number);
                    log.setGrpContact(c);
                    if (null == c) {
                        log.setPerContact(app.getPerDao().findContactByNumber(log.number));
                    }
                    if ((i + 1) % 10 == 0) {
                        handler.sendEmptyMessage(1);
                    }
                }
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    private class LogScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    }
                    break;
            }
        }
    }

    /*当数据加载结束后调用*/
    private void setupSearchList() {
        searchAdapter = null;
        searchAdapter = new PerSearchAdapter(context, searchContacts);
        searchList.setAdapter(searchAdapter);
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // l counts the rows between the clicked row and the last visible one. If the row
                // sits in the bottom two and is not yet expanded, the list scrolls up so the
                // expanded area fits. Example: with rows 5 to 12 visible, clicking 11 gives l=1
                // and setSelection(6). Clicking 12 gives l=0 and setSelection(7).
                int l = searchList.getLastVisiblePosition() - position;
                if (l < 2 &&
                        view.findViewById(R.id.item_expand_layout).getVisibility() == View.GONE) {
                    searchList.setSelection(2 - l +
                            searchList.getFirstVisiblePosition());
                }
                ContactInfo contact = (ContactInfo) parent.getAdapter().getItem(
                        position);
                final int ctype = contact.ctype;
                // The expand layout's visibility was read by the check above before this call
                // changes it, so the scroll only happens when a row is being expanded.
                searchAdapter.changeVisibitily(view, position);
                final long rawContactId = contact._id;
                final long contact_id = contact.contact_id;
                // Numbers are fetched on the UI thread at click time and captured by the button
                // listeners below. Listeners are set again on each click, replacing those left on
                // a reused row view.
                final List<String> phones =
                        app.getPerDao().getPhoneNumbers(contact_id);
                final String mobile =
                        ((TextView) view.findViewById(R.id.contact_mobile)).getText().toString();
                view.findViewById(R.id.item_btn_call).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // For ctype 1 the stored numbers are used: none shows a toast, one
                                // is dialed directly, and several open a single-choice dialog with
                                // mode 1. For ctype 2 the mobile text shown in the row is dialed.
                                // setCallBack(true) makes onResume clear the field after the call.
                                if (ctype == 1) {
                                    // 判断电话号码是否有两个以上，如有则弹出对话框，单选
                                    if (null == phones || phones.size() == 0) {
                                        Toast.makeText(context,
                                                R.string.noPhoneNum, 0).show();
                                        return;
                                    }
                                    if (phones.size() == 1) {
                                        app.setCallBack(true);
                                        Intent intent =
                                                new Intent(
                                                        "android.intent.action.CALL",
                                                        Uri.parse("tel:" +
                                                                phones.get(0)));
                                        startActivity(intent);
                                    } else {
                                        DialogUtils.showPhoneSingleChoice(
                                                context, phones, 1);
                                    }
                                }
                                if (ctype == 2) {
                                    if (OfficeTextUtil.isNotBlank(mobile)) {
                                        app.setCallBack(true);
                                        Intent intent =
                                                new Intent(
                                                        "android.intent.action.CALL",
                                                        Uri.parse("tel:" +
                                                                mobile));
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(context,
                                                R.string.noPhoneNum, 0).show();
                                    }
                                }

                            }
                        });
                view.findViewById(R.id.item_btn_sms).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Follows the same rules as the call button but sends to smsto:
                                // and uses dialog mode 2. This path does not set the callback
                                // flag, so the typed number stays after returning.
                                if (ctype == 1) {
                                    // 判断电话号码是否有两个以上，如有则弹出对话框，单选
                                    if (null == phones || phones.size() == 0) {
                                        Toast.makeText(context,
                                                R.string.noPhoneNum, 0).show();
                                        return;
                                    }
                                    if (phones.size() == 1) {
                                        Intent intent =
                                                new Intent(
                                                        "android.intent.action.SENDTO",
                                                        Uri.parse("smsto:" +
                                                                phones.get(0)));
                                        startActivity(intent);
                                    } else {
                                        DialogUtils.showPhoneSingleChoice(
                                                context, phones, 2);
                                    }
                                }
                                if (ctype == 2) {
                                    if (OfficeTextUtil.isNotBlank(mobile)) {
                                        Intent intent =
                                                new Intent(
                                                        "android.intent.action.SENDTO",
                                                        Uri.parse("smsto:" +
                                                                mobile));
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(context,
                                                R.string.noPhoneNum, 0).show();
                                    }
                                }

                            }
                        });
                // The detail button is hidden for ctype 2 rows; this code never makes it visible
                // again on that view.
                if (ctype == 2) {
                    view.findViewById(R.id.item_btn_detail).setVisibility(
                            View.GONE);
                }
                view.findViewById(R.id.item_btn_detail).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Opens PhoneDetailActivity with the raw contact id and isNexus
                                // set to false.
                                Intent intent = new Intent();
                                intent.putExtra("raw_contact_id", rawContactId);
                                intent.setClass(context,
                                        PhoneDetailActivity.class);
                                intent.putExtra("isNexus", false);
                                startActivity(intent);
                            }
                        });
            }
        });
    }


    /**
     * Reacts to flags other screens leave in the application object, clearing each flag once it
     * has been handled.
     */
    @Override
    protected void onResume() {
        // Loads photos only for group contacts that still have no head. The list is redrawn only
        // if at least one photo was found.
        if (app.isCallLogPhotoUpdate()) {
            boolean changed = false;
            // 刷新通话记录头像信息
            for (CallsLog log : callLogs) {
                GrpContact contact = log.getGrpContact();
                if (contact != null && contact.getHead() == null) {
                    if (loadContactPhoto(contact)) {
                        changed = true;
                    }
                }
            }
            if (changed) {
                phoneAdapter.notifyDataSetChanged();
            }
            app.setCallLogPhotoUpdate(false);
        }

        if (app.isCallLogUpdate()) {
            // Only the row at the adapter's last click position gets its personal contact looked
            // up again. The size check skips this when that position is past the end of the list.
            int position = phoneAdapter.getClickPosition();
            if (callLogs != null && callLogs.size() > position) {
                CallsLog log = callLogs.get(position);
                log.setPerContact(app.getPerDao().findContactByNumber(log.number));
                phoneAdapter.notifyDataSetChanged();
            }
            app.setCallLogUpdate(false);
        }
        // Set before a call placed from the search list. On return the number is cleared and the
        // call log is shown again.
        if (app.isCallBack()) {
            phoneEdit.setText("");
            app.setCallNum("");
            app.setCallBack(false);
            searchList.setVisibility(View.GONE);
            phoneList.setVisibility(View.VISIBLE);
        }

        ActivityStackManager.getInstance().setContext((Context) this);
        // The bottom bar is shown again on every resume, even though list touches hide it.
        if (bottomBar != null) {
            bottomBar.setVisibility(View.VISIBLE);
        }

        if (PhoneActivity.this.searchMode == 1) {
            phoneList.setVisibility(View.GONE);
        }

        if (contactsAdapter != null) {
            contactsAdapter.update(dataManager.getFrequentContacts());
        }

        super.onResume();
    }

    /**
     * Returns true only when the DAO finds a bitmap, which is then stored on the contact. onResume
     * uses the result to decide whether to redraw.
     */
    private boolean loadContactPhoto(GrpContact contact) {
        boolean changed = false;
        Bitmap photoBitmap = app.getGrpContactDao().getPhotoById(contact.get_id());
        if (photoBitmap != null) {
            contact.setPhoteBitmap(photoBitmap);
            changed = true;
        }
        return changed;
    }

    /**
     * Request code 2; onActivityResult does not tell this apart from the create-contact request
     * and reloads contacts for both.
     */
    private void openAddContact(String phomeNum) {
        Intent intent = new Intent(context, PhoneCallLogAddContact.class);
        intent.putExtra("phoneNum", phomeNum);
        startActivityForResult(intent, 2);
    }

    private void openCreateContact(String phomeNum) {
        Intent intent = new Intent(context, CreatePersonContactActivity.class);
        intent.putExtra("phoneNum", phomeNum);
        startActivityForResult(intent, 1);
    }

    private ContactsAdapter contactsAdapter;

    /**
     * doInBackground runs loadContacts on a worker thread. onPostExecute runs on the UI thread, so
     * setupSearchList can touch views safely.
     */
    private class ContactLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            loadContactsInBackground(params);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showSearchResults(result);
        }
    }

    protected Void loadContactsInBackground(Void... params) {
        loadContacts();
        return null;
    }

    protected void showSearchResults(Void result) {
        setupSearchList();
    }

    /**
     * inCall and incomingNumber carry state between broadcasts. RINGING records the caller's
     * number. The next OFFHOOK logs type 1, or the next IDLE logs type 3, and both reset the
     * state. Outgoing calls are logged as type 2 from NEW_OUTGOING_CALL, so the OFFHOOK that
     * follows them logs nothing because inCall is false.
     */
    class CallStateReceiver extends BroadcastReceiver {
        boolean inCall;
        String incomingNumber;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "android.intent.action.NEW_OUTGOING_CALL")) {
                // The dialed number comes from the PHONE_NUMBER extra and also serves as the
                // display name. The time is the moment the broadcast arrives.
                String phonenumber =
                        intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
                CallsLog log = new CallsLog();
                log.number = phonenumber;
                log.name = phonenumber;
                log.type = 2;
                log.date = System.currentTimeMillis();
                addCallLog(log);
            } else if (intent.getAction().equals(
                    "android.intent.action.PHONE_STATE")) {
                TelephonyManager tm =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // The state is read from TelephonyManager at delivery time instead of from the
                // broadcast's extras.
                int state = tm.getCallState();
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        // 空闲状态
                        if (inCall) {
                            // 来电没有摘机而电话中断了，这里记录一条未接来电
                            CallsLog log = new CallsLog();
                            log.number = incomingNumber;
                            log.name = incomingNumber;
                            log.type = 3;
                            log.date = System.currentTimeMillis();
                            // State is cleared before addCallLog, so a repeated IDLE or OFFHOOK
                            // broadcast cannot log the same call twice.
                            inCall = false;
                            incomingNumber = null;
                            addCallLog(log);
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // 摘机状态
                        if (inCall) {
                            CallsLog log = new CallsLog();
                            log.number = incomingNumber;
                            log.name = incomingNumber;
                            log.type = 1;
                            log.date = System.currentTimeMillis();
                            inCall = false;
                            incomingNumber = null;
                            addCallLog(log);
                        }
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        // 响铃状态
                        inCall = true;
                        // If the extra is absent, the number is null, and addCallLog later records
                        // the entry under the unknown-number placeholder.
                        incomingNumber = intent.getStringExtra("incoming_number");
                        break;
                }
            } else if (intent.getAction().equals("com.melbevex.gx.ipioffice.action_mark_number")) {
                // The mark-number broadcast only redraws the call-log rows so they reflect a
                // changed mark.
                phoneAdapter.notifyDataSetChanged();
            }
        }
    }
}
