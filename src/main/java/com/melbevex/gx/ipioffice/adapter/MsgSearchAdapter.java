/*
 * Shows message search results and filters them. searchContact narrows the adapter's own list
 * against a key, and getView draws each MsgSearch with an avatar and, where the result type
 * changes, a section header. Filtering places one-to-one results before groups, and the header
 * logic in getView depends on that order. oldSearchStr keeps the previous key, so a key that only
 * extends it filters the current results rather than the full list passed in.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.model.MsgSearch;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.util.EmojiUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.view.NineGridImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description :消息搜索页面
 */
public class MsgSearchAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    /**
     * Holds the results shown. searchContact clears and refills this same object, so the list
     * given to the constructor changes with it.
     */
    public List<MsgSearch> list;
    private Context context;
    /**
     * The previous search key. While it is empty, the next searchContact call only records the new
     * key and filters the list it was given.
     */
    public String oldSearchStr;

    private ImageLoader<Long> mAdapter;

    private MainApplication app;
    /**
     * The latest key passed to searchContact.
     */
    public String str;

    public MsgSearchAdapter(Context context, List<MsgSearch> list) {
        super();
        this.mInflater = LayoutInflater.from(context);
        this.context = context;

        this.list = list;
        app = (MainApplication) context.getApplicationContext();
        // Shared by every grid row; it binds each cell from the application's memory cache by
        // contact id.
        mAdapter = new ImageLoader<Long>() {
            @Override
            public void bindImage(Context context, ImageView imageView, Long item) {
                imageView.setImageBitmap(app.getBitmapFromMemCache(item));
            }
        };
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        final MsgSearch search = list.get(position);

        MsgSearchViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new MsgSearchViewHolder();
            convertView = mInflater.inflate(R.layout.msg_search_list_item, null);
            viewHolder.photoView = (ImageView) convertView.findViewById(R.id.img_photo);
            viewHolder.photoGridView = (NineGridImageView) convertView.findViewById(R.id.img_nine_photo);
            viewHolder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_search_name);
            viewHolder.contactView = (TextView) convertView.findViewById(R.id.tv_contact);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.tv_search_content);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MsgSearchViewHolder) convertView.getTag();
        }


        viewHolder.nameView.setText(search.name);
        viewHolder.contentView.setText(EmojiUtil.replaceEmojiText(context, search.content));

        // For a one-to-one result, the avatar is the idList entry that differs from
        // MainApplication.contactId. If several differ the last one wins, and if none does the id
        // stays 0. For example, [100, 205] with contactId 100 gives 205.
        if (search.isSignle) {
            viewHolder.photoGridView.setVisibility(View.GONE);
            viewHolder.photoView.setVisibility(View.VISIBLE);
            long id = 0L;

            for (int i = 0; i < search.idList.size(); i++) {
                if (MainApplication.contactId != search.idList.get(i)) {
                    id = search.idList.get(i);
                }
            }
            viewHolder.photoView.setImageBitmap(app.getBitmapFromMemCache(id));

        } else if (search.isNetGroup) {
            // Net groups get a generated icon, which needs conversationId to parse as a long.
            viewHolder.photoGridView.setVisibility(View.GONE);
            viewHolder.photoView.setVisibility(View.VISIBLE);
            viewHolder.photoView.setImageResource(BitmapUtils.getNetGroupIcon(Long.parseLong(search.conversationId)));
        } else {
            viewHolder.photoGridView.setVisibility(View.VISIBLE);
            viewHolder.photoView.setVisibility(View.GONE);
            viewHolder.photoGridView.setAdapter(mAdapter);
            viewHolder.photoGridView.setImagesData(search.idList);
        }

        // Type 1 is one-to-one and type 2 is group. The header choice below compares this type
        // with the row above.
        int type = 1; // 单聊
        if (!search.isSignle)
            type = 2; // 群聊

        // 列表按人和群之间做了排序，而且选择头顶信息一次取一项，所以此方法能够在区分人和群的时候显示头顶的显示区
        if (position == 0) {// 显示头部选项（全部显示）
            if (search.isSignle) {
                viewHolder.contactView.setVisibility(View.VISIBLE);
                viewHolder.groupLayout.setVisibility(View.GONE);
            } else {
                viewHolder.contactView.setVisibility(View.GONE);
                viewHolder.groupLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Later rows show a header only when their type differs from the row above. For
            // example, single, single, group gives the contact header, no header, then the group
            // header.
            MsgSearch temp = list.get(position - 1);

            int type_ = 1;// 单聊
            if (!temp.isSignle) {
                type_ = 2;// 群聊
            }

            if (type_ == type) {// 不显示头顶信息
                viewHolder.contactView.setVisibility(View.GONE);
                viewHolder.groupLayout.setVisibility(View.GONE);
            } else {
                if (type == 1) {
                    viewHolder.contactView.setVisibility(View.VISIBLE);
                    viewHolder.groupLayout.setVisibility(View.GONE);
                } else if (type == 2) {
                    viewHolder.contactView.setVisibility(View.GONE);
                    viewHolder.groupLayout.setVisibility(View.VISIBLE);
                }

            }
        }
        return convertView;
    }

    /**
     * 搜索联系人
     *
     * @param contactList
     * @param strSearKey
     */
    public void searchContact(List<MsgSearch> contactList, String strSearKey) {

        this.str = strSearKey;

        List<MsgSearch> contactListenporay = new ArrayList<>();
        Log.i("log", oldSearchStr + "*****+" + list.size() + "+****" + str);
        // With no previous key, only the key is recorded, and the full contactList is filtered.
        if (OfficeTextUtil.isEmpty(oldSearchStr)) {
            oldSearchStr = str;
        } else if (OfficeTextUtil.isNotBlank(oldSearchStr) && OfficeTextUtil.isNotBlank(str)// 继续搜索
                && str.startsWith(oldSearchStr)) {    //只要搜索框是继续增加的搜索都应该是继续 从暂时停靠的这哥备份中拿数据
            // A key that extends the previous one (for example zh, then zha) filters a copy of the
            // current results, since a longer key can only drop rows. The copy is needed because
            // list is cleared below, before the loop reads from it.
            oldSearchStr = str;
            contactListenporay.addAll(list);
            contactList = contactListenporay;
        } else {
            // Any other change, such as a shorter key, filters the full contactList again.
            oldSearchStr = str;
        }

        int size = contactList.size();
        Log.i("log", "*********" + size);
        // From here on, contactList must not be the same object as list unless it was copied
        // above, or it is emptied before the loop.
        list.clear();
        for (int i = 0; i < size; i++) {
            MsgSearch search = contactList.get(i);

            // name and allName are matched case-sensitively, allNamePy against the upper-cased
            // key, and content and allNameFullPy ignoring case. Every one of these fields must be
            // non-null.
            if (search.name.contains(strSearKey) || search.allName.contains(strSearKey) || search.allNamePy.contains(strSearKey.toUpperCase()) || search.content.toUpperCase().contains(strSearKey.toUpperCase()) || search.allNameFullPy.toUpperCase().contains(strSearKey.toUpperCase())) {
                // One-to-one results are inserted at the front and groups appended. So one-to-one
                // results always come before groups, in reverse of their input order.
                if (search.isSignle) {
                    list.add(0, search);
                } else {
                    list.add(search);
                }
            }
        }
        notifyDataSetChanged();
    }

    public class MsgSearchViewHolder {

        ImageView photoView;
        NineGridImageView photoGridView;
        TextView nameView;
        LinearLayout groupLayout;
        TextView contactView;
        TextView contentView;

    }

}
