/*
 * Binds a list of files offered for sending to list rows, each showing a check box, icon, name,
 * formatted size and date. The list is held by reference, so changes to it appear the next time
 * the list is redrawn. The holder pattern keeps the child views on each recycled row, so a bind
 * only copies fields from the file entry into views already found.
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
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.util.List;

public class FileForSendAdapter extends BaseAdapter {

    private Context context;
    private List<FileInfoForSend> list;

    public FileForSendAdapter(Context context, List<FileInfoForSend> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing; getItem
        // returns null for the same reason.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with the parent but attachToRoot false gives the row the parent's layout
            // params without adding it; the list view adds the row itself.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_file_for_send, parent, false);
            holder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.cb_file_select);
            holder.logoView = (ImageView) convertView
                    .findViewById(R.id.img_file_logo);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.tv_file_name);
            holder.sizeView = (TextView) convertView
                    .findViewById(R.id.tv_file_size);
            holder.dateView = (TextView) convertView
                    .findViewById(R.id.tv_file_date);
            // The holder is stored in the tag so a recycled row takes the else branch and skips
            // the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FileInfoForSend fileInfo = list.get(position);
        // The check box only mirrors isSelected and is set on every bind, because a recycled row
        // still shows the previous file's state.
        holder.checkBox.setChecked(fileInfo.isSelected);
        holder.nameView.setText(fileInfo.fileName);
        holder.sizeView.setText(OfficeTextUtil.formatFileSize(fileInfo.fileSize));
        holder.dateView.setText(fileInfo.fileDate);
        holder.logoView.setImageDrawable(fileInfo.fileLogo);
        return convertView;
    }

    /**
     * Per-row cache of the child views, filled once when the row is inflated.
     */
    private class ViewHolder {
        
        CheckBox checkBox;
        ImageView logoView;
        TextView nameView;
        TextView sizeView;
        TextView dateView;
        
    }
}
