/*
 * Shows one SMS conversation and sends the typed text to every recipient in it. initData gets the
 * recipients in one of two ways: from the comma-joined "address" and "person" extras of an
 * existing thread, or from a serialized list of selected contacts, departments and raw numbers
 * that is filtered by view level and turned into phone numbers. It then gets the thread id and the
 * first page of messages from SmsStore. initViews binds the adapter to the same messages and
 * addressPersons lists that sending, paging, draft handling and broadcast-triggered reloads change
 * in place. onCreate must run initData before initViews, because the views read threadId, messages
 * and addressSet.
 */
package com.melbevex.gx.ipioffice.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.SMSAdapter;
import com.melbevex.gx.ipioffice.constants.AppConfig;
import com.melbevex.gx.ipioffice.constants.Constants;
import com.melbevex.gx.ipioffice.base.BaseActivity;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.GroupContactDao;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.dao.SmsStore;
import com.melbevex.gx.ipioffice.model.AddressAndPerson;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.model.SMS;
import com.melbevex.gx.ipioffice.model.SelectedContact;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.SmsThreadUtils;
import com.melbevex.gx.ipioffice.view.RefreshableView;
import com.melbevex.gx.ipioffice.util.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SmsActivity extends BaseActivity implements View.OnClickListener {

	private TextView contactNameView;
	private TextView phoneView;
	private EditText inputEdit;
	private ImageView imgCall;
	private List<SMS> messages;
	private RefreshableView refreshableView;
	private ListView chatList;
	private SMSAdapter chatAdapter;
	/**
	 * Distinct recipient numbers, used to derive the thread id and to decide whether the call
	 * button is shown.
	 */
	private Set<String> addressSet;
	private long threadId;
	/**
	 * One entry per recipient, with the address set first and the display name filled in later by
	 * position. The adapter shares this list, and sending iterates it.
	 */
	private List<AddressAndPerson> addressPersons;
	/**
	 * Offset passed to getMessages. It is 0 for the first page, rises by 50 on each
	 * pull-to-refresh and is reset to 0 by reloadMessages.
	 */
	private int loadedCount;
	private String addressJoined = "", personNames = "";
	private ReloadReceiver reloadReceiver;
	private SmsStore smsStore;
	private MessageDao groupLoader;
	private List<GrpContact> groupContacts;
	private List<GrpContact> visibleContacts = new ArrayList<GrpContact>();
	private GroupContactDao contactResolver;
	/**
	 * One lookup key per selected entry, in the "prefix_value" form built in initData and passed
	 * to MessageDao.
	 */
	private String[] selectedKeys;
	/**
	 * Set only when there is exactly one recipient, and used as the tel: target of the call
	 * button.
	 */
	private String singleAddress = "";

	private void initData() {
		addressSet = new HashSet<String>();
		addressPersons = new ArrayList<AddressAndPerson>();
		smsStore = SmsStore.getInstance();
		groupLoader = new MessageDao(this);
		contactResolver = new GroupContactDao(this);
		// A thread_id of 0 or absent takes the else branch, where recipients come from the
		// contact_list extra (Constants.contactList).
		threadId = getIntent().getLongExtra("thread_id", 0);
		if (threadId != 0) {
			// 会话消息
			addressJoined = getIntent().getStringExtra("address");
			personNames = getIntent().getStringExtra("person");
			messages = smsStore.getMessages(this, threadId, loadedCount);
			// Each comma part becomes both a set entry and an AddressAndPerson, in the same order,
			// so the i-th name below lands on the i-th address.
			for (String str : addressJoined.split(",")) {
				addressSet.add(str);
				AddressAndPerson message = new AddressAndPerson();
				message.address = str;
				addressPersons.add(message);
			}
			// Names attach by position: with addresses "a,b" and persons "Ann,Bob", a gets Ann and
			// b gets Bob.
			String[] split = personNames.split(",");
			for (int i = 0; i < split.length; i++) {
				addressPersons.get(i).person = split[i];
			}
			try {
				// 用address获取当前会话的thread id
				threadId = SmsThreadUtils.getThreadId(this, addressSet);
			} catch (IllegalArgumentException e) {
				Toast.makeText(this, "无法获取短信会话，请检查是否给予短信权限", Toast.LENGTH_SHORT).show();
				finish();// 无法获取短信会话，提示权限，并关闭页面
			}
		} else {
			List<SelectedContact> selecteds = (List<SelectedContact>) getIntent().getSerializableExtra(Constants.contactList);
			// A contact id gives "3_<id>", and a department id then overwrites it with "1_<id>"
			// because it is checked second. Neither id gives "-1_<phone>" with spaces removed.
			// Example: contact 0 and department 12 give "1_12".
			selectedKeys = new String[selecteds.size()];
			for (int j = 0; j < selecteds.size(); j++) {
				SelectedContact selectedContact = selecteds.get(j);
				if (selectedContact.selected_contact_id != 0L) {
					selectedKeys[j] = 3 + "_" + selectedContact.selected_contact_id;
				}

				if (selectedContact.selected_dept_id != 0L) {
					selectedKeys[j] = 1 + "_" + selectedContact.selected_dept_id;
				}
				if (selectedContact.selected_contact_id == 0L && selectedContact.selected_dept_id == 0L) {
					selectedContact.selected_phone = selectedContact.selected_phone.replaceAll(" ", "");
					selectedKeys[j] = -1 + "_" + selectedContact.selected_phone;
				}
			}
			// collectPhones reads the groupContacts list that filterContacts builds, so this order
			// is required.
			filterContacts();
			collectPhones();
			// If no usable number remains, this broadcasts sms_wqx=200 and finishes. finish() does
			// not leave the method, so the code below still runs with threadId still 0, which is
			// why the lookup is guarded.
			if (addressSet.isEmpty()) {

				Intent intent = new Intent("com.melbevex.gx.ipioffice.action_show_receiver_sms");
				intent.putExtra("sms_wqx", 200);

				sendBroadcast(intent);
				finish();
			}
			try {
				if (!addressSet.isEmpty()) {
					// 根据收件人获取session_id
					threadId = SmsThreadUtils.getThreadId(this, addressSet);
				}
			} catch (IllegalArgumentException e) {
				Toast.makeText(this, "无法获取短信会话，请检查是否给予短信权限", Toast.LENGTH_SHORT).show();
				finish();
			}

			messages = smsStore.getMessages(this, threadId, loadedCount);
			// HashSet iteration order fixes the order of both addressPersons and the joined
			// string, and the names returned below are matched by that same position.
			for (String str1 : addressSet) {
				addressJoined = addressJoined + str1 + ",";
				AddressAndPerson message = new AddressAndPerson();
				message.address = str1;
				addressPersons.add(message);
			}
			if (addressJoined.length() != 0) {
				// Drops the trailing comma, turning "a,b," into "a,b".
				addressJoined = addressJoined.substring(0, addressJoined.length() - 1);
				// 号码分割，移除中国
				personNames = contactResolver.getNamesByPhones(OfficeTextUtil.stripChinaCodeAndSeparators(addressJoined));
				String[] split = personNames.split(",");
				for (int i = 0; i < split.length; i++) {
					addressPersons.get(i).person = split[i];
				}
			}
		}

	}

	private void sendMessage(String str) {
		broadcastMessage(addressSet,str);
		inputEdit.setText("");

	}

	/**
	 * 
	 * @param str 短信内容
	 * 
	 *            短信分发
	 */
	private void sendSms(String address, String str) {
		SmsManager smsManager = SmsManager.getDefault();

		ArrayList<String> divideMessage = smsManager.divideMessage(str);
		smsManager.sendMultipartTextMessage(address, null, divideMessage, null, null);
	}

	/**
	 * 
	 * @param strBody 短信内容
	 *            保存短信，修改数据库
	 */
	private void saveSms(String strAddress, String strPerson, String strBody) {
		// 向数据库插入一条数据
		ContentValues values = new ContentValues();
		// Builds an in-memory row for the list and a provider row, both with type 2. The listed
		// address has the China code and separators stripped, while the stored address is kept as
		// entered.
		SMS message = new SMS();

		values.put("thread_id", threadId);
		message.thread_id = threadId;

		message.address = OfficeTextUtil.stripChinaCodeAndSeparators(strAddress);

		message.person = strPerson;
		message.body = strBody;
		message.date = System.currentTimeMillis();
		message.type = 2;
		messages.add(message);

		values.put("date", message.date);
		values.put("read", 1);
		values.put("type", 2);
		values.put("address", strAddress);
		values.put("body", strBody);
		// The insert goes to the provider while the list entry was already appended above, so the
		// screen updates without a reload.
		getContentResolver().insert(SmsStore.smsUri, values);
	}

	/**
	 * 广播消息
	 */
	private synchronized void broadcastMessage(Set<String> addresses, String str) {
		// Deletes any draft, refreshes the thread id, then sends and saves once per recipient, so
		// three recipients add three rows to the list.
		if (smsStore.getDraft(this, threadId) != null) {
			// 删除草稿
			smsStore.deleteDrafts(this, threadId);
		}
		try {
			// 根据收件人获取sessionid
			threadId = SmsThreadUtils.getThreadId(this, addressSet);
		} catch (IllegalArgumentException e) {
			Toast.makeText(this, "无法获取短信会话，请检查是否给予短信权限", Toast.LENGTH_SHORT).show();
			finish();
		}

		for (AddressAndPerson addressPerson : addressPersons) {
			sendSms(addressPerson.address, str);
			saveSms(addressPerson.address, addressPerson.person, str);

		}
		// The refresh happens once after the loop, not per recipient.
		chatAdapter.notifyDataSetChanged();// 发送后刷新界面
		chatList.setSelection(chatAdapter.getCount() - 1);// 发送后滚动到list底部

	}

	private void initViews() {
		((TextView) findViewById(R.id.btn_sms_send)).setOnClickListener(this);
		inputEdit = (EditText) findViewById(R.id.et_sms_input);

		// 判断最后一条是否为草稿，如果是草稿需要从列表去除并显示进输入框

		if (threadId != 0 && !messages.isEmpty()) {
			// A last message of type 3 is treated as the draft. It moves into the input box and
			// leaves the list, so it is not shown as sent. This happens only for an existing
			// thread.
			SMS sms = messages.get(messages.size() - 1);
			if (sms.type == 3) {
				sms = messages.get(messages.size() - 1);
				inputEdit.setText(sms.body);// 有草稿的话设置到输入框
				messages.remove(sms);
			}
		}

		Intent mIntent = getIntent();
		// msg_type 1 prefills msg_content, and msg_type 3 prefills the app's share text. The
		// default of -1 leaves the input unchanged.
		int msgType = mIntent.getIntExtra("msg_type", -1);
		// 根据导航过来的类型，选择
		if (msgType == 1) {
			// 设置输入框内容
			inputEdit.setText(mIntent.getStringExtra("msg_content"));
		} else if (msgType == 3) {
			// 设置输入框内容
			String msgAnnounce = app.getShareInfoMore();
			inputEdit.setText(msgAnnounce + "http://www.office-share.example");
		}

		// Places the cursor after any prefilled text.
		inputEdit.setSelection(inputEdit.getText().length());

		// 通话按钮只在收件人只有一人的时候显示
		imgCall = (ImageView) findViewById(R.id.iv_sms_call);
		imgCall.setOnClickListener(this);

		phoneView = (TextView) findViewById(R.id.tv_sms_phone);
		// The call button shows only for a single recipient. The phone view becomes visible only
		// if that number matches a stored contact.
		if (addressSet.size() == 1) {
			singleAddress = addressSet.iterator().next();
			// 在通讯录中的话显示联系人姓名
			if (contactResolver.findContactByPhone(singleAddress) != null){
				phoneView.setVisibility(View.VISIBLE);
			}
			imgCall.setVisibility(View.VISIBLE);
			
		} else {
			imgCall.setVisibility(View.GONE);
		}
		phoneView.setText(personNames);
		refreshableView = (RefreshableView) findViewById(R.id.refreshableView);
		refreshableView.setOnRefreshListener(new RefreshableView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Raises the offset by 50 (0 becomes 50 on the first pull) and fetches that page.
				// A non-empty page is handed to messageHandler, and the refresh indicator is
				// stopped either way.
				loadedCount = loadedCount + 50;
				List<SMS> moreMessages = smsStore.getMessages(SmsActivity.this, threadId, loadedCount);
				if (!moreMessages.isEmpty()) {
					Message msg = Message.obtain();
					msg.obj = moreMessages;
					messageHandler.sendMessage(msg);
				}
				refreshableView.finishRefreshing();
			}
		}, R.id.refreshableView);
		chatList = (ListView) findViewById(R.id.chat_list);
		chatAdapter = new SMSAdapter(this, messages, addressPersons);
		chatList.setAdapter(chatAdapter);
		chatList.setSelection(chatAdapter.getCount() - 1);// 滚动到list底部

		((ImageView) findViewById(R.id.img_activity_left)).setOnClickListener(this);
	}

	/**
	 * Prepends an older page at index 0 of the shared list. Selecting item 50 keeps the previous
	 * top message near view when a full page of 50 was added.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			messages.addAll(0, ((List<SMS>) msg.obj));
			chatAdapter.notifyDataSetChanged();// 重新加载先注入到adapter，再刷新界面
			chatList.setSelection(50);// 滚动到指定item
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sms_send:
			onSendClick();
			break;
		case R.id.img_activity_left:
			finish();
			break;
		case R.id.iv_sms_call: {
			// ACTION_CALL dials singleAddress directly instead of opening the dialer.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + singleAddress));
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityStackManager.getInstance().pushActivity(this);

		setContentView(R.layout.msg_chat_new_activity);
		initData();
		initViews();
		registerSmsReceiver();
	}

	/**
	 * Reloads the list on the action_show_receiver_sms broadcast, which this activity also sends
	 * itself after a contact-name change.
	 */
	private class ReloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			reloadMessages();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that registerSmsReceiver added in onCreate and drops list
		// references before leaving the activity stack.
		unregisterReceiver(reloadReceiver);
		reloadReceiver = null;
		addressSet.clear();
		addressSet = null;
		messages.clear();
		messages = null;
		chatAdapter = null;
		ActivityStackManager.getInstance().popActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 如果对话框存在文字，说明有草稿，保存
		SMS sms = smsStore.getDraft(this, threadId);
		String draft = inputEdit.getText().toString().trim();
		if (sms == null) {
			if (TextUtils.isEmpty(draft)) {
				int countMessages = smsStore.countMessages(this, threadId);
				if (countMessages == 0) {
					// 没有草稿，没有消息，删除sms会话
					smsStore.deleteThread(this, threadId);
				}
			} else {
				smsStore.saveDraft(this, threadId, draft);
			}
		} else {
			if (TextUtils.isEmpty(draft)) {
				smsStore.deleteDrafts(this, threadId);
				int countMessages = smsStore.countMessages(this, threadId);
				if (countMessages == 0) {
					smsStore.deleteThread(this, threadId);
				}
			} else {
				if (!draft.equals(sms.body)) {
					smsStore.saveDraft(this, sms._id, draft);
				}
			}
		}

	}

	@Override
	protected void onResume() {
		// A systemState of 4 passes 2 to resumeAndCheck; any other state passes 0.
		if (AppConfig.systemState == 4)
			super.resumeAndCheck(2);
		else
			super.resumeAndCheck(0);
		ActivityStackManager.getInstance().setContext(this);
	}

	private void filterContacts() {
		// Runs only while groupContacts is null. It keeps contacts whose openLev does not exceed
		// the app's view level and then replaces the list with them. Example: view level 3 keeps
		// open levels 1 to 3 and drops 4.
		if (groupContacts == null) {
			groupContacts = groupLoader.getContactsByIds(selectedKeys);
			for (int i = 0; i < groupContacts.size(); i++) {
				if (app.getViewLev() >= groupContacts.get(i).getOpenLev()) {
					visibleContacts.add(groupContacts.get(i));
				}
			}
			groupContacts.clear();
			groupContacts.addAll(visibleContacts);
		}
	}

	private void collectPhones() {
		// 获取联系人手机号码
		for (int i = 0; i < groupContacts.size(); i++) {
			// 跳过无权限查看的号码
			if (!("无权限".equals(groupContacts.get(i).getPhone()))) {
				if (null != groupContacts.get(i).getName() && !addressSet.contains(groupContacts.get(i).getPhone())) {
					addressSet.add(groupContacts.get(i).getPhone());
				}
			}
		}
	}

	private void onSendClick() {
		String sendContent = inputEdit.getText().toString().trim();

		// Whitespace-only input is trimmed to empty, so it shows a toast and nothing is sent.
		if (TextUtils.isEmpty(sendContent)) {
			Toast.makeText(this, "请输入消息内容！", Toast.LENGTH_LONG).show();
		} else {
			sendMessage(sendContent);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 50 with result 100 is handled. The new names replace the old ones by
		// position, then sms_add=300 is broadcast and the list reloads.
		if (requestCode == 50) {
			if (resultCode == 100) {
				personNames = data.getStringExtra("contactName");
				String[] split = personNames.split(",");
				for (int i = 0; i < split.length; i++) {
					addressPersons.get(i).person = split[i];
				}
				contactNameView.setText(personNames);
				Intent intent = new Intent("com.melbevex.gx.ipioffice.action_show_receiver_sms");
				intent.putExtra("sms_add", 300);
				sendBroadcast(intent);
				reloadMessages();
			}
		}

	}

	private void registerSmsReceiver() {
		reloadReceiver = new ReloadReceiver();
		IntentFilter intentFilter = new IntentFilter("com.melbevex.gx.ipioffice.action_show_receiver_sms");
		AppUtils.registerPrivateReceiver(this, reloadReceiver, intentFilter);
	}

	private void reloadMessages() {
		// Resets the offset, then after 1000 ms on the main thread replaces the list contents with
		// the first page. The null check covers a run that fires after onDestroy has cleared
		// messages.
		loadedCount = 0;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (messages != null) {
					messages.clear();// 先清空list
					messages.addAll(smsStore.getMessages(SmsActivity.this, threadId, loadedCount));// 再添加
					chatAdapter.notifyDataSetChanged();// 重新加载先注入到adapter，再刷新界面
					chatList.setStackFromBottom(true);// 从底部开始
				}
			}
		}, 1000);
	}
}
