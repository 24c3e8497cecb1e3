/*
 * Backs the @-mention contact picker. searchContact filters the SelectedContact list by pinyin,
 * name or phone, and getView shows each contact with its cached avatar and a highlighted name.
 * oldSearchStr and str carry the previous and current key between calls, and they decide whether
 * to narrow the current results or filter the full list again.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.model.SelectedContact;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息@搜索适配器
 *
 */
public class MsgSearchAtAdapter extends BaseAdapter {

    public List<SelectedContact> list;
    public String oldSearchStr;
    private LayoutInflater mInflater;
    public String str;

    private MainApplication app;

    public MsgSearchAtAdapter(Context context, List<SelectedContact> list) {
        super();
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
        // The context's Application must be a MainApplication, or this cast throws
        // ClassCastException.
        app = (MainApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SelectedContact contact = list.get(position);

        MsgSearchAtViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new MsgSearchAtViewHolder();
            convertView = mInflater.inflate(R.layout.msg_search_at_list_item, null);
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_member_header);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_member_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MsgSearchAtViewHolder) convertView.getTag();
        }

        // The avatar comes from the application's memory cache by selected_contact_id.
        viewHolder.avatarView.setImageBitmap(app.getBitmapFromMemCache(contact.selected_contact_id));

        // 名字
        viewHolder.nameView.setText(contact.selected_contact_name);

        // With a non-empty key, the plain name set above is replaced by highlightByMode in mode 3,
        // using str as the text to mark.
        if (!OfficeTextUtil.isEmpty(str)) {
            viewHolder.nameView.setText(OfficeTextUtil.highlightByMode(contact.selected_contact_name, null, str, null, 3));
        }

        return convertView;
    }

    /**
     * 搜索联系人
     * @param contactList
     * @param strSearKey
     */
    public void searchContact(List<SelectedContact> contactList, String strSearKey) {

        this.str = strSearKey;

        List<SelectedContact> contactListenporay = new ArrayList<>();

        // With no previous key, only the key is recorded, and the full contactList is filtered.
        if (OfficeTextUtil.isEmpty(oldSearchStr)) {
            oldSearchStr = str;
        } else if (OfficeTextUtil.isNotBlank(oldSearchStr) && OfficeTextUtil.isNotBlank(str)// 继续搜索
                && str.startsWith(oldSearchStr)) {    //只要搜索框是继续增加的搜索都应该是继续 从暂时停靠的这哥备份中拿数据
            // A key that extends the previous one filters a copy of the current results. The copy
            // is needed because list is cleared before the loop reads it.
            oldSearchStr = str;
            contactListenporay.addAll(list);
            contactList = contactListenporay;
        } else if (OfficeTextUtil.isNotBlank(oldSearchStr) && OfficeTextUtil.isNotBlank(str)// 不连续搜索的情况
                && str.length() > oldSearchStr.length() && !str.startsWith(oldSearchStr)) {   //重新搜索
            // A longer key that does not extend the old one filters the full contactList again.
            oldSearchStr = str;
        } else if (OfficeTextUtil.isNotBlank(oldSearchStr) && OfficeTextUtil.isNotBlank(str)  //退格搜索
                && str.length() <= oldSearchStr.length()) {// 退格搜索
            // A key no longer than the old one, as after a backspace, also filters the full
            // contactList.
            oldSearchStr = str;
        } else {
            // Reached when oldSearchStr is not empty but isNotBlank fails for either key. The loop
            // then runs over an empty list, so the results end up empty, and oldSearchStr is left
            // as it was.
            contactList = contactListenporay;
        }

        int size = contactList.size();

        list.clear();


        for (int i = 0; i < size; i++) {
            SelectedContact search = contactList.get(i);
            // Each contact is added at most once, by the first rule that matches. Pinyin is
            // checked ignoring case and skipped when null; then the name, then the phone must
            // contain str, both case-sensitively.
            if (search.pinyin != null && search.pinyin.toUpperCase().contains(strSearKey.toUpperCase())) {
                list.add(search);
            } else if (search.selected_contact_name.equals(str) || search.selected_contact_name.contains(str)) {
                list.add(search);
            } else if (search.selected_phone.contains(str)) {
                list.add(search);
            }
        }

        // Redraws with the filtered list, and getView highlights str in each name.
        notifyDataSetChanged();

    }

    public class MsgSearchAtViewHolder {

        ImageView avatarView;
        TextView nameView;

    }

}
