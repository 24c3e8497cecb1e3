/*
 * Shows a group's members, passed in through the launching Intent and sorted with the member whose
 * id equals managerId moved to the top, and lets a manager remove members. The right title
 * button's tag switches between "remove", which enters selection mode, and "commit", which
 * collects the checked rows and asks for confirmation; the left text button cancels selection.
 * After confirmation, submitDelete sends a group change request over the shared WebSocketManager.
 * onResult, registered as a listener in initData and removed in onDestroy, then applies the
 * removal to the local database and reloads the list. selectedIds and changeReq carry the
 * submitted state from the send to the response handler.
 */
package com.melbevex.gx.ipioffice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.NetGroupMembersAdapter;
import com.melbevex.gx.ipioffice.base.BaseActivity;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.NetGroupDao;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.dialog.OkCancelDialog;
import com.melbevex.gx.ipioffice.model.SelectedContact;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.net.ResultCallback;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.SequenceGenerator;
import com.melbevex.txl.protocol.message.group.GroupInfoChangeReq;
import com.melbevex.txl.protocol.message.im.Response;

import java.util.ArrayList;
import java.util.Collections;

public class NetGroupMembersActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback{

	private Context context;
	private ImageView leftImage;
	private TextView leftText, rightText;
	private ArrayList<SelectedContact> members;
	private ArrayList<SelectedContact> selectedMembers;/*已选成员*/
	private long groupId,managerId;
	private String groupName;
	/**
	 * Read from the "flag" extra, which defaults to 0; initViews checks it once to decide the
	 * starting mode.
	 */
	private int flag /* 1为删除,其它 */;
	private MainApplication application;
	private boolean isManager = false;
	private NetGroupDao groupMemberDao;
	private ListView memberList;
	private NetGroupMembersAdapter adapter;
	/**
	 * Ids from the last submitted removal, kept so onResult removes exactly these ids from the
	 * local database once the server reports success.
	 */
	private int[] selectedIds;
	private WebSocketManager connection;
	private ArrayList<SelectedContact> reloadedMembers;
	private DataLoadingDialog loadingDialog;
	/**
	 * Last request sent; onResult requires it to be non-null with type 2 before treating a success
	 * response as a completed removal.
	 */
	private GroupInfoChangeReq changeReq;
	private OkCancelDialog confirmDialog;
	/**
	 * Passed to resumeAndCheck in onResume.
	 */
	private final int pageMode = 2;
	/**
	 * Taken from the application in onCreate before initData runs, because initData hands it to
	 * the adapter.
	 */
	private int viewLevel;
	
	/**
	 * Needs application and viewLevel already set, since both go to the adapter. Missing extras
	 * fall back to 0 for groupId, managerId and flag, and a null or empty member list leaves
	 * members empty.
	 */
	@SuppressWarnings("unchecked")
	private void initData() {
		Intent intent = getIntent();
		ArrayList<SelectedContact> m = intent.getParcelableArrayListExtra("groupMemberList");
		members = new ArrayList<SelectedContact>();
		isManager = intent.getBooleanExtra("isManager", false);
		groupId = intent.getLongExtra("groupId", 0);
		groupName = intent.getStringExtra("groupName");
		managerId = intent.getLongExtra("managerId", 0);
		flag = intent.getIntExtra("flag", 0);
		if(m!=null && m.size()>0) {
			members.addAll(m);
		}
		// Sorts by SelectedContact's natural order, then moves the manager to the front. Example:
		// sorted [A, B, M, C] with M as manager becomes [M, A, B, C] when i reaches 2, and the
		// others keep their sorted order. If no id matches, the list stays in sorted order.
		Collections.sort(members);
		for(int i=0;i<members.size();i++){
			if(members.get(i).selected_contact_id == managerId){//设置群主在第一位
				members.add(0, members.remove(i));
			}
		}
		adapter = new  NetGroupMembersAdapter(this,members,application,viewLevel);
		
		// Subscribes to server responses; the matching removeListener call is in onDestroy.
		connection  = WebSocketManager.getInstance();
		connection.addListener(this);
	}

	/**
	 * Must run after initData, because it attaches the adapter built there. The right button is
	 * shown only to managers, and its tag, not its text, decides what a click does.
	 */
	private void initViews() {
		leftImage = (ImageView) findViewById(R.id.img_activity_left);
		leftImage.setImageResource(R.drawable.back_selector);
		leftImage.setOnClickListener(this);
		findViewById(R.id.rl_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_activity_title)).setText(getString(R.string.net_group_member_info_title));
		leftText = (TextView) findViewById(R.id.tv_activity_left);
		leftText.setText("取消");
		leftText.setOnClickListener(this);
		leftText.setVisibility(View.GONE);
		rightText = (TextView) findViewById(R.id.tv_activity_right);
		rightText.setText("管理");
		rightText.setOnClickListener(this);
		rightText.setTag("remove");
		memberList = (ListView) findViewById(R.id.lv_members);
		memberList.setOnItemClickListener(this);
		memberList.setAdapter(adapter);
		if (isManager) {
			rightText.setVisibility(View.VISIBLE);
		} else {
			rightText.setVisibility(View.GONE);
		}
		if (flag == 1) {/* 直接进入删除模式 */
			adapter.showDelCheckBox();
			rightText.setTag("commit");
			rightText.setText("删除");
			leftText.setVisibility(View.VISIBLE);
			leftImage.setVisibility(View.GONE);
		}
	}

	/**
	 * 提交数据
	 */
	private void submitDelete() {
		// Copies each selected member's id, narrowed to int, into selectedIds; for example, two
		// checked members with ids 15 and 22 give [15, 22].
		selectedIds = new int[selectedMembers.size()];
		for (int i = 0; i < selectedMembers.size(); i++) {
			SelectedContact contact = selectedMembers.get(i);
			selectedIds[i] = (int) contact.selected_contact_id;
		}
		
		// The request is built and sent only when ensureConnected reports a connection; otherwise
		// only a toast appears and nothing is stored.
		if (connection.ensureConnected()){
			/* 连接服务器成功,提交数据到服务器 */
			changeReq = new GroupInfoChangeReq(280);
			changeReq.setGroupName(groupName);
			changeReq.setGroupId(groupId);
			changeReq.setType(2);
			changeReq.setTargetId(selectedIds);
			// Each request takes a fresh sequence number from the shared generator.
			changeReq.setSeq(SequenceGenerator.getInstance().nextId());
			changeReq.setToken(0);
			// The dialog stays up until onResult handles a response with result 1 or 0.
			loadingDialog = new DataLoadingDialog(context,"提交信息中，请稍后",false);
			loadingDialog.show();
			// The request is serialized with fastjson and sent as text; the reply arrives later
			// through onResult.
			connection.sendText(JSONObject.toJSONString(changeReq));

		} else {
			Toast.makeText(context, "连不上服务器,请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * After a confirmed removal, the list is rebuilt from the local database with the same
	 * ordering as initData. The right button goes back to the "管理" state.
	 */
	private void reloadMembers() {
		rightText.setText("管理");
		rightText.setTag("remove");
		adapter.hideDelCheckBox();
		/*刷新成员*/
		reloadedMembers = new ArrayList<SelectedContact>();
		// Ids are read from the local database, which onResult has just updated, so removed
		// members no longer appear.
		ArrayList<Long> ids = groupMemberDao.getMemberIds(groupId);
		ArrayList<SelectedContact> groupContacts = groupMemberDao.getContactsByIds(ids);
		reloadedMembers.addAll(groupContacts);
		Collections.sort(reloadedMembers);
		for(int i=0;i<reloadedMembers.size();i++){
			if(reloadedMembers.get(i).selected_contact_id == managerId){//设置群主在第一位
				reloadedMembers.add(0, reloadedMembers.remove(i));
			}
		}
		adapter.updateMembers(reloadedMembers);
	}
	
	/**
	 * Listener callback registered in initData that handles only type 33048. Result 1 with a
	 * pending type-2 request removes selectedIds locally, closes the dialog, reloads the list and
	 * restores the back icon. Result 0 closes the dialog and shows a failure toast. Any other
	 * result leaves the dialog showing.
	 */
	@Override
	public void onResult(int type, Object obj) {
		switch (type){
			case 33048:// 群信息修改的响应
				Response changeResp = (Response) obj;
				if ( changeResp.getResult() == 1 && changeReq != null && changeReq.getType() == 2){
					/*数据库记录成员的删除*/
					groupMemberDao.removeMembers(selectedIds);
					/*隐藏对话框*/
					if(loadingDialog!=null&&loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					reloadMembers();
					leftText.setVisibility(View.GONE);
					leftImage.setVisibility(View.VISIBLE);
					Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				}else if(changeResp.getResult() == 0){
					if(loadingDialog!=null&&loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
				}
				break;
		}	
	}
	
	/**
	 * The back areas finish the screen, the cancel text returns to view mode, and the right button
	 * acts on its current tag.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_left:
		case R.id.img_activity_left:
			finish();
			break;
		case R.id.tv_activity_left:
			// Clears the check flags on the data items so a later selection starts empty.
			for(int i=0;i<adapter.getCount();i++){
				SelectedContact item = adapter.getItem(i);
				if(item.isCheck()){
					item.setCheck(false);
				}
			}
			adapter.hideDelCheckBox();
			leftImage.setVisibility(View.VISIBLE);
			leftText.setVisibility(View.GONE);
			rightText.setTag("remove");
			rightText.setText("管理");
			break;
		case R.id.tv_activity_right:
			String tag = (String) rightText.getTag();
			if ("remove".equals(tag)) {/* 管理 */
				// With a single member, the button does nothing.
				if(members.size()!=1){
					adapter.showDelCheckBox();
					rightText.setTag("commit");
					rightText.setText("删除");
					leftText.setVisibility(View.VISIBLE);
					leftImage.setVisibility(View.GONE);
				}
			} else if ("commit".equals(tag)) {/* 删除，需提交数据给服务器 */
				// Checked rows are collected from the adapter's items, because those carry the
				// flags toggled in onItemClick.
				selectedMembers = new ArrayList<SelectedContact>();
				for(int i=0;i<adapter.getCount();i++){
					SelectedContact contact = adapter.getItem(i);
					if(contact.isCheck()){
						selectedMembers.add(contact);
					}
				}
				if(selectedMembers.size()==0){
					Toast.makeText(this, "请选择要删除的成员", Toast.LENGTH_SHORT).show();
					return;
				}
				// The dialog is non-cancelable so the user must choose; its text shows the number
				// of checked rows, for example 3 gives "确认删除3个组员吗?".
				confirmDialog=new OkCancelDialog(context, "确认删除"+selectedMembers.size()+"个组员吗?", "确定", "取消");
				confirmDialog.setCancelable(false);
				confirmDialog.show();
				confirmDialog.setListener(new OkCancelDialog.OkCancelListener(){
					@Override
					public void onConfirm() {
						confirmDialog.dismiss();
						// submitDelete reads the selectedMembers list filled just above.
						submitDelete();
						leftImage.setVisibility(View.VISIBLE);
						leftText.setVisibility(View.GONE);
					}
					@Override
					public void onCancel() {
						confirmDialog.dismiss();
					}
					
				});
			}
			break;
		}
	}

	/**
	 * Order matters: application, groupMemberDao, context and viewLevel are set before initData
	 * and initViews, which use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.getInstance().pushActivity(this);	
		setContentView(R.layout.discussion_members_layout);
		application = (MainApplication) getApplication();
		groupMemberDao = new NetGroupDao(this);
		context=this;
		viewLevel = application.getViewLev();
		initData();
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackManager.getInstance().popActivity(this);
		// Stops response callbacks from reaching this finished screen.
		connection.removeListener(this);
	}

	/**
	 * 成员被选中
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Toggles only when the user is a manager and the row's checkbox is visible, that is, in
		// delete mode. Both the item's check flag, which is read at submit time, and the
		// checkbox's selected state are flipped.
		CheckBox cbSelected = (CheckBox) view.findViewById(R.id.cb_delete_member);
		if (isManager && cbSelected.getVisibility() == View.VISIBLE) {/*是群主且群主模式下改变选中状态*/
			NetGroupMembersAdapter listAdapter = (NetGroupMembersAdapter) parent.getAdapter();
			SelectedContact contact = listAdapter.getItem(pos);
			contact.setCheck(!contact.isCheck());
			boolean selected = cbSelected.isSelected();
			cbSelected.setSelected(!selected);// 改变选中状态
		}
	}
	
	@Override
	protected void onResume() {
		// Resume handling goes through BaseActivity.resumeAndCheck with pageMode, then this screen
		// is set as the current context.
		super.resumeAndCheck(pageMode);
		ActivityStackManager.getInstance().setContext(this);
	}
	
}
