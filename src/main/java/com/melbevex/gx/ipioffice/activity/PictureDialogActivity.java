/*
 * Shows a title-less list of picture actions chosen by the "from" extra and reacts to taps on
 * them. onCreate reads picPath and the source from the intent before setupList builds the menu,
 * because the item texts and the tap handler depend on both. PictureAdapter renders the string
 * array as one row per item and reuses row views through a holder. The activity registers with
 * ActivityStackManager on create and unregisters on destroy.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

public class PictureDialogActivity extends Activity {
    private Context activityContext = PictureDialogActivity.this;
    private String picPath;
    /**
     * Starts as an empty array, so a missing or unknown source shows an empty list.
     */
    private String[] menuItems = new String[0];
    private String fromSource;

    /**
     * "msgChat" gives one item and "yunFile" gives two; any other value keeps the empty array.
     */
    private void setupList() {
        if (OfficeTextUtil.isNotBlank(fromSource)) {
            if (fromSource.equals("msgChat")) {
                menuItems = new String[]{"保存到手机"};
            } else if (fromSource.equals("yunFile")) {
                menuItems = new String[]{"发送给联系人", "图片属性"};
            }
        }
        PictureAdapter adapter = new PictureAdapter(menuItems);
        ListView listView = (ListView) this.findViewById(R.id.lv_pic_dialog);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the item that matches the save literal has an action: it shows a toast with
                // picPath and closes the dialog, while the yunFile items do nothing when tapped.
                if (menuItems[position].equals("保存到手机")) {
                    Toast.makeText(activityContext, "图片已保存至" + picPath, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.pic_dialog_layout);
        ActivityStackManager.getInstance().pushActivity(this);
        Intent data = getIntent();
        picPath = data.getStringExtra("picPath");
        fromSource = data.getStringExtra("from");
        setupList();
    }

    /**
     * Serves the array given at construction, one row per string.
     */
    class PictureAdapter extends BaseAdapter {
        private String[] items;

        private PictureAdapter(String[] items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        /**
         * Every row reports id 0; the click handler uses the position, not the id.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows keep their TextView in an ItemHolder tag, so recycled rows skip
            // findViewById.
            ItemHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(activityContext).inflate(R.layout.picture_dialog_item, null);
                holder = new ItemHolder();
                holder.label = (TextView) convertView.findViewById(R.id.tv_pic_dialog_item);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.label.setText(items[position]);
            return convertView;
        }

        private final class ItemHolder {
            private TextView label;
        }
    }

    @Override
    protected void onDestroy() {
        ActivityStackManager.getInstance().popActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        ActivityStackManager.getInstance().setContext(this);
        super.onResume();
    }
}
