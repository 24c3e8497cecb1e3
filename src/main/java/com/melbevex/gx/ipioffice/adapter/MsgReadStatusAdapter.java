/*
 * Lists the members shown for a message's read status, with a rounded avatar and a name on each
 * row. Avatars are looked up by contact id in the memory cache of the MainApplication passed in,
 * and the row shows whatever that lookup returns.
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
import com.melbevex.gx.ipioffice.model.MsgReadStatus;
import com.melbevex.gx.ipioffice.view.RoundedImageView.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class MsgReadStatusAdapter extends BaseAdapter {

    private Context context;

    private List<MsgReadStatus> members;

    private MainApplication app;

    public MsgReadStatusAdapter(Context context, List<MsgReadStatus> members, MainApplication app) {
        this.context = context;
        // A null list is replaced with an empty one, so getCount returns 0 instead of throwing.
        if (members == null)
            this.members = new ArrayList<MsgReadStatus>();
        else
            this.members = members;
        this.app = app;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    /**
     * Narrows BaseAdapter's Object return type to MsgReadStatus, so callers need no cast.
     */
    @Override
    public MsgReadStatus getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsgReadStatusViewHolder holder;
        if (convertView == null) {
            // A new row is inflated only when there is no view to reuse, and its holder is stored
            // as the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.part_group_members_item, null);
            holder = new MsgReadStatusViewHolder();
            holder.avatarView = (RoundedImageView) convertView.findViewById(R.id.iv_member_header);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_member_name);

            convertView.setTag(holder);
        } else {
            holder = (MsgReadStatusViewHolder) convertView.getTag();
        }

        MsgReadStatus member = members.get(position);
        // A contactId of 0 produces a blank row. Both views are cleared so that a recycled row
        // does not keep the previous member's avatar or name.
        if (member.contactId != 0) {
            holder.avatarView.setImageBitmap(app.getBitmapFromMemCache(member.contactId));
            holder.nameView.setText(member.contactName);
        } else {
            holder.avatarView.setImageBitmap(null);
            holder.nameView.setText("");
        }

        return convertView;
    }

    private class MsgReadStatusViewHolder {

        /**
         * 头像
         */
        RoundedImageView avatarView;

        /**
         * 姓名
         */
        TextView nameView;
    }
}
