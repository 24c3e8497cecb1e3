/*
 * Shows a title-less list of group actions and returns the tapped choice to the caller as a result
 * code before closing. The groupId extra decides which actions appear: one item for -1 or -2 (also
 * the default), two for -3, and four for any other id. Codes come from each item's place in the
 * four-item list: 1 create, 2 modify, 3 member management, 4 delete. Cancel closes the dialog with
 * no result set.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.GroupManagerDialogAdapter;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;

/**
 * 群组管理弹窗
 */
public class GroupManagerDialogActivity extends Activity {
	
	/** 群组ID */
	private int groupId;
	/** 弹窗item名称 */
	private String[] items;
	/** 弹窗item ID */
	private int[] itemIds;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.group_manager_dialog);
		ActivityStackManager.getInstance().pushActivity(this);
		initItems();
		initList();
	}
	
	@Override
	protected void onDestroy() {
		items = null;
		itemIds = null;
		ActivityStackManager.getInstance().popActivity(this);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		ActivityStackManager.getInstance().setContext(this);
		super.onResume();
	}
	
	/** 初始化item */
	private void initItems() {
		// A missing extra defaults to -1, which gives the single create item.
		groupId = getIntent().getIntExtra("groupId", -1);
		if (groupId == -1 || groupId == -2) {
			items = new String[]{"创建群组"};
		} else if (groupId == -3) {
			items = new String[]{"创建群组", "组员管理"};
		} else {
			items = new String[]{"创建群组", "修改群组", "组员管理", "删除群组"};
		}
	}
	
	/** 初始化list */
	private void initList() {
		ListView mList = (ListView) findViewById(R.id.listView);
		mList.setAdapter(new GroupManagerDialogAdapter(this, items, itemIds));
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 群组ID为-3时，“组员管理”返回与完整列表中相同的结果码
				if (groupId == -3 && position == 1) {
					setResult(3, null);
					finish();
					return;
				}
				// The code is position plus one, so in the full list tapping "删除群组" at position 3
				// returns 4, and in any list position 0 returns 1 for create.
				setResult(position + 1, null);
				finish();
			}
		});
		// 取消按钮
		TextView cancelTxt = (TextView) findViewById(R.id.cancle_group_manager);
		cancelTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes without setResult, so the caller gets the default canceled result.
				finish();
			}
		});
	}
}
