/*
 * Shows the contact groups from the group DAO and lets the user add, rename, delete and manage
 * them. A long press stores the group's id and name in fields and starts
 * GroupManagerDialogActivity for a result. onActivityResult reads the chosen action from the
 * result code and relies on those stored fields. Each change ends in refreshGroups, which reloads
 * the shared list in place, fills in member counts and broadcasts action_show_group. initData also
 * writes contact counts into static fields.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.PersonGroupAdapter;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.model.Group;
import com.melbevex.gx.ipioffice.model.PerContact;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;

import java.util.List;

/*
 * 群组列表界面
 * 
 * */
public class PersonGroupActivity extends Activity implements OnClickListener,
		OnItemClickListener, OnItemLongClickListener {

	private Context context;
	private List<Group> groups;
	private MainApplication app;
	/**
	 * Set only by onItemLongClick; the rename, manage and delete paths read them afterwards.
	 */
	private int groupId;
	private String groupName;
	private PersonGroupAdapter adapter;
	/**
	 * Static counts written once in initData from the DAO lists; refreshGroups does not update
	 * them.
	 */
	public static int contactListCount = 0, perConstactsCount = 0;
	public static int kContactCount = 0;
	private List<PerContact> perContactsAll;
	private List<PerContact> perContactsAlt;
	private List<PerContact> kContacts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_group);
		// 将本Activity加入堆栈
		ActivityStackManager.getInstance().pushActivity(this);
		initData();
		initViews();
	}

	private void initViews() {

		ImageView mImageView = (ImageView) findViewById(R.id.img_activity_left);
		mImageView.setImageResource(R.drawable.back_selector);
		mImageView.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.rl_left)).setOnClickListener(this);

		mImageView = (ImageView) findViewById(R.id.img_activity_right);
		mImageView.setImageResource(R.drawable.add_selector);
		mImageView.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.rl_right)).setOnClickListener(this);

		TextView mTextView = (TextView) findViewById(R.id.tv_activity_title);
		mTextView.setText("群组");

		ListView mListView = (ListView) findViewById(R.id.lv_person_group);
		// The adapter comes from initData, so initData must run before initViews.
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

	// 添加/修改群组 type==1 添加 type！=1 修改
	private void showGroupDialog(final int type) {
		final Dialog mDialog = new Dialog(this, R.style.customDialog);
		mDialog.setContentView(R.layout.dialog_temp_group_name);
		mDialog.findViewById(R.id.iv_clean).setVisibility(View.GONE);
		TextView mTextView = (TextView) mDialog.findViewById(R.id.tv_title);
		final EditText mEditText = (EditText) mDialog.findViewById(R.id.et_name);
		// Rename fills in the current groupName and puts the cursor at its end.
		if (type == 1) {
			mTextView.setText(getString(R.string.createGroup));
			mEditText.setHint(getString(R.string.createHint));
		} else {
			mTextView.setText(getString(R.string.updateGroup));
			mEditText.setText(groupName);
			mEditText.setHint(getString(R.string.createHint));
			mEditText.setSelection(mEditText.getText().length());
		}
		mDialog.show();
		mDialog.findViewById(R.id.tv_yes).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						String name = mEditText.getText().toString().trim();
						// The name is trimmed, so a blank or whitespace-only entry shows a toast
						// and leaves the dialog open.
						if (!TextUtils.isEmpty(name)) {
							if (type == 1) {
								app.getGroupDao().createGroup(name);
								Toast.makeText(context,
										"群组:" + name + "添加成功",
										Toast.LENGTH_SHORT).show();
							} else {
								app.getGroupDao().renameGroup(groupId, name);
								Toast.makeText(context,
										"群组:" + name + "修改成功",
										Toast.LENGTH_SHORT).show();
							}
							// The list is refreshed before the dialog closes, so the new or
							// renamed group shows at once.
							refreshGroups();
							mDialog.cancel();
						} else {
							Toast.makeText(context, "群组名称不可为空",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		mDialog.findViewById(R.id.tv_no).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.cancel();
					}
				});
	}

	private void initData() {
		context = this;
		app = (MainApplication) this.getApplication();
		// This list instance is shared with PersonGroupAdapter; refreshGroups mutates it rather
		// than replacing it.
		groups = app.getGroupDao().getGroups();
		adapter = new PersonGroupAdapter(context, groups);
		perContactsAll = app.getPerDao().getAllContacts();
		contactListCount = perContactsAll.size();
		perContactsAlt = app.getPerDao().getPersonList();
		perConstactsCount = perContactsAlt.size();
		kContacts = app.getkContactsDao().getStarredContacts();
		kContactCount = kContacts.size();

	}

	private void showDeleteDialog() {
		Dialog mDialog = new Dialog(this, R.style.customDialog);
		mDialog.setContentView(R.layout.dialog_delete_file);
		TextView mTextView = (TextView) mDialog.findViewById(R.id.tv_title);
		mTextView.setText("删   除");
		mTextView = (TextView) mDialog.findViewById(R.id.tv_content);
		mTextView.setText("确认删除群组？");
		mDialog.show();
		mDialog.findViewById(R.id.tv_ok).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean success = app.getGroupDao().deleteGroup(groupId);
						if (success) {
							// 删除的是收藏群组时重新创建收藏群组
							if (groupId == app.getFavoriteId()) {
								app.setFavoriteId(app.getGroupDao().createGroup(
										"收藏"));
								app.setHasFavorite(true);
							}

							// action_show_person is broadcast and the list refreshed only when the
							// delete succeeded.
							Intent mIntent = new Intent(
									"com.melbevex.gx.ipioffice.action_show_person");
							sendBroadcast(mIntent);
							refreshGroups();
							Toast.makeText(context, "群组:" + groupName + "删除成功",
									Toast.LENGTH_SHORT).show();
						}
						mDialog.cancel();
					}
				});
		mDialog.findViewById(R.id.tv_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.cancel();
					}
				});

	}

	private void refreshGroups() {
		groups.clear();
		// After clear(), inserting at index 0 is the same as appending the fresh rows.
		groups.addAll(0, app.getGroupDao().getGroups());
		for (int i = 0; i < groups.size(); i++) {
			int memberCount;
			int _id = groups.get(i).getId();
			// Negative ids are built-in groups counted from other sources: -1 all contacts, -2 the
			// person list, -3 starred contacts; any other id is counted by countMembers.
			switch (_id) {
			case -1:
				memberCount = app.getPerDao().getAllContacts().size();
				break;
			case -2:
				memberCount = app.getPerDao().getPersonList().size();
				break;
			case -3:
				memberCount = app.getkContactsDao().getStarredCount();
				break;
			default:
				memberCount = app.getGroupDao().countMembers(_id);
				break;
			}

			groups.get(i).setCount(memberCount);
		}
		adapter.notifyDataSetChanged();
		sendBroadcast(new Intent("com.melbevex.gx.ipioffice.action_show_group"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 with no data Intent is handled. Both GroupManagerDialogActivity and
		// PersonManagerActivity use request 0, so a code 100 from either launch refreshes the
		// list.
		if (requestCode == 0 && resultCode > 0 && data == null) {
			switch (resultCode) {
			case 1:// 添加群组
				showGroupDialog(resultCode);
				break;
			case 2:// 修改群组
				showGroupDialog(resultCode);
				break;
			case 3:// 群组管理
				Intent mIntent = new Intent(context, PersonManagerActivity.class);
				mIntent.putExtra("group_id", groupId);
				// Started with request 0, so its result comes back through this method.
				startActivityForResult(mIntent, 0);
				break;
			case 4:// 删除群组
				showDeleteDialog();
				break;
			case 100:
				refreshGroups();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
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
			showGroupDialog(1);
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityStackManager.getInstance().setContext(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 将本Activity从Activity栈移除
		ActivityStackManager.getInstance().popActivity(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		Group group = groups.get(position);
		Intent mIntent = new Intent();
		mIntent.setClass(context, PersonGroupDetailActivity.class);
		// The detail screen receives the tapped group's id and name as extras.
		mIntent.putExtra("groupId", group.getId());
		mIntent.putExtra("groupName", group.getName());

		startActivity(mIntent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		Intent mIntent = new Intent(context, GroupManagerDialogActivity.class);
		// The group is read from the adapter, and its id and name are stored for the action chosen
		// in the dialog.
		Object obj = parent.getAdapter().getItem(position);
		Group group = (Group) obj;
		groupId = group.getId();
		groupName = group.getName();
		mIntent.putExtra("groupId", groupId);
		startActivityForResult(mIntent, 0);
		return true;
	}

}
