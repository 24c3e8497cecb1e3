/*
 * Lists files and directories for choosing files to send, using two row layouts. getItemViewType
 * classifies each entry by its directory flag. getView uses that same type both when inflating a
 * new row and when binding, so it only touches the holder fields that layout filled. File rows
 * show the name, formatted size, date, an icon picked from the file name and the entry's selection
 * flag; directory rows show only the name.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.model.FileInfoForSend;
import com.melbevex.gx.ipioffice.util.FileUtils;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.util.List;

public class AllFileForSendAdapter extends BaseAdapter {

    /**
     * These ids are what getItemViewType returns, so they must stay below getViewTypeCount.
     */
    private final int TYPE_FILE = 1;
    private final int TYPE_DIR = 2;
    private Context context;
    private List<FileInfoForSend> list;

    public AllFileForSendAdapter(Context context, List<FileInfoForSend> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Three slots keep both ids 1 and 2 inside the range from 0 to count minus one that the
        // list view accepts for view types.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        FileInfoForSend info = list.get(position);
        return info.isDir ? TYPE_DIR : TYPE_FILE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileSendViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new FileSendViewHolder();
            // The list view hands back a recycled view only for the same view type, so a row built
            // here is later reused with the matching holder.
            switch (getItemViewType(position)) {
                case TYPE_FILE:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_file_for_send, parent, false);
                    viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_file_select);
                    viewHolder.logoView = (ImageView) convertView.findViewById(R.id.img_file_logo);
                    viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_file_name);
                    viewHolder.sizeView = (TextView) convertView.findViewById(R.id.tv_file_size);
                    viewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_file_date);
                    break;
                case TYPE_DIR:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_dir_for_send, parent, false);
                    viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_file_name);
                    break;
                default:
                    break;
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FileSendViewHolder) convertView.getTag();
        }
        FileInfoForSend file = list.get(position);
        switch (getItemViewType(position)) {
            case TYPE_FILE:
                viewHolder.nameView.setText(file.fileName);
                viewHolder.sizeView.setText(OfficeTextUtil.formatFileSize(file.fileSize));
                viewHolder.dateView.setText(file.fileDate);
                viewHolder.logoView.setImageResource(FileUtils.getDefaultIconRes(file.fileName));
                // Set on every bind so a recycled row does not keep another file's check state.
                viewHolder.checkBox.setChecked(file.isSelected);
                break;
            case TYPE_DIR:
                viewHolder.nameView.setText(file.fileName);
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * For directory rows only nameView is filled; the other fields stay null.
     */
    private class FileSendViewHolder {
        CheckBox checkBox;
        ImageView logoView;
        TextView nameView;
        TextView sizeView;
        TextView dateView;
    }

}
