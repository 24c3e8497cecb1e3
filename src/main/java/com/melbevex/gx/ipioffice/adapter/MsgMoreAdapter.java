/*
 * Supplies the icon-and-label cells of the bottom toolbar on the message-sending screen, one cell
 * per MsgMore item, each giving an image resource id and a name. Cells reuse a view holder cached
 * in the view's tag.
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
import com.melbevex.gx.ipioffice.model.MsgMore;

import java.util.List;

/**
 * 发送消息界面最下面工具栏Adapter
 */
public class MsgMoreAdapter extends BaseAdapter {

    private List<MsgMore> list;
    private Context context;

    public MsgMoreAdapter(Context context, List<MsgMore> msgMoreList) {
        this.context = context;
        this.list = msgMoreList;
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
        MsgMoreViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the layout root's own layout params are not
            // applied. The holder is created only for a newly inflated cell.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_msg_more, null);
            holder = new MsgMoreViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_picture);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
            convertView.setTag(holder);

        } else {
            holder = (MsgMoreViewHolder) convertView.getTag();
        }
        // Both the icon and the text are set on every call, so a recycled cell never keeps another
        // item's content.
        MsgMore msgMore = list.get(position);
        holder.iconView.setImageResource(msgMore.getImgId());
        holder.textView.setText(msgMore.getName());

        return convertView;
    }

    private class MsgMoreViewHolder {

        /**
         * 图片控件
         */
        ImageView iconView;

        /**
         * 文字控件
         */
        TextView textView;
    }

}
