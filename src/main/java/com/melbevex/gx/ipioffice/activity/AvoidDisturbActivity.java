/*
 * Shows intercepted calls and intercepted SMS records on a two-page ViewPager, with calls on page
 * 0 and SMS on page 1. The records are loaded from InterceptRecordDao and reloaded on every
 * resume. The currentPage field is set only by the pager's page-change callback. It decides which
 * list the clear-all button and the shared long-click handler act on. A long press lets the user
 * add the record's number to the black or white list through BlackWhiteNumberDao, or delete the
 * record, and tapping an SMS shows its content.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.InterceptedPhoneAdapter;
import com.melbevex.gx.ipioffice.adapter.InterceptedSMSAdapter;
import com.melbevex.gx.ipioffice.base.ViewPagerAdapter;
import com.melbevex.gx.ipioffice.dao.BlackWhiteNumberDao;
import com.melbevex.gx.ipioffice.dao.InterceptRecordDao;
import com.melbevex.gx.ipioffice.dialog.MessageDialog;
import com.melbevex.gx.ipioffice.dialog.OkCancelDialog;
import com.melbevex.gx.ipioffice.dialog.OptionDialog;
import com.melbevex.gx.ipioffice.model.BlackWhiteNumber;
import com.melbevex.gx.ipioffice.model.InterceptedPhone;
import com.melbevex.gx.ipioffice.model.InterceptedSMS;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.util.ArrayList;
import java.util.List;

public class AvoidDisturbActivity extends Activity implements View.OnClickListener {
	
	private ViewPager pager;
	private List<View> pageViews;
	private PagerAdapter pagerAdapter;
	/**
	 * Index of the selected pager page, 0 for calls and 1 for SMS. It starts at 0 and changes only
	 * in onPageSelected, so every branch on it relies on that callback having fired for the
	 * visible page.
	 */
	private int currentPage;
	private View smsDisturbView;
	private View phoneDisturbView;
	private TextView smsTab;
	private TextView phoneTab;
	/**
	 * Reused for both pages: initViews points it first at the call list and then at the SMS list,
	 * so after setup it holds the SMS list.
	 */
	private ListView listView;

	private InterceptedSMSAdapter smsAdapter;
	private InterceptedPhoneAdapter phoneAdapter;
	private List<InterceptedSMS> smsList;
	private List<InterceptedPhone> phoneList;
	private InterceptRecordDao interceptDao;	// 拦截记录数据访问
	private Context context;
	private BlackWhiteNumberDao blackWhiteManager;
	private MessageDialog smsContentDialog;	// 短信内容对话框
	private OptionDialog optionDialog;	// 长按记录项的选择对话框
	private OkCancelDialog confirmDialog;	// 清空记录时的确认对话框
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.getInstance().pushActivity(this);
		setContentView(R.layout.activity_avoid_disturb);
		context = this;
		interceptDao = new InterceptRecordDao(context);
		blackWhiteManager = new BlackWhiteNumberDao(context);
		// Data must be loaded before initViews, because the adapters are built around smsList and
		// phoneList; in the other order they would receive null lists.
		loadData();
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// 回收资源
		if (pageViews != null) {
			// Pages and records are emptied and dropped here, so onResume, which dereferences both
			// lists, must not run after this.
			pageViews.clear();
			pageViews = null;
		}
		if (smsList != null) {
			smsList.clear();
			smsList = null;
		}
		if (phoneList != null) {
			phoneList.clear();
			phoneList = null;
		}
		if (pagerAdapter != null) {
			pagerAdapter = null;
		}
		// Pairs with the pushActivity call in onCreate.
		ActivityStackManager.getInstance().popActivity(this);
	}

	@Override
	protected void onResume() {
		// This also runs right after onCreate, so records are read twice on first launch. The
		// lists are emptied and refilled rather than reassigned, which keeps the same list objects
		// that were given to the adapters, and then both adapters are notified.
		ActivityStackManager.getInstance().setContext(this);
		
		// 刷新列表
		smsList.clear();
		smsList.addAll(interceptDao.getSmsRecords());
		phoneList.clear();
		phoneList.addAll(interceptDao.getPhoneRecords());
		phoneAdapter.notifyDataSetChanged();
		smsAdapter.notifyDataSetChanged();
		
		// 进页面时删除通知栏
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels this app's notification with id 1, so opening the screen clears it from the
		// status bar.
		nm.cancel(1);
		
		super.onResume();
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		smsList = interceptDao.getSmsRecords();
		phoneList = interceptDao.getPhoneRecords();
	}

	private void initViews() {
		phoneDisturbView = findViewById(R.id.view_phone_disturb);
		smsDisturbView = findViewById(R.id.view_sms_disturb);
		ImageView back = (ImageView) findViewById(R.id.img_activity_left);
		back.setImageResource(R.drawable.back_selector);
		back.setOnClickListener(this);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.rl_left);
		backLayout.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.tv_activity_title);
		title.setText(getString(R.string.avoid_disturb));
		TextView setting = (TextView) findViewById(R.id.tv_activity_right);
		setting.setText(getString(R.string.setting));
		setting.setOnClickListener(this);
		
		RelativeLayout deleteAll = (RelativeLayout) findViewById(R.id.rl_delete_all);
		deleteAll.setOnClickListener(this);
		
		smsTab = (TextView) findViewById(R.id.tv_sms_disturb);
		smsTab.setOnClickListener(this);
		phoneTab = (TextView) findViewById(R.id.tv_phone_disturb);
		phoneTab.setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.viewPager);
		// Both pages inflate the same layout, and each copy's listView is looked up through its
		// own root view.
		View phonePage = View.inflate(context, R.layout.view_sms_intercepted, null);
		View smsPage = View.inflate(context, R.layout.view_sms_intercepted, null);
		
		listView = (ListView) phonePage.findViewById(R.id.listView);
		phoneAdapter = new InterceptedPhoneAdapter(phoneList, context);
		listView.setAdapter(phoneAdapter);
		// The same listener class is set on both lists; it picks the list by currentPage, not by
		// which list was pressed.
		listView.setOnItemLongClickListener(new InterceptItemLongClickListener());
		
		listView = (ListView) smsPage.findViewById(R.id.listView);
		smsAdapter = new InterceptedSMSAdapter(smsList, context);
		listView.setAdapter(smsAdapter);
		// Only the SMS list reacts to a plain tap, showing the message body in a dialog; the
		// position indexes smsList directly.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				InterceptedSMS sms = smsList.get(position);
				smsContentDialog = new MessageDialog(context, sms.getContent());
				smsContentDialog.show();
				smsContentDialog.setListener(new MessageDialog.MessageListener() {
					@Override
					public void onConfirm() {
						smsContentDialog.dismiss();
					}
				});
			}
		});
		listView.setOnItemLongClickListener(new InterceptItemLongClickListener());
		
		pageViews = new ArrayList<View>();
		// This order fixes the page numbers, calls at 0 and SMS at 1, which the tabs, currentPage
		// and the clear-all branch all depend on.
		pageViews.add(phonePage);
		pageViews.add(smsPage);
		pagerAdapter = new ViewPagerAdapter(pageViews);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageSelected(int arg0) {
				currentPage = arg0;
				// Page 1 shows the SMS tab indicator and hides the call one; any other index does
				// the reverse.
				if (currentPage == 1) {
					smsDisturbView.setVisibility(View.VISIBLE);
					phoneDisturbView.setVisibility(View.GONE);
				} else {
					smsDisturbView.setVisibility(View.GONE);
					phoneDisturbView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// The page-change listener is registered above, so an SMS notification's jump to page 1
		// also sets currentPage to 1. A missing or unknown extra leaves the pager on page 0.
		String from = getIntent().getStringExtra("from_which_notification");
		if (OfficeTextUtil.isNotBlank(from)) {
			if ("from_sms_notification".equals(from)) {
				pager.setCurrentItem(1);
			} else if ("from_phone_notification".equals(from)) {
				pager.setCurrentItem(0);
			}
		}
		
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_activity_left:
		case R.id.rl_left:	// 返回
			finish();
			break;
		case R.id.tv_activity_right:	// 设置
			startActivity(new Intent(context, AvoidDisturbSettingActivity.class));
			break;
		case R.id.tv_sms_disturb:	// 短信拦截
			pager.setCurrentItem(1);
			break;
		case R.id.tv_phone_disturb:	// 电话拦截
			pager.setCurrentItem(0);
			break;
		case R.id.rl_delete_all:	// 清空
			confirmDialog = new OkCancelDialog(context, "确定要清空记录吗？", "确定", "取消");
			confirmDialog.show();
			confirmDialog.setCanceledOnTouchOutside(true);
			confirmDialog.setListener(new OkCancelDialog.OkCancelListener() {
				@Override
				public void onConfirm() {
					confirmDialog.dismiss();
					// Only the current page's records are cleared: page 0 deletes all call records
					// and any other page all SMS records. The DAO delete runs first, then the
					// in-memory list and its adapter are updated.
					if (currentPage == 0) {
						interceptDao.deletePhoneRecords();
						phoneList.clear();
						phoneAdapter.notifyDataSetChanged();
					} else {
						interceptDao.deleteSmsRecords();
						smsList.clear();
						smsAdapter.notifyDataSetChanged();
					}
				}
				
				@Override
				public void onCancel() {
					confirmDialog.dismiss();
				}
			});
			break;
		}
	}
	
	/**
	 * 列表项长按监听
	 *
	 */
	class InterceptItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// The three labels pair with the callbacks by position: the first with
			// onJoinBlackNumber, the second with onJoinWhiteNumber and the third with onDelete.
			optionDialog = new OptionDialog(context, "加入黑名单", "加入白名单", "删除");
			optionDialog.show();
			TextView title = (TextView) optionDialog.findViewById(R.id.title);
			if (currentPage == 1) {
				InterceptedSMS sms = smsList.get(position);
				// The title is the contact name, or nothing when the name is null, followed by the
				// number; a null name with number 5550100 gives just 5550100.
				title.setText((sms.getName() == null ? "" : sms.getName()) + sms.getPhoneNumber());
			} else {
				InterceptedPhone phone = phoneList.get(position);
				title.setText((phone.getName() == null ? "" : phone.getName()) + phone.getPhoneNumber());
			}
			optionDialog.setListener(new OptionDialog.OptionListener() {
				@Override
				public void onJoinWhiteNumber() {
					long result;
					String name;
					String phoneNumber;
					if (currentPage == 1) { // 如果点击短信拦截列表的item项
						InterceptedSMS sms = smsList.get(position);
						name = sms.getName();
						phoneNumber = sms.getPhoneNumber();
					} else {	// 点击电话拦截列表的item项
						InterceptedPhone phone = phoneList.get(position);
						name = phone.getName();
						phoneNumber = phone.getPhoneNumber();
					}
					// An existing entry is updated in place, so each number is stored once, and
					// moving it between lists only flips its flag.
					BlackWhiteNumber number = blackWhiteManager.findByPhone(phoneNumber);	// 先查找黑/白名单列表中是否已经存在该号码信息
					if (null == number) {	// 如果黑/白名单列表中不存在该号码信息
						// 在黑/白名单列表中插入该号码信息
						result = blackWhiteManager.insertNumber(new BlackWhiteNumber(name, phoneNumber, 0));	
					} else {
						number.setIsBlackNumber(0);	// 将黑/白名单标识属性设置为0（白名单）
						result = blackWhiteManager.updateNumber(number.getId(), number);	// 在黑/白名单列表中更新该号码信息
					}
					// Insert and update results go through one check: -1 or 0 is reported as
					// failure, and any other value as success.
					if (result == -1L || result == 0) {
						Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
					}
					optionDialog.dismiss();
				}
				@Override
				public void onJoinBlackNumber() {
					long result;
					String name;
					String phoneNumber;
					if (currentPage == 1) {	// 如果选择短信拦截列表的item项
						InterceptedSMS sms = smsList.get(position);
						name = sms.getName();
						phoneNumber = sms.getPhoneNumber();
					} else {	// 如果选择电话拦截列表的item项
						InterceptedPhone phone = phoneList.get(position);
						name = phone.getName();
						phoneNumber = phone.getPhoneNumber();
					}
					BlackWhiteNumber number = blackWhiteManager.findByPhone(phoneNumber);	// 先查找黑/白名单列表中是否已经存在该号码信息
					if (null == number) {	// 如果黑/白名单列表中不存在该号码信息
						// 在黑/白名单列表中插入该号码信息
						result = blackWhiteManager.insertNumber(new BlackWhiteNumber(name, phoneNumber, 1));	
					} else {
						number.setIsBlackNumber(1);	// 将黑/白名单标识属性设置为1（黑名单）
						result = blackWhiteManager.updateNumber(number.getId(), number);	// 在黑/白名单列表中更新该号码信息
					}
					if (result == -1L || result == 0) {
						Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
					}
					optionDialog.dismiss();
				}
				@Override
				public void onDelete() {
					if (currentPage == 1) {	// 如果选择短信拦截列表的item
						InterceptedSMS sms = smsList.get(position);
						// The row is deleted by id first, and then the same object is removed from
						// the list so the adapter redraws without it.
						interceptDao.deleteRecordById(sms.getId()); 
						smsList.remove(sms);	// 在短信拦截列表中删除该item项
						smsAdapter.notifyDataSetChanged();
					} else {	// 如果选择电话拦截列表的item
						InterceptedPhone phone = phoneList.get(position);
						interceptDao.deleteRecordById(phone.getId());
						phoneList.remove(phone);
						phoneAdapter.notifyDataSetChanged();
					}
					optionDialog.dismiss();
				}}
			);
			// Returning true consumes the long press.
			return true;
		}
		
	}

}
