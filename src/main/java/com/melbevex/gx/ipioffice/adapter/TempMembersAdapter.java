/*
 * Supplies the rows of a temporary group's member list, each with an avatar from
 * app.getBitmapFromMemCache, a name, a phone number, an initial-letter header and a delete
 * checkbox. When the item at position 0 has the manager's contact id, that row shows a fixed
 * header text and never shows the checkbox. Other rows show a header only where their pinyin
 * initial differs from the row before. showDelCheckBox and hideDelCheckBox flip a shared flag and
 * rebind the visible rows, and updateMembers swaps the list. Tapping an avatar loads the full
 * contact and opens its detail screen only if app.getViewLev() reaches the contact's level.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.activity.PhoneDetailActivity;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.model.SelectedContact;

import java.util.ArrayList;
import java.util.List;

public class TempMembersAdapter extends BaseAdapter{

	private Context context;
	private List<SelectedContact> tempMembers;
	/**
	 * False until showDelCheckBox is called; getView reads it for every row except the manager
	 * row.
	 */
	private boolean isDelete;
	private MainApplication app;
	/**
	 * Contact id of the manager; 0 makes getView compare every row's initial with the row before
	 * it, including position 0.
	 */
	private long managerId;
	/**
	 * Compared with each item's openLev in getView to decide whether the phone number is blanked.
	 */
	private int viewLev;
	
	public TempMembersAdapter(Context context,List<SelectedContact> members,long managerId,MainApplication app,int viewLev){
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing;
		// updateMembers stores its argument without this check.
		this.tempMembers = members == null ? new ArrayList<SelectedContact>() : members;
		this.managerId = managerId;
		this.app = app;
		this.viewLev = viewLev;
	}
	
	@Override
	public int getCount() {
		return tempMembers.size();
	}

	@Override
	public SelectedContact getItem(int pos) {
		return tempMembers.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		// A recycled row carries its holder as the view tag, so the child lookups run only once
		// per inflated view.
		TempMemberHolder holder = null;
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.temp_member_adapter, null);
			holder = new TempMemberHolder();
			holder.alphaText = (TextView) view.findViewById(R.id.temp_group_member_alpha);
			holder.headImage = (ImageView) view.findViewById(R.id.temp_group_member_head);
			holder.nameText = (TextView) view.findViewById(R.id.temp_group_member_name);
			holder.phoneText = (TextView) view.findViewById(R.id.temp_group_member_phone);
			holder.deleteBox = (CheckBox) view.findViewById(R.id.cb_delete_member);
			view.setTag(holder);
		}else{
			holder = (TempMemberHolder) view.getTag();
		}
		final SelectedContact item = getItem(pos);
		// The checkbox's selected state, not its checked state, mirrors item.isCheck(); it is set
		// on every bind because a recycled view keeps the previous row's state.
		if(item.isCheck()){
			holder.deleteBox.setSelected(true);
		}else{
			holder.deleteBox.setSelected(false);
		}
				
		// The manager row is recognised only at position 0, so the caller must put the manager
		// first; e.g. with managerId 42, id 42 at position 0 gets the fixed header, but id 42 at
		// position 3 is handled like any other member.
		if(pos == 0 && managerId == item.selected_contact_id){
			holder.alphaText.setVisibility(View.VISIBLE);
			holder.alphaText.setText("管理员");
			holder.deleteBox.setVisibility(View.GONE);
		}else{
			if(isDelete){
				holder.deleteBox.setVisibility(View.VISIBLE);
			}else{
				holder.deleteBox.setVisibility(View.GONE);
			}
			String curInitial = item.name_pinyin_first;
			// With no manager, position 0 is compared with a single space, so it gets a header
			// unless its initial is exactly that space.
			if(managerId == 0l){//不存在管理员情况
				String preInitial = pos-1 >= 0 ? tempMembers.get(pos-1).name_pinyin_first : " ";
				if(!preInitial.equals(curInitial)){
					holder.alphaText.setVisibility(View.VISIBLE);
					holder.alphaText.setText(curInitial);
				}else{
					holder.alphaText.setVisibility(View.GONE);
				}
			}else if(pos == 1){//第一个 显示
				holder.alphaText.setVisibility(View.VISIBLE);
				holder.alphaText.setText(curInitial);
			}else{
				// Later rows show a header only when the initial changes; e.g. initials A, A, B
				// give headers on the first and third of them.
				String preInitial = pos-1 >= 0 ? tempMembers.get(pos-1).name_pinyin_first : " ";
				if(!preInitial.equals(curInitial)){
					holder.alphaText.setVisibility(View.VISIBLE);
					holder.alphaText.setText(curInitial);
				}else{
					holder.alphaText.setVisibility(View.GONE);
				}
			}
		}
		
		
		holder.headImage.setImageBitmap(app.getBitmapFromMemCache(item.selected_contact_id));
		holder.nameText.setText(item.selected_contact_name);
		// The number is blanked when viewLev is below the contact's openLev, unless the contact id
		// equals the static MainApplication.contactId.
		if(viewLev < item.openLev && MainApplication.contactId != item.selected_contact_id){//当前查看等级 小于 联系人查看等级 不让显示号码
			holder.phoneText.setText("");
		}else{
			holder.phoneText.setText(item.selected_phone);
		}
		
		// A new listener is set on every bind so it captures this row's item; its check uses
		// app.getViewLev() and the freshly loaded contact's level, not the viewLev field.
		holder.headImage.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				GrpContact detail = app.getGrpContactDao().getFullContactById(item.selected_contact_id);
				if(detail != null){//获取联系人对象成功
					
					if(app.getViewLev() >= detail.getOpenLev()){//当前用户查看级别 大于或等于 该联系人查看级别
						showDetail(item.selected_contact_id,detail.getDept_id(),detail.getOpenAccount());
					}else{//没有权限
						Toast.makeText(context, "您无权限操作", Toast.LENGTH_SHORT).show();
					}
					
				}else{
					Toast.makeText(context, "找不到联系人", Toast.LENGTH_SHORT).show();
				}
				
			}
			
		});
		return view;
	}

	/**
	 * 显示联系人详细资料
	 */
	private void showDetail(long contactId,long deptId,int flag) {
		// Passes the contact id, department id, account status and a source type of 2 as extras
		// for PhoneDetailActivity, started from the adapter's context.
		Intent intent = new Intent();
		intent.putExtra("raw_contact_id", contactId);
		intent.putExtra("dept_id", deptId);
		intent.putExtra("account_status", flag);
		intent.putExtra("src_type", 2);
		intent.setClass(context, PhoneDetailActivity.class);
		context.startActivity(intent);
	}
	
	
	private class TempMemberHolder{
		TextView alphaText;
		ImageView headImage;
		TextView nameText;
		TextView phoneText;
		CheckBox deleteBox;
	}
	
	/**
	 * Both toggles call notifyDataSetChanged so the visible rows rebind and pick up the new
	 * isDelete value.
	 */
	public void hideDelCheckBox(){
		isDelete = false;
		notifyDataSetChanged();
	}
	
	public void showDelCheckBox(){
		isDelete = true;
		notifyDataSetChanged();
	}

	/**
	 * Stores the new list by reference; unlike the constructor, a null argument is not replaced by
	 * an empty list.
	 */
	public void updateMembers(List<SelectedContact> members){
		this.tempMembers = members;
		notifyDataSetChanged();
	}
	
	
}
