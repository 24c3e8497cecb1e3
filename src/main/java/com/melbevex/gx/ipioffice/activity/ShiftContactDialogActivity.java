/*
 * Dialog-style screen that lists the contact groups with a positive id and moves one raw contact
 * into the group the user taps. The source group id and the raw contact id arrive as extras.
 * moveContactToGroup changes the membership through the group DAO, broadcasts a refresh naming the
 * source group and closes the screen. Taps reach it both from the list's item listener and from
 * each row's name view.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.model.Group;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 将自定义联系人移到群组
 */
public class ShiftContactDialogActivity extends Activity {

	private MainApplication app;
	private long rawContactId;
	private List<Group> groups;
	/**
	 * Group the contact is moved out of; it is -1 when the extra is missing, and -3 also makes the
	 * move unstar the contact.
	 */
	private int groupId;
	private GroupAdapter groupAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shift_contact_dialog);

		ActivityStackManager.getInstance().pushActivity(this);

		initData();
		initListView();
	}

	@Override
	protected void onDestroy() {
		ActivityStackManager.getInstance().popActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		ActivityStackManager.getInstance().setContext(this);
		super.onResume();
	}

	/**
	 * 初始化页面数据
	 */
	private void initData() {
		app = (MainApplication) getApplication();
		groups = new ArrayList<Group>();

		List<Group> groupList = app.getGroupDao().getGroups();
		for (Group group : groupList) {
			// Only groups with an id above zero are offered as targets.
			if (group.getId() > 0) {
				groups.add(group);
			}
		}
		Intent intent = getIntent();
		// When the extras are missing, the defaults 0 and -1 are used as they stand.
		rawContactId = intent.getLongExtra("raw_contact_id", 0);
		groupId = intent.getIntExtra("group_id", -1);

	}

	/**
	 * 初始化ListView
	 */
	private void initListView() {
		ListView listView = (ListView) findViewById(R.id.listView);
		// With no groups, no adapter is set, so the list stays empty and the item listener never
		// fires.
		if (groups.size() > 0) {
			groupAdapter = new GroupAdapter(this, groups);
			listView.setAdapter(groupAdapter);
		} else {
			Toast.makeText(this, "暂无分组，请查看本机联系人是否有分组", Toast.LENGTH_SHORT).show();
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				moveContactToGroup(position);
			}
		});
	}

	/**
	 * 将联系人移到对应群组
	 * 
	 * @param position
	 *            要移到群组中的位置
	 */
	private void moveContactToGroup(int position) {

		if (groupId == -3) {
			// For a source group of -3, the contact is unstarred before the group change.
			app.getkContactsDao().unstarContact(rawContactId);
		}
		// position indexes the same list the adapter shows, because the adapter was built from
		// this groups list.
		app.getGroupDao().changeContactGroup(groupId, groups.get(position).getId(), rawContactId);

		Intent intent = new Intent();
		intent.setAction("com.melbevex.gx.ipioffice.action_action_flush_personcontact");
		// The broadcast carries the source group id, not the target.
		intent.putExtra("group_id", groupId);
		sendBroadcast(intent);

		finish();
	}

	private class GroupAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<Group> groups;

		public GroupAdapter(Context context, List<Group> groups) {
			this.context = context;
			this.groups = groups;
			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Object getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the code here works from position instead.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final GroupViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.contact_shift_item_layout, null);
				holder = new GroupViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_group_name);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}

			final TextView nameView = holder.nameView;
			nameView.setText(groups.get(position).getName());
			nameView.setTextColor(getResources().getColor(R.color.detail_phone));
			// A new listener is set on every bind, so the captured position matches the row's
			// current data when views are reused. Tapping turns the name grey before the move.
			nameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					nameView.setBackgroundColor(Color.GRAY);
					moveContactToGroup(position);
				}
			});
			return convertView;
		}

		private final class GroupViewHolder {
			public TextView nameView;
		}
	}
}
