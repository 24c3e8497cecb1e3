/*
 * Shows the contacts of one group picked by the launching intent, with a search box that filters
 * them and rows that expand on tap to offer call, message and detail actions. onCreate runs
 * initData before initViews, because initViews attaches the adapter and title that initData
 * prepares. A groupId of -1, -2 or -3 selects all contacts, the person list or the starred
 * contacts, and any other value selects a stored group. The activity registers itself with
 * ActivityStackManager on create and resume, and removes itself on destroy.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.NewCreatePersonListAdapter;
import com.melbevex.gx.ipioffice.adapter.PerContactsAdapter;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.model.PerContact;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.DialogUtils;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.SmsThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonGroupDetailActivity extends Activity implements OnClickListener,OnItemClickListener {
	private Context context = this;
	private ListView contactList;
	private PerContactsAdapter contactsAdapter;
	private EditText searchInput ;
	private MainApplication app;
	private List<PerContact> contacts;
	/**
	 * Snapshot taken once in initData; every search runs against this list, not against the
	 * contacts list that loadContacts refills.
	 */
	private List<PerContact> allContacts;
	/**
	 * Defaults to 0 when the extra is missing, which falls through to the stored-group branch of
	 * the loaders.
	 */
	private int groupId;
	private String groupName;
	private NewCreatePersonListAdapter personListAdapter;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail);
		ActivityStackManager.getInstance().pushActivity(this);
		// Order matters: initViews hands contactsAdapter to the ListView and reads groupName, and
		// both are set only by initData.
		initData();
		initViews();
	}

	private void initViews() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_activity_title);
		tvTitle.setText(groupName);
		ImageView view = (ImageView) findViewById(R.id.img_activity_left);
		view.setImageResource(R.drawable.back_selector);
		view.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.rl_left)).setOnClickListener(this);
		contactList = (ListView) findViewById(R.id.group_contact_list);
		contactList.setAdapter(contactsAdapter);
		contactList.setOnItemClickListener(this);
		searchInput = (EditText) findViewById(R.id.et_person_search);
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text searches allContacts with sign cleared. Clearing the box reloads
				// the group from the DAOs and sets sign back to true.
				contactsAdapter.setLastVisibitily();
				if (s.length() > 0) {
					contactsAdapter.sign = false;
					contactsAdapter.searchContact(allContacts, s.toString());
				} else {
					loadContacts(groupId);
				}
			}
		});
	}

	/**
	 * Clears and refills the same list object that initData passed to the adapter's constructor
	 * instead of assigning a new one. It rebuilds the alphabet index before notifying the adapter
	 * so the index matches the new rows.
	 */
	private void loadContacts(int groupId) {
		contacts.clear();
		if (groupId == -1) {
			// Inserting at index 0 into the just-cleared list is the same as appending.
			contacts.addAll(0, app.getPerDao().getAllContacts());
		} else if (groupId == -2) {
			contacts.addAll(0, app.getPerDao().getPersonList());
		} else if (groupId == -3) {
			contacts.addAll(0,app.getkContactsDao().getStarredContacts());
		}else {
			contacts.addAll(0, app.getGroupDao().getContactsInGroup(groupId));
		}
		contactsAdapter.sign = true;
		contactsAdapter.reloadAlphaIndex();
		contactsAdapter.notifyDataSetChanged();
		contactsAdapter.setLastVisibitily();
	}

	private void initData() {
		app = (MainApplication) getApplication();
		allContacts = new ArrayList<PerContact>();
		Intent intent = getIntent();
		groupId = intent.getIntExtra("groupId", 0);
		groupName = intent.getStringExtra("groupName");
		if (groupId == -1) {
			contacts = app.getPerDao().getAllContacts();
		} else if (groupId == -2) {
			contacts = app.getPerDao().getPersonList();
		} else if (groupId == -3) {
			contacts = app.getkContactsDao().getStarredContacts();
		}else {
			contacts = app.getGroupDao().getContactsInGroup(groupId);
		}
		contactsAdapter = new PerContactsAdapter(context,getContentResolver(),contacts);
		// Copies the initial rows so later searches still see the full group after contacts has
		// been refilled.
		allContacts.addAll(contacts);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_left:
		case R.id.img_activity_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
    	ActivityStackManager.getInstance().popActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityStackManager.getInstance().setContext(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,long id) {
		// If the tapped row is one of the last two visible rows and its details are still
		// collapsed, the list scrolls so the expanded panel has room. For example, with last
		// visible position 10 and a tap on 9, the offset is 1 and the selection moves to first
		// visible + 1. A tap on 10 gives offset 0 and a shift of 2.
		int lastPosition = contactList.getLastVisiblePosition();
		int offSetPosition = lastPosition - position;
		if (offSetPosition < 2) {
			if (view.findViewById(R.id.item_expand_layout).getVisibility() == View.GONE) {
				contactList.setSelection(2 - offSetPosition+contactList.getFirstVisiblePosition());
			}
		}
		// The hidden ctype text must parse as an int. Type 1 dials or messages the numbers stored
		// under the raw contact id, and type 2 uses the single number shown in the row.
		final int contactType = Integer.parseInt(((TextView) view.findViewById(R.id.ctype)).getText().toString());
		//  type 用于判断是什么类型的联系人
		// 展开条目详情
		contactsAdapter.changeVisibitily(view, position);
		final TextView tvRawId = (TextView) view.findViewById(R.id.contact_id);
		final String name = ((TextView) view.findViewById(R.id.contact_name)).getText().toString().trim();
		final String phoneNumber = ((TextView) view.findViewById(R.id.contact_phone)).getText().toString();
		// Phones are looked up once per tap and captured by the button listeners below. The
		// listeners are attached again on each tap because the ListView can reuse row views for
		// other positions.
		final long rawId = Long.parseLong(tvRawId.getText().toString());
		final List<String> phones = app.getPerDao().getPhonesByRawId(rawId);
		view.findViewById(R.id.item_btn_call).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The type 1 and type 2 checks are independent, and any other type does
						// nothing. No number shows a toast, one number dials at once, and several
						// numbers open a chooser.
						if (contactType == 1) {
							if (phones == null || phones.size() == 0) {
								Toast.makeText(context, R.string.noPhoneNum,Toast.LENGTH_SHORT).show();
							}else if (phones.size() == 1) {
								Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ phones.get(0)));
								startActivity(intent);
							}else{
								personListAdapter = new NewCreatePersonListAdapter(context, phones);
								// Chooser mode 1 is used for calling, with no name passed.
								DialogUtils.showPhoneChooser(getParent(),null, phones,1, personListAdapter);
							}
						}if (contactType == 2) {
							if (OfficeTextUtil.isNotBlank(phoneNumber)) {
								Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ phoneNumber));
								startActivity(intent);
							}else{
								Toast.makeText(context, R.string.noPhoneNum,Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
		view.findViewById(R.id.item_btn_sms).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (contactType == 1) {
							if (phones == null || phones.size() == 0) {
								Toast.makeText(context, R.string.noPhoneNum,Toast.LENGTH_SHORT).show();
							}else if (phones.size() == 1) {
								try {
									Intent intent = new Intent(context, SmsActivity.class);
									// An IllegalArgumentException from the thread lookup or the
									// start is caught and shown as a toast asking the user to
									// check the SMS permission.
									long tid = SmsThreadUtils.getThreadId(context, phones.get(0));
									intent.putExtra("thread_id", tid);
									intent.putExtra("address", phones.get(0));
									intent.putExtra("person", name);
									startActivity(intent);
								} catch (IllegalArgumentException e) {
									Toast.makeText(context, "无法获取短信会话，请检查是否给予短信权限",Toast.LENGTH_SHORT).show();
								}

							}else{
								personListAdapter = new NewCreatePersonListAdapter(
										context, phones);
								// Chooser mode 2 is used for messaging and passes the contact name
								// along with the numbers.
								DialogUtils.showPhoneChooser(getParent(),
										name, phones,
										2,
										personListAdapter);
							}
						}
						if (contactType == 2) {
							if (OfficeTextUtil.isNotBlank(phoneNumber)) {
								try {
									Intent intent = new Intent(context, SmsActivity.class);
									long tid = SmsThreadUtils.getThreadId(context, phoneNumber);
									intent.putExtra("thread_id", tid);
									intent.putExtra("address", phoneNumber);
									intent.putExtra("person", name);
									startActivity(intent);
								} catch (IllegalArgumentException e) {
									Toast.makeText(context, "无法获取短信会话，请检查是否给予短信权限",Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(context, R.string.noPhoneNum,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			view.findViewById(R.id.item_btn_detail).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The IDs come from the adapter item at the tapped position when the button is
				// clicked, not from the row's text views. src_type 1 and isNexus false are always
				// sent.
				PerContact item = (PerContact) parent.getAdapter().getItem(position);
				Intent intent = new Intent();
				intent.putExtra("group_id", groupId);
				intent.putExtra("contact_id", item.getContact_id());
				intent.putExtra("raw_contact_id", item.getRawContactId());
				intent.putExtra("src_type", 1);
				intent.setClass(context, PhoneDetailActivity.class);
				intent.putExtra("isNexus", false);
				startActivity(intent);
			}
		});
	}
}
