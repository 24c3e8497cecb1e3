/*
 * Serves two lists chosen by the "type" intent extra: 1 shows the user's groups and 2 shows
 * frequent contacts. loadData must run before initViews because it sets type and builds the
 * adapter that initViews attaches. Groups get an add button that opens NetGroupMainActivity, a tap
 * that opens a group chat, and a broadcast that reloads the list. Contacts are filtered by the
 * user's view level and a tap dials the number. Any other type leaves the title unset and no
 * adapter attached.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.ContactsAdapter;
import com.melbevex.gx.ipioffice.adapter.MyGroupAdapter;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.ContactDao;
import com.melbevex.gx.ipioffice.dao.NetGroupDao;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.model.NetGroup;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupAndContactActivity extends Activity implements View.OnClickListener{
	private Context context = this;
	private int type; //1:我的群组  2:常用联系人
	
	private MainApplication app;
	
	private List<NetGroup> groups;
	private List<GrpContact> contacts;
	/**
	 * Scratch list used only while filtering contacts. It is emptied again afterwards.
	 */
	private List<GrpContact> filteredContacts;
	
	private NetGroupDao groupManager;
	private ContactDao contactManager;
	
	private ListView listView;
	
	private MyGroupAdapter groupAdapter;
	private ContactsAdapter contactsAdapter;
	
	private GroupRefreshReceiver receiver;
	
	/**
	 * Reads the type (0 when the extra is missing) and builds only the DAO, list and adapter for
	 * that type. The other type's fields stay null.
	 */
	@SuppressWarnings("unchecked")
	private void loadData(){
		app = (MainApplication) getApplication();
		filteredContacts = new ArrayList<GrpContact>();
		
		type = getIntent().getIntExtra("type", 0);
		if(type == 1){
			groupManager = new NetGroupDao(context);
			groups = groupManager.getAllGroups();
			groupAdapter = new MyGroupAdapter(context, groups);
		} else if(type == 2){
			contactManager = new ContactDao(context);
			contacts = contactManager.getFrequentContacts();
			
			// Keeps contacts whose openLev is at or below the user's viewLev. For example, viewLev
			// 3 keeps openLev 1–3 and drops 4. The result is copied back into contacts so the
			// adapter and click listener share one list.
			for(int i=0; i<contacts.size(); i++){
				if(app.getViewLev()>=contacts.get(i).getOpenLev()){
					filteredContacts.add(contacts.get(i));
				}
			}
			contacts.clear();
			contacts.addAll(filteredContacts);
			filteredContacts.clear();
			
			contactsAdapter = new ContactsAdapter(context, contacts, app);
		}
	}
	
	private void initViews(){
		TextView tv_title = (TextView) findViewById(R.id.tv_activity_title);
		if(type==1){
			tv_title.setText("我的群组");
		} else if(type==2){
			tv_title.setText("常用联系人");
		}
		ImageView img_back = (ImageView) findViewById(R.id.img_activity_left);
		img_back.setImageResource(R.drawable.back_selector);
		img_back.setOnClickListener(this);
		RelativeLayout rl_left = (RelativeLayout)findViewById(R.id.rl_left);
		rl_left.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.lv_my_group);
		// Only the group list gets the add button on the right, and its click branch in onClick is
		// reachable only here.
		if(type==1){
			listView.setAdapter(groupAdapter);
			listView.setOnItemClickListener(new GroupItemListener());
			
			ImageView img_right = (ImageView) findViewById(R.id.img_activity_right);
			img_right.setImageResource(R.drawable.add_selector);
			img_right.setOnClickListener(this);
			RelativeLayout rl_right = (RelativeLayout)findViewById(R.id.rl_right);
			rl_right.setOnClickListener(this);
		} else if(type==2){
			listView.setAdapter(contactsAdapter);
			listView.setOnItemClickListener(new ContactCallListener());
		}
	}
	
	private void registerRefreshReceiver(){
		receiver = new GroupRefreshReceiver();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.melbevex.gx.ipioffice.action_flush_my_group");
		AppUtils.registerPrivateReceiver(this, receiver, filter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_activity_left:
		case R.id.rl_left:
			finish();
			break;
			
		case R.id.img_activity_right:
		case R.id.rl_right:
			Intent intent = new Intent(context, NetGroupMainActivity.class);
			intent.putExtra("operation", "创建");
			
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_group);
		ActivityStackManager.getInstance().pushActivity(this);
		
		loadData();
		initViews();
		registerRefreshReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Paired with registerRefreshReceiver in onCreate.
		unregisterReceiver(receiver);
		
		ActivityStackManager.getInstance().popActivity(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ActivityStackManager.getInstance().setContext(this);
	}

	class GroupRefreshReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast is ignored for the contact list, where groupManager and groupAdapter
			// are null. Groups are refilled in place because the adapter holds the same list.
			if(type==1){
				ArrayList<NetGroup> list = groupManager.getAllGroups();
				groups.clear();
				groups.addAll(list);
				groupAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private class GroupItemListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
			// The position indexes the same list the adapter shows.
			NetGroup groupItem = groups.get(position);
			Intent intent = new Intent(context, MsgChatActivity.class);
			intent.putExtra("from", "group");
			intent.putExtra("data", groupItem);
			startActivity(intent);
		}
	}
	
	private class ContactCallListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
			GrpContact contact = contacts.get(position);
			// Rows with the "未知号码" placeholder number do nothing when tapped. The level check
			// repeats the load-time filter at the moment of calling.
			if(!contact.getPhone().equals("未知号码")){
				if(app.getViewLev() < contact.getOpenLev()){
					Toast.makeText(context, "您无权限操作", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// ACTION_CALL places the call directly instead of opening the dialer, which
				// Android allows only with the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+contact.getPhone()));
				startActivity(intent);
			}
		}
	}
}
