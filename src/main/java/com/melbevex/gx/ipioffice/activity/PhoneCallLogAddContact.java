/*
 * Lists every personal contact so that a phone number passed in the "phoneNum" extra can be
 * attached to one of them. onCreate reads the number, then initData loads all contacts and copies
 * them into the list the adapter shows. initView wires up the list, the back button and a search
 * box; each edit in the box asks the adapter to filter against the full, unfiltered contact list.
 * Tapping a contact opens CreatePersonContactActivity in edit mode for that contact with the
 * number, and this screen finishes.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.AddPerContactsAdapter;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.model.PerContact;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 将指定号码添加到已有联系人界面
 */
public class PhoneCallLogAddContact extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context context = this;

    private MainApplication app;

    /**
     * Master list that is never passed to the adapter as its data, so each search can start from
     * every contact.
     */
    private List<PerContact> perContacts;               //所有联系人

    /**
     * Separate list holding the same contacts, handed to AddPerContactsAdapter so that the
     * adapter's data is not the same list object as perContacts.
     */
    private List<PerContact> displayedContacts;         //当前显示的联系人

    private ListView listView;                          //界面显示容器

    private AddPerContactsAdapter adapter;              //联系人数据适配器

    private EditText searchInput;                       //搜索输入框

    /**
     * Overwritten in onCreate with the extra's value, which becomes null if the caller sends no
     * "phoneNum".
     */
    private String phoneNum = "";                         //电话号码

    /**
     * 初始化数据常量
     */
    private void initData() {
        app = (MainApplication) this.getApplication();                  //获取application

        perContacts = app.getPerDao().getAllContacts();                 //获取所有联系人

        displayedContacts = new ArrayList<PerContact>();
        displayedContacts.addAll(perContacts);
    }

    /**
     * 初始化界面组件
     */
    private void initView() {
        ImageView backButton = (ImageView) findViewById(R.id.img_activity_left);
        backButton.setImageResource(R.drawable.back_selector);
        backButton.setOnClickListener(this);                                        //返回按钮，设置点击事件

        TextView title = (TextView) findViewById(R.id.tv_activity_title);
        title.setText(getString(R.string.phonePerson));       //标题

        listView = (ListView) findViewById(R.id.person_contact_list);

        /* 数据适配器 */
        adapter = new AddPerContactsAdapter(context, displayedContacts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);                  //设置listView的点击事件

        searchInput = (EditText) findViewById(R.id.et_person_search);
        // The count in the hint is taken once, at startup, from the full list; it is not updated
        // while searching.
        searchInput.setHint("共有" + displayedContacts.size() + "位联系人，点此搜索");

        /* 编辑框输入时搜索联系人 */
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Passes the master list and the whole current text on every change, so each
                // search starts from all contacts rather than from the previous result.
                adapter.searchContact(perContacts, s.toString());
            }
        });
    }

    /* 监听按钮点击事件 */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /* 返回按钮 */
            case R.id.img_activity_left:
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calllog_detail_add_contact);

        ActivityStackManager.getInstance().pushActivity(this);                 //添加到activity栈

        // Read before initData and initView so the number is ready before any item click can
        // forward it.
        phoneNum = getIntent().getStringExtra("phoneNum");                      //获取传递过来的电话号码
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        ActivityStackManager.getInstance().popActivity(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /* 获取对应的联系人 */
        PerContact contact = (PerContact) parent.getAdapter().getItem(position);

        Intent intent = new Intent();
        intent.setClass(this, CreatePersonContactActivity.class);
        // "edit" set to true, plus both ids, points the next screen at the existing contact;
        // "phoneNum" carries the number to add to it.
        intent.putExtra("edit", true);
        intent.putExtra("contact_id",contact.getContact_id());
        intent.putExtra("raw_contact_id",contact.getRawContactId());
        intent.putExtra("phoneNum",phoneNum);
        startActivity(intent);
        // Finishing here means that pressing back on the edit screen skips this list and returns
        // to the screen that opened it.
        finish();
    }
}
