/*
 * Shows the stored black-list numbers in a list and lets the user remove one, move one to the
 * white list, clear them all, or add numbers by typing them or by picking contacts. Every change
 * is written through numberDao first. The shared numbers list is then updated or refilled in
 * place, followed by notifyDataSetChanged. The per-item action menu is a view added to rootLayout
 * and tracked in actionMenuView, and every path that closes it removes the view and nulls the
 * field. Contact picking goes through startActivityForResult with request code 1 and ends in
 * onActivityResult.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.BlackWhiteNumberAdapter;
import com.melbevex.gx.ipioffice.constants.Constants;
import com.melbevex.gx.ipioffice.dao.BlackWhiteNumberDao;
import com.melbevex.gx.ipioffice.dao.CallsLogDao;
import com.melbevex.gx.ipioffice.dialog.OkCancelDialog;
import com.melbevex.gx.ipioffice.model.BlackWhiteNumber;
import com.melbevex.gx.ipioffice.model.SelectedContact;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.util.List;

public class BlackNumberActivity extends Activity implements OnClickListener{
	private ListView listView;
	private BlackWhiteNumberAdapter adapter;
	/**
	 * The same list object is handed to the adapter in initViews, so later updates clear and
	 * refill it in place rather than assigning a new list.
	 */
	private List<BlackWhiteNumber> numbers;
	/**
	 * Non-null only while the action menu is attached to rootLayout; onKeyDown relies on this to
	 * decide whether Back should close the menu.
	 */
	private View actionMenuView;
	private View addMenuView;
	private PopupWindow addPopup;
	private Context context;
	private OkCancelDialog deleteAllDialog;
	private ViewGroup rootLayout;
	private BlackWhiteNumberDao numberDao;
	private Dialog nameDialog;
	private EditText nameInput;
	private TextView rightText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.getInstance().pushActivity(this);
		setContentView(R.layout.activity_black_white_main);
		context = this;
		numberDao = new BlackWhiteNumberDao(context);
		// numbers must be loaded before initViews builds the adapter from it.
		loadNumbers();
		initViews();
	}
	
	private void loadNumbers(){
		numbers = numberDao.getBlackNumbers();
	}
	
	/**
	 * Inflates a fresh menu on each call and adds it on top of the layout: tv_top deletes the
	 * number, tv_center moves it to the white list, and tv_cancel or the gray backdrop close it
	 * through onClick.
	 */
	private void showActionMenu(final BlackWhiteNumber number){
		actionMenuView = LayoutInflater.from(context).inflate(R.layout.view_share_or_save, null);
		rootLayout.addView(actionMenuView);
		TextView cancel = (TextView)actionMenuView.findViewById(R.id.tv_cancel);
		cancel.setOnClickListener(this);
		TextView tv_top = (TextView)actionMenuView.findViewById(R.id.tv_top);
		tv_top.setText(getResources().getString(R.string.msg_del));
		tv_top.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The row is deleted from storage and the same object is removed from numbers, so
				// no reload is needed.
				numberDao.deleteById(number.getId());
				numbers.remove(number);
				adapter.notifyDataSetChanged();
				rootLayout.removeView(actionMenuView);
				actionMenuView = null;
			}
		});
		
		TextView tv_center = (TextView)actionMenuView.findViewById(R.id.tv_center);
		tv_center.setText(getResources().getString(R.string.join_white));
		tv_center.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Only when the record still exists is its flag set to 0 and saved; the list is
				// then reloaded because the number leaves the black list. If the record is gone,
				// the menu stays open.
				BlackWhiteNumber existentNumber = numberDao.findById(number.getId());
				if (existentNumber != null) {
					number.setIsBlackNumber(0);
					numberDao.updateNumber(number.getId(), number);
					numbers.clear();
					numbers.addAll(numberDao.getBlackNumbers());
					adapter.notifyDataSetChanged();
					rootLayout.removeView(actionMenuView);
					actionMenuView = null;
				}
			}
		});
		
		View gray = actionMenuView.findViewById(R.id.view_gray);
		gray.setOnClickListener(this);
	}
	
	
	private void initViews(){
		rootLayout = (ViewGroup)findViewById(R.id.rl_main);
		ImageView leftImg = (ImageView)findViewById(R.id.img_activity_left);
		leftImg.setImageResource(R.drawable.back_selector);
		leftImg.setOnClickListener(this);
		
		RelativeLayout rl_left = (RelativeLayout)findViewById(R.id.rl_left);
		rl_left.setOnClickListener(this);
		
		TextView title = (TextView)findViewById(R.id.tv_activity_title);
		title.setText(getString(R.string.black_number));
		rightText = (TextView)findViewById(R.id.tv_activity_right);
		rightText.setText(getString(R.string.black_white_number_add));
		rightText.setOnClickListener(this);
		RelativeLayout btn_clean = (RelativeLayout)findViewById(R.id.rl_delete_all);
		btn_clean.setOnClickListener(this);
		listView = (ListView)findViewById(R.id.listView);
		adapter = new BlackWhiteNumberAdapter(numbers,context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes numbers directly, so the list and the adapter's contents must
				// stay in step.
				BlackWhiteNumber clickedNumber = numbers.get(position);
				showActionMenu(clickedNumber);
			}
		});
		
		// The add menu is inflated once here and reused by the popup, which takes it as its
		// content view on first show.
		addMenuView = LayoutInflater.from(context).inflate(R.layout.black_white_number_add, null);
		TextView inputText = (TextView)addMenuView.findViewById(R.id.tv_add_input);
		TextView fromContacts = (TextView)addMenuView.findViewById(R.id.tv_add_from_contacts);
		inputText.setOnClickListener(this);
		fromContacts.setOnClickListener(this);
	}
	
	private void showAddPopup(){
		if (addPopup == null) {
			addPopup = new PopupWindow(context);
			addPopup.setBackgroundDrawable(new BitmapDrawable());
			addPopup.setWidth(LayoutParams.WRAP_CONTENT);
			addPopup.setHeight(LayoutParams.WRAP_CONTENT);
			addPopup.setOutsideTouchable(true);
			addPopup.setFocusable(true);
			addPopup.setContentView(addMenuView);
		}
		
		// Anchored top-right, 10 px from the edge. The y offset is rightText.getBottom()*3/2+5 in
		// integer math, so a bottom of 97 gives 291/2 = 145, plus 5 = 150.
		addPopup.showAtLocation(rightText, Gravity.RIGHT|Gravity.TOP, 10, rightText.getBottom()*3/2+5);
	}
	
	/**
	 * Each call builds a new dialog with numeric input. Its yes, no and clean buttons are handled
	 * in onClick by id, and those handlers read nameInput.
	 */
	private void showAddDialog(){
		nameDialog = new Dialog(context,R.style.DelDialog);
		nameDialog.setContentView(R.layout.dialog_temp_group_name);
		nameInput = (EditText)nameDialog.findViewById(R.id.et_name);
		nameInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		TextView title = (TextView)nameDialog.findViewById(R.id.tv_title);
		title.setText("添加");
		TextView yes = (TextView)nameDialog.findViewById(R.id.tv_yes);
		TextView no = (TextView)nameDialog.findViewById(R.id.tv_no);
		ImageView clean = (ImageView)nameDialog.findViewById(R.id.iv_clean);
		yes.setOnClickListener(this);
		no.setOnClickListener(this);
		clean.setOnClickListener(this);
		nameDialog.show();
	}
	
	private void dismissAddDialog(){
		// Only a dialog that is showing is dismissed and dropped.
		if (nameDialog != null && nameDialog.isShowing()) {
			nameDialog.dismiss();
			nameDialog = null;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 1:
			// Only result code 200 from the contact picker is handled; each selected contact's
			// phones are looked up through CallsLogDao.
			if (resultCode == 200) {
				List<SelectedContact> selectedContacts = data.getParcelableArrayListExtra(Constants.contactList);
				CallsLogDao conUtil = new CallsLogDao(context);
				long reslut = -1;
				for (SelectedContact user : selectedContacts) {
					List<String> phones = conUtil.getPhoneNumbers(user.selected_per_id);
					for (String phone : phones) {
						
						// A phone that is already stored is flipped to black and renamed to the
						// contact's name; otherwise a new black entry is inserted.
						BlackWhiteNumber existNumber = numberDao.findByPhone(phone);
						if (existNumber != null) {
							existNumber.setIsBlackNumber(1);
							existNumber.setName(user.selected_contact_name);
							reslut = numberDao.updateNumber(existNumber.getId(), existNumber);
						} else {
							reslut = numberDao.insertNumber(new BlackWhiteNumber(user.selected_contact_name, phone, 1));
						}
					}
				}
				
				// reslut holds the outcome of the last insert or update only. If no phone was
				// processed at all, it stays -1 and the failure toast shows.
				if (reslut == -1) {
					Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
				}
				numbers.clear();
				numbers.addAll(numberDao.getBlackNumbers());
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.rl_delete_all:
			// A new confirmation dialog is made on each tap. On confirm, all black numbers are
			// deleted in storage and the local list is emptied without a reload.
			deleteAllDialog = new OkCancelDialog(context, "确定要清空记录吗？", "确定","取消");
			deleteAllDialog.show();
			deleteAllDialog.setCanceledOnTouchOutside(true);
			deleteAllDialog.setListener(new OkCancelDialog.OkCancelListener() {
				
				@Override
				public void onConfirm() {
					deleteAllDialog.dismiss();
					numberDao.deleteBlackNumbers();
					numbers.clear();
					adapter.notifyDataSetChanged();
				}
				
				@Override
				public void onCancel() {
					deleteAllDialog.dismiss();
				}
			});
			
			break;
		case R.id.img_activity_left:
			case R.id.rl_left:
				finish();
				break;
			case R.id.tv_activity_right:
				//添加黑名单
				showAddPopup();
				break;
			case R.id.tv_add_input:
				// addPopup is non-null here because these two views are only reachable inside the
				// popup, which showAddPopup creates.
				addPopup.dismiss();
				showAddDialog();
				break;
			case R.id.tv_add_from_contacts:
				Intent toChooseContact = new Intent(this, ChooseContactActivity.class);
				toChooseContact.putExtra("msg_type", 4);
				toChooseContact.putExtra("choose_type", 1);
				// The picker's answer comes back in onActivityResult under request code 1.
				startActivityForResult(toChooseContact, 1);
				addPopup.dismiss();
				break;
			case R.id.tv_cancel:
			case R.id.view_gray:
				rootLayout.removeView(actionMenuView);
				actionMenuView = null;
				break;
			case R.id.iv_clean:
				nameInput.setText("");
				break;
			case R.id.tv_no:
				dismissAddDialog();
				break;
			case R.id.tv_yes:
				// An existing record for the typed number is flipped to black and keeps its name,
				// while a new one gets a null name. The list reloads only on success. The dialog
				// closes either way once a number was entered, but an empty entry leaves it open.
				String newPhone = nameInput.getText().toString();
				if (OfficeTextUtil.isEmpty(newPhone)) {
					Toast.makeText(context, "请输入号码！", Toast.LENGTH_SHORT).show();
				} else {
					BlackWhiteNumber existNumber = numberDao.findByPhone(newPhone);
					long reuslt;
					if (existNumber != null) {
						existNumber.setIsBlackNumber(1);
						reuslt = numberDao.updateNumber(existNumber.getId(), existNumber);
					} else {
						BlackWhiteNumber newNumber = new BlackWhiteNumber(null,newPhone, 1);
						reuslt = numberDao.insertNumber(newNumber);
					}
					if (reuslt == -1) {
						Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
						numbers.clear();
						numbers.addAll(numberDao.getBlackNumbers());
						adapter.notifyDataSetChanged();
					}
					dismissAddDialog();
				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackManager.getInstance().popActivity(this);
		if (numbers != null) {
			numbers.clear();
			numbers = null;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an attached action menu and consumes the key; otherwise the
			// default handling runs.
			if (actionMenuView != null) {
				if (rootLayout.indexOfChild(actionMenuView) != -1) {
					rootLayout.removeView(actionMenuView);
					actionMenuView = null;
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityStackManager.getInstance().setContext(this);
	}
}
