/*
 * Feeds the lock-screen list of recent conversations. Each Recent in the list passed in becomes a
 * row showing its name, time, unread count and latest content. The adapter keeps the caller's list
 * reference, so changes to that list appear after notifyDataSetChanged. Drawing a row whose name
 * is empty also writes the application's user name back through MessageDao, so getView has a
 * database side effect.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.model.Recent;
import com.melbevex.gx.ipioffice.util.EmojiUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.util.List;

/**
 * 锁屏显示最新消息的集合
 *
 */
public class LockScreenMsgAdapter extends BaseAdapter {

    private List<Recent> list;
    private Context context;

    private MessageDao msgDao;
    private MainApplication app;


    /**
     * The context's Application must be a MainApplication, or this cast throws ClassCastException.
     */
    public LockScreenMsgAdapter(Context context, List<Recent> lockScreenMsgList, MessageDao msgDao) {
        this.context = context;
        this.list = lockScreenMsgList;
        app = (MainApplication) context.getApplicationContext();
        this.msgDao = msgDao;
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
        LockScreenMsgViewHolder holder;
        // A new row is inflated only when there is no view to reuse. Its four TextViews are cached
        // in a holder stored as the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new LockScreenMsgViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lock_screen_msg, null);

            // 最近联系人的时间
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            // 最近联系人的姓名
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            // 未读条数
            holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
            // 显示最新消息的内容
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);

            convertView.setTag(holder);
        } else {
            holder = (LockScreenMsgViewHolder) convertView.getTag();
        }

        Recent recent = list.get(position);

        /**
         * 如果recent的名字没有没管理过，则到数据库中重置name
         */
        if (OfficeTextUtil.isEmpty(recent.getName())) {
            // Fills an empty name both in memory and in the database by uid, so this row and later
            // loads of the recent show the same name.
            recent.setName(app.getUserName());
            msgDao.updateRecentNameByUid(recent.getUid(), app.getUserName());
        }

        // 姓名
        holder.nameView.setText(recent.getName());
        // 时间
        String date = recent.getDate();
        // The row shows only what OfficeTextUtil.extractTime12 returns, never the raw date string.
        String imei = OfficeTextUtil.extractTime12(date);
        holder.timeView.setText(imei);
        // 未读条数
        if (recent.getRead() < 100) {
            holder.countView.setText(recent.getRead() + "");
        } else {
            holder.countView.setText("99+");
        }
        // 最新消息的内容
        String lastContent = recent.getContent();
        String textcontent = "";
        // Emoji codes are replaced first. Only for uid -2 is a leading @ in that result then
        // dropped, so @hello becomes hello.
        if (recent.getUid() == -2 && EmojiUtil.replaceEmojiText(context, lastContent).startsWith("@")) {
            textcontent = EmojiUtil.replaceEmojiText(context, lastContent).substring(1);
        } else {
            textcontent = EmojiUtil.replaceEmojiText(context, lastContent);
        }

        holder.contentView.setText(textcontent);

        return convertView;
    }

    /**
     * 存放View的ViewHolder
     */
    private final class LockScreenMsgViewHolder {

        /**
         * 最近联系人的时间
         */
        TextView timeView;

        /**
         * 最近联系人的姓名
         */
        TextView nameView;

        /**
         * 未读取消息总数
         */
        TextView countView;

        /**
         * 显示最新消息的内容
         */
        TextView contentView;

    }


}
