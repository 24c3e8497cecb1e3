/*
 * Lists person names in a scrolling dialog built from dialog_person_group_or_attribute. The
 * constructor stores the context and the list. initView runs from onCreate on first show: it binds
 * the list to a NewCreatePersonListAdapter on the ListView and picks the window height from the
 * list size.
 */
package com.melbevex.gx.ipioffice.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.NewCreatePersonListAdapter;

import java.util.List;

/**
 * description: 显示人员列表的dialog
 **/
public class PersonListDialog extends Dialog {

    private Context context;
    private List<String> persons;
    private NewCreatePersonListAdapter adapter;

    /**
     * persons must be non-null, because initView passes it to the adapter and reads its size.
     */
    public PersonListDialog(Context context,List<String> persons, NewCreatePersonListAdapter adapter) {
        super(context, R.style.VerifyDialogStyle);
        this.context = context;
        this.persons = persons;
        this.adapter = adapter;
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_person_group_or_attribute, null);
        setContentView(view);
        ListView listView = view.findViewById(R.id.listview);
        adapter = new NewCreatePersonListAdapter(context, persons);
        listView.setAdapter(adapter);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        lp.width = (int) (d.widthPixels * 0.9F);
        // With up to 12 names the window wraps its content. From 13 names it is capped at 70% of
        // screen height, e.g. 1400 pixels on a 2000-pixel-high screen, and the ListView scrolls
        // within that height.
        if (persons.size() > 12) {
            //屏幕高度的70%
            lp.height = (int) (d.heightPixels * 0.7);
        } else {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        dialogWindow.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
}
