/*
 * Lets the user choose which contacts belong to a group, or which contacts are starred through the
 * kContacts DAO when the group id is -3, and writes that choice back on confirm. onCreate calls
 * initData, which loads all contacts and the current members and finds the back button. It then
 * calls initView, which sorts all contacts and gives both lists to PersonManagerAdapter to show
 * the check state. On confirm, onClick clears the old membership, applies each raw contact id the
 * adapter reports as checked, sets result code 100 and finishes. initData must run before
 * initView, because initView uses the back button and both lists that initData sets.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.PersonManagerAdapter;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.model.PerContact;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择联系人界面
 */
public class PersonManagerActivity extends Activity implements View.OnClickListener {


    private MainApplication app;

    private ImageView backButton;                       /* 界面组件 */

    /**
     * Full contact list from the personal DAO; initView sorts it in place by PerContact's natural
     * order before passing it to the adapter.
     */
    private List<PerContact> allContacts;               /* 所有联系人 */
    /**
     * Current members of the group, or the starred contacts for id -3; given to the adapter as the
     * starting selection.
     */
    private List<PerContact> groupContacts;             /* 分组的联系人 */
    /**
     * Only filled in the -3 branch, as a separate list holding the previous starred contacts, so
     * confirm can unstar each of them before starring the checked ones; for ordinary groups it
     * stays null, which onDestroy checks.
     */
    private List<PerContact> removedContacts;           //需要删除的联系人
    /**
     * Read from the "group_id" extra; -1 when the extra is absent.
     */
    private int groupId;                                //分组ID

    private PersonManagerAdapter adapter;               /* 数据适配器 */

    /**
     * 初始化数据
     */
    private void initData() {
        app = (MainApplication) this.getApplication();

        allContacts = app.getPerDao().getAllContacts();                     //获取所有联系人
        groupId = getIntent().getIntExtra("group_id", -1);                   //获取传递过来分组ID
        if (groupId == -3) {                                                 //-3 表示kContacts联系人
            groupContacts = app.getkContactsDao().getStarredContacts();        //获取kContacts联系人
            removedContacts = new ArrayList<>();
            removedContacts.addAll(groupContacts);
        } else {
            groupContacts = app.getGroupDao().getContactsInGroup(groupId);     //获取最新的分组联系人列表
        }
        // The back button is looked up here rather than in initView, so initView depends on
        // initData having run first.
        backButton = (ImageView) findViewById(R.id.img_activity_left);
        backButton.setImageResource(R.drawable.back);

    }

    /**
     * 初始化界面
     */
    private void initView() {
        /* 界面关联的控件集合 */
        backButton.setImageResource(R.drawable.back_selector);
        backButton.setOnClickListener(this);                            //返回按钮

        TextView title = (TextView) findViewById(R.id.tv_activity_title);
        title.setText(getString(R.string.group_contact_manager));    //标题

        TextView saveButton = (TextView) findViewById(R.id.tv_activity_right);
        saveButton.setText(getString(R.string.ok));
        saveButton.setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.listView);

        Collections.sort(allContacts);                                  //联系人排序
        adapter = new PersonManagerAdapter(this, getContentResolver(), allContacts, groupContacts);
        listView.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /* 返回按钮 */
            case R.id.img_activity_left:
                finish();
                break;
            case R.id.tv_activity_right:
                // Membership is replaced rather than compared: all old members are removed first
                // and then each checked id is added. For example, old members {A,B} with checked
                // {B,C} gives unstar A, unstar B, then star B, star C.
                if (groupId == -3) {
                    for (PerContact contact : removedContacts) {
                        app.getkContactsDao().unstarContact(contact.getRawContactId());
                    }
                } else {
                    app.getGroupDao().removeAllMembers(groupId);
                }

                /* 遍历被选中的联系人 */
                for (Long rawId : adapter.getCheck()) {
                    if (groupId == -3) {
                        app.getkContactsDao().starContact(rawId);
                    } else {
                        app.getGroupDao().addContactToGroup(groupId, rawId);
                    }
                }
                // Result code 100 is set only on confirm; the back button finishes without setting
                // a result.
                setResult(100);
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityStackManager.getInstance().pushActivity(this);   //添加到activity栈
        this.setContentView(R.layout.activity_person_manager);

        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        // The adapter is created in initView, so this call relies on onCreate having completed.
        adapter.closeBitmap();
        if (removedContacts != null) {
            removedContacts.clear();
            removedContacts = null;
        }
        ActivityStackManager.getInstance().popActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        ActivityStackManager.getInstance().setContext(this);
        super.onResume();
    }

}
