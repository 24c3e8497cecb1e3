/*
 * Builds the contacts home screen, which shows the company name and the child departments of
 * department 1, with entry rows that open other contact screens. onCreate loads data first, then
 * views, then the receiver and the floating buttons, because each later step uses fields set by
 * the earlier ones. A private broadcast reloads the department list and company name in place. Two
 * floating image buttons share touch state: the call button slides off to the right when dragged
 * and is replaced by a tuck button, and dragging or tapping the tuck button brings it back.
 */
package com.melbevex.gx.ipioffice.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.GroupDeptAdapter;
import com.melbevex.gx.ipioffice.dao.DepartmentDao;
import com.melbevex.gx.ipioffice.model.Department;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录主界面
 */
public class GroupMainActivity extends Activity implements View.OnClickListener {

	private Context context = this;
	private SharedPreferences prefs;
	private String entName;// 企业名称
	private ListView deptListView;// 企业组织架构列表
	/**
	 * Holds the rows the adapter draws; the click listener indexes into it by list position, so it
	 * must stay in the same order as the adapter's rows.
	 */
	private List<Department> departments = new ArrayList<Department>();// 跟组织的子组织列表
	private GroupDeptAdapter deptAdapter;
	private DepartmentDao departmentDao;

	/** 浮动按钮 */
	private ImageView ivFloatShow; // 浮动按钮，用于呼出
	private ImageView ivFloatHide; // 浮动按钮，用于回收
	private Handler handler = new Handler();
	/**
	 * Raw screen X of the last ACTION_DOWN, written by both floating buttons' touch listeners.
	 */
	private int touchStartX; // 触摸起始的横坐标
	private int floatWidth; // 浮动按钮的平移距离
	/**
	 * Set during a qualifying drag and cleared once the hide or show transition runs, so a later
	 * tap is not read as a drag.
	 */
	private boolean floatDragged; // 浮动按钮被拖动

	private UserDeptReceiver userDeptReceiver;// 更新组织架构广播
	private TextView tvEntName;

	/**
	 * Order matters: initViews reads departments and entName from initData, and the receiver set
	 * up next updates deptAdapter and tvEntName, which initViews creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_group_main);
		ActivityStackManager.getInstance().pushActivity(this);
		initData();
		initViews();
		initReceiver();
		initFloatButtons();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in initReceiver, which keeps registration and
		// removal paired over the activity's life.
		super.onDestroy();
		unregisterReceiver(userDeptReceiver);
		ActivityStackManager.getInstance().popActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		ActivityStackManager.getInstance().setContext(this);
	}

	/** 初始化浮动按钮 */
	private void initFloatButtons() {
		// Slide distance for the call button, 40dp turned into pixels; on a screen with density
		// 3.0 this is 120 px.
		floatWidth = AppUtils.dpToPx(context, 40f);
		// 电话拨打页面
		ivFloatShow = (ImageView) findViewById(R.id.iv_float_show);
		ivFloatShow.setOnClickListener(this);
		ivFloatShow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchStartX = (int) event.getRawX();
					break;
				case MotionEvent.ACTION_MOVE:
					// Only a rightward move of more than 5 px counts as a drag; moving left or
					// barely moving leaves floatDragged false, so the tap still reaches onClick.
					if (event.getRawX() - touchStartX > 5f) {
						floatDragged = true;
					}
					break;
				case MotionEvent.ACTION_UP:
					// Slides the call button right by floatWidth over 100 ms, then swaps it for
					// the tuck button. Returning true consumes the UP event so the click that
					// opens the call screen does not also fire.
					if (floatDragged) {
						ObjectAnimator.ofFloat(ivFloatShow, "translationX",
								new float[] { 0f, floatWidth }).setDuration(100)
								.start();
						// The 100 ms delay matches the animation length, so the button disappears
						// only after it has finished sliding.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								ivFloatShow.setVisibility(View.GONE);
								ivFloatHide.setVisibility(View.VISIBLE);
								floatDragged = false;
							}
						}, 100);
						return true;
					}
				}
				// Returning false lets the view's own click handling go on, so an undragged tap
				// reaches onClick.
				return false;
			}
		});
		// 回收按钮
		ivFloatHide = (ImageView) findViewById(R.id.iv_float_hide);
		ivFloatHide.setOnClickListener(this);
		ivFloatHide.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchStartX = (int) event.getRawX();
					break;
				case MotionEvent.ACTION_MOVE:
					// The tuck button needs a leftward move of more than 10 px, the opposite
					// direction from the call button's drag.
					if (event.getRawX() - touchStartX < -10f) {
						floatDragged = true;
					}
					break;
				case MotionEvent.ACTION_UP:
					if (floatDragged) {
						// Reverses the hide: it shows the call button again and slides it from
						// floatWidth back to 0.
						floatDragged = false;
						ivFloatHide.setVisibility(View.GONE);
						ivFloatShow.setVisibility(View.VISIBLE);
						ObjectAnimator.ofFloat(ivFloatShow, "translationX",
								new float[] { floatWidth, 0f }).setDuration(100)
								.start();
						return true;
					}
				}
				return false;
			}
		});

	}

	/** 初始化数据 */
	private void initData() {
		departmentDao = new DepartmentDao(context);
		prefs = getSharedPreferences("config", Context.MODE_PRIVATE);
		entName = prefs.getString("entName", "");
		// Loads the children of department id 1, the list shown under the company name.
		departments = departmentDao.getChildren(1L);
	}

	/** 初始化视图 */
	private void initViews() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("通讯录");
		tvEntName = (TextView) findViewById(R.id.tv_entName);
		tvEntName.setText(entName);

		((RelativeLayout) findViewById(R.id.rl_addr_book)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.rl_my_group)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.rl_frequently_contact)).setOnClickListener(this);
		// The same departments list object is passed to the adapter. The receiver refills this
		// object rather than replacing it.
		deptAdapter = new GroupDeptAdapter(context, departments, 2);
		deptListView = (ListView) findViewById(R.id.group_dept_list);
		deptListView.setOnItemClickListener(deptItemClickListener);
		deptListView.setAdapter(deptAdapter);
		// 搜索联系人
		((RelativeLayout) findViewById(R.id.rl_search)).setOnClickListener(this);
	}

	/** 初始化广播接收器 */
	private void initReceiver() {
		userDeptReceiver = new UserDeptReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.melbevex.gx.ipioffice.action_update_user_dept");
		AppUtils.registerPrivateReceiver(this, userDeptReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// 收回浮动按钮
		case R.id.iv_float_hide:
			// A plain tap on the tuck button restores the call button the same way a leftward drag
			// does.
			ivFloatHide.setVisibility(View.GONE);
			ivFloatShow.setVisibility(View.VISIBLE);
			ObjectAnimator.ofFloat(ivFloatShow, "translationX",
					new float[] { floatWidth, 0f }).setDuration(100).start();
			break;
		// 电话拨打页面
		case R.id.iv_float_show:
			intent = new Intent();
			intent.setClass(context, PhoneActivity.class);
			startActivity(intent);
			break;
		// 企业通讯录
		case R.id.rl_addr_book:
			Department dept = departmentDao.getDepartment(10000L);
			if (dept == null) {
				dept = new Department();
				dept.set_id(10000L);
				dept.setDeptName(getString(R.string.ent_phone_book));
			}
			intent = new Intent();
			intent.putExtra("dept", dept);
			intent.putExtra("type", 2);
			intent.setClass(context, NewGroupContactActivity.class);
			startActivity(intent);
			break;
		// 我的群组
		case R.id.rl_my_group:
			intent = new Intent();
			intent.putExtra("type", 1);
			intent.setClass(context, GroupAndContactActivity.class);
			startActivity(intent);
			break;
		// 常用联系人
		case R.id.rl_frequently_contact:
			intent = new Intent();
			intent.putExtra("type", 2);
			intent.setClass(context, GroupAndContactActivity.class);
			startActivity(intent);
			break;
		// 搜索联系人
		case R.id.rl_search:
			intent = new Intent();
			intent.putExtra("type", 1);
			intent.setClass(context, ContactSearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/** 企业子组织点击事件监听器 */
	private AdapterView.OnItemClickListener deptItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position maps straight into departments, so only the id of the tapped row is
			// passed on and the next screen works from that id.
			Department dept = departments.get(position);
			Intent intent = new Intent();
			intent.putExtra("deptId", dept.get_id());
			intent.setClass(context, DeptOrContactActivity.class);
			startActivity(intent);
		}
	};

	/** 更新组织架构 */
	class UserDeptReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The action is compared again because this receiver class could be registered for
			// more than this one action.
			if (action.equals("com.melbevex.gx.ipioffice.action_update_user_dept")) {
				// Clears and refills the existing list, then notifies the adapter, so the ListView
				// redraws without a new adapter and the click listener's indexes stay in line.
				List<Department> _departments = departmentDao.getChildren(1L);
				departments.clear();
				departments.addAll(_departments);
				deptAdapter.notifyDataSetChanged();
				// The company name is read again from the config prefs, because the broadcast can
				// come after it has changed.
				entName = prefs.getString("entName", "");
				tvEntName.setText(entName);
			}
		}
	}

}
