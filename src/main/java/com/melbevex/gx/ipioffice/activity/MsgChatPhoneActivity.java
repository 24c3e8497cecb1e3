/*
 * Shows a grid of read-status entries for the contact ids passed in the "ids" extra. Tapping an
 * entry places a phone call after checking the user's view level against that entry's open level.
 * initData runs before initViews because the grid needs the adapter at setup.
 */
package com.melbevex.gx.ipioffice.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.MsgReadStatusAdapter;
import com.melbevex.gx.ipioffice.base.BaseActivity;
import com.melbevex.gx.ipioffice.dao.GroupContactDao;
import com.melbevex.gx.ipioffice.model.MsgReadStatus;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 跳转到电话
 */
public class MsgChatPhoneActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private GroupContactDao repository;
    
    private List<MsgReadStatus> statuses;
    private MsgReadStatusAdapter adapter;
    private ArrayList<Long> entIds;

    /**
     * 加载控件
     */
    private void initViews() {
        // 返回
        final ImageView leftImageView = (ImageView) findViewById(R.id.img_activity_left);
        leftImageView.setImageResource(R.drawable.back_selector);
        leftImageView.setOnClickListener(this);
        RelativeLayout leftLayout = (RelativeLayout)findViewById(R.id.rl_left);
        leftLayout.setOnClickListener(this);
        
        TextView  activityTitleTextView = (TextView)findViewById(R.id.tv_activity_title);
        activityTitleTextView.setText("电话");

        GridView gridView = (GridView) findViewById(R.id.gv_phone_call);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }
    
    /**
     * statuses starts as an empty list, so the grid and clicks still work when the extra is
     * missing or empty. The repository is queried only for a non-empty id list.
     */
    private void initData() {
        
        statuses = new ArrayList<MsgReadStatus>();
        repository = new GroupContactDao(context);
        
        Intent intent = getIntent();
        entIds = (ArrayList<Long>) intent.getSerializableExtra("ids");

        if (null != entIds && entIds.size() > 0) {
            statuses = repository.getReadStatuses(entIds);
        }
        
        // The adapter is built on the same list that onItemClick indexes, so grid positions match
        // list entries.
        adapter = new MsgReadStatusAdapter(context, statuses, app);
        
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Only the back icon and its row register this listener, so any click here closes the
        // screen.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_call);
        ActivityStackManager.getInstance().pushActivity(this);
        // Order matters: initViews hands the adapter created in initData to the grid.
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackManager.getInstance().popActivity(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MsgReadStatus status = statuses.get(position);
        String number = status.phoneNumber;
        // A view level below the entry's open level blocks the call. For example, viewLev 1
        // against openLev 2 shows the no-permission toast.
        if (app.getViewLev() < status.openLev) {
            showShortToast("您无权限操作");
        } else if (OfficeTextUtil.isEmpty(number)) {
            showShortToast("未获取到联系人号码");
        } else {
            // ACTION_CALL dials directly without showing the dialer, which needs the CALL_PHONE
            // permission.
            Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + number));
            startActivity(intent);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as the current context each time it returns to the foreground.
        ActivityStackManager.getInstance().setContext((Context) this);
    }

}
