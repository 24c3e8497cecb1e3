/*
 * Lists the white-list numbers stored through BlackWhiteNumberDao and lets the user add them,
 * delete them, clear them all or move one to the black list. The in-memory list numbers is shared
 * with the adapter. Each change writes to the DAO, then either edits that list in place or refills
 * it from getWhiteNumbers, and then calls notifyDataSetChanged. Numbers are added by typing into a
 * dialog or by picking contacts in ChooseContactActivity with request code 1. Tapping a row adds
 * an overlay menu to the root layout, which back, cancel or the grey area removes.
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

public class WhiteNumberActivity extends Activity implements View.OnClickListener {
	private Context context;

	private ListView listView;

	private BlackWhiteNumberDao dao;

	/**
	 * The same list object is given to the adapter, so after initViews it must be changed in place
	 * with clear/addAll rather than reassigned, or the adapter would keep showing the old list.
	 */
	private List<BlackWhiteNumber> numbers;

	private BlackWhiteNumberAdapter adapter;

	private TextView addButton;

	private PopupWindow addPopup;

	private View addPopupView;

	private Dialog addNumberDialog;

	private EditText numberInput;

	private ViewGroup rootLayout;

	/**
	 * Non-null only while an item menu is attached to rootLayout; every removal sets it back to
	 * null so onKeyDown can tell whether a menu is open.
	 */
	private View overlayView;

	private OkCancelDialog confirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.getInstance().pushActivity(this);
		setContentView(R.layout.activity_black_white_main);
		context = this;
		dao = new BlackWhiteNumberDao(context);
		// Must run before initViews, which builds the adapter from numbers.
		loadNumbers();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityStackManager.getInstance().setContext((Context) this);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Each selected contact's person id is expanded into all its phone numbers through
			// CallsLogDao. A number already stored is switched to white (flag 0) and renamed after
			// the contact; otherwise a new row with flag 0 is inserted.
			if(resultCode == 200){//联系人选择resultCode
				long ret = -1;
				List<SelectedContact> selectedList = data.getParcelableArrayListExtra(Constants.contactList);
				CallsLogDao callsLogDao = new CallsLogDao(context);
				for(SelectedContact bean: selectedList){
					List<String> perIds = callsLogDao.getPhoneNumbers(bean.selected_per_id);
				
					for(String phone : perIds){
						BlackWhiteNumber item = dao.findByPhone(phone);
						if (item != null){
							item.setIsBlackNumber(0);
							item.setName(bean.selected_contact_name);
							ret = dao.updateNumber(item.getId(), item);
						} else {
							BlackWhiteNumber blackNumber = new BlackWhiteNumber(bean.selected_contact_name, phone, 0);
							ret = dao.insertNumber(blackNumber);
						}
					}
				}
				// ret holds only the last write's result. For example, three numbers whose first
				// write fails and last succeeds show success; if the selected contacts have no
				// numbers, ret stays -1 and the failure Toast shows.
				if (ret == -1)
					Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
				// Reloaded whatever the outcome, so rows that were written show up even after a
				// failure Toast.
				numbers.clear();
				numbers.addAll(dao.getWhiteNumbers());
				adapter.notifyDataSetChanged();
			}

			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back closes an open item menu first; only when no menu is attached does it fall through
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && overlayView != null && rootLayout.indexOfChild(overlayView) != -1) {
			rootLayout.removeView(overlayView);
			overlayView = null;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_activity_left:
		case R.id.rl_left:
			finish();
			break;
		case R.id.rl_delete_all:
			// Nothing is deleted unless the user confirms; cancel only closes the dialog.
			confirmDialog = new OkCancelDialog(context, "确定要清空记录吗？", "确定", "取消");
			confirmDialog.show();
			confirmDialog.setCanceledOnTouchOutside(true);
			confirmDialog.setListener(new OkCancelDialog.OkCancelListener() {
				@Override
				public void onConfirm() {
					confirmDialog.dismiss();
					// Rows are removed in the DAO and the shared list is emptied locally, with no
					// reload.
					dao.deleteWhiteNumbers();
					numbers.clear();
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onCancel() {
					confirmDialog.dismiss();
				}

			});
			break;
		case R.id.tv_activity_right:
			showAddPopup();
			break;
		case R.id.tv_add_input:
			addPopup.dismiss();
			showAddDialog();
			break;
		case R.id.tv_add_from_contacts:
			Intent intent = new Intent(WhiteNumberActivity.this, ChooseContactActivity.class);
			intent.putExtra("msg_type", 4);//4表示白名单
			intent.putExtra("choose_type", 1);
			startActivityForResult(intent, 1);
			addPopup.dismiss();
			break;
		case R.id.tv_yes:
			// Empty input only shows a Toast and keeps the dialog open; any other input closes the
			// dialog whatever the outcome.
			String newNum = numberInput.getText().toString();//获取到输入的手机号
			long nId = 0;
			if (OfficeTextUtil.isEmpty(newNum)) {
				Toast.makeText(context, "请输入号码！", Toast.LENGTH_SHORT).show();
			} else {
				BlackWhiteNumber blackNumber = dao.findByPhone(newNum);
				// A stored row with the same number, e.g. one currently on the black list, is
				// switched to white and keeps its name; otherwise a new row with no name is
				// inserted.
				if (blackNumber != null){
					 blackNumber.setIsBlackNumber(0);
					 nId = dao.updateNumber(blackNumber.getId(), blackNumber);
				} else {
					BlackWhiteNumber item = new BlackWhiteNumber(null, newNum, 0);
					nId = dao.insertNumber(item);
				}

				// The list is reloaded only when the DAO write did not return -1.
				if (nId == -1)
					Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
				else {
					Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
					numbers.clear();
					numbers.addAll(dao.getWhiteNumbers());
					adapter.notifyDataSetChanged();
				}
				dismissAddDialog();
			}
			break;
		case R.id.tv_no:
			dismissAddDialog();
			break;
		case R.id.iv_clean:// 清除输入框
			numberInput.setText("");
			break;
		case R.id.tv_cancel:
		case R.id.view_gray:
			rootLayout.removeView(overlayView);
			overlayView = null;
			break;

		}

	}

	private void loadNumbers() {
		numbers = dao.getWhiteNumbers();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		rootLayout = (ViewGroup) findViewById(R.id.rl_main);
		ImageView imgLeft = (ImageView) findViewById(R.id.img_activity_left);
		imgLeft.setImageResource(R.drawable.back_selector);
		imgLeft.setOnClickListener(this);
		RelativeLayout rlLeft = (RelativeLayout) findViewById(R.id.rl_left);
		rlLeft.setOnClickListener(this);

		TextView tvTitle = (TextView) findViewById(R.id.tv_activity_title);
		tvTitle.setText(getString(R.string.white_number));
		addButton = (TextView) findViewById(R.id.tv_activity_right);
		addButton.setText(getString(R.string.black_white_number_add));
		addButton.setOnClickListener(this);
		findViewById(R.id.rl_delete_all).setOnClickListener(this);//清空按钮
		
		// LIST
		listView = (ListView) findViewById(R.id.listView);
		adapter = new BlackWhiteNumberAdapter(numbers, context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes numbers directly, the same list the adapter displays.
				final BlackWhiteNumber item = numbers.get(position);
				showItemMenu(item);
			}
		});

		// ADD POPUP
		addPopupView = LayoutInflater.from(context).inflate(R.layout.black_white_number_add, null);
		addPopupView.findViewById(R.id.tv_add_input).setOnClickListener(this);;
		addPopupView.findViewById(R.id.tv_add_from_contacts).setOnClickListener(this);;
	}

	private void showAddPopup() {
		// Created once and reused. Without a background drawable, outside touches would not
		// dismiss the popup on older platforms.
		if (addPopup == null) {
			addPopup = new PopupWindow(context);
			addPopup.setBackgroundDrawable(new BitmapDrawable());
			addPopup.setWidth(LayoutParams.WRAP_CONTENT);
			addPopup.setHeight(LayoutParams.WRAP_CONTENT);
			addPopup.setOutsideTouchable(true);
			addPopup.setFocusable(true);
			addPopup.setContentView(addPopupView);
		}
		// Placed 10 px from the right edge; the y offset scales with the button's bottom, e.g. a
		// bottom of 100 px gives 100 * 3 / 2 + 5 = 155 px from the top.
		addPopup.showAtLocation(addButton, Gravity.RIGHT | Gravity.TOP, 10, addButton.getBottom() * 3 / 2 + 5);
	}

	private void showAddDialog() {
		// A new dialog is built on each open and numberInput is rebound to it, so tv_yes always
		// reads the field of the dialog currently shown; input is limited to digits.
		addNumberDialog = new Dialog(context, R.style.DelDialog);
		addNumberDialog.setContentView(R.layout.dialog_temp_group_name);
		numberInput = (EditText) addNumberDialog.findViewById(R.id.et_name);
		numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		TextView tvTitle = (TextView) addNumberDialog.findViewById(R.id.tv_title);
		tvTitle.setText("添加");
		TextView yes = (TextView) addNumberDialog.findViewById(R.id.tv_yes);
		TextView no = (TextView) addNumberDialog.findViewById(R.id.tv_no);
		ImageView iv_clean = (ImageView) addNumberDialog.findViewById(R.id.iv_clean);
		yes.setOnClickListener(this);
		no.setOnClickListener(this);
		iv_clean.setOnClickListener(this);
		addNumberDialog.show();
	}

	private void dismissAddDialog() {
		if (addNumberDialog != null && addNumberDialog.isShowing()) {
			addNumberDialog.dismiss();
			// Nulled so the next open builds a fresh dialog.
			addNumberDialog = null;
		}
	}
	
	/**
	 * 显示删除或者加入黑名单的菜单
	 * 
	 * @param item
	 *            选中的号码
	 */
	private void showItemMenu(final BlackWhiteNumber item) {
		// Each tap inflates a new overlay and adds it to the root layout; the buttons below close
		// over the tapped item.
		overlayView = LayoutInflater.from(context).inflate(R.layout.view_share_or_save, null);
		rootLayout.addView(overlayView);
		TextView tv_cancel = (TextView) overlayView.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		TextView tv_top = (TextView) overlayView.findViewById(R.id.tv_top);
		tv_top.setText(getResources().getString(R.string.msg_del));
		tv_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is deleted by id and the same object is removed from the shared list,
				// with no reload.
				dao.deleteById(item.getId());
				numbers.remove(item);
				adapter.notifyDataSetChanged();
				rootLayout.removeView(overlayView);
				overlayView = null;
			}
		});
		TextView tv_center = (TextView) overlayView.findViewById(R.id.tv_center);
		tv_center.setText(getResources().getString(R.string.join_black));
		tv_center.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only if the row still exists by id: its flag is set to 1, it is written
				// back and the list is refilled from getWhiteNumbers. If the row is gone, nothing
				// happens and the menu stays open.
				BlackWhiteNumber blackNumber = dao.findById(item.getId());
				if (blackNumber != null){
					item.setIsBlackNumber(1);
					dao.updateNumber(item.getId(), item);
					numbers.clear();
					numbers.addAll(dao.getWhiteNumbers());
					adapter.notifyDataSetChanged();
					rootLayout.removeView(overlayView);
					overlayView = null;
				} 
			}
		});
		overlayView.findViewById(R.id.view_gray).setOnClickListener(this);
	}
}
